/*
 * The Application subclass hands itself to AppInfoUtils in onCreate, which runs before any
 * activity, so the utility classes can reach a context from then on.
 */
package wj.utils;

import android.app.Application;

import com.fenvabex.utils.AppInfoUtils;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 工具类都从这里拿到application context
        AppInfoUtils.init(this);
    }
}
