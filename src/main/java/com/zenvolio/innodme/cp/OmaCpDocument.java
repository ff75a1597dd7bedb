/*
 * Parses a WBXML OMA client-provisioning message into application, NAP definition and logical
 * proxy objects, and turns them into rows for the telephony carriers table. createFromWbxml feeds
 * the bytes through WbxmlParser and OmaCpContentHandler, then sorts each top-level characteristic
 * by type into an application list, NAPs keyed by NAPID, proxies keyed by PROXY-ID, or a
 * miscellaneous list. getApns then links each application to a NAP, directly or through a proxy,
 * and writes one ContentValues per NAP that has an APN address.
 */
package com.zenvolio.innodme.cp;

import android.content.ContentValues;

import com.zenvolio.innodme.wbxml.WbxmlParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.InputSource;

public class OmaCpDocument {
    /**
     * Compared against an application's APPID; getApns uses only APPID_MMS, to tell MMS
     * applications from all others.
     */
    public static final String APPID_BROWSER = "w2";
    public static final String APPID_MMS = "w4";
    public static final String APPID_DMCLIENT = "w7";

    static final String TYPE_APPLICATION = "APPLICATION";
    static final String TYPE_NAPDEF = "NAPDEF";
    static final String TYPE_PROXY = "PXLOGICAL";
    static final String TYPE_PXPHYSICAL = "PXPHYSICAL";
    static final String TYPE_PORT = "PORT";
    static final String TYPE_VALIDITY = "VALIDITY";
    static final String TYPE_NAPAUTHINFO = "NAPAUTHINFO";

    static final String PARM_APPID = "APPID";
    static final String PARM_NAME = "NAME";
    static final String PARM_TO_PROXY = "TO-PROXY";
    static final String PARM_TO_NAPID = "TO-NAPID";
    static final String PARM_NAPID = "NAPID";
    static final String PARM_BEARER = "BEARER";
    static final String PARM_NAP_ADDRTYPE = "NAP-ADDRTYPE";
    static final String ADDRTYPE_APN = "APN";
    static final String PARM_NAP_ADDRESS = "NAP-ADDRESS";
    static final String PARM_INTERNET = "INTERNET";
    static final String PARM_COUNTRY = "COUNTRY";
    static final String PARM_NETWORK = "NETWORK";
    static final String PARM_AUTHTYPE = "AUTHTYPE";
    static final String AUTH_TYPE_PAP = "PAP";
    static final String AUTH_TYPE_CHAP = "CHAP";
    static final String PARM_AUTHNAME = "AUTHNAME";
    static final String PARM_AUTHSECRET = "AUTHSECRET";
    static final String PARM_PROXY_ID = "PROXY-ID";
    static final String PARM_PXADDR = "PXADDR";
    static final String PARM_PORTNBR = "PORTNBR";
    static final String PARM_ADDR = "ADDR";

    private ArrayList<OmaCpApplication> mApps;
    /**
     * Keyed by NAPID: a NAP with a repeated id replaces the earlier one, and a NAP without NAPID
     * sits under the null key.
     */
    private HashMap<String, OmaCpNapDef> mNaps;
    private HashMap<String, OmaCpProxy> mPrxs;
    /**
     * Top-level characteristics of any other type; stays null when there are none.
     */
    private ArrayList<OmaCpCharacteristic> mMisc;

    private OmaCpDocument(ArrayList<OmaCpApplication> apps
            , HashMap<String, OmaCpNapDef> naps
            , HashMap<String, OmaCpProxy> prxs
            , ArrayList<OmaCpCharacteristic> misc) {
        this.mApps = apps;
        this.mNaps = naps;
        this.mPrxs = prxs;
        this.mMisc = misc;
    }

    /**
     * Adds the application to every NAP in the map that has internet access; used when an
     * application or its proxy names INTERNET instead of a NAPID.
     */
    private static void attachApplication(OmaCpApplication app, Map<OmaCpNapDef, ArrayList<OmaCpApplication>> apns) {
        for (Map.Entry<OmaCpNapDef, ArrayList<OmaCpApplication>> entry : apns.entrySet()) {
            OmaCpNapDef nap = entry.getKey();
            if (nap.internetAccess) {
                ArrayList<OmaCpApplication> apps = entry.getValue();
                apps.add(app);
            }
        }
    }

