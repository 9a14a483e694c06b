/*
 * Drives DamaiProtocol with no network: Offline replaces the HTTP connector with one that never
 * starts and feeds a JSON answer through onCallbackRecieve. Listener records whichever bean or
 * exception arrives. Each test calls startTrans before feeding an answer or a failure. The cases
 * cover success, a server error code, an invalid session that clears the token, and a failed
 * request falling back to the disk cache unless it forces an update.
 */
package com.ixtanix.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixtanix.bean.Tag;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.net.DamaiProtocol;
import com.ixtanix.together.App;
import com.ixtanix.user.UserInfoInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** How an answer's envelope reaches the listeners: a bean, an error, a logout, or the cached bean. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /** A request whose answer the test hands in, without a network. */
    static class Offline extends DamaiProtocol {
        Offline(boolean forceUpdate, int cacheLevel) {
            // The URL is never contacted, because the connector's start does nothing; the id param
            // makes the request the same in each instance, for the cache test.
            super(App.app, "http://127.0.0.1:1/tag", new Param().append("id", "9"), null, forceUpdate, cacheLevel);
        }

        @Override
        protected OkHttp createHttpConnector() {
            // An empty start keeps any request from leaving, so only answer or onCallbackException
            // finish the transaction.
            return new OkHttp(getCallback()) {
                @Override
                public void start() {
                }
            };
        }

        void answer(String json) throws Exception {
            onCallbackRecieve(json.getBytes("utf-8"));
        }
    }

    static class Listener extends OnJsonProtocolResult {
        Bean bean;
        Exception error;

        Listener() {
            // Tag.class is the bean type the result object is parsed into, which is why the tests
            // can cast the bean to Tag.
            super(Tag.class);
        }

        @Override
        public void onResult(Bean b) {
            bean = b;
        }

        @Override
        public void onException(Exception e) {
            error = e;
        }
    }

    private Listener send(Offline p, String json) throws Exception {
        Listener l = new Listener();
        // The listener is registered first, so the answer fed next has someone to report to.
        p.startTrans(l);
        p.answer(json);
        return l;
    }

    @Test
    public void successFillsTheListenersBeanFromResult() throws Exception {
        Listener l = send(new Offline(true, 0), "{\"errcode\":0,\"msg\":\"ok\",\"result\":{\"id\":\"9\",\"tn\":\"面包\"}}");
        assertNull(l.error);
        assertEquals("面包", ((Tag) l.bean).tn);
        // A numeric errcode of 0 still ends up on the bean as the string "0".
        assertEquals("0", ((Tag) l.bean).errcode);
    }

    @Test
    public void errorCodeBecomesWebAPIExceptionWithServerMessage() throws Exception {
        // A non-zero errcode gives no bean and an exception carrying the code and the server's
        // msg.
        Listener l = send(new Offline(true, 0), "{\"errcode\":\"1\",\"msg\":\"验证码错误\"}");
        assertNull(l.bean);
        WebAPIException e = (WebAPIException) l.error;
        assertEquals("1", e.getErrorCode());
        assertEquals("验证码错误", e.getMessage());
    }

    @Test
    public void invalidSessionSignsTheUserOut() throws Exception {
        UserInfoInstance.instance = null;
        UserInfoInstance.getInstance(App.app).saveToken(App.app, "old");
        // Code "2" clears the saved token, and the listener gets no error.
        Listener l = send(new Offline(true, 0), "{\"errcode\":\"2\",\"msg\":\"\"}");
        assertNull(l.error);
        assertEquals("", UserInfoInstance.getInstance(App.app).getToken());
    }

    @Test
    public void failedRequestFallsBackToTheDiskCachedBean() throws Exception {
        // Clears the static cache so a bean left by another test can't supply the answer.
        Protocol.urlCache = null;
        // The first request, forced and using disk caching, stores its answer's bean.
        send(new Offline(true, Protocol.CACHE_LEVEL_DISK), "{\"errcode\":0,\"msg\":\"\",\"result\":{\"tn\":\"吐司\"}}");

        Offline again = new Offline(false, Protocol.CACHE_LEVEL_DISK);
        Listener l = new Listener();
        again.startTrans(l);
        // A request that does not force an update and fails with an IOException gets the cached
        // bean and no error.
        again.onCallbackException(new IOException("offline"));
        assertNull(l.error);
        assertEquals("吐司", ((Tag) l.bean).tn);

        Offline forced = new Offline(true, Protocol.CACHE_LEVEL_DISK);
        Listener f = new Listener();
        forced.startTrans(f);
        IOException down = new IOException("offline");
        // A forced request that fails gets that same exception object and no bean, even with a
        // cached one present.
        forced.onCallbackException(down);
        assertSame(down, f.error);
        assertTrue(f.bean == null);
    }
}
