/*
 * Performs HTTP requests over two stacks: the Apache HttpClient (getResponse,
 * connectionWithApache, ranged getInputStream) and HttpURLConnection (getStringFromUrl, the plain
 * getInputStream overloads, uploadFile). Each request first asks DeviceUtil for the connection
 * type. When that type is 1 and the platform reports a default proxy host, the request is routed
 * through that proxy; otherwise it goes direct. Failures are logged and mostly turned into null,
 * false or empty results, so callers must check what they get back. The static httpClient is the
 * only state shared between instances, and getApacheClient builds a new client on every call
 * instead of using it.
 */
package com.weldarix.tymarket.net;

import android.content.Context;
import android.net.Proxy;

import com.weldarix.tymarket.db.OperationsManager;
import com.weldarix.tymarket.util.DeviceUtil;
import com.weldarix.tymarket.util.LogUtil;
import com.weldarix.tymarket.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * An instance keeps only the Context, which every request passes to DeviceUtil.getConnectType to
 * choose between proxied and direct routing.
 */
public class NetworkManager {
    private final static String TAG = "NetWorkManager";

    /**
     * Both timeouts are in milliseconds and are applied to every Apache client and
     * HttpURLConnection built here: 5000 to establish a connection, 30000 for each socket read.
     */
    private static final int CONNECT_TIMEOUT = 5 * 1000;//超时时间 毫秒
    private static final int READ_TIMEOUT = 30 * 1000;
    /**
     * The retry loop checks reConnectionTime > RETRY_TIEMS before each retry. With 1, retries run
     * at counter 0 and 1, and the check fails at 2, so there are at most three attempts in total.
     */
    private static final int RETRY_TIEMS = 1;
    /**
     * Built lazily by getHttpClient and shared by all instances; shutdownHttpClient closes its
     * connection manager. getResponse does not use it.
     */
    private static HttpClient httpClient;
    private Context context;
    /**
     * Header name callers can look for in the respondHead list that connectionWithApache fills.
     */
    public static final String RESPONDHEAD_COOKIE = "Set-Cookie";

    public NetworkManager(Context context) {
        this.context = context;
    }