    public static OmaCpDocument createFromWbxml(byte[] data) {
        WbxmlParser parser = new WbxmlParser();
        OmaCpContentHandler handler = new OmaCpContentHandler();
        Collection<OmaCpCharacteristic> chars = null;
        parser.setContentHandler(handler);

        try {
            parser.parse(new InputSource(new ByteArrayInputStream(data)));
            // Any parse failure, including an unclosed characteristic reported by the handler, is
            // printed and leaves chars null, so the method returns null, as it also does when no
            // characteristic was found.
            chars = handler.getCharacteristics();
        } catch (Exception e) {
            e.printStackTrace();
        }

        OmaCpDocument doc = null;
        if (chars != null) {
            ArrayList<OmaCpApplication> apps = new ArrayList<OmaCpApplication>();
            HashMap<String, OmaCpNapDef> naps = new HashMap<String, OmaCpNapDef>();
            HashMap<String, OmaCpProxy> prxs = new HashMap<String, OmaCpProxy>();
            ArrayList<OmaCpCharacteristic> misc = null;
            for (OmaCpCharacteristic chr : chars) {
                String type = chr.getType();
                if (TYPE_APPLICATION.equals(type)) {
                    apps.add(new OmaCpApplication(chr));
                } else if (TYPE_NAPDEF.equals(type)) {
                    OmaCpNapDef nap = new OmaCpNapDef(chr);
                    // References are resolved only later in getApns, so an application may name a
                    // NAP or proxy that appears after it in the message.
                    naps.put(nap.id, nap);
                } else if (TYPE_PROXY.equals(type)) {
                    OmaCpProxy prx = new OmaCpProxy(chr);
                    prxs.put(prx.id, prx);
                } else {
                    if (misc == null) misc = new ArrayList<OmaCpCharacteristic>();
                    misc.add(chr);
                }
            }
            doc = new OmaCpDocument(apps, naps, prxs, misc);
        }

        return doc;
    }

