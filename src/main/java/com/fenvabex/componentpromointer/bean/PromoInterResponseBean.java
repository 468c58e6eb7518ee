/*
 * Read-only model of the interstitial response, built by HttpUtils.request from the class it is
 * given. It offers getters only: data holds one advertised app with its package id, store link,
 * launch URL, on/off flag and a landscape and portrait image pair.
 */
package com.fenvabex.componentpromointer.bean;

/**
 * 插屏广告数据结果
 */
public class PromoInterResponseBean {

    /**
     * Null when the response has no data; DataCenter turns that case into a failure before any
     * listener sees it.
     */
    private AppInfoBean data;

    public AppInfoBean getData() {
        return data;
    }

    /**
     * 广告应用
     */
    public static class AppInfoBean {
        /**
         * 广告应用包名
         */
        private String appId;
        /**
         * 商店链接
         */
        private String appLink;
        /**
         * 应用启动url
         */
        private String appLaunchUrl;
        /**
         * 广告是否开启
         */
        private boolean ifAdOpen;
        /**
         * 广告图
         */
        private ImageBean image;

        public String getAppId() {
            return appId;
        }

        public String getAppLink() {
            return appLink;
        }

        public String getAppLaunchUrl() {
            return appLaunchUrl;
        }

        /**
         * Reports whether the server has the ad switched on for this app; callers decide whether
         * to show anything based on it.
         */
        public boolean isIfAdOpen() {
            return ifAdOpen;
        }

        public ImageBean getImage() {
            return image;
        }

        /**
         * 横屏和竖屏的广告图
         */
        public static class ImageBean {
            private String landscapeUrl;
            private String portraitUrl;

            public String getLandscapeUrl() {
                return landscapeUrl;
            }

            public String getPortraitUrl() {
                return portraitUrl;
            }
        }
    }
}
