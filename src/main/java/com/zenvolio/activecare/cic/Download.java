/*
 * Fetches a URL with an HTTP GET and returns the response body as text. Every failure surfaces as
 * an ApplicationException with a code: 201 for an empty URL, 0 for a non-200 status or missing
 * body, 210 for a malformed URL, 211 for I/O errors and 202 for memory exhaustion. download issues
 * the request and checks the status, then hands the entity to a reader that drains its stream line
 * by line.
 */
package com.zenvolio.activecare.cic;

import com.zenvolio.activecare.app.ApplicationException;
import com.zenvolio.innodme.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class Download {
	private final static int UNKNOWN = -1;
	private final static int HTTP_OK = 200;
	private static final String LOG_TAG = "Download";

	public static String download(String URL) throws ApplicationException 
	{

		String descriptorContent=null;
		
		try {
			if (URL == null || URL.length() == 0) {
				Log.e(LOG_TAG, "download, URL is null or empty.");
				throw new ApplicationException("URL is empty or NULL.",
						201);
			}
			
			//prepare HTTP get request
			
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget;

			httpget = new HttpGet(URL);
			// execute blocks until the response arrives. Network failures surface as IOException
			// (code 211), and a URL that HttpGet cannot parse raises IllegalArgumentException
			// (code 210).
			HttpResponse response = httpclient.execute(httpget);
			Log.i(LOG_TAG, String.format("HTTP response for url %s : %s", URL, response.getStatusLine().toString()));

			int statusCode = response.getStatusLine().getStatusCode();
			Log.i(LOG_TAG, "HTTP response status Code : " + statusCode);
			
			
			// Any status other than exactly 200 is treated as failure, including other 2xx codes
			// such as 204.
			if (HTTP_OK != statusCode) {
				Log.w(LOG_TAG, "download,HTTP GET failure with status code : "
						+ statusCode);

				throw new ApplicationException("HTTP Response error.",
						0);
			}

			HttpEntity entity = response.getEntity();
			if (entity == null) {
				Log.w(LOG_TAG,
						"download,HTTP response getEntity returns NULL.");

				throw new ApplicationException("HTTP Response error.",
						0);
			}
			
			//parse response. convert string and return
			descriptorContent = getDescriptorContentFromEntity(entity);
			return descriptorContent;
			
		} catch (OutOfMemoryError memoryAllocationError) {
			Log.e(LOG_TAG,
					"download,Memory Allocation failure : "
							+ memoryAllocationError.toString());
			throw new ApplicationException("Memory Allocation failure.",
					202);
		} catch (IllegalArgumentException illegalArgumentException) {
			Log.w(LOG_TAG,
					"download,Invalid URL : "
							+ illegalArgumentException.toString());
			throw new ApplicationException("Invalid URL.",
					210);
		} catch (IOException ioException) {
			Log.w(LOG_TAG, "download,Invalid URL : " + ioException.toString());
			throw new ApplicationException("IOException.",
					211);
		}

	}
	
	// reads the entity content, wrapping stream failures in ApplicationException
	private static String getDescriptorContentFromEntity(HttpEntity entity) throws ApplicationException{
		String rtStr = null;
		InputStream entityStream = null;
		
		try {
			
			long sizeof_upgrade_desc_resource = -1;
			if (entity == null) {
				Log.w(LOG_TAG,
						"getDescriptorContentFromEntity,HTTP response getEntity returns NULL.");
				throw new ApplicationException("HTTP Response error.",
						0);
			}
			entityStream = entity.getContent();

			// The content length is only logged. It is -1 when the server sends no length, and
			// reading does not depend on it.
			sizeof_upgrade_desc_resource = entity.getContentLength();

			Log.i(LOG_TAG,"getUpgradeDescriptorContentFromEntity, Upgrade Descriptor Content Length : "+ sizeof_upgrade_desc_resource);
			
			rtStr = convertStreamToString(entityStream);
			// Closing and nulling the stream here keeps the finally block from closing it a second
			// time. On an exception, the finally block closes the stream and ignores any close
			// error.
			entityStream.close();
			entityStream = null;
			
		} catch (IOException exception) {
			Log.e(LOG_TAG,"getUpgradeDescriptorContentFromEntity, : " + exception.toString());
			throw new ApplicationException("getUpgradeDescriptorContentFromEntity : IOException.",
					211);		
			
		} finally {
			try {
				if (entityStream != null) {
					entityStream.close();
				}
			} catch (IOException ex) { }
		}
		return rtStr;
	}

	
	private static String convertStreamToString(InputStream is) throws ApplicationException {
		BufferedReader  reader;
		StringBuilder  sb;
		String  line;
		
		try {
			reader = new BufferedReader (
					new InputStreamReader (is));
			sb = new StringBuilder ();
			
			// readLine strips line endings, and each line is re-appended with "\n". CRLF text
			// therefore comes back with bare LF, and a non-empty result always ends with a
			// newline, while an empty body gives "". Bytes are decoded with the platform default
			// charset.
			while ((line = reader. readLine ()) != null) {
				sb.append(line + "\n" );
			}
			return  sb.toString();
			
		} catch (OutOfMemoryError outOfMemoryError) {
			Log.e(LOG_TAG,	"convertStreamToString,Memory Allocation failure : " + outOfMemoryError.toString());
			throw new ApplicationException("Memory Allocation failure.", 202);

		} catch (IOException ioException) {
			Log.e(LOG_TAG,	"convertStreamToString,BufferedReader failure : " + ioException.toString());
			throw new ApplicationException("Memory Allocation failure.", 211);
		}
	}

}
