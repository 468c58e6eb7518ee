/*
 * Read-only model of one promoted app in the more-games data. MoreGameGridAdapter shows its icon
 * and appId, and opens androidLaunchUrl when the app is installed or androidLink when it is not.
 */
package com.fenvabex.libmoregame.bean;

/**
 * 更多游戏中的一个推广应用（服务器数据）
 */
public class AppInfoBean {
    /**
     * 应用包名
     */
    private String appId;
    /**
     * 图标地址
     */
    private String icon;
    /**
     * 中文轮播图地址
     */
    private String cnBanPic;
    /**
     * 英文轮播图地址
     */
    private String enBanPic;
    /**
     * 打开已安装应用的url
     */
    private String androidLaunchUrl;
    /**
     * 商店链接
     */
    private String androidLink;

    public String getAppId() {
        return appId;
    }

    public String getIcon() {
        return icon;
    }

    public String getCnBanPic() {
        return cnBanPic;
    }

    public String getEnBanPic() {
        return enBanPic;
    }

    public String getAndroidLaunchUrl() {
        return androidLaunchUrl;
    }

    public String getAndroidLink() {
        return androidLink;
    }
}
