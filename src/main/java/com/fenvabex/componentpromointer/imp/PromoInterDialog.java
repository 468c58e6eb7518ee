/*
 * Builds the interstitial dialog from a Builder holding the activity, theme, layout, cancel flags
 * and ad click listener. The private constructor applies all of them at once, so a dialog can only
 * be made through build. The layout must contain promo_inter_image and promo_inter_close, because
 * both are looked up and given listeners right after the content is set.
 */
package com.fenvabex.componentpromointer.imp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.fenvabex.componentpromointer.R;

/**
 * @des 插屏广告弹窗：广告图和关闭按钮。点击广告图回调广告点击，点击关闭按钮关闭弹窗。
 */
public class PromoInterDialog extends Dialog {

    private ImageView imageBg;

    private PromoInterDialog(Builder builder) {
        // A styleId left at 0 lets Dialog take its default dialog theme from the activity.
        super(builder.activity, builder.styleId);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelOutside);
        // The content must be set before the findViewById calls below, which search this layout.
        setContentView(builder.layoutId);
        imageBg = findViewById(R.id.promo_inter_image);
        // If the builder's listener was never set, this passes null and taps on the image do
        // nothing.
        imageBg.setOnClickListener(builder.onAdClickListener);
        findViewById(R.id.promo_inter_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 广告图
     */
    public ImageView getImageBg() {
        return imageBg;
    }

    public static class Builder {
        private Activity activity;
        /**
         * Both cancel flags default to false, so unless they are set the dialog closes only
         * through the close button or a dismiss call from code.
         */
        private boolean cancelable;
        private boolean cancelOutside;
        private int layoutId;
        private int styleId;
        private View.OnClickListener onAdClickListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder withCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public Builder withContentView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder withStyle(int styleId) {
            this.styleId = styleId;
            return this;
        }

        public Builder withOnAdClickListener(View.OnClickListener onAdClickListener) {
            this.onAdClickListener = onAdClickListener;
            return this;
        }

        public PromoInterDialog build() {
            return new PromoInterDialog(this);
        }
    }
}
