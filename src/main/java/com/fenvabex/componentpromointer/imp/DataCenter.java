/*
 * Sends a JSON body to the promo/inter path through HttpUtils.request and adapts the result to
 * IDataListener. A parsed response whose data is null is routed into the failure branch, so
 * onSuccess is only called with a non-null data field. Each failure is logged under the
 * promo_inter tag before being passed on.
 */
package com.fenvabex.componentpromointer.imp;

import android.util.Log;

import com.fenvabex.componentpromointer.bean.PromoInterResponseBean;
import com.fenvabex.utils.HttpUtils;

import java.io.IOException;

/**
 * @des 插屏广告数据请求：POST 到 FENVABEX_SERVER_URL + "promo/inter"，结果在主线程回调。
 */
public class DataCenter {

    public static void load(String json, final IDataListener listener) {
        HttpUtils.request("promo/inter", json, PromoInterResponseBean.class, new HttpUtils.IResultListener<PromoInterResponseBean>() {
            @Override
            public void onSuccess(PromoInterResponseBean bean) {
                if (bean.getData() == null)
                    onFailure(new IOException("no data"));
                else
                    listener.onSuccess(bean);
            }

            @Override
            public void onFailure(Throwable e) {
                Log.e("promo_inter", "load data error: " + e);
                listener.onFailure(e);
            }
        });
    }

    public interface IDataListener {
        void onSuccess(PromoInterResponseBean obj);

        void onFailure(Throwable e);
    }
}
