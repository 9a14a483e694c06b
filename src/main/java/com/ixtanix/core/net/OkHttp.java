/*
 * Runs one asynchronous HTTP request described by a Callback and streams the response back through
 * it. process() checks that a network type and a URL exist, and derives a client from the shared
 * OkHttpManager client with per-call timeouts and a CookiesManager cookie jar. It then adds
 * headers and an optional POST body and enqueues the call. On the OkHttp worker thread the
 * response takes one of three paths: error for codes 400 and up, redirect for 301/302, or success,
 * where bytes may be gunzipped and are pushed chunk by chunk to onProgress before onFinished.
 * cancel() may come from another thread; it cancels the pending call and suppresses onFinished and
 * caught-exception reports.
 */
package com.ixtanix.core.net;

import android.text.TextUtils;
import android.util.Log;

import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.NetHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 网络请求
 */
public class OkHttp {
    public static final  String TAG          = "OkHttp";
    /**
     * The current enqueued call, kept so cancel() can reach it; it is null until process() reaches
     * enqueue.
     */
    private              Call   call;// Call 任务队列
    private              Callback callback;// 回调相关
    /**
     * Set only by cancel() and never cleared, so a cancelled instance stays cancelled; it is
     * checked before enqueueing, before onFinished and in the response catch.
     */
    private              boolean  cancel; //是否取消当前请求
    /**
     * Instance state set when a response declares gzip Content-Encoding; it is not reset between
     * responses.
     */
    boolean isCompressed = false;
    /**
     * Built from the callback's context and used as the cookie jar of every client this instance
     * derives.
     */
    private CookiesManager cookiesManager;
    /**
     * These three are rebuilt on every process() call.
     */
    private OkHttpClient okHttpClient;
    private Request.Builder requestBuilder;
    private Request request;


    /**
     * The callback must be non-null and supply a context, because it is used here to build the
     * cookie manager.
     */
    public OkHttp(Callback callback) {
        this.callback = callback;
        if (cookiesManager == null) {
            cookiesManager = new CookiesManager(callback.getContext());
        }
    }

    /**
     * Returns as soon as the call is enqueued, before any response callback.
     */
    public void start() {
        process();
    }

