/*
 * Runs one HTTP exchange at a time over Apache HttpClient for a caller that works with integer
 * result codes. ipth_HALHttpInitialize builds the client and a shared HttpParams object. The
 * setters store the version, timeouts, method, headers and body on that shared state.
 * ipth_HALHttpSendRequest executes the prepared request and keeps the response, and the getters
 * read status, headers and body from it. The calls must come in that order, because each step
 * dereferences objects made by an earlier one, and ipth_HALHttpTerminate clears the client so
 * Initialize must run again.
 */
package com.zenvolio.hb.http;

import android.util.Base64;

import com.zenvolio.activecare.dme.DMENativeInterface;
import com.zenvolio.activecare.util.NetworkPreference;
import com.zenvolio.innodme.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public class HttpImplementation implements IHttpInterface {
  private static final String LOG_TAG = "HttpImplementation";
  
  /**
   * Defaults until the matching setter is called; the method default leaves both request objects
   * null until ipth_HALHttpSetMethod runs.
   */
  private ipth_HALHttpVersion httpVersion = ipth_HALHttpVersion.IPTH_HTTP_VERSION_11;
  private ipth_HALHttpMethod httpMethod = ipth_HALHttpMethod.IPTH_HTTP_METHOD_POST;
  private int connTimeout = 0;
  private int sendTimeout = 0;
  private int recvTimeout = 0;
  /**
   * Only the object matching httpMethod is used for headers and sending; each is replaced by a
   * fresh one on every ipth_HALHttpSetMethod call.
   */
  private HttpPost httpPost = null;
  private HttpGet httpGet = null;
  private HttpParams httpParams = null;
  private DefaultHttpClient httpClient = null;
  private HttpResponse httpResponse = null;
  /**
   * Held open between ipth_HALHttpSendRequest and the ipth_HALHttpGetResponseBody calls that drain
   * it.
   */
  private InputStream httpResponseStream;
  private int httpResponseStatusCode;
  /**
   * Count of bytes read into the current body buffer; reset at the start of each body read and by
   * terminate.
   */
  private int responseStreamOffset;
  /**
   * Taken from the last x-syncml-hmac header that parsed; keeps its earlier value when parsing
   * fails.
   */
  private String meid = null;
  /**
   * Kept so getHMAC can digest the request body; it must be set before the hmac header is added.
   */
  private byte[] body;
  /**
   * Keep-alive duration in milliseconds: 60000 ms is one minute.
   */
  private static int MAX_TIMEOUT = 60000;
  
  /**
   * Returns a new object on every call, so separate callers share no client, request or response
   * state.
   */
  public static HttpImplementation getInstance() {
    return new HttpImplementation();
  }
  
  @Override
  public int ipth_HALHttpInitialize(String proxyParam)
  {
    Log.i(LOG_TAG, "ipth_HALHttpInitialize proxyParam:" + proxyParam);
    // This params object stays in the field and is handed to getClientInstance, so settings placed
    // on it later reach the client actually used.
    httpParams = new BasicHttpParams();
    httpClient = new DefaultHttpClient(httpParams);
    responseStreamOffset = 0;
    httpClient.setKeepAliveStrategy(new ConnectionKeepAliveStrategy() {
      public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
          Log.i(LOG_TAG, "getKeepAliveDuration: 60 Secs");
          return MAX_TIMEOUT;// Keep the persistent for one minute
      }});
      
    
    if (proxyParam != null && proxyParam.length() > 0 )  {
      URI proxyUri = null;
      try {
        proxyUri = new URI(proxyParam);
      } catch (URISyntaxException e) {
        Log.e(LOG_TAG, "ipth_HALHttpInitialize failed to parse proxy params");
        e.printStackTrace();
      }
      if (proxyUri != null) {
        String proxyHost = proxyUri.getHost();
        // URI.getPort gives -1 when the proxy string has no port, and HttpHost reads -1 as the
        // scheme's default port.
        int proxyPort = proxyUri.getPort();
        Log.i(LOG_TAG, "ipth_HALHttpInitialize : Proxy " + proxyHost + " " + proxyPort);
        HttpHost proxy = new HttpHost(proxyHost, proxyPort);
        httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        ProxySelectorRoutePlanner routePlanner = new ProxySelectorRoutePlanner(
            httpClient.getConnectionManager().getSchemeRegistry(),
                ProxySelector.getDefault());
        httpClient.setRoutePlanner(routePlanner);
      }
    }
    else {
      Log.i(LOG_TAG, "ipth_HALHttpInitialize");
    }
    // The client built above is replaced by one built on the same httpParams, so parameter-level
    // settings such as DEFAULT_PROXY carry over into it.
    httpClient = getClientInstance();
    return 0;
  }
  
  @Override
  public int ipth_HALHttpSetTimeout(int connTimeout, int sendTimeout, int recvTimeout)
  {
    Log.v(LOG_TAG, "ipth_HALHttpSetTimeout " + connTimeout + " " + sendTimeout + " "
        + recvTimeout);
    this.connTimeout = connTimeout;
    this.sendTimeout = sendTimeout;
    this.recvTimeout = recvTimeout;
    // Values are in milliseconds, and 0 means no timeout in HttpClient; this overwrites the 10000
    // ms connect timeout set in getClientInstance because both write the same params.
    HttpConnectionParams.setConnectionTimeout(httpParams, this.connTimeout);
    HttpConnectionParams.setSoTimeout(httpParams, this.recvTimeout);
    return 0;
  }
  
  @Override
  public int ipth_HALHttpSetVersion(ipth_HALHttpVersion version)
  {
    httpVersion = version;
    // Requires Initialize first, since httpParams is null before it; UNKNOWN and 1.1 both fall to
    // HTTP/1.1.
    if (httpVersion == ipth_HALHttpVersion.IPTH_HTTP_VERSION_09) {
      HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_0_9);
    } 
    else if (httpVersion == ipth_HALHttpVersion.IPTH_HTTP_VERSION_10)
    {   
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_0);         
    } else {
      HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
    }
    return 0;
  }
  
  @Override
  public int ipth_HALHttpSetMethod(ipth_HALHttpMethod method)
  {
    httpMethod = method;
    // A fresh request object drops headers set earlier; an unsupported method still updates
    // httpMethod before returning 1.
    if (httpMethod == ipth_HALHttpMethod.IPTH_HTTP_METHOD_POST) {
      httpPost = new HttpPost();
    } 
    else if (httpMethod == ipth_HALHttpMethod.IPTH_HTTP_METHOD_GET) {
      httpGet = new HttpGet();
    }
    else {
      Log.e(LOG_TAG, "ipth_HALHttpSetMethod: " + method.toString() + " is not implemented");
      return 1;
    }
    
    return 0;
  }
  
  @Override
  public int ipth_HALHttpSetRequestHeader(String key, String value)
  {
    Log.v(LOG_TAG, "ipth_HALHttpSetRequestHeader " + key + " " + value);
    try {
      // Keys are compared case-sensitively; User-Agent is set on the client params and then also
      // set as a normal header below.
      if (key.equals(IPTH_HTTP_HD_USERAGENT))
      {
        Log.v(LOG_TAG, "HttpProtocolParams.setUserAgent " + value);
        HttpProtocolParams.setUserAgent(httpClient.getParams(), value);
      } else
      if (key.equals("x-syncml-hmac"))
      {
        // Take the username (MEID) from the incoming header and recompute the MAC
        String[] strArrays = value.split(", ");
        // Example: a value with three comma-space parts whose middle part is username="ABC" splits
        // on the quote into ["username=", "ABC"], giving meid ABC.
        if (strArrays.length == 3) {
          strArrays = strArrays[1].split("\"") ;
        } else {
          strArrays = null;
        }
        if (strArrays != null  && strArrays.length == 2) {
          meid = strArrays[1];
        }
        DMENativeInterface.recomputeHMac = false;
        // The incoming mac is discarded. getHMAC digests this.body, so a null body makes the
        // digest throw, and the catch below returns 1.
        value = "algorithm=MD5, username=\"" + meid + "\", mac="+getHMAC();
        Log.v(LOG_TAG, "ipth_HALHttpSetRequestHeader " + key + " " + value);
        
      }
      // setHeader replaces any earlier header of the same name on the request.
      if (httpMethod == ipth_HALHttpMethod.IPTH_HTTP_METHOD_POST)
      {
        httpPost.setHeader(key, value);
      } else if (httpMethod == ipth_HALHttpMethod.IPTH_HTTP_METHOD_GET)
      {
        httpGet.setHeader(key, value);
      }
      else {
        Log.e(LOG_TAG, "ipth_HALHttpSetRequestHeader: method is not implemented");
        return 1;
      }
    } catch (Exception ex) {
      Log.e(LOG_TAG, "ipth_HALHttpSetRequestHeader: " + ex.toString());
      return 1;
    }
    return 0;
  }
  private String getHMAC() {
    String username;
    String nonce;
    String password;
    if (meid != null) {
      username = meid;
    } else {
      username = "unkown";
    }
    password = getPassdword();
    nonce = "12345";
    Log.v(LOG_TAG, "username:" + username + " nonce:" + nonce);
    MessageDigest md5 = null;
    try {
      md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    }
    
    // The result is B64(MD5(B64(MD5(user:password)) ":" nonce ":" B64(MD5(body)))); Strings become
    // bytes in the platform default charset.
    md5.reset();
    md5.update(username.getBytes());
    md5.update(new String(":").getBytes());
    md5.update(password.getBytes());
    byte[] bytesAccount = md5.digest();
    // A 16-byte MD5 digest encodes to 24 Base64 characters, with no line break under NO_WRAP.
    byte[] bufAccount =Base64.encode(bytesAccount, Base64.NO_WRAP) ;
    md5.reset();
    md5.update(body);
    byte[] bytesBody = md5.digest();
    byte[] bufBody = Base64.encode(bytesBody, Base64.NO_WRAP);
    
  
    md5.reset();
    md5.update(bufAccount);
    md5.update(new String(":").getBytes());
    if (nonce != null)
      md5.update(nonce.getBytes());
    md5.update(new String(":").getBytes());
    md5.update(bufBody);
    byte[] bytes = md5.digest();
    byte[] byteString =Base64.encode(bytes, Base64.NO_WRAP);

    
    return new String(byteString);
  }
  // Derives the password from the MEID and the two pre-shared key parts
  private String getPassdword() {
    String username;
    String psk_A;
    String psk_B;
    if (meid != null) {
      username = meid;
    } else {
      username = "unkown";
    }
    psk_A = "PSK_PART_A_PLACEHOLDER";
    psk_B = "PSK_PART_B_PLACEHOLDER";
    MessageDigest md5 = null;
    byte[] buf;
    try {
      md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    }
    
    // The username and both key parts are fed in one after another, with no separator.
    md5.update(username.getBytes());
    md5.update(psk_A.getBytes());
    md5.update(psk_B.getBytes());
    // A 16-byte digest gives 24 Base64 characters ending in "=="; those become spaces and are
    // stripped, leaving a 22-character password.
    buf = Base64.encode(md5.digest(), Base64.NO_WRAP);
    for (int i= 0; i < buf.length; i++) {
      if (buf[i] == 43) // +
        buf[i] = 109; // m
      else if (buf[i] == 47) // '/'
        buf[i] = 102;// f
      else if (buf[i] == 61) // =
        buf[i] = 32;// (space)
    }
    String psk  = new String(buf);
    return psk.replaceAll(" ", "");
  }
  @Override
  public int ipth_HALHttpSetRequestBody(byte[] body) throws UnsupportedEncodingException
  {
    try {
      // Stored before setEntity, so the hmac still sees the body when httpPost is null (GET or no
      // method set); that exception is only logged, and 0 is always returned.
      this.body = body;
      httpPost.setEntity(new ByteArrayEntity(body));
    } catch (Exception ex)
    {
      Log.e(LOG_TAG, "Http setRequestBody: " + ex.toString());
    }
    return 0;
  }
  
  public DefaultHttpClient getClientInstance() {
    
     // Browser-compatible hostname checking for https on port 443; plain http is registered on
     // port 80.
     HostnameVerifier hostnameVerifier = org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
     SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
     factory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
     SchemeRegistry registry = new SchemeRegistry();
       registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
       registry.register(new Scheme("https", factory, 443));
     // 10000 ms connect timeout, 30 connections in total and 30 per route on the thread-safe
     // manager.
     HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
     httpParams.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
     httpParams.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(30));
          // Both lines write USE_EXPECT_CONTINUE, so the later setUseExpectContinue(true) is the
          // value that holds.
          httpParams.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
          org.apache.http.params.HttpProtocolParams.setVersion(httpParams, org.apache.http.HttpVersion.HTTP_1_1);
          org.apache.http.params.HttpProtocolParams.setUseExpectContinue(httpParams, true);
          ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, registry);
          
     return new DefaultHttpClient(manager, httpParams);
       
    }

  @Override
  public int ipth_HALHttpSendRequest(String url)
  {
    Log.v(LOG_TAG, "into method [ipth_HALHttpSendRequest] "+ url);
    
    // The if guards the whole try/catch, so when NetworkPreference.onHttpSendRequest rejects the
    // url, 111 is returned with nothing sent.
    int result = 111;
    if (NetworkPreference.onHttpSendRequest(url))
    try {
      URI uri = new URI(url);


      // Any method other than POST takes the GET branch.
      if (httpMethod == ipth_HALHttpMethod.IPTH_HTTP_METHOD_POST) {
        httpPost.setURI(uri);
        httpResponse = httpClient.execute(httpPost);
      } else {
        httpGet.setURI(uri);
        httpResponse = httpClient.execute(httpGet);
      }
      
      if (httpResponse != null) {
        // The status code is stored even when the entity is missing and 1 is returned.
        httpResponseStatusCode = httpResponse.getStatusLine().getStatusCode();
        HttpEntity entity = httpResponse.getEntity();
        if (entity != null) {
          httpResponseStream = entity.getContent();
          Log.v(LOG_TAG," [ipth_HALHttpSendRequest] return DMEConstants.IPTH_OK ");
          result = 0;
        }
        else {
          Log.e(LOG_TAG, "ipth_HALHttpSendRequest: response entity is null");
          result = 1;
        }
      }
      else {
        Log.i(LOG_TAG, "ipth_HALHttpSendRequest: response is null");
        result = 1;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      Log.e(LOG_TAG, "ipth_HALHttpSendRequest: " + ex.toString());
      // Map the exception to an error code by its name
      if (ex.toString().contains("UnknownHostException") || 
          ex.toString().contains("ConnectException") ||
          ex.toString().contains("BindException") ||
          ex.toString().contains("NoRouteToHostException") ||
          ex.toString().contains("PortUnreachableException") ||
          ex.toString().contains("HttpHostConnectException") ||
          ex.toString().contains("Network unreachable")) {
        // The tests run on the full toString (class name plus message), and the first match wins:
        // HttpHostConnectException contains ConnectException and gives 111, and so does any
        // message with "Network unreachable", while ConnectTimeoutException does not contain
        // ConnectException and gets 21.
        result = 111;
      } else if (ex.toString().contains("ConnectTimeoutException") ||
          ex.toString().contains("SocketTimeoutException")) { 
        result = 21;
      } else if (ex.toString().contains("NoHttpResponseException") ||
          ex.toString().contains("InterruptedIOException")
         ) {
        // Every remaining exception also gives 1, so these last branches differ only in which one
        // matched.
        result = 1;
      } else if (ex.toString().contains("SocketException") ||
          ex.toString().contains("IOException")) {
        result = 1;
      } else {
        result = 1;
      }
    }
    return result;
  }
  
  @Override
  public byte[] ipth_HALHttpGetResponseBody(int numBytes)
  {
    byte[] result = null;
    
    try
    {
      // Index 0 is a reserved zero byte and data starts at index 1. Example: numBytes 100 with 40
      // bytes before end of stream returns a 41-byte array. A full buffer ends the loop because
      // read with length 0 returns 0.
      result = new byte[numBytes + 1];
      result[0] = 0;
      responseStreamOffset = 0;
      int numRead = 0;
      while( true ) 
      {
        numRead = httpResponseStream.read(result, responseStreamOffset + 1, 
            numBytes - responseStreamOffset);
        
        if (numRead <= 0) 
        {
          break;
        }
         responseStreamOffset += numRead;
      }; 
      // Null means nothing was read, as at end of stream; each call continues from where the
      // stream stopped last time.
      if (responseStreamOffset == 0) {
        return null;
      } else if (responseStreamOffset != numBytes) {
        try {
          byte[] transforByte = new byte[responseStreamOffset+1]; 
          System.arraycopy(result, 0,  transforByte, 0, responseStreamOffset+1);
          result = transforByte;
        } catch (Exception ex) {
          Log.e(LOG_TAG, "ipth_HALHttpGetResponseBody: " + ex.toString());
          // On any read failure the caller gets a single byte, 111, instead of data.
          result = new byte[1];
          result[0] = (byte)111;
          return result;
        }
      }
    } 
    catch(Exception ex) 
    {  
      ex.printStackTrace();
      Log.e(LOG_TAG, "ipth_HALHttpGetResponseBody: " + ex.toString());
      result = new byte[1];
      result[0] = (byte)111;
    }
    return result;
  }
  
  @Override
  public int ipth_HALHttpGetResponseStatusCode()
  {
    // Holds the status of the last response that arrived; a send that throws leaves it unchanged,
    // and it is 0 before any response.
    Log.i(LOG_TAG, "ipth_HALHttpGetResponseStatusCode: " + httpResponseStatusCode);
    return httpResponseStatusCode;
  }

  @Override
  public String ipth_HALHttpGetResponseHeaderValue(String key)
  {
    // Reads the response kept by the last send, matching the name without regard to case; a
    // missing header yields "" rather than null.
    Header hdr = httpResponse.getFirstHeader(key);
    String result = null;
    if (hdr != null) {
      result = hdr.getValue();
    } else {
      Log.i(LOG_TAG, "ipth_HALHttpGetResponseHeaderValue: header is empty");
      result = new String("");
    }
    return result;
  }

  @Override
  public int ipth_HALHttpTerminate()
  {
    Log.i(LOG_TAG, "ipth_HALHttpTerminate");
    // Requires a prior Initialize; httpResponse and the status code are left as they were.
    httpClient.getConnectionManager().shutdown();
    
    httpResponseStream = null;
    httpPost = null;
    httpGet = null;
    httpParams = null;
    httpClient = null;
    responseStreamOffset = 0;
    return 0;
  }
}
