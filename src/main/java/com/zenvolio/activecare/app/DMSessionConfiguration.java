/*
 * Static accessors that read the post-call timer minutes and seconds as long values from string
 * resources through ConfigResourceUtil.
 */
package com.zenvolio.activecare.app;

import android.content.Context;

import com.zenvolio.activecare.R;
import com.zenvolio.activecare.util.ConfigResourceUtil;

public class DMSessionConfiguration {

    public static long STR_POSTCALL_TIMER_MINUTES(Context c) {
        int key = R.string.STR_POSTCALL_TIMER_MINUTES;
        return ConfigResourceUtil.getLong(c, key);
    }

    public static long STR_POSTCALL_TIMER_SECONDS(Context c) {
        int key = R.string.STR_POSTCALL_TIMER_SECONDS;
        return ConfigResourceUtil.getLong(c, key);
    }
}
