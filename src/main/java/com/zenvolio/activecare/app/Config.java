/*
 * A lazily created singleton Hashtable of string settings, filled from an XML resource.
 * updateSettings walks the parser events and stores each element that directly holds
 * non-whitespace text, with the tag name as key. Example: <timeout>30</timeout> stores
 * "timeout"→"30". A repeated tag overwrites the earlier value, and the debug flags are constant
 * false.
 */
package com.zenvolio.activecare.app;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.Hashtable;

public class Config extends Hashtable<String, String> {

  /**
   * Global Debug flag for all components within application.
   */
  public static final boolean GLOBAL_DEBUG = false;

  /**
   * Package level debug flag.
   */
  public static final boolean PACKAGE_DEBUG = false;

  /**
   * Class and method level debug flag.
   */
  public static final boolean DEBUG = GLOBAL_DEBUG && PACKAGE_DEBUG
    && false;

  private static final long serialVersionUID = -4782706693779096105L;

  private static Config configObj = null;
  
  public static final boolean DEFER_DEMO = false; 

  private Config() {
  }

  /**
   * Synchronized, so threads racing on the first call still share one instance.
   */
  public static synchronized Config getInstance() {

    if (configObj == null) {
      // Singleton
      configObj = new Config();
    }
    return configObj;
  }

  public void updateSettings(Context context, int resourceId) {

    String StartTag = null;
    String Name = null;

    try {

      XmlResourceParser xpp = context.getResources().getXml(resourceId);

      // Every START_TAG resets both values, so with <a><b>x</b></a> only b is stored; the parent a
      // has no text of its own at its END_TAG.
      while (true) {
        int eventId = xpp.next();

        if (eventId == XmlPullParser.START_TAG) {
          Name = null;

          StartTag = null;
          // An empty element such as <x/> leaves StartTag null, so it is never stored.
          if (!xpp.isEmptyElementTag()) {
            StartTag = xpp.getName();
          }

        } else if (eventId == XmlPullParser.END_TAG) {

          if ((Name != null) && (StartTag != null)) {
            if (StartTag.equals(xpp.getName())) {
              // Load to the Hashtable: tag name is the key, text is the value
              this.put(StartTag, Name);
            }
          }

          Name = null;
          StartTag = null;

        } else if (eventId == XmlPullParser.TEXT) {
          // Whitespace-only text, such as the indentation between tags, is skipped, so it never
          // becomes a value.
          if ((StartTag != null) && !xpp.isWhitespace()) {
            Name = xpp.getText();
          }
        }

        if (eventId == XmlPullParser.END_DOCUMENT) {
          xpp.close();
          break;
        }
      }
    } catch (Exception e) {
      // Any parser or resource failure becomes a RuntimeException with no message or cause
      // attached.
      throw new RuntimeException();
    }
  }
}
