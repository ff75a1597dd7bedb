/*
 * Holds the column keys that OmaCpDocument.getApns uses to fill ContentValues rows describing an
 * access point, together with the content URI of the telephony carriers table those rows target.
 * Since the interface has only constants, callers read them by name without implementing it.
 */
package com.zenvolio.innodme.cp;

import android.net.Uri;

public interface ApnContent {
    public static final String APN_CONTENT_APN = "apn";
    public static final String APN_CONTENT_AUTH_TYPE = "authtype";
    /**
     * getApns puts the string "1" under this key for every row it builds.
     */
    public static final String APN_CONTENT_CURRENT = "current";
    public static final String APN_CONTENT_ID = "_id";
    public static final String APN_CONTENT_MCC = "mcc";
    public static final String APN_CONTENT_NUMERIC = "numeric";
    public static final String APN_CONTENT_MMSC = "mmsc";
    public static final String APN_CONTENT_MMSPROXY = "mmsproxy";
    public static final String APN_CONTENT_MMSPORT = "mmsport";
    public static final String APN_CONTENT_MNC = "mnc";
    public static final String APN_CONTENT_NAME = "name";
    public static final String APN_CONTENT_PASSWORD = "password";
    public static final String APN_CONTENT_PROXY = "proxy";
    public static final String APN_CONTENT_PORT = "port";
    public static final String APN_CONTENT_SERVER = "server";
    public static final String APN_CONTENT_TYPE = "type";
    public static final String APN_CONTENT_USER = "user";

    public static final Uri APN_CONTENT_URI = Uri.parse("content://telephony/carriers");
}
