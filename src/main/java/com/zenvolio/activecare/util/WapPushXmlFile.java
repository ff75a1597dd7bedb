/*
 * Stores one WapPushBean as a small XML document in the app's files directory, with the file name
 * taken from the "wappush_list_file" config entry. getWapPushFromFile parses it and creates a
 * default file first if none exists. setWapPushInfo reads the whole record, changes one field and
 * rewrites the whole file. getWapPushInfo returns one field chosen by its tag name.
 */
package com.zenvolio.activecare.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.zenvolio.activecare.app.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class WapPushXmlFile {
	public static final String LOG_TAG = "WapPushXmlFile";

	private static String Start_TAG = "wappush";

	public static String Finish_TAG = "finish";
	public static String Data_TAG = "data";
	public static String Type_TAG = "type";

	
	/**
	 * Writes a record with the bean's default values.
	 */
	public static boolean createWapPushXmlFile(Context context) {
		WapPushBean item = new WapPushBean();

		return createWapPushXmlFile(context, item);
	}

	/**
	 * Produces the shape wappush containing finish, data and type elements in that order. The
	 * output stream truncates any existing file, so the file always holds exactly one record, and
	 * any failure returns false.
	 */
	public static boolean createWapPushXmlFile(Context context, WapPushBean item) {
		
		boolean result = false;

		if (item == null)
			return false;

		String xmlFileName = context.getFilesDir() + File.separator
				+ Config.getInstance().get("wappush_list_file");

		Log.v(LOG_TAG, "xmlFileName:" + xmlFileName);

		File f = new File(xmlFileName);

		try {
			f.createNewFile();
		} catch (IOException e) {
			Log.e("IOException",
					"exception in createWapPushXmlFile method:" + xmlFileName);
			e.printStackTrace();
			return false;
		}

		FileOutputStream fileos = null;
		try {
			fileos = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", "can't create FileOutputStream:"
					+ xmlFileName);
			e.printStackTrace();
			return false;
		}

		// create xmlSerializer instance
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, true);

			serializer.startTag(null, Start_TAG);

			serializer.startTag(null, Finish_TAG);
			serializer.text(item.getFinish());
			serializer.endTag(null, Finish_TAG);

			serializer.startTag(null, Data_TAG);
			serializer.text(item.getmBase64Data());
			serializer.endTag(null, Data_TAG);

			serializer.startTag(null, Type_TAG);
			serializer.text(item.getType());
			serializer.endTag(null, Type_TAG);

			serializer.endTag(null, Start_TAG);

			serializer.endDocument();
			serializer.flush();
			fileos.close();

			return true;
		} catch (Exception e) {
			Log.e("Exception", "error occurred while creating xml file:"
					+ xmlFileName);
			result = false;
		}

		return result;
	}

	/**
	 * Returns null only when the file cannot be opened even after being created. Unknown tags are
	 * ignored, missing elements keep the bean's defaults, and a parse or read error returns
	 * whatever fields were read before it.
	 */
	public static WapPushBean getWapPushFromFile(Context context) {
		WapPushBean item = new WapPushBean();

		InputStream inputStream = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();

			ClassLoader clLoader = java.lang.Thread.currentThread()
					.getContextClassLoader();
			if (clLoader == null)
				clLoader = context.getClassLoader();

			String xmlFileName = context.getFilesDir() + File.separator
					+ Config.getInstance().get("wappush_list_file");
			
			try {
				inputStream = new FileInputStream(new File(xmlFileName));
			} catch (FileNotFoundException e) {
				Log.v(LOG_TAG, "File " + xmlFileName
						+ " is not exist,begin create it...");
				// first we need create this xml file
				createWapPushXmlFile(context);
				try {
					inputStream = new FileInputStream(new File(xmlFileName));
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					
					Log.v(LOG_TAG, "File " + xmlFileName + " create failed");

					return null;
				}
				Log.v(LOG_TAG, "File " + xmlFileName + " create OK!");
			}

			xmlPullParser.setInput(inputStream, "UTF-8");

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = xmlPullParser.getName();

				try {

					switch (eventType) {

					case XmlPullParser.START_DOCUMENT:
						break;

					case XmlPullParser.START_TAG: {
						if (Finish_TAG.equals(nodeName)) {
							// nextText consumes the element's text and stops on its end tag, so
							// the following next() moves on to the next element.
							item.setFinish(xmlPullParser.nextText());
						} else if (Data_TAG.equals(nodeName)) {
							item.setmBase64Data(xmlPullParser.nextText());
						} else if (Type_TAG.equals(nodeName)) {
							item.setType(xmlPullParser.nextText());
						}

					}
						break;

					case XmlPullParser.END_TAG:
						break;
					}

					eventType = xmlPullParser.next();

				} catch (IOException e) {
					e.printStackTrace();
					return item;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return item;
	}

	/**
	 * An unrecognised node name returns an empty string.
	 */
	public static String getWapPushInfo(Context context, String nodeName) {

		WapPushBean item = getWapPushFromFile(context);

		String value = "";

		if (Finish_TAG.equals(nodeName)) {
			value = item.getFinish();
		} else if (Data_TAG.equals(nodeName)) {
			value = item.getmBase64Data();
		} else if (Type_TAG.equals(nodeName)) {
			value = item.getType();
		}

		return value;
	}

	/**
	 * An unrecognised node name still rewrites the file, with the values unchanged.
	 */
	public static boolean setWapPushInfo(Context context, String nodeName,
			String value) {

		WapPushBean item = getWapPushFromFile(context);

		if (Finish_TAG.equals(nodeName)) {
			item.setFinish(value);
		} else if (Data_TAG.equals(nodeName)) {
			item.setmBase64Data(value);
		} else if (Type_TAG.equals(nodeName)) {
			item.setType(value);
		}

		return createWapPushXmlFile(context, item);
	}
}
