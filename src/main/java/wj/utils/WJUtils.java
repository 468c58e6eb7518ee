/*
 * start must run first: it records this object as the static instance, builds a main-looper
 * Handler, computes the first-open flag, then calls the abstract setup hooks. The static
 * sendMessage and getRetStringMessage reach subclasses only through that instance; before start
 * they log the id and return. The public lifecycle methods stamp times where relevant and forward
 * to the abstract hooks. onDestroy only clears the static reference.
 */
package wj.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.SPUtils;

/**
 * 游戏框架的平台基类: 游戏Activity创建并start()它, 转发生命周期和返回键;
 * 游戏的消息和查询经静态入口到达当前实例.
 */
public abstract class WJUtils {

    private static final String SP_NAME = "wj_utils";
    /**
     * Only the presence of this key is checked; the stored value is never read back.
     */
    private static final String KEY_OPENED = "opened";

    /**
     * 查询136: 游戏告知native版本
     */
    private static final int ID_NATIVE_VERSION = 136;

    /**
     * Holds the most recently started object; it is null before start and after that object's
     * onDestroy.
     */
    private static WJUtils instance;

    private WJUtilsInterface wjiu;
    private Handler handler;
    private boolean firstOpen;
    /**
     * Becomes true on the first query with ID_NATIVE_VERSION and stays true for this object.
     */
    private boolean newNativeCode;

    /**
     * Wall-clock milliseconds of the latest onResume and onPause, readable by subclasses.
     */
    protected long onResumeTime;
    protected long onPausedTime;

    public static WJUtils getInstance() {
        return instance;
    }

    public void start(WJUtilsInterface wjiu) {
        this.wjiu = wjiu;
        instance = this;
        // Bound to the main looper, so messages sent from any thread are handled on the UI thread.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A false return only logs the id; the message is then dropped.
                if (!onHandleMessage(msg)) {
                    WJLog.LOGD("message not handled, id = " + msg.what);
                }
            }
        };

        // 首次打开: 记下已打开, 下次启动不再是首次
        SPUtils sp = SPUtils.getInstance(SP_NAME);
        // The key is read before it is written. On the first start after install the value is
        // empty, so firstOpen is true; every later start, even of a second object, sees it set.
        firstOpen = TextUtils.isEmpty(sp.getString(KEY_OPENED));
        sp.put(KEY_OPENED, "1");

        // The hooks run in this fixed order, with onActivityCreate last, after the instance,
        // handler and flag are ready.
        extractObbFile();
        registerIap();
        registerNotification();
        onActivityCreate();
    }

    protected Activity getActivity() {
        // wjiu is assigned only in start, so this needs start to have run.
        return wjiu.getActivity();
    }

    public void onStart() {
        onActivityStart();
    }

    public void onResume() {
        onResumeTime = System.currentTimeMillis();
        onActivityResume();
    }

    public void onPause() {
        onPausedTime = System.currentTimeMillis();
        onActivityPause();
    }

    public void onStop() {
        onActivityStop();
    }

    public void onDestroy() {
        // The guard stops an older object being destroyed from clearing a newer one that already
        // replaced it.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 返回键: canExitGame()为true时直接退出
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, even when the exit is refused, so the activity's default back
        // handling does not run. Other keys return false for the caller to handle.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canExitGame()) {
                exitGame();
            }
            return true;
        }
        return false;
    }

    protected void exitGame() {
        getActivity().finish();
    }

    protected boolean isFirstOpen() {
        return firstOpen;
    }

    protected boolean isNewNativeCode() {
        return newNativeCode;
    }

    /**
     * 游戏的消息, 在主线程交给onHandleMessage
     */
    public static void sendMessage(int id, String param) {
        if (instance == null) {
            WJLog.LOGE("sendMessage before start, id = " + id);
            return;
        }
        // The message comes from the handler's pool with what set to the id; the parameter travels
        // in a Bundle under "param".
        Message msg = instance.handler.obtainMessage(id);
        Bundle data = new Bundle();
        data.putString("param", param);
        msg.setData(data);
        // The message is queued rather than run inline, so this returns before onHandleMessage
        // sees it.
        instance.handler.sendMessage(msg);
    }

    /**
     * 游戏的查询, 返回onHandleRetStringMessage的结果
     */
    public static String getRetStringMessage(int id, String param) {
        if (instance == null) {
            WJLog.LOGE("getRetStringMessage before start, id = " + id);
            // A query before start gets an empty string, the same as the default handler.
            return "";
        }
        if (id == ID_NATIVE_VERSION) {
            // The flag is set before dispatch, so the subclass already sees isNewNativeCode() as
            // true while answering this query.
            instance.newNativeCode = true;
        }
        // This runs synchronously on the caller's thread, unlike sendMessage.
        return instance.onHandleRetStringMessage(id, param);
    }

    /**
     * By default nothing is handled, so every message is logged as unhandled until a subclass
     * overrides this.
     */
    protected boolean onHandleMessage(Message msg) {
        return false;
    }

    protected String onHandleRetStringMessage(int id, String param) {
        return "";
    }

    public static boolean isInternetConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppInfoUtils.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the call returns null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example
        // 3dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 发邮件; chooser不为null时经选择器
     */
    public static void sendMail(String[] addresses, String title, String content, String chooser) {
        // A SENDTO intent with a mailto: URI is answered only by mail apps; the recipients go in
        // EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (chooser != null) {
            intent = Intent.createChooser(intent, chooser);
        }
        try {
            // With no started instance the application context is used, and starting an activity
            // from it needs FLAG_ACTIVITY_NEW_TASK.
            if (instance != null) {
                instance.getActivity().startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppInfoUtils.getContext().startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            WJLog.LOGE("sendMail failed: " + e.toString());
        }
    }

    /**
     * Called from start as the first setup hook.
     */
    public abstract void extractObbFile();

    /**
     * Consulted on each back press; true makes onKeyDown call exitGame.
     */
    protected abstract boolean canExitGame();

    protected abstract void onActivityCreate();

    protected abstract void onActivityStart();

    protected abstract void onActivityStop();

    protected abstract void onActivityResume();

    protected abstract void onActivityPause();

    protected abstract String getPlatformMoreGameUrl();

    public abstract String getStoreName();

    public abstract String getPlatformName();

    /**
     * Called from start after extractObbFile and before registerNotification.
     */
    public abstract void registerIap();

    protected abstract void requestIap(String skuID);

    public abstract void unRegisterIap();

    /**
     * Called from start just before onActivityCreate.
     */
    public abstract void registerNotification();
}
