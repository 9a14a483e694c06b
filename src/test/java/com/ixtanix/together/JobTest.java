package com.ixtanix.together;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.request.RequestFutureTarget;
import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.core.net.OkHttpManager;
import com.ixtanix.together.new_ui.InformationFragment;
import com.ixtanix.together.widget.listview.PullToRefreshListView;
import com.ixtanix.user.UserInfoInstance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.Server;

/**
 * Base of the tests that run a job against the replacement server, up for the whole test class on
 * the port the manifest's HOST names (or -Dserver.port, so that two checkouts can test at once).
 * Each test starts as a guest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    protected static Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A phone's runtime sets http.agent, which OkHttp sends as User-Agent; the JVM doesn't.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        server = Server.start(Integer.getInteger("server.port", 8765));
    }

    @Before
    public void guestAtServer() throws Exception {
        DamaiWebAPI.HOST = host();
        UserInfoInstance.instance = null;
        // Each test is a new run of the app: the articles page kept in a static belongs to an
        // earlier test's home screen, which is still open.
        Field kept = InformationFragment.class.getDeclaredField("fragment");
        kept.setAccessible(true);
        kept.set(null, null);
        // A new run also starts the image loader afresh: kept, it would clear and fill its disk
        // cache in an earlier test's folder.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
        Field manager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
        manager.setAccessible(true);
        manager.set(RequestManagerRetriever.get(), null);
    }

    /**
     * Lets the calls still on their way finish before the test's main looper is dropped: a call's
     * answer may wait on it (the mine tab loads the avatar with a blocking get()), and a call that
     * waits forever holds one of the few that OkHttp runs to a host at once. Under Robolectric
     * such a load at times never ends; the waiting call is then interrupted, which the mine tab
     * catches and goes on without the picture.
     */
    @After
    public void finishCalls() throws Exception {
        Dispatcher calls = OkHttpManager.getInstance().getOkHttpClient().dispatcher();
        long end = System.currentTimeMillis() + 5000;
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            if (System.currentTimeMillis() > end - 3000) {
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (Arrays.toString(t.getStackTrace()).contains(RequestFutureTarget.class.getName())) t.interrupt();
                }
            }
        }
    }

    public static String host() {
        return "http://127.0.0.1:" + server.port();
    }

    /** Posts a form to the server as the account {id, token} (null: a guest); the answer. */
    public static JSONObject post(String[] as, String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder(as == null ? "userid=0" : "userid=" + as[0] + "&token=" + as[1]);
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(host() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs in on the server with the SMS code it issues: {id, token}. */
    public static String[] account(String mobile) throws Exception {
        post(null, "/user/loginverifycode", "m", mobile, "t", "1");
        JSONObject u = post(null, "/user/login", "m", mobile, "vc", server.codeFor(mobile)).getJSONObject("result");
        return new String[]{u.getString("id"), u.getString("token")};
    }

    /** The app goes on as the account, as if it had signed in. */
    public static void use(String[] as) {
        UserInfoInstance.instance = null;
        UserInfoInstance.getInstance(App.app).saveUserId(App.app, as[0]);
        UserInfoInstance.getInstance(App.app).saveToken(App.app, as[1]);
    }

    /** An answer of the server, as the network hands it on to the app. */
    public interface Edit {
        String edit(String answer) throws Exception;
    }

    public interface Act {
        void run() throws Exception;
    }

    /** While act runs, each answer to the path reaches the app as edit turns it. */
    public static void answering(String path, Edit edit, Act act) throws Exception {
        Field field = OkHttpManager.class.getDeclaredField("mOkHttpClient");
        field.setAccessible(true);
        OkHttpClient client = OkHttpManager.getInstance().getOkHttpClient();
        field.set(null, client.newBuilder().addInterceptor(chain -> {
            Response r = chain.proceed(chain.request());
            if (!r.request().url().encodedPath().equals(path)) return r;
            try {
                return r.newBuilder().body(ResponseBody.create(r.body().contentType(), edit.edit(r.body().string()))).build();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }).build());
        try {
            act.run();
        } finally {
            field.set(null, client);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Once the screen's own loads are in, pulls its list to reload from a host that never
     * answers, and leaves the screen before the failure comes back.
     */
    public void leaveWhileReloading(ActivityController<?> screen, PullToRefreshListView list) throws Exception {
        finishCalls();
        shadowOf(Looper.getMainLooper()).idle();
        DamaiWebAPI.HOST = "http://127.0.0.1:1"; // the network is down
        list.refresh();
        screen.pause().stop().destroy();
        finishCalls();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; answers come from other threads, so waits up to 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The texts a user sees in the view, in screen order, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                sb.append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
