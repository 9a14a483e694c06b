/*
 * Turns a URL and form parameters into a request, parses the JSON reply into a Bean and delivers
 * it to every listener waiting on the same key. Listeners are grouped in penddingProtocols under
 * getCacheKey(). The map is an instance field, so only listeners added to the same Protocol share
 * one request. The first listener for a key starts an OkHttp whose Callback from getCallback()
 * routes events to the onCallback* hooks and buffers the body. On finish the body is parsed and,
 * at CACHE_LEVEL_DISK, the serialized Bean is stored in a shared file cache. IOExceptions are
 * retried up to maxReconnectionCount times; remaining failures fall back to the disk cache unless
 * forceUpdate is set.
 */
package com.ixtanix.core.net;

import android.content.Context;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.cache.FileDiskCache;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class Protocol {

    public static final int CACHE_LEVEL_NONE = 0;
    public static final int CACHE_LEVEL_DISK = 2;
    public static final String TAG = Protocol.class.getSimpleName();
    /**
     * Static, so it is shared by all instances; it is created by the first constructor under the
     * app cache dir and keyed by getCacheKey().
     */
    protected static FileDiskCache urlCache;
    /**
     * When true, a failure is reported to listeners even if a cached Bean exists.
     */
    protected boolean forceUpdate;
    protected OkHttp okHttp;
    protected String url;
    protected Param param, header;

    protected Context context;
    /**
     * Only CACHE_LEVEL_DISK writes to the cache; reading from the cache on failure does not depend
     * on this value.
     */
    protected int cacheLevel = CACHE_LEVEL_NONE;
    /**
     * Set by cancel(); it suppresses start and connect callbacks, result delivery and error
     * reports.
     */
    protected boolean cancel;
    protected int maxReconnectionCount;

    /**
     * Maps a cache key to the listeners waiting on it; addToPending, onException and onResult
     * synchronize on this map.
     */
    protected HashMap<String, ArrayList<OnJsonProtocolResult>> penddingProtocols = new HashMap<String, ArrayList<OnJsonProtocolResult>>();
    private boolean reconnection = false;
    /**
     * Never reset, so the retry budget is counted across every startTrans call on one instance.
     */
    protected int reconnectionNumber = 0;

    /**
     * context must be non-null; on first construction its cache dir hosts the shared cache.
     */
    public Protocol(Context context, String url, Param param, Param header, boolean focusUpdate, int cacheLevel) {
        this.param = param;
        this.header = header;
        this.url = url;
        this.context = context;
        this.cacheLevel = cacheLevel;
        this.forceUpdate = focusUpdate;
        if (urlCache == null)
            urlCache = new FileDiskCache(context.getCacheDir().getAbsolutePath() + "/damai/url/");
    }


    /**
     * Only when a request has started does this also cancel the connector and drop the waiting
     * listeners; otherwise only the flag is set.
     */
    public void cancel() {
        cancel = true;
        if (okHttp != null) {
            okHttp.cancel();
            penddingProtocols.remove(getCacheKey());
        }
    }

    public void startTrans(OnJsonProtocolResult onResult) {
        startTrans(onResult, 0);
    }

    /**
     * Only the first listener for a key creates and starts a connector; later ones join the list
     * and receive the same result. The retry limit is overwritten on each call.
     */
    public void startTrans(OnJsonProtocolResult onResult, int maxReconnectionCount) {
        boolean newUrl = addToPending(onResult);
        this.maxReconnectionCount = maxReconnectionCount;
        if (newUrl) {
            okHttp = createHttpConnector();
            okHttp.start();
        }
    }


    protected OkHttp createHttpConnector() {
        return new OkHttp(getCallback());
    }

    /**
     * Returns true only when the key had no list yet, which tells startTrans to start a request.
     */
    private boolean addToPending(OnJsonProtocolResult onProtocolResult) {
        synchronized (penddingProtocols) {
            boolean isNewUrl = false;
            ArrayList<OnJsonProtocolResult> objs = penddingProtocols.get(getCacheKey());
            if (objs == null) {
                objs = new ArrayList<OnJsonProtocolResult>();
                Logger.e(TAG, "addKey-----" + getCacheKey());
                penddingProtocols.put(getCacheKey(), objs);
                isNewUrl = true;
                objs.add(onProtocolResult);
            } else if (penddingProtocols.containsKey(getCacheKey()))
                objs.add(onProtocolResult);
            Logger.e("On addToPending : " + objs.size() + " " + getUrl());

            return isNewUrl;
        }
    }

    /**
     * Depends on both the URL and the params, so the same URL with different params forms a
     * separate group and cache entry.
     */
    public String getCacheKey() {
        Logger.e(TAG, getUrl() + "----" + getParam().toAscString());
        return Tools.MD5encode(getUrl() + getParam().toAscString());
    }

    public String getUrl() {
        return url;
    }

    public Param getParam() {
        if (param == null)
            param = new Param();
        return param;
    }

    /**
     * A new Callback is made for each connector, with its own byte buffer, so a retry starts with
     * an empty body.
     */
    protected Callback getCallback() {
        return new Callback() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            @Override
            public int getConnectTimeOut() {
                return getCallbackConnectTimeOut();
            }

            @Override
            public int getReadTimeOut() {
                return getCallbackReadTimeOut();
            }

            @Override
            public String getRequestMethod() {
                return getCallbackRequestMethod();
            }

            @Override
            public Context getContext() {
                return getCallbackContext();
            }

            @Override
            public Param getHeader() {
                return getCallbackHeader();
            }

            @Override
            public String getUrl() {
                return getCallbackUrl();
            }

            @Override
            public void onShutdown() {
                // Acts only when onException has set reconnection: it clears the flag and starts a
                // fresh connector with a fresh callback, which fires onStart again.
                if (reconnection) {
                    reconnection = false;
                    okHttp = createHttpConnector();
                    okHttp.start();
                }
            }

            @Override
            public void onException(Exception e) {
                // Only IOExceptions are retried, including the 400-and-up errors that OkHttp
                // builds. For example, with maxReconnectionCount 2 the first two IOExceptions each
                // start a new connector and the third reaches onCallbackException.
                if (e instanceof IOException && reconnectionNumber < maxReconnectionCount) {
                    reconnection = true;
                    reconnectionNumber++;
                    onShutdown();
                } else
                    onCallbackException(e);
            }

            @Override
            public void onStart() {
                onCallbackStart();
            }

            @Override
            public void onConnect() {
                onCallbackConnect();
            }

            @Override
            public void onProgress(byte[] buffer, int progress) {
                if (baos == null)
                    baos = new ByteArrayOutputStream();
                try {
                    // Chunks from OkHttp are exactly the bytes read, so writing the whole array
                    // adds no padding.
                    baos.write(buffer);
                } catch (IOException e) {
                }
                onCallbackProgress(progress);
            }

            @Override
            public void onWrite(OutputStream outputstream) {
                onCallbackWrite(outputstream);
            }

            @Override
            public RequestBody getRequestBody() {

                // The base onGetRequestBody always returns a body, so requests built here are sent
                // as POST unless a subclass returns null.
                return onGetRequestBody(this);
            }

            @Override
            public void onFinished() {
                // Hands over the whole accumulated body in one array.
                onCallbackRecieve(baos.toByteArray());
            }

        };
    }

    /**
     * The media type comes from the Content-Type entry of the header Param; the body is written by
     * streaming the encoded params through onWrite.
     */
    protected RequestBody onGetRequestBody(final Callback callback) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                Logger.e(TAG, "call---" + callback.getHeader().toMap().toString());
                return MediaType.parse(callback.getHeader().toMap().get("Content-Type"));
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                callback.onWrite(bufferedSink.outputStream());
                bufferedSink.flush();
                bufferedSink.close();
            }
        };
    }

    protected String getCallbackUrl() {
        return getUrl();
    }

    protected void onCallbackStart() {
        if (cancel)
            return;

        ArrayList<OnJsonProtocolResult> onProtocolResults = penddingProtocols.get(getCacheKey());
        if (onProtocolResults != null) {
            for (int i = 0; i < onProtocolResults.size(); i++) {
                OnJsonProtocolResult o = onProtocolResults.get(i);
                if (o != null)
                    o.onStart();
            }
        }
    }

    protected void onCallbackConnect() {
        if (cancel)
            return;

        ArrayList<OnJsonProtocolResult> onProtocolResults = penddingProtocols.get(getCacheKey());
        if (onProtocolResults != null) {
            for (int i = 0; i < onProtocolResults.size(); i++) {
                OnJsonProtocolResult o = onProtocolResults.get(i);
                if (o != null)
                    o.onConnect();
            }
        }
    }

    protected void onCallbackProgress(int progress) {
    }

    /**
     * Decodes the body as UTF-8 and lets onResult parse and deliver it. If not cancelled, a null
     * Bean becomes a WebAPIException, and at CACHE_LEVEL_DISK the Bean is stored with Java
     * serialization, so Bean must be Serializable for that write to succeed.
     */
    protected void onCallbackRecieve(byte[] data) {
        try {
            String doc = new String(data, 0, data.length, "utf-8");
            Logger.showLogCompletion("Protocol On Json Recieve: " + doc, 2000);
            Bean b = onResult(doc);
            if (!cancel) {
                if (b == null) {
                    throw new WebAPIException("Parse Json Error !");
                }

                if (cacheLevel == CACHE_LEVEL_DISK) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(baos);
                    oos.writeObject(b);
                    oos.flush();
                    oos.close();
                    urlCache.put(getCacheKey(), baos.toByteArray());
                }
            }
        } catch (Exception e) {
            onCallbackException(e);
        } catch (Error e) {
            // An Error is reported to listeners as a plain RuntimeException.
            onCallbackException(new RuntimeException());
        }
    }

    /**
     * Seconds, used for both the connect and read timeouts: Wi-Fi gets 17, otherwise network class
     * 2 or 3 gets 30 and anything else gets 60.
     */
    protected int getCallbackConnectTimeOut() {
        int connectTimeout;
        String netType = Device.getInstance(context).getNetType(context);
        if (netType.equalsIgnoreCase("wifi")) {
            connectTimeout = 17;
        } else {
            // 网络类型 2 或 3 使用较短超时
            int network = Device.getNetworkClass(context);
            if (network == 2 || network == 3)
                connectTimeout = 30;
            else
                connectTimeout = 60;
        }
        return connectTimeout;
    }

    protected int getCallbackReadTimeOut() {
        return getCallbackConnectTimeOut();
    }

    /**
     * Informational only: OkHttp ignores this value and posts whenever a body exists.
     */
    protected String getCallbackRequestMethod() {
        if (param != null && !param.isEmpty())
            return "POST";
        return "GET";
    }

    protected Context getCallbackContext() {
        return context;
    }

    /**
     * Adds Content-Type only when params exist and always adds Accept-Encoding. Because the
     * request sets Accept-Encoding itself, the OkHttp library does not gunzip the reply, which is
     * why OkHttp.process() probes for gzip. The same Param is appended to on every call, including
     * each retry.
     */
    protected Param getCallbackHeader() {
        if (header == null)
            header = new Param();

        Logger.e(TAG, "PARAM---" + this.param.isEmpty());
        if (this.param != null && !this.param.isEmpty()) {
            header.append("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        }
        header.append("Accept-Encoding", "gzip, deflate");
        return header;
    }

    /**
     * Writes the url-encoded params as UTF-8; any failure is reported to listeners as an
     * IllegalArgumentException instead of being thrown into the request.
     */
    protected void onCallbackWrite(OutputStream os) {
        try {
            String param = getParam().toEncodeString();
            Logger.w("param : " + param);
            byte[] buffer = param.getBytes("utf-8");
            os.write(buffer);

        } catch (Exception e) {
            onCallbackException(new IllegalArgumentException("Get post param error !"));
            return;
        }
    }

    protected void onCallbackException(Exception e) {
        Logger.showLogCompletion("Protocol On onCallbackException: " + e.getMessage(), 1600);
        onException(e);
    }

    /**
     * Removes the listener list so each listener hears only once. Without forceUpdate, a cached
     * Bean is delivered as a normal result instead of the error; for example, offline with a
     * cached entry, listeners get onResult.
     */
    protected void onException(Exception e) {
        synchronized (penddingProtocols) {
            if (cancel)
                return;
            ArrayList<OnJsonProtocolResult> onProtocolResults = penddingProtocols
                    .remove(getCacheKey());
            if (onProtocolResults != null) {
                if (!forceUpdate) {
                    Bean b = getCacheByDisk();
                    if (b != null) {
                        for (int i = 0; i < onProtocolResults.size(); i++) {
                            OnJsonProtocolResult o = onProtocolResults
                                    .get(i);
                            if (o != null)
                                o.onResult(b);
                        }
                        return;
                    }
                }


                for (int i = 0; i < onProtocolResults.size(); i++) {
                    OnJsonProtocolResult o = onProtocolResults.get(i);
                    if (o != null) {
                        o.onException(e);
                    }
                }
            }
        }
    }


    /**
     * Returns null when there is no entry or when deserialization fails; the failure is only
     * logged.
     */
    public Bean getCacheByDisk() {
        Bean b = null;
        byte[] data = urlCache.getByteArray(getCacheKey());
        if (data != null)
            try {
                ObjectInputStream ois = new ObjectInputStream(
                        new ByteArrayInputStream(data));
                b = (Bean) ois.readObject();
                ois.close();
                return b;
            } catch (Exception e) {
                Logger.w(e);
            }
        return b;
    }

    /**
     * Parses once with the first non-null listener's bean class and passes the same Bean to every
     * listener, then removes the list. When cancelled it only removes the list and returns null. A
     * parse exception propagates with the list still in place, so onException can still reach the
     * listeners.
     */
    protected Bean onResult(String doc) throws Exception {
        synchronized (penddingProtocols) {
            Bean b = null;
            if (cancel)
                penddingProtocols.remove(getCacheKey());
            else {
                ArrayList<OnJsonProtocolResult> onProtocolResults = penddingProtocols.get(getCacheKey());
                if (onProtocolResults == null) {
                    Logger.e(TAG, "--null--");
                } else {
                    for (int i = 0; i < onProtocolResults.size(); i++) {
                        OnJsonProtocolResult o = onProtocolResults.get(i);
                        if (o != null) {
                            if (b == null) {
                                b = o.jsonBeanClass.newInstance();
                                b.parse(doc);
                            }
                            o.onResult(b);
                        }
                    }
                    penddingProtocols.remove(getCacheKey());
                }
                return b;
            }
            return b;
        }
    }
}
