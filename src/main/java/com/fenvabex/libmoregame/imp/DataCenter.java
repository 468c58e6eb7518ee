/*
 * Requests the more-games data with the package name and channel placed in the query string and no
 * body. It adapts the result to IDataListener and logs each failure before passing it on.
 */
package com.fenvabex.libmoregame.imp;

import android.util.Log;

import com.fenvabex.libmoregame.bean.MoreGameDataBean;
import com.fenvabex.utils.HttpUtils;

import java.io.IOException;

/**
 * @des 更多游戏数据请求：GET FENVABEX_SERVER_URL + "moregame"，结果在主线程回调。
 */
public class DataCenter {

    public static void load(String packageName, String channel, final IDataListener listener) {
        HttpUtils.request("moregame?packageName=" + packageName + "&channel=" + channel, null, MoreGameDataBean.class, new HttpUtils.IResultListener<MoreGameDataBean>() {
            @Override
            public void onSuccess(MoreGameDataBean bean) {
                // Only act 0 with null data becomes a failure. A response such as act 1 with a msg
                // is passed to onSuccess unchanged, so listeners have to check getAct themselves.
                if (bean.getAct() == 0 && bean.getData() == null)
                    onFailure(new IOException("no data"));
                else
                    listener.onSuccess(bean);
            }

            @Override
            public void onFailure(Throwable e) {
                // Reached both for request errors and for the no data case raised just above.
                Log.e("moregame", "load data error: " + e);
                listener.onFailure(e);
            }
        });
    }

    public interface IDataListener {
        void onSuccess(MoreGameDataBean obj);

        void onFailure(Throwable e);
    }
}
