/*
 * Declares a blocking HTTP layer that reports results as integer codes, 0 meaning success in
 * HttpImplementation. It holds header-name constants and version and method enums. Callers
 * initialize, configure version, timeouts, method, headers and body, send, read the status,
 * headers and body, and then terminate.
 */
package com.zenvolio.hb.http;

import java.io.UnsupportedEncodingException;

public interface IHttpInterface {

  /**
   * Header names passed as the key to ipth_HALHttpSetRequestHeader or
   * ipth_HALHttpGetResponseHeaderValue; HttpImplementation gives only User-Agent and x-syncml-hmac
   * special handling.
   */
  public final static String IPTH_HTTP_HD_ACCEPT = "Accept";
  public final static String IPTH_HTTP_HD_AUTH = "Authorization";
  /**
   * These three are header values rather than names.
   */
  public final static String IPTH_HTTP_HD_CHUNKED = "chunked";
  public final static String IPTH_HTTP_HD_CONNECTION = "Connection";
  public final static String IPTH_HTTP_HD_CONNECTION_CLOSE = "close";
  public final static String IPTH_HTTP_HD_CONNECTION_PERSISTENT = "Keep-Alive";
  public final static String IPTH_HTTP_HD_CONTENTENCODING = "Content-Encoding";
  public final static String IPTH_HTTP_HD_CONTENTLENGTH = "Content-Length";
  public final static String IPTH_HTTP_HD_CONTENTRANGE = "Content-Range";
  public final static String IPTH_HTTP_HD_CONTENTTYPE = "Content-Type";
  public final static String IPTH_HTTP_HD_ETAG = "ETag";
  public final static String IPTH_HTTP_HD_IFRANGE = "If-Range";
  public final static String IPTH_HTTP_HD_LASTMODIFIED = "Last-Modified";
  public final static String IPTH_HTTP_HD_PROXYAUTH = "Proxy-Authorization";
  public final static String IPTH_HTTP_HD_PROXYAUTHENTICATION = "Proxy-Authentication";
  public final static String IPTH_HTTP_HD_RANGE = "Range";
  public final static String IPTH_HTTP_HD_TRANSFERENCODING = "Transfer-Encoding";
  public final static String IPTH_HTTP_HD_USERAGENT = "User-Agent";
  public final static String IPTH_HTTP_HD_WWWAUTH = "WWW-Authenticate";
  
  // HTTP Version
  public enum ipth_HALHttpVersion {
      /**
       * HttpImplementation maps 09 and 10 to the matching protocol version and everything else to
       * HTTP/1.1.
       */
      IPTH_HTTP_VERSION_09,
      IPTH_HTTP_VERSION_10,
      IPTH_HTTP_VERSION_11,
      IPTH_HTTP_VERSION_UNKNOWN
  }

  // HTTP Method
  public enum ipth_HALHttpMethod {
      /**
       * HttpImplementation supports only GET and POST; the others make ipth_HALHttpSetMethod
       * return 1.
       */
      IPTH_HTTP_METHOD_OPTIONS,
      IPTH_HTTP_METHOD_GET,
      IPTH_HTTP_METHOD_HEAD,
      IPTH_HTTP_METHOD_POST,
      IPTH_HTTP_METHOD_PUT,
      IPTH_HTTP_METHOD_DELETE,
      IPTH_HTTP_METHOD_TRACE,
      IPTH_HTTP_METHOD_CONNECT,
      IPTH_HTTP_METHOD_UNKNOWN
  }

  // Function declaration for HTTP
  public int ipth_HALHttpInitialize(String proxyParam); 
  
  // set HTTP request timeout values
  public int ipth_HALHttpSetTimeout(int connTimeout, int sendTimeout, int recvTimeout);
  
  /**
   * HttpImplementation always returns 0 but needs ipth_HALHttpInitialize to have run first.
   */
  public int ipth_HALHttpSetVersion(ipth_HALHttpVersion version);
  
  /**
   * A fresh request is created here, so call this before setting headers or body.
   */
  public int ipth_HALHttpSetMethod(ipth_HALHttpMethod method);
  
  /**
   * Returns 0 when the header is stored and 1 on any failure.
   */
  public int ipth_HALHttpSetRequestHeader(String key, String value);
  
  // HTTP request body, Bytes
  public int ipth_HALHttpSetRequestBody(byte[] body) throws UnsupportedEncodingException;
  
  /*
   * Actually sending the request with the headers/body set before.
   */
  public int ipth_HALHttpSendRequest(String url);
  
  /*
   * returning the response body for the specified length in Bytes
   */
  public byte[] ipth_HALHttpGetResponseBody(int datalen);
  
  /*
   * returning the HTTP status code from the client.
   */
  public int ipth_HALHttpGetResponseStatusCode();
  
  /**
   * HttpImplementation returns an empty string, not null, when the header is absent.
   */
  public String ipth_HALHttpGetResponseHeaderValue(String field);
  
  /**
   * After this, ipth_HALHttpInitialize must run again before any other call.
   */
  public int ipth_HALHttpTerminate();
}
