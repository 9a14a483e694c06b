/*
 * Runs Server on a loopback port and talks to it over real HTTP. Before each test, a fresh user
 * logs in through the verify-code steps, and later calls send form fields with that user's id and
 * token and read the JSON reply as a Row. The tests cover error codes for the token and the code,
 * a recipe written and read back, an image uploaded and then fetched, and feed pages chosen by
 * offset and limit.
 */
package stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules of the replacement server that the app's jobs rest on. */
public class ServerTest {
    private Server server;
    private String me, token;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, which base() later reads through port().
        server = Server.start(0);
        // The code is requested first so that codeFor has a code to return for this number.
        post("/user/loginverifycode", "", "m", "13912345678", "t", "1");
        // The login result carries the id and token that every later authenticated call sends.
        Row u = post("/user/login", "", "m", "13912345678", "vc", server.codeFor("13912345678")).r("result");
        me = u.s("id");
        token = u.s("token");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tokenIsChecked() throws Exception {
        // The expected errcode is 0 with the right token, 2 with a wrong token, and 1 with user id
        // 0 and no token or with a wrong code.
        assertEquals("0", post("/user/setnickname", "", "userid", me, "token", token, "n", "面包师").s("errcode"));
        assertEquals("2", post("/user/setnickname", "", "userid", me, "token", "stale", "n", "x").s("errcode"));
        assertEquals("1", post("/user/setnickname", "", "userid", "0", "n", "x").s("errcode"));
        assertEquals("1", post("/user/login", "", "m", "13912345678", "vc", "wrong").s("errcode"));
        // The user info call is sent without a token and still returns the nickname under "n".
        assertEquals("面包师", post("/user/info", "", "id", me).r("result").s("n"));
    }

    @Test
    public void recipeWrittenIsReadBack() throws Exception {
        String steps = "[{\"po\":\"1\",\"de\":\"揉面\",\"iu\":\"\"}]";
        // Steps and ingredients go as JSON text inside ordinary form fields, and rc is the
        // category id.
        String id = post("/recipe/upload", "", "userid", me, "token", token, "title", "吐司", "rc", "1", "steps", steps,
                "igds", "[{\"groupname\":\"主料\",\"items\":[{\"ti\":\"面粉\",\"dg\":\"250g\"}]}]", "cs", "[]", "tgs", "[]").r("result").s("id");
        post("/recipe/collect", "", "userid", me, "token", token, "id", id);
        Row rb = post("/recipe/detail", "", "userid", me, "token", token, "id", id).r("result");
        assertEquals("吐司", rb.s("title"));
        assertEquals(me, rb.r("u").s("id"));
        // Category id "1" is read back as an object whose name is 面包.
        assertEquals("面包", rb.r("rc").s("n"));
        assertEquals("揉面", ((Row) rb.l("stps").get(0)).s("de"));
        // After the single collect call, both cst and fvc are expected to be 1.
        assertEquals(1, rb.i("cst"));
        assertEquals(1, rb.i("fvc"));
        assertEquals(1, post("/user/myfavorites", "", "userid", me, "token", token).r("result").l("rs").size());
    }

    @Test
    public void imageUploadedIsServedBack() throws Exception {
        byte[] png;
        try (InputStream in = Server.class.getResourceAsStream("/img/pic.png")) { png = in.readAllBytes(); }
        HttpURLConnection c = (HttpURLConnection) new URL(base() + "/image/upload").openConnection();
        c.setDoOutput(true);
        // The multipart body is built by hand with boundary B: userid and token as fields, then
        // the file part named ig.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        String head = "--B\r\nContent-Disposition: form-data; name=\"userid\"\r\n\r\n" + me + "\r\n--B\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\n"
                + token + "\r\n--B\r\nContent-Disposition: form-data; name=\"ig\"; filename=\"/sdcard/a.png\"\r\nContent-Type: image/png\r\n\r\n";
        c.getOutputStream().write(head.getBytes(StandardCharsets.UTF_8));
        c.getOutputStream().write(png);
        c.getOutputStream().write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
        // The upload reply gives under iu the URL at which the stored picture can be fetched.
        String url = ((Row) Json.parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))).r("result").s("iu");
        // The fetched bytes must equal the uploaded PNG exactly.
        try (InputStream in = new URL(url).openStream()) { assertArrayEquals(png, in.readAllBytes()); }
    }

    @Test
    public void listsPageByOffsetAndLimit() throws Exception {
        // Three feeds are published, 动态0 to 动态2, in that order.
        for (int i = 0; i < 3; i++) post("/feed/publishfeed", "", "userid", me, "token", token, "content", "动态" + i);
        // Offset 0 with limit 2 returns the newest first, 动态2 then 动态1; offset 2 leaves only 动态0.
        List<Object> first = post("/user/myfeeds", "?offset=0&limit=2", "uid", me, "type", "0").r("result").l("fs");
        List<Object> rest = post("/user/myfeeds", "?offset=2&limit=2", "uid", me, "type", "0").r("result").l("fs");
        assertEquals(2, first.size());
        assertEquals("动态2", ((Row) first.get(0)).s("c"));
        assertEquals(1, rest.size());
        assertEquals("动态0", ((Row) rest.get(0)).s("c"));
    }

    private String base() { return "http://127.0.0.1:" + server.port(); }

    private Row post(String path, String query, String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        // kv holds name, value pairs; values are URL-encoded as UTF-8 and joined with "&", and an
        // odd length would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        // The query is appended as given, so callers pass either "" or a string that starts with
        // "?".
        HttpURLConnection c = (HttpURLConnection) new URL(base() + path + query).openConnection();
        c.setDoOutput(true);
        // Writing a body with doOutput set makes HttpURLConnection send the request as a POST.
        c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
        // Every reply is expected to be a JSON object, so it is cast to Row.
        return (Row) Json.parse(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
