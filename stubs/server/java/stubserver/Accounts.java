// Replacement of the app's server (stubs/server): sign-in and accounts (with the SMS gateway's and
// WeChat OAuth's stand-ins), profile, follows, mailbox and unread counts, missions, VIP card and
// orders, aliyun token.
package stubserver;

import stubserver.Server.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Accounts {
    private Accounts() {}

    static void register(Server s) {
        // sign-in; every code request stands in for the SMS gateway
        for (String p : new String[]{"/user/loginverifycode", "/user/signupverifycode", "/user/bindverifycode"})
            s.on(p, r -> sent(s, r));
        s.on("/user/resetverifycode", r -> {
            if (byMobile(s, r.s("m")) == null) throw Server.err("该手机号未注册");
            return sent(s, r);
        });
        s.on("/user/login", r -> {
            Row u = byMobile(s, r.s("m"));
            boolean pwd = u != null && !u.s("pwd").isEmpty() && u.s("pwd").equals(r.s("vc"));
            if (!pwd) checkCode(s, r);
            if (u == null) u = newUser(s, r.s("m"), "");
            r.msg = "登录成功";
            return signedIn(s, u);
        });
        s.on("/user/signup", r -> {
            checkCode(s, r);
            if (byMobile(s, r.s("m")) != null) throw Server.err("该手机号已注册");
            Row u = newUser(s, r.s("m"), r.s("n"));
            u.put("pwd", r.s("p"));
            r.msg = "注册成功";
            return signedIn(s, u);
        });
        s.on("/user/signin", r -> {
            Row u = s.t("users").get(r.s("user_id"));
            if (u == null) u = byMobile(s, r.s("email"));
            if (u == null || u.s("pwd").isEmpty() || !u.s("pwd").equals(r.s("password"))) throw Server.err("账号或密码错误");
            return signedIn(s, u);
        });
        s.on("/user/resetpwd", r -> {
            checkCode(s, r);
            byMobile(s, r.s("m")).put("pwd", r.s("p"));
            r.msg = "密码已重置";
            return null;
        });
        s.on("/user/changepwd", r -> {
            Row me = r.me();
            if (!me.s("pwd").isEmpty() && !me.s("pwd").equals(r.s("op"))) throw Server.err("原密码错误");
            me.put("pwd", r.s("np"));
            r.msg = "密码已修改";
            return null;
        });
        s.on("/user/oauthlogin", r -> {
            for (Row u : s.t("users").values())
                if (!r.s("uid").isEmpty() && u.s("wx").equals(r.s("uid"))) {
                    r.msg = "登录成功";
                    return signedIn(s, u);
                }
            throw Server.err("请绑定手机号");
        });
        s.on("/user/oauthbind", r -> {
            Row me = r.me();
            me.put("wx", r.s("uid"));
            if (me.s("n").isEmpty()) me.put("n", r.s("n"));
            if (me.s("p").startsWith("@/") && !r.s("i").isEmpty()) me.put("p", r.s("i"));
            r.msg = "绑定成功";
            return signedIn(s, me);
        });
        s.on("/user/logintext", r -> Row.of("t", s.seed.s("logintext")));

        // profile
        s.on("/user/info", r -> {
            Row u = r.s("id").isEmpty() ? r.me() : s.need("users", r.s("id"), "用户");
            return s.detailUser(u, r.me);
        });
        s.on("/user/setnickname", r -> {
            Row me = r.me();
            if (r.p.containsKey("n")) me.put("n", r.s("n"));
            else me.put("m", r.s("m"));
            r.msg = "修改成功";
            return null;
        });
        s.on("/user/setavatar", r -> Row.of("up", setImage(s, r, "a", "p")));
        s.on("/user/setcover", r -> Row.of("uc", setImage(s, r, "c", "c")));
        s.on("/user/setcity", r -> {
            Row me = r.me();
            for (Object c : s.seed.l("cities"))
                if (((Row) c).s("cid").equals(r.s("cid"))) me.with("cid", r.s("cid"), "ct", ((Row) c).s("n"));
            if (!me.s("cid").equals(r.s("cid"))) throw Server.err("城市不存在");
            return null;
        });
        s.on("/user/update", r -> {
            List<Object> tags = new ArrayList<>();
            for (Object t : Json.list(r.s("tags"))) tags.add(String.valueOf(t));
            r.me().put("tags", tags);
            return null;
        });
        s.on("/user/recommend", r -> {
            r.me().put("recommend", r.s("ruserid"));
            r.msg = "提交成功";
            return null;
        });
        s.on("/user/setvip", r -> {
            r.me();
            s.need("users", r.s("id"), "用户").put("iv", r.i("y"));
            return null;
        });
        s.on("/user/setfsbase", r -> {
            r.me();
            s.need("users", r.s("id"), "用户").put("fsbase", r.i("c"));
            return null;
        });

        // follows
        s.on("/user/follow", r -> {
            Row me = r.me();
            String fid = r.s("fid");
            s.need("users", fid, "用户");
            if (fid.equals(me.s("id"))) throw Server.err("不能关注自己");
            if (!s.follows(me, fid)) {
                s.add("follows", Row.of("a", me.s("id"), "b", fid));
                s.notify("follow", fid, me, "", "");
            }
            r.msg = "关注成功";
            return null;
        });
        s.on("/user/unfollow", r -> {
            String a = r.me().s("id"), b = r.s("fid");
            s.t("follows").values().removeIf(f -> f.s("a").equals(a) && f.s("b").equals(b));
            r.msg = "已取消关注";
            return null;
        });
        s.on("/user/myfriends", r -> {
            Row me = r.me();
            String t = r.s("t"), uid = me.s("id"), sid = r.s("storeId");
            if (t.equals("3")) uid = s.need("stores", sid, "店铺").s("uid");
            final String who = uid;
            List<Object> us = new ArrayList<>();
            if (t.equals("3")) for (String v : potentialFans(s, sid)) us.add(UF(s, v, me)); // visitors who don't follow
            else for (Row f : s.rows("follows", f -> (t.equals("1") ? f.s("a") : f.s("b")).equals(who)))
                us.add(UF(s, t.equals("1") ? f.s("b") : f.s("a"), me));
            return Row.of("possibleCount", String.valueOf(potentialFans(s, sid).size()), "beFollowedCount", String.valueOf(s.fans(uid)),
                    "fs", r.page(us), "us", new ArrayList<>());
        });
        s.on("/user/search", r -> {
            List<Object> l = new ArrayList<>();
            for (Row u : s.rows("users", u -> u.s("n").contains(r.s("key")) && !u.s("n").isEmpty() && (!r.s("st").equals("1") || Stores.inCity(r, u))))
                l.add(UF(s, u.s("id"), r.me));
            return r.page(l);
        });

        // mailbox and unread counts
        s.on("/user/unreadmessages", r -> {
            String me = r.me().s("id");
            Row x = new Row();
            for (String[] k : new String[][]{{"collect", "cc", ""}, {"follow", "fc", ""}, {"official", "oc", ""}, {"ask", "rc", ""},
                    {"feed0", "ffc", "ffi"}, {"feed1", "hfc", "hfi"}, {"comment", "frlc", ""}}) {
                List<Row> l = s.rows("events", e -> e.s("k").equals(k[0]) && e.s("to").equals(me) && e.get("read") == Boolean.FALSE);
                x.put(k[1], l.size());
                if (!k[2].isEmpty()) x.put(k[2], l.isEmpty() ? "" : s.simpleUser(l.get(0).s("from"), null).s("p"));
            }
            return x;
        });
        s.on("/feed/unreadfeeds", r -> {
            List<Object> l = new ArrayList<>();
            for (Row e : r.page(mail(s, r.me().s("id"), "feed" + r.i("t")))) {
                if (e.get("read") == Boolean.TRUE) continue;
                e.put("read", true);
                l.add(Row.of("fid", e.s("obj"), "c", e.s("c"), "t", e.s("t"), "u", s.simpleUser(e.s("from"), r.me)));
            }
            return Row.of("ms", l);
        });
        s.on("/message/getlist", r -> Row.of("ms", notes(s, r, "feed" + r.i("t"))));
        s.on("/user/mycomments", r -> Row.of("cs", notes(s, r, "comment")));
        s.on("/user/mailcollects", r -> {
            List<Object> l = new ArrayList<>();
            for (Row e : read(s, r, "collect"))
                if (s.t("recipes").containsKey(e.s("obj")))
                    l.add(Row.of("t", e.s("t"), "u", s.simpleUser(e.s("from"), r.me), "r", Recipes.RS(s, s.t("recipes").get(e.s("obj")), r.me)));
            return Row.of("cs", l);
        });
        s.on("/user/mailfollows", r -> {
            List<Object> l = new ArrayList<>();
            for (Row e : read(s, r, "follow")) l.add(Row.of("t", e.s("t"), "u", s.simpleUser(e.s("from"), r.me)));
            return Row.of("cs", l);
        });
        s.on("/user/mailofficials", r -> {
            List<Object> l = new ArrayList<>();
            for (Row e : read(s, r, "official"))
                l.add(Row.of("t", e.s("t"), "i", e.s("obj"), "n", e.s("n"), "c", e.s("c")));
            return Row.of("cs", l);
        });
        s.on("/user/mailrecipes", r -> {
            List<Object> l = new ArrayList<>();
            for (Row e : read(s, r, "ask"))
                if (s.t("dishes").containsKey(e.s("obj")))
                    l.add(Row.of("t", e.s("t"), "d", Recipes.DD(s, s.t("dishes").get(e.s("obj")), r.me), "u", s.simpleUser(e.s("from"), r.me)));
            return Row.of("cs", l);
        });
        for (String[] k : new String[][]{{"collects", "collect"}, {"follows", "follow"}, {"officials", "official"}, {"recipes", "ask"}})
            s.on("/delete/allmail" + k[0], r -> {
                String me = r.me().s("id");
                s.t("events").values().removeIf(e -> e.s("k").equals(k[1]) && e.s("to").equals(me));
                return null;
            });

        // missions
        s.on("/mission/all", r -> Row.of("missions", r.page(missions(s, r.me))));
        s.on("/mission/current", r -> {
            // News, each told once: every mission at the user's first call, then each one reached
            // (a daily one under "limit", another under "done").
            Row me = r.me(), g = Row.of("first", new ArrayList<>(), "limit", new ArrayList<>(), "done", new ArrayList<>());
            boolean first = !me.containsKey("told");
            List<Object> told = me.l("told");
            for (Row m : missions(s, me))
                if (first) g.l("first").add(m);
                else if (m.i("status") == 1 && !told.contains(m.s("id"))) {
                    told.add(m.s("id"));
                    g.l(m.s("day_limit").equals("0") ? "done" : "limit").add(m);
                }
            return Row.of("missions", g);
        });
        s.on("/mission/share", r -> {
            Row me = r.me();
            me.put("shares", me.i("shares") + 1);
            return null;
        });

        // VIP card and orders (read-only: seeded)
        s.on("/user/expenses", r -> {
            r.me();
            List<Row> l = new ArrayList<>();
            for (Object e : s.seed.l("expenses"))
                if (((Row) e).s("type").equals(r.s("type")) && ((Row) e).s("uid").equals(r.s("user_id"))) l.add((Row) e);
            return Row.of("es", r.page(l));
        });
        s.on("/order/shoplist", r -> {
            r.me();
            return s.seed.l("shops");
        });
        s.on("/order/list", r -> {
            List<Object> l = new ArrayList<>();
            for (Object o : s.seed.l("orders"))
                if (((Row) o).s("sid").equals(r.s("sid")) && (r.s("orderId").isEmpty() || ((Row) o).s("sn").equals(r.s("orderId")))) {
                    Row x = new Row();
                    x.putAll((Row) o);
                    l.add(x.with("user", s.simpleUser(r.me().s("id"), r.me)));
                }
            return Row.of("orders", r.page(l));
        });

        s.on("/aliyun/token", r -> {
            r.me();
            long now = System.currentTimeMillis() / 1000;
            // The key id, secret and token are made up here, unlike Aliyun STS, which issues
            // credentials its services accept. Only the times carry meaning: expiration is the
            // current time plus 3600 s in ISO-8601 form, and st is the issue time in epoch
            // seconds.
            return Row.of("accesskey", "STS.local", "accesskeysecret", Long.toHexString(s.random.nextLong()),
                    "token", Long.toHexString(s.random.nextLong()), "expiration", java.time.Instant.ofEpochSecond(now + 3600).toString(),
                    "expire", 3600, "st", now);
        });
    }

    /** WeChat's /sns/oauth2/access_token and /sns/userinfo: plain JSON, no envelope. */
    static String wechat(Server s, String path, Req r) {
        Row out;
        if (path.equals("/sns/oauth2/access_token") && !r.s("code").isEmpty()) {
            String open = "o" + Integer.toHexString(r.s("code").hashCode()), tok = "wx" + Long.toHexString(s.random.nextLong());
            s.codes.put("wx:" + tok, open);
            out = Row.of("access_token", tok, "expires_in", 7200, "refresh_token", tok + "r", "openid", open,
                    "scope", "snsapi_userinfo", "unionid", "u" + open);
        } else if (path.equals("/sns/userinfo") && r.s("openid").equals(s.codes.get("wx:" + r.s("access_token")))) {
            // WeChat returns the user's own nickname and avatar; here the nickname is made from
            // the last four characters of the openid, and an openid of four or fewer characters
            // skips its leading "o". For example, "o1a2b3c4d" has nine characters, so the
            // substring starts at max(1, 5) = 5 and the nickname ends in "3c4d".
            String open = r.s("openid");
            out = Row.of("openid", open, "nickname", "微信用户" + open.substring(Math.max(1, open.length() - 4)), "sex", 1,
                    "province", "", "city", "", "country", "CN", "headimgurl", "@/img/avatar.png", "privilege", new ArrayList<>(), "unionid", "u" + open);
        } else {
            out = Row.of("errcode", 40001, "errmsg", "invalid credential");
        }
        Server.log("wechat " + path + " -> " + out.keySet());
        StringBuilder b = new StringBuilder();
        Json.write(out, b, r.base);
        return b.toString();
    }

    private static Object sent(Server s, Req r) {
        if (r.s("m").isEmpty()) throw Server.err("请输入手机号");
        s.code(r.s("m"));
        r.msg = "验证码已发送";
        return null;
    }

    private static void checkCode(Server s, Req r) {
        String c = s.codes.get(r.s("m"));
        if (c == null || !c.equals(r.s("vc"))) throw Server.err("验证码错误");
    }

    private static Row byMobile(Server s, String m) {
        for (Row u : s.t("users").values()) if (!m.isEmpty() && u.s("mobile").equals(m)) return u;
        return null;
    }

    private static Row newUser(Server s, String mobile, String nick) {
        Row u = s.add("users", Row.of("mobile", mobile, "n", nick, "p", "@/img/avatar.png", "c", "@/img/cover.png", "m", "",
                "role", "5", "iv", 0, "lv", "@/img/level.png", "l", "烘焙新手", "lev", 1, "cid", "", "ct", "", "store", "0", "group", "0", "tags", new ArrayList<>()));
        for (Object o : s.seed.l("officials")) {
            Row n = (Row) o;
            s.add("events", Row.of("k", "official", "to", u.s("id"), "obj", n.s("i"), "n", n.s("n"), "c", n.s("c"), "t", Server.now(), "read", false));
        }
        return u;
    }

    private static Row signedIn(Server s, Row u) {
        return s.detailUser(u, null).with("token", s.login(u));
    }

    private static String setImage(Server s, Req r, String part, String field) {
        Row me = r.me();
        String url = s.saveImage(r, part);
        if (url == null) throw Server.err("图片上传失败");
        me.put(field, url);
        return url;
    }

    private static Row UF(Server s, String uid, Row viewer) {
        List<Object> imgs = new ArrayList<>();
        List<Row> rs = s.rows("recipes", x -> x.s("uid").equals(uid));
        for (Row x : rs) if (imgs.size() < 3 && !x.l("cs").isEmpty()) imgs.add(((Row) x.l("cs").get(0)).s("iu"));
        return Row.of("u", s.simpleUser(uid, viewer), "f", s.follows(viewer, uid) ? 1 : 0, "re", rs.size(), "imgs", imgs);
    }

    /** Users who came into the store (beacon visits) and don't follow its owner. */
    static List<String> potentialFans(Server s, String sid) {
        String owner = s.t("stores").getOrDefault(sid, new Row()).s("uid");
        return s.rows("visits", v -> v.s("sid").equals(sid)).stream().map(v -> v.s("uid")).distinct()
                .filter(u -> !s.follows(s.t("users").get(u), owner)).collect(java.util.stream.Collectors.toList());
    }

    /** The member card of a user from the seeded consumptions: score (type 1) or amount (type 2). */
    static String card(Server s, String uid, String type) {
        java.math.BigDecimal t = java.math.BigDecimal.ZERO;
        for (Object o : s.seed.l("expenses"))
            if (((Row) o).s("uid").equals(uid) && ((Row) o).s("type").equals(type)) t = t.add(new java.math.BigDecimal(((Row) o).s("cv")));
        return type.equals("1") ? t.toBigInteger().toString() : t.setScale(2).toPlainString();
    }

    private static List<Row> mail(Server s, String to, String k) {
        return s.rows("events", e -> e.s("k").equals(k) && e.s("to").equals(to));
    }

    /** A page of the caller's mailbox k; listing marks it read, so its count in /user/unreadmessages drops. */
    private static List<Row> read(Server s, Req r, String k) {
        List<Row> l = r.page(mail(s, r.me().s("id"), k));
        for (Row e : l) e.put("read", true);
        return l;
    }

    /** Message rows of /message/getlist and /user/mycomments; listing them marks them read. */
    private static List<Object> notes(Server s, Req r, String k) {
        List<Object> l = new ArrayList<>();
        for (Row e : r.page(mail(s, r.me().s("id"), k))) {
            if (k.equals("comment")) e.put("read", true);
            Row from = s.simpleUser(e.s("from"), null);
            l.add(Row.of("id", e.s("id"), "content", e.s("c"), "userid", e.s("to"), "type", e.s("type"), "r", e.s("r"),
                    "create_time", e.s("t"), "nickname_from", from.s("n"), "head_pic_from", from.s("p"), "userid_from", e.s("from"),
                    "object_id", e.s("obj")));
        }
        return l;
    }

    private static List<Row> missions(Server s, Row me) {
        String id = me == null ? "-" : me.s("id");
        Map<String, Integer> done = Map.of(
                "点赞", s.rows("posts", p -> p.l("likers").contains(id)).size(),
                "回复", s.rows("preplies", p -> p.s("uid").equals(id)).size(),
                "分享", me == null ? 0 : me.i("shares"),
                "菜谱", s.rows("recipes", p -> p.s("uid").equals(id)).size(),
                "作品", s.rows("dishes", p -> p.s("uid").equals(id)).size());
        List<Row> l = new ArrayList<>();
        for (Object o : s.seed.l("missions")) {
            Row m = new Row();
            m.putAll((Row) o);
            int count = m.i("count"), cur = Math.min(count, done.getOrDefault(m.s("type"), 0));
            l.add(m.with("current", cur, "status", cur >= count ? 1 : 0, "timestamp", Server.now().substring(0, 10)));
        }
        return l;
    }
}