    //处理消息
    public void process() {
        // Anything thrown while building the request, such as a malformed URL, goes to onException
        // through the catch at the end; an Error is reported as a plain IOException.
        try {
            // onStart fires before the network check, so a caller sees onStart even when the
            // request fails straight away.
            callback.onStart();
            Device device = Device.getInstance(callback.getContext());
            String typeName = device.getNetType(callback.getContext());

            // An empty network type means no connection: report an IOException and stop before any
            // client is built.
            if (typeName == null || typeName.equals("")) {
                callback.onException(new IOException("No available net service!"));
                return;
            }
            String uri = callback.getUrl();
            if (uri == null || uri.equals("")) {
                callback.onException(new NullPointerException("Uri is null"));
                return;
            }
            Param p = callback.getHeader();
            HashMap<String, String> header = null;
            if (p != null) {
                header = p.toMap();
            }
            URL url;

            // Clears state from an earlier process() call, so a cancel() during the rebuild finds
            // no stale call.
            okHttpClient = null;
            requestBuilder = null;
            request = null;
            call = null;
            // The returned method is not used; GET or POST is decided below by whether
            // getRequestBody() returns a body.
            callback.getRequestMethod();
            // A cancel before this point means nothing is enqueued and no further callbacks fire.
            if (this.cancel) {
                return;
            }
            if (typeName.equalsIgnoreCase("cmwap") ||
                    typeName.equalsIgnoreCase("uniwap")) {
                int index = uri.indexOf("?");
                String baseUrl;
                if (index == -1)
                    baseUrl = uri;
                else
                    baseUrl = uri.substring(0, index);

                String scheme = NetHelper.getCMWapHost(baseUrl, typeName);

                url = new URL(scheme);

                // Each branch uses newBuilder() on the shared client, so the connection pool and
                // dispatcher are shared while timeouts (in seconds) and the cookie jar are set per
                // call.
                okHttpClient = OkHttpManager.getInstance().getOkHttpClient().newBuilder()
                        .connectTimeout(callback.getConnectTimeOut(), TimeUnit.SECONDS)
                        .readTimeout(callback.getReadTimeOut(), TimeUnit.SECONDS)
                        .cookieJar(cookiesManager)
                        .build();
            } else if (typeName.equalsIgnoreCase("ctwap")) {
                url = new URL(uri);

                // ctwap keeps the URL as given and sends the request through a fixed HTTP proxy on
                // port 80.
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));
                okHttpClient = OkHttpManager.getInstance().getOkHttpClient().newBuilder()
                        .connectTimeout(callback.getConnectTimeOut(), TimeUnit.SECONDS)
                        .readTimeout(callback.getReadTimeOut(), TimeUnit.SECONDS)
                        .cookieJar(cookiesManager)
                        .proxy(proxy)
                        .build();
            } else {
                url = new URL(uri);
                Logger.e("douguo_com", "---callback.getConnectTimeOut()--" + callback.getConnectTimeOut());

                okHttpClient = OkHttpManager.getInstance().getOkHttpClient().newBuilder()
                        .connectTimeout(callback.getConnectTimeOut(), TimeUnit.SECONDS)
                        .readTimeout(callback.getReadTimeOut(), TimeUnit.SECONDS)
                        .cookieJar(cookiesManager)
                        .build();

            }
            requestBuilder = new Request.Builder();
            requestBuilder.url(url);//添加Url
            if (header != null && !header.isEmpty()) {
                Iterator<Map.Entry<String, String>> iter = header.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    String key = entry.getKey();
                    String val = entry.getValue();
                    // header() replaces any earlier User-Agent, so it ends up set once to the
                    // system http.agent property however many entries there are, while addHeader
                    // appends each entry; with a null or empty map no User-Agent is set here.
                    requestBuilder.header("User-Agent", System.getProperty("http.agent"))
                            .addHeader(key, val);//添加Header
                }
            }
            //添加RequestBody
            RequestBody requestBody = callback.getRequestBody();
            // A non-null body makes this a POST; otherwise the builder's default GET is used.
            if (requestBody != null) {
                requestBuilder.post(requestBody);//POST请求
            }

            request = requestBuilder.build();
            call = okHttpClient.newCall(request);
            // The methods below run on an OkHttp dispatcher thread, not on the caller's thread.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures reach onException even after cancel(), since a cancelled
                    // OkHttp call also ends here.
                    callback.onException(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    InputStream in = null;
                    try {
                        int responseCode = response.code();
                        Log.w(TAG, "--------responseCode----------" + response.code() + "  " + response.message());
                        // For 400 and up, the whole error body is read into memory and sent to
                        // onException as an IOException whose message is the code, a space, then
                        // the body text in the platform charset, e.g. "404 Not Found".
                        if (responseCode >= 400) {
                            in = response.body().byteStream();
                            callback.onConnect();
                            byte[] buffer = new byte[2 * 1024];

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            int len = in.read(buffer);
                            while (len != -1) {
                                baos.write(buffer, 0, len);
                                len = in.read(buffer);
                            }


                            String error = new String(baos.toByteArray());
                            Exception e = new IOException(String.valueOf(responseCode) + " " + error);
                            callback.onException(e);
                            Logger.e(TAG, "error---->4000---");
                        } else if (responseCode == 302 || responseCode == 301) {
                            String location = response.header("location");
                            callback.onJumpUrl(responseCode, location);
                        } else {
                            in = response.body().byteStream();
                            callback.onConnect();

                            String isComp = response.header("Content-Encoding");
                            // contains() is used, so a value such as "gzip, deflate" also counts.
                            if (isComp != null && isComp.contains("gzip")) {
                                isCompressed = true;
                            }

                            // size is the base for percentages: Content-Length when present,
                            // otherwise available(), which may count only buffered bytes. A size
                            // of 0 means unknown and gives progress -1, and a non-numeric length
                            // throws into the catch below.
                            int size = 0;
                            String length = response.header("Content-Length");
                            if (!TextUtils.isEmpty(length))
                                size = Integer.parseInt(length);
                            else
                                try {
                                    size = in.available();
                                } catch (Exception e) {
                                    Logger.w(e);
                                }
                            byte[] buffer = new byte[2 * 1024];
                            // Even with a gzip header, the stream is wrapped only if the first two
                            // bytes match the gzip magic. mark(2) and reset() let those probe
                            // bytes be read again by the real reader.
                            if (isCompressed) {
                                try {
                                    Logger.e("压缩大小：" + in.available() + " bytes");
                                    BufferedInputStream bis = new BufferedInputStream(in);
                                    bis.mark(2);
                                    // 取前两个字节
                                    byte[] header = new byte[2];
                                    int result = bis.read(header);
                                    // reset输入流到开始位置
                                    bis.reset();
                                    // 判断是否是GZIP格式
                                    int headerData = getShort(header);
                                    // Gzip 流 的前两个字节是 0x1f8b
                                    if (result != -1 && headerData == 0x8b1f) {
                                        in = new GZIPInputStream(bis);
                                    }
                                } catch (IOException e) {
                                    // A failed gzip probe is reported and reading stops.
                                    Logger.w(e);
                                    callback.onException(e);
                                    return;
                                }
                            }
                            // Percent is computed in long, e.g. 500 of 2000 bytes gives
                            // 500*100/2000 = 25, so large bodies do not overflow int before the
                            // division.
                            int progress = 0;
                            int len = in.read(buffer);
                            while (len != -1) {
                                progress += len;
                                // Each chunk is copied into an array of exactly len bytes because
                                // buffer is reused by the next read, so the receiver may keep buf.
                                byte[] buf = new byte[len];
                                System.arraycopy(buffer, 0, buf, 0, buf.length);
                                callback.onProgress(buf, size == 0 ? -1 : (int) ((progress * 100L) / size));
                                len = in.read(buffer);
                            }
                            Logger.e(TAG, "----cancle---" + cancel);
                            // A cancel during the read skips onFinished, so partial data is not
                            // delivered as complete.
                            if (cancel)
                                return;
                            callback.onFinished();
                        }
                    } catch (Exception e) {
                        // Read and callback errors are logged and reported through onException
                        // unless the request was cancelled.
                        Logger.w(e);
                        if (!cancel)
                            callback.onException(e);
                    } finally {
                        // Closes the body stream on the error and success paths; on the redirect
                        // path in stays null.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                Logger.w(e);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
            callback.onException(e);
        } catch (Error err) {
            callback.onException(new IOException());
        }
    }

    /**
     * Cancels the enqueued call if there is one, then sets the flag that stops process() before
     * enqueueing and suppresses onFinished.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
        cancel = true;
    }

    /**
     * Combines two bytes little-endian, with data[0] as the low byte and data[1] as the high byte,
     * so gzip's 0x1f then 0x8b gives 0x8b1f; the masks stop sign extension for bytes above 0x7f.
     */
    private int getShort(byte[] data) {
        return (data[0] & 0xff) | ((data[1] << 8) & 0xff00);
    }

}
