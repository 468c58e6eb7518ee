/*
 * Collects the interstitial request fields through setters and turns them into JSON with a new
 * Gson per call, keyed by the field names appId, channel and installList.
 */
package com.fenvabex.componentpromointer.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 插屏广告数据请求
 */
public class PromoInterRequestBean {

    /**
     * 请求广告的应用包名
     */
    private String appId;
    /**
     * 渠道
     */
    private String channel;
    /**
     * 已安装应用的包名
     */
    private List<String> installList;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setInstallList(List<String> installList) {
        this.installList = installList;
    }

    /**
     * Under Gson's default settings, fields left null are omitted from the output.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
