package com.zenvolio.activecare.download;

import android.content.Context;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.util.ConfigResourceUtil;

/**
 * This class provides support to retrieve the configured
 * value of timers needed by the Download module.
 */
public class DownloadConfiguration {

    /**
     * Both getters pass the resource id itself as the key; ConfigResourceUtil resolves the
     * configured value as a long.
     */
    public static long STR_DOWNLOAD_TIMER_MINUTES(Context cxt) {
        final int key = R.string.STR_DOWNLOAD_TIMER_MINUTES;
        return ConfigResourceUtil.getLong(cxt, key);
    }

    public static long STR_DOWNLOAD_TIMER_SECONDS(Context cxt) {
        final int key = R.string.STR_DOWNLOAD_TIMER_SECONDS;
        return ConfigResourceUtil.getLong(cxt, key);
    }

}
