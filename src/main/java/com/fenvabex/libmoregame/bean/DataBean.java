/*
 * Holds the more-games payload. Both lists start as empty ArrayLists, so a bean whose lists are
 * never assigned returns empty lists rather than null.
 */
package com.fenvabex.libmoregame.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多游戏数据：开关、轮播间隔、轮播应用和列表应用
 */
public class DataBean {
    /**
     * 更多游戏是否开启
     */
    private boolean ifMoreGameOpen;
    /**
     * 轮播间隔，单位秒
     */
    private int bannerRolliInterval;
    /**
     * 轮播图应用
     */
    private List<AppInfoBean> appBannerData = new ArrayList<>();
    /**
     * 列表应用
     */
    private List<AppInfoBean> appTableData = new ArrayList<>();

    public boolean isIfMoreGameOpen() {
        return ifMoreGameOpen;
    }

    public int getBannerRolliInterval() {
        return bannerRolliInterval;
    }

    public List<AppInfoBean> getAppBannerData() {
        return appBannerData;
    }

    public List<AppInfoBean> getAppTableData() {
        return appTableData;
    }
}