    public Collection<ContentValues> getApns() {
        // Maps each NAP to the applications that use it. Keys compare by identity because
        // OmaCpNapDef does not override equals, and insertion order fixes the order of the
        // returned rows.
        LinkedHashMap<OmaCpNapDef, ArrayList<OmaCpApplication>> map = new LinkedHashMap<OmaCpNapDef, ArrayList<OmaCpApplication>>();

        // Every internet NAP with an APN address gets a row even if no application points to it;
        // these come first, in the hash map's iteration order.
        for (OmaCpNapDef nap : mNaps.values()) {
            if (nap.internetAccess && ADDRTYPE_APN.equals(nap.addrType) && !map.containsKey(nap)) {
                map.put(nap, new ArrayList<OmaCpApplication>());
            }
        }

        // find out applications that use APN
        for (OmaCpApplication app : mApps) {
            OmaCpNapDef nap = null;

            // A TO-NAPID reference wins over TO-PROXY, and the value INTERNET means every internet
            // NAP rather than one named NAP.
            if (app.toNapId != null) {
                if (PARM_INTERNET.equals(app.toNapId)) {
                    attachApplication(app, map);
                } else {
                    nap = mNaps.get(app.toNapId);
                }
            } else if (app.toProxy != null) {
                OmaCpProxy prx = mPrxs.get(app.toProxy);

                // A proxy that is unknown or has no TO-NAPID leaves the application unattached.
                if (prx != null && prx.toNapId != null) {
                    if (PARM_INTERNET.equals(prx.toNapId)) {
                        attachApplication(app, map);
                    } else {
                        nap = mNaps.get(prx.toNapId);
                    }
                }
            }

            // Only NAPs with the APN address type produce rows; a directly named NAP without
            // INTERNET was skipped by the first pass and is added to the map here.
            if (nap != null && ADDRTYPE_APN.equals(nap.addrType)) {
                ArrayList<OmaCpApplication> apps = map.get(nap);
                if (apps == null) {
                    apps = new ArrayList<OmaCpApplication>();
                    map.put(nap, apps);
                }
                apps.add(app);
            }
        }

        // compare  OmaCpNapDef and OmaCpApplication(s) to generate APN
        ArrayList<ContentValues> result = new ArrayList<ContentValues>();
        for (Map.Entry<OmaCpNapDef, ArrayList<OmaCpApplication>> entry : map.entrySet()) {
            OmaCpNapDef nap = entry.getKey();
            ArrayList<OmaCpApplication> apps = entry.getValue();
            ContentValues values = new ContentValues();
            // These flags mean "slot still free": each turns false once a non-MMS or MMS
            // application has filled the server or MMSC fields, so only the first of each kind is
            // used.
            boolean gotServer = true;
            boolean gotMmsc = true;
            String type = "default";

            values.put(ApnContent.APN_CONTENT_NAME, nap.name);
            values.put(ApnContent.APN_CONTENT_APN, nap.address);
            values.put(ApnContent.APN_CONTENT_MCC, nap.mcc);
            values.put(ApnContent.APN_CONTENT_MNC, nap.mnc);
            values.put(ApnContent.APN_CONTENT_NUMERIC, nap.mcc + nap.mnc);
            values.put(ApnContent.APN_CONTENT_USER, nap.authName);
            values.put(ApnContent.APN_CONTENT_PASSWORD, nap.authSecret);
            // An absent auth type maps to 0, PAP to 1 and CHAP to 2; any other string leaves the
            // column unset.
            int authType = -1;
            if (nap.authType == null) {
                authType = 0;
            } else if (OmaCpDocument.AUTH_TYPE_PAP.equals(nap.authType)) {
                authType = 1;
            } else if (OmaCpDocument.AUTH_TYPE_CHAP.equals(nap.authType)) {
                authType = 2;
            }
            if (authType >= 0) {
                values.put(ApnContent.APN_CONTENT_AUTH_TYPE, authType);
            }

            // Applications are listed in document order, so when two MMS applications share a NAP,
            // the first one's address and proxy win.
            for (OmaCpApplication app : apps) {
                if (OmaCpDocument.APPID_MMS.equals(app.id)) {
                    if (gotMmsc) {
                        gotMmsc = false;
                        values.put(ApnContent.APN_CONTENT_MMSC, app.addr);
                        if (app.toProxy != null) {
                            OmaCpProxy prx = mPrxs.get(app.toProxy);
                            if (prx != null) {
                                values.put(ApnContent.APN_CONTENT_MMSPROXY, prx.pxAddr);
                                values.put(ApnContent.APN_CONTENT_MMSPORT, prx.pxPort);
                            }
                        }
                    }
                } else {
                    if (gotServer) {
                        gotServer = false;
                        values.put(ApnContent.APN_CONTENT_SERVER, app.addr);
                        if (app.toProxy != null) {
                            OmaCpProxy prx = mPrxs.get(app.toProxy);
                            if (prx != null) {
                                values.put(ApnContent.APN_CONTENT_PROXY, prx.pxAddr);
                                values.put(ApnContent.APN_CONTENT_PORT, prx.pxPort);
                            }
                        }
                    }
                }
            }

            // An internet NAP counts as serving general data even when no non-MMS application uses
            // it.
            if (gotServer && nap.internetAccess) {
                gotServer = false;
            }

            // Worked cases: an internet NAP with one MMS application ends with both flags false,
            // giving "*"; a NAP without INTERNET reached only by an MMS application keeps
            // gotServer true, giving "mms"; with no MMS application, the type stays "default".
            if (!gotMmsc) {
                type = gotServer ? "mms" : "*";
            }

            values.put(ApnContent.APN_CONTENT_TYPE, type);
            values.put(ApnContent.APN_CONTENT_CURRENT, "1");

            result.add(values);
        }

        // Null instead of an empty list when no NAP qualifies.
        return result.isEmpty() ? null : result;
    }

    public Collection<OmaCpApplication> getApps() {
        return mApps;
    }

    public Collection<OmaCpCharacteristic> getMisc() {
        return mMisc;
    }

    public Collection<OmaCpNapDef> getNaps() {
        return mNaps.values();
    }

    public Collection<OmaCpProxy> getPrxs() {
        return mPrxs.values();
    }
}
