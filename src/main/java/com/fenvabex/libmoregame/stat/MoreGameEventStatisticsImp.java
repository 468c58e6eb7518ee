/*
 * Maps more-games actions to AdEventStatistics events and sends them. Action 1 is a show and 2 is
 * a click; every other value, such as 3 or 7, becomes EVENT_INSTALL. Promo events send the package
 * name as the id, with the form name and then the position as values. Entry events send the entry
 * name with an empty values array.
 */
package com.fenvabex.libmoregame.stat;

import com.fenvabex.statistics.service.AdEventStatistics;

/**
 * @des 更多游戏的统计，经 {@link AdEventStatistics#innerAdEventStatistics} 上报。
 * action：1 展示，2 点击，3 安装。
 */
public class MoreGameEventStatisticsImp {

    /**
     * 推广应用的事件：ids 为包名，values 为形式和位置
     */
    public static void promoEventStatistics(int action, int position, String packageName, AdEventStatistics.PromoForm form) {
        AdEventStatistics.innerAdEventStatistics(toEvent(action), new String[]{packageName}, new String[]{form.name(), String.valueOf(position)});
    }

    /**
     * 入口的事件：ids 为入口名
     */
    public static void entryEventStatistics(int action, String entry) {
        AdEventStatistics.innerAdEventStatistics(toEvent(action), new String[]{entry}, new String[]{});
    }

    private static AdEventStatistics.AdEvent toEvent(int action) {
        if (action == 1)
            return AdEventStatistics.AdEvent.EVENT_SHOW;
        if (action == 2)
            return AdEventStatistics.AdEvent.EVENT_CLICK;
        return AdEventStatistics.AdEvent.EVENT_INSTALL;
    }
}