    /**
     * Builds a GET or POST, adds the caller's headers, forces the Connection header and executes
     * it on a new client from getApacheClient. Returns null when the GET cannot be built or
     * execution throws. The entity is left unread for getStringByHttpRequest or the caller to
     * consume.
     */
    private HttpResponse getResponse(int connectionType, boolean isPost, String url,
            List<BasicNameValuePair> requestHead, List<BasicNameValuePair> postBody,
            boolean isLongLink) {
        HttpClient httpClient = getApacheClient(connectionType);
        HttpRequestBase request = null;
        if (isPost) {
            request = new HttpPost(url);
            if (postBody != null) {
                try {
                    ((HttpPost) request).setEntity(new UrlEncodedFormEntity(postBody, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // If the form body cannot be encoded, the POST is still sent, only without a
                    // body.
                    LogUtil.e(TAG, "URL格式化错误   postBody is " + postBody + "   " + e);
                }
            }
        } else {
            try {
                // HttpGet rejects a malformed URI by throwing, which leaves request null and makes
                // the method return null below.
                request = new HttpGet(url);
            } catch (Exception e) {
                LogUtil.e(TAG, "URL格式错误   url is " + url + ";  e is " + e);
            }
        }
        if (request == null) {
            return null;
        }
        // 增加请求头
        if (requestHead != null) {
            // addHeader appends, so a name given twice is sent twice.
            for (BasicNameValuePair basicNameValuePair : requestHead) {
                request.addHeader(basicNameValuePair.getName(), basicNameValuePair.getValue());
            }

        }
        // setHeader replaces any Connection header the caller supplied in requestHead.
        if (isLongLink) {
            request.setHeader("Connection", "Keep-Alive");
        } else {
            request.setHeader("Connection", "close");
        }

        HttpResponse response = null;
        try {
            response = httpClient.execute(request);
        } catch (UnknownHostException e) {
            LogUtil.e(TAG, "getResponse(): UnknownHostException " + e + "  没有网络 连接");

        } catch (Exception e) {
            LogUtil.e(TAG, "getResponse(): IOException " + e);
        }
        return response;
    }

    /**
     * 向server 发送数据请求
     * 
     * @param isPost 是否是ＰＯＳＴ请求，
     * @param strUrl 访问的网络请求链接
     * @param requestHead 请求需要添加请求头 格式：parameter name=value
     * @param postBody 如果是POST请求，该参数不能为空格式: parameter=value
     * @param respondHead 服务器返回的数据头，写入内容为：{StatusLine:HTTP/1.1 200 OK（
     *            "HTTP/1.1":是协议版本号"200":是状态码"OK":状态码的附加描述），Server:（对应的爱你就是服务器的信息）
     *            }
     * @return 返回服务器端的回消息
     */
    public String connectionWithApache(boolean isPost, String strUrl,
            List<BasicNameValuePair> requestHead, List<BasicNameValuePair> postBody,
            List<BasicNameValuePair> respondHead) {
        int connectionType = DeviceUtil.getConnectType(context);
        HttpResponse httpResp = getResponse(connectionType, isPost, strUrl, requestHead, postBody,
                false);
        String result = getStringByHttpRequest(httpResp);
        // Retries happen only for connection type 1, and a null body or one starting with "<"
        // counts as a failure. Example: first attempt returns markup, so the counter is 0 and a
        // retry runs (counter becomes 1). If that is markup too, another retry runs (counter 2).
        // If that also fails, the check 2 > 1 returns null.
        if (connectionType == 1) {
            // 如果是WAP连接，有可能出现未检测到域名，这时需要重新进行连接
            int reConnectionTime = 0;
            while (result == null || result.startsWith("<")) {
                // 当请求的结果返回空或者是xml错误时，进行重连
                if (reConnectionTime > RETRY_TIEMS) {
                    return null;
                }
                httpResp = getResponse(connectionType, isPost, strUrl, requestHead, postBody, false);
                result = getStringByHttpRequest(httpResp);
                reConnectionTime++;
                LogUtil.i(TAG, "返回结果是 " + result + " 重连第 " + reConnectionTime + " 次");
                try {
                    // The one-second pause follows every retry, including the one that succeeds,
                    // because the loop condition is only tested after the sleep.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogUtil.e(TAG, "connectionWithApache, e=" + e.toString());
                }
            }
        }

        // After the retry loop, httpResp refers to the last attempt, so a null here means that
        // attempt got no response at all.
        if (httpResp == null) {
            LogUtil.e(TAG, "getResponse 返回的是空值，此时联网错误了，没有网络，或者信号差");
            result = null;
        } else {
            // respondHead is an output list the caller owns. The status line goes in first, then
            // every response header in the order the response lists them.
            if (respondHead != null) {
                // 将返回的数据头写入 输出流中，该数据头具体内容见方法说明
                respondHead.add(new BasicNameValuePair("StatusLine", httpResp.getStatusLine()
                        .toString()));
                for (Header header : httpResp.getAllHeaders()) {
                    respondHead.add(new BasicNameValuePair(header.getName(), header.getValue()));
                }
            }
            LogUtil.e(TAG, "connectionWithApache  : 回应的正文内容是 " + result);
        }

        return result;
    }

    /**
     * Reads the whole entity into memory and decodes it as UTF-8 whatever charset the server
     * declares. Returns null when the response is null, the read throws, or no bytes come back.
     */
    private String getStringByHttpRequest(HttpResponse httpResp) {
        String result = null;
        if (httpResp != null) {
            byte[] data = null;
            HttpEntity entity = httpResp.getEntity();
            try {
                data = EntityUtils.toByteArray(entity);
            } catch (IOException e) {
                LogUtil.e(TAG, "connectionWithApache(): " + e);
                return result;
            }
            if (data == null) {
                return result;
            }
            try {
                result = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(TAG, "getStringByHttpRequest, e=" + e.toString());
            }
        }
        return result;
    }

    /**
     * Builds a separate DefaultHttpClient with fresh parameters on each call, so no connections
     * are pooled between requests. Only type 1 with a non-null host and a port other than -1 sets
     * a default proxy. Type 0 and every other value only log and go direct.
     */
    private HttpClient getApacheClient(int connectionType) {
        HttpParams httpParamas = new BasicHttpParams();
        if (connectionType == 1) {
            String host = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if (host != null && port != -1) {
                HttpHost proxy = new HttpHost(host, port);
                httpParamas.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        } else if (connectionType == 0) {
            LogUtil.i(TAG, "没有打开网络连接");
        } else {
            LogUtil.i(TAG, "wifi或者net联网");
        }
        HttpConnectionParams.setConnectionTimeout(httpParamas, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParamas, READ_TIMEOUT);
        return new DefaultHttpClient(httpParamas);
    }

    /**
     * Creates the shared static client on the first call only. Later calls return the cached
     * client, so connectionType affects the proxy setting just once and is ignored afterwards.
     * ThreadSafeClientConnManager lets this single client serve several requests at the same time.
     */
    private HttpClient getHttpClient(int connectionType) {
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(params, true);
            if (connectionType == 1) {
                String host = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (host != null && port != -1) {
                    HttpHost proxy = new HttpHost(host, port);
                    params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            } else if (connectionType == 0) {
                LogUtil.i(TAG, "没有打开网络连接");

            } else {
                LogUtil.i(TAG, "wifi或者net联网");
            }
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);

            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schReg.register(new Scheme("https", PlainSocketFactory.getSocketFactory(), 433));
            ThreadSafeClientConnManager conMgr = new ThreadSafeClientConnManager(params, schReg);
            httpClient = new DefaultHttpClient(conMgr, params);
        }
        return httpClient;
    }

    /**
     * 关闭网络 在全局设置的httpClient
     */
    public static void shutdownHttpClient() {
        // Touches only the static client; clients made by getApacheClient are not closed here.
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Picks the route, opens the connection, sets the timeouts and headers, then connects. On an
     * exception it returns whatever had been assigned: null if the URL could not be parsed,
     * otherwise an opened connection whose connect() may have failed.
     */
    private HttpURLConnection getConnectedHttpUrlConnection(String strUrl,
            List<BasicNameValuePair> headers) {
        HttpURLConnection httpConnect = null;
        String proxyHost = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        java.net.Proxy javaProxy = null;
        // The proxy is used only when the connection type is 1 and the platform reports a default
        // proxy host; the port is not checked on this path.
        if (proxyHost == null || DeviceUtil.getConnectType(context) != 1) {
            javaProxy = null;
        } else {
            InetSocketAddress scoketAddress = new InetSocketAddress(proxyHost, port);
            javaProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, scoketAddress);
        }
        try {
            URL url = new URL(strUrl);
            if (javaProxy != null) {
                httpConnect = (HttpURLConnection) url.openConnection(javaProxy);
            } else {
                httpConnect = (HttpURLConnection) url.openConnection();
            }
            httpConnect.setConnectTimeout(CONNECT_TIMEOUT);
            httpConnect.setReadTimeout(READ_TIMEOUT);
            // 设置是否从HttpURLConnection输入,因为这个是下载，所以只需要输入
            httpConnect.setDoInput(true);
            if (headers != null) {
                for (BasicNameValuePair haderValue : headers) {
                    // setRequestProperty replaces earlier values, so when a header name repeats,
                    // the last entry wins.
                    httpConnect.setRequestProperty(haderValue.getName(), haderValue.getValue());
                }
            }
            // Connecting here means callers such as getStringFromUrl can read the response code
            // straight away.
            httpConnect.connect();
        } catch (Exception e) {
            LogUtil.e(TAG, "getConnectedHttpUrlConnection:: e = " + e);
        }
        return httpConnect;
    }

    @SuppressWarnings("resource")
    private String getStringFromUrl(String url, List<BasicNameValuePair> headers) {
        BufferedOutputStream bufOut = null;
        BufferedInputStream bufIn = null;
        String result = null;
        HttpURLConnection httpConn = getConnectedHttpUrlConnection(url, headers);
        try {
            if (httpConn != null && httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = httpConn.getInputStream();
                ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
                bufOut = new BufferedOutputStream(byteArrayOut);
                bufIn = new BufferedInputStream(input);
                byte[] buf = new byte[1024 * 3];
                while (true) {
                    int readLenth = bufIn.read(buf, 0, buf.length);
                    if (readLenth == -1) {
                        break;
                    }
                    bufOut.write(buf, 0, readLenth);
                }
                // Flushing before toByteArray pushes the last buffered bytes into byteArrayOut;
                // without it the tail of the body would be lost.
                bufOut.flush();
                bufOut.close();
                byte[] data = byteArrayOut.toByteArray();
                result = new String(data, "UTF-8");
                LogUtil.i(TAG, "the content from server is " + result);

                // WAP 网关返回跳转页面时，取出其中的地址重新请求
                if (result.indexOf("<?xml version=\"1.0\"?>") != -1
                        && result.indexOf("<go href=\"") != -1
                        && result.indexOf("\"></go>", result.indexOf("<go href=\"")
                                + "<go href=\"".length()) != -1) {
                    // Example: for a body containing go href="/a/b" followed by "></go>", start
                    // lands just after the opening quote and end at the closing quote, so nurl
                    // becomes "/a/b".
                    int start = result.indexOf("<go href=\"") + "<go href=\"".length();
                    int end = result.indexOf("\"></go>", start);
                    String nurl = result.substring(start, end);
                    LogUtil.d(TAG, "HttpCommunicator.getJSONStringFromURL() by getUrlStringByXML()"
                            + " url:" + nurl);
                    if (!nurl.toLowerCase().startsWith("http://")) {
                        nurl = "http://10.0.0.172" + nurl;
                    }
                    // Each redirect page triggers another call, so nesting continues as long as
                    // every returned page matches the same pattern.
                    result = getStringFromUrl(nurl, headers);
                }
            }
        } catch (IOException e) {
            result = null;
            LogUtil.e(TAG, "getStringFromUrl : " + e + " url is " + url);
        } finally {
            // Runs even after a recursive fetch; that call has already disconnected and closed its
            // own connection and streams.
            try {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
                if (bufOut != null) {
                    bufOut.close();
                }
                if (bufIn != null) {
                    bufIn.close();
                }
            } catch (IOException e) {
                LogUtil.e(TAG, e + "");
            }

        }
        return result;
    }

    /**
     * Same as the two-argument overload with no extra request headers.
     */
    public InputStream getInputStream(String strurl) {
        return getInputStream(strurl, null);
    }

    /**
     * Returns the raw body stream of a connected HttpURLConnection, which the caller must close;
     * the connection itself is not disconnected here. Any failure, including a null connection, is
     * caught and yields null.
     */
    public InputStream getInputStream(String strurl, List<BasicNameValuePair> headers) {
        HttpURLConnection conn = getConnectedHttpUrlConnection(strurl, headers);
        InputStream is = null;
        try {
            // 通过获取InputStream输入流来读取网络资源的文件
            is = conn.getInputStream();
        } catch (Exception e) {
            LogUtil.e(TAG, "getInputStream " + e + "  " + strurl);
        }
        return is;
    }

    /**
     * Resumable download over the Apache client. A Range header and an If-Match with the ETag
     * stored for appId are added only when startPos > 0. Example: startPos 1024, endPos 4095 sends
     * "bytes=1024-4095". With startPos 0, a plain GET is sent and any status is accepted.
     */
    public InputStream getInputStream(String strUrl, long startPos, int endPos, String appId) {
        InputStream is = null;
        HttpResponse httpRsp;
        try {
            List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
            headers.add(new BasicNameValuePair("Accept", "*/*"));
            headers.add(new BasicNameValuePair("Accept-Language", "zh-CN"));
            headers.add(new BasicNameValuePair("Charset", "UTF-8"));
            headers.add(new BasicNameValuePair("Referer", strUrl));
            if (startPos > 0) {
                headers.add(new BasicNameValuePair("Range", "bytes=" + startPos + "-" + endPos));
                String ETag = OperationsManager.getInstance().getETag(appId);
                if (!StringUtil.isStringEmpty(ETag)) {
                    headers.add(new BasicNameValuePair("If-Match", ETag));
                }
            }
            httpRsp = getResponse(DeviceUtil.getConnectType(context), false, strUrl, headers, null,
                    false);
            // When resuming, anything other than 206 Partial Content is dropped and null is
            // returned, so a caller cannot append a full or error body onto partial data.
            if (httpRsp != null && startPos > 0
                    && httpRsp.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_PARTIAL) {
                LogUtil.e(TAG, "getInputStream, status=" + httpRsp.getStatusLine());
                httpRsp = null;
            }
            if (httpRsp != null) {
                // The ETag of each accepted response is saved for appId, so a later resume can
                // send it back in If-Match.
                if (httpRsp.getFirstHeader("ETag") != null) {
                    OperationsManager.getInstance().setETag(appId,
                            httpRsp.getFirstHeader("ETag").getValue());
                }
                is = httpRsp.getEntity().getContent();
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getInputStream, error=" + e);
        }
        return is;
    }

    /**
     * Downloads strurl without extra headers and copies it to path in 1 KB chunks. createNewFile
     * leaves an existing file in place, but FileOutputStream then truncates it. Returns true only
     * after the whole stream is copied; a null stream or an IOException gives false.
     */
    public boolean urlDownloadToFile(String strurl, String path) {
        boolean bRet = false;
        int i = 0;
        byte[] temp = new byte[1024];
        try {
            InputStream is = getInputStream(strurl);
            if (is == null) {
                return bRet;
            }
            File file = new File(path);
            file.createNewFile();
            // 将文件写入本地的输出流
            FileOutputStream fos = new FileOutputStream(file);
            // 每次从网络上读取1024字节，并将读取的内容放入temp中
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);// 将读取的内容写入本地文件
            }
            fos.close();
            is.close();
            bRet = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bRet;

    }

    /**
     * Sends a fixed set of Accept, language, charset and keep-alive headers through
     * getStringFromUrl. The result is therefore null for any non-200 response, and gateway
     * redirect pages are followed.
     */
    protected String getJSONStringFromURL(String url) {
        LogUtil.d(TAG, "getJSONStringFromURL： " + url);
        List<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
        headers.add(new BasicNameValuePair("Accept", "*/*"));
        headers.add(new BasicNameValuePair("Accept-Language", "zh-CN"));
        headers.add(new BasicNameValuePair("Charset", "UTF-8"));
        headers.add(new BasicNameValuePair("Connection", "Keep-Alive"));
        return getStringFromUrl(url, headers);
    }

    /**
     * Wraps a single upload: two text fields and the image bytes as one file part named "photo",
     * all sent through uploadFile.
     */
    public String uploadPhoto(String userId, byte[] data, String strUrl) {
        Hashtable<String, String> valueList = new Hashtable<String, String>();
        valueList.put("userid", userId);
        valueList.put("Protocol", String.valueOf(3));

        Hashtable<String, byte[]> dataList = new Hashtable<String, byte[]>();
        dataList.put("photo", data);
        return uploadFile(valueList, dataList, strUrl);

    }

    /**
     * Builds a multipart/form-data body by hand. Each text field is written as a boundary line, a
     * Content-Disposition line, a blank line, the value and CRLF. Each byte array then becomes a
     * file part, with its key used as both name and filename, followed by the closing boundary.
     * Hashtable iteration order decides the order of the parts. Returns the response lines joined
     * together, or "" or a partial text on failure.
     */
    public String uploadFile(Hashtable<String, String> valueList,
            Hashtable<String, byte[]> dataList, String strUrl) {
        String result = "";
        try {
            final String BOUNDARY = "---------7d4a6d158c9"; // 数据分隔线

            byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();// 数据结束标志

            // The one-argument overload does not call connect(), so the POST method and output
            // flag below can still be set; they must be set before the connection opens.
            HttpURLConnection conn = getConnectedHttpUrlConnection(strUrl);
            conn.setDoOutput(true);// 允许输出
            conn.setDoInput(true);
            conn.setUseCaches(false); // 不使用Cache
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Accept", "*/*");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("connection", "Keep-Alive");

            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            OutputStream out = new DataOutputStream(conn.getOutputStream());

            DataInputStream in = null;
            byte[] bufferOut = new byte[1024];
            int bytes = 0;

            StringBuilder sb = new StringBuilder();

            // 发送表单字段数据
            if (valueList != null && !valueList.isEmpty()) {
                Iterator<String> iteratorValue = valueList.keySet().iterator();
                while (iteratorValue.hasNext()) {
                    String key = iteratorValue.next();
                    String value = valueList.get(key);
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data;name=\"" + key + "\"");
                    sb.append("\r\n");
                    sb.append("\r\n");
                    sb.append(value);
                    sb.append("\r\n");
                }
                // All text fields go out in one write, and sb is cleared so the file parts start
                // from an empty builder.
                out.write(sb.toString().getBytes());
                sb.setLength(0);
            }

            // 发送数据
            if (dataList != null && !dataList.isEmpty()) {
                Iterator<String> iteratorData = dataList.keySet().iterator();
                while (iteratorData.hasNext()) {
                    String key = iteratorData.next();
                    byte[] data = dataList.get(key);
                    // in is non-null from the second file part onward, so a CRLF ends the previous
                    // part's bytes before the next boundary. The first part relies on the CRLF
                    // after the last text field.
                    if (in != null) {
                        sb.append("\r\n");
                    }
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data;name=\"" + key + "\";filename=\"" + key
                            + "\"\r\n");
                    sb.append("Content-Type:application/octet-stream\r\n\r\n");
                    // Each part's headers are written before its bytes, then the builder is
                    // cleared for the next part.
                    out.write(sb.toString().getBytes());
                    sb.setLength(0);

                    in = new DataInputStream(new ByteArrayInputStream(data));
                    // Copies the part's bytes in 1 KB chunks from an in-memory stream.
                    while ((bytes = in.read(bufferOut)) != -1) {
                        out.write(bufferOut, 0, bytes);
                    }
                }
                if (in != null) {
                    in.close();
                }
            }

            // end_data starts with CRLF, which ends the last file's bytes, followed by the
            // boundary with the closing "--" suffix.
            out.write(end_data);
            out.flush();
            out.close();

            // Asking for the input stream completes the request; the response is decoded with the
            // platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = "";
            while ((line = reader.readLine()) != null) {
                // readLine drops line terminators, so multi-line responses come back joined
                // without separators.
                result += line;
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "uploadFile, e=" + e);
        }
        return result;
    }

    /**
     * Chooses the route the same way as the two-argument overload but sets no headers and does not
     * connect, leaving the caller free to configure the request. Returns null if the URL cannot be
     * parsed.
     */
    private HttpURLConnection getConnectedHttpUrlConnection(String strUrl) {
        HttpURLConnection httpConnect = null;
        String proxyHost = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();
        java.net.Proxy javaProxy = null;
        if (proxyHost == null || DeviceUtil.getConnectType(context) != 1) {
            javaProxy = null;
        } else {
            InetSocketAddress scoketAddress = new InetSocketAddress(proxyHost, port);
            javaProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, scoketAddress);
        }
        try {
            URL url = new URL(strUrl);
            LogUtil.i(TAG, "getHttpUrlConnection : 连网地址是  ： " + strUrl);
            if (javaProxy != null) {
                LogUtil.i(TAG, "wap 连接方式");
                httpConnect = (HttpURLConnection) url.openConnection(javaProxy);
            } else {
                LogUtil.i(TAG, "wifi或者是net连接方式");
                httpConnect = (HttpURLConnection) url.openConnection();
            }
            httpConnect.setConnectTimeout(CONNECT_TIMEOUT);
            httpConnect.setReadTimeout(READ_TIMEOUT);
            httpConnect.setDoInput(true);
        } catch (Exception e) {
            LogUtil.e(TAG, "getConnectedHttpUrlConnection:: e = " + e);
        }
        return httpConnect;
    }
}
