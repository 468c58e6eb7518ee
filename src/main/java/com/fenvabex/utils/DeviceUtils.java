/*
 * Returns the system ANDROID_ID when one is available. Otherwise it falls back to a random UUID
 * that is kept in the "device" preferences table, so later calls return the same value.
 */
package com.fenvabex.utils;

import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {

    /**
     * 设备id：优先ANDROID_ID，取不到时生成一个UUID并保存，之后一直使用它。
     */
    public static String getDeviceIdV2() {
        String id = Settings.Secure.getString(AppInfoUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id))
            return id;
        SPUtils sp = SPUtils.getInstance("device");
        id = sp.getString("device_id");
        // A missing key reads back as an empty string, so the UUID is created and stored only on
        // the first fallback call.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.put("device_id", id);
        }
        return id;
    }
}
