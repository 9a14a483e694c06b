// Replacement of the app's server (stubs/server): feeds, help posts, topics, club posts, their likes
// and replies, and clubs with their joins and members. All posts share one table ("posts", kind
// 0 feed, 1 help post, 2 topic post, 3 club post) and one table of replies ("preplies").
package stubserver;

import stubserver.Server.Req;

import java.util.ArrayList;
import java.util.List;

final class Feeds {
    private Feeds() {}

    static void register(Server s) {
        // feeds
        s.on("/feed/publishfeed", r -> {
            Row p = post(s, r, 0);
            p.with("rid", r.s("ex_id"), "type", r.s("ex_id").isEmpty() ? "4" : "1");
            r.msg = "发布成功";
            return Row.of("id", p.s("id"));
        });
        s.on("/feed/feeds", r -> {
            String type = r.s("type"), me = r.uid();
            List<Row> l = s.rows("posts", p -> p.i("kind") == 0 && (type.isEmpty() || type.equals("0") || p.s("type").equals(type))
                    && (r.i("cat") != 1 || p.s("uid").equals(me) || s.follows(r.me, p.s("uid"))));
            Row out = Row.of("feeds", FDs(s, r, l));
            if (r.off() == 0) out.put("hd", Recipes.HD(s, r.me));
            Row g = r.me == null ? null : s.t("groups").get(r.me.s("group"));
            if (g != null) out.put("group", GB(s, g, r.me));
            return out;
        });
        for (String p : new String[]{"/feed/detail", "/feed/helpdetail", "/group/feeeddetail"})
            s.on(p, r -> FD(s, s.need("posts", r.s("fid"), "内容"), r.me));
        for (String p : new String[]{"/user/myfeeds", "/user/homepagefeeds"})
            s.on(p, r -> {
                String uid = r.p.containsKey("uid") ? r.s("uid") : r.s("id"), type = r.s("type");
                List<Object> l = new ArrayList<>();
                for (Row x : r.page(s.rows("posts", x -> x.i("kind") == 0 && x.s("uid").equals(uid)
                        && (type.isEmpty() || type.equals("0") || x.s("type").equals(type))))) {
                    Row fd = FD(s, x, r.me);
                    fd.keySet().retainAll(List.of("id", "u", "rid", "rn", "c", "lCount", "rCount", "time", "video", "duration", "is_zan", "imgs"));
                    l.add(fd);
                }
                return Row.of("fs", l);
            });

        // help posts and topics
        s.on("/feed/publishhelp", r -> {
            boolean topic = !r.s("tid").isEmpty();
            if (topic) s.need("topics", r.s("tid"), "话题");
            Row p = post(s, r, topic ? 2 : 1).with("rid", r.s("rid"), "fd", r.s("fd"), "tid", r.s("tid"));
            r.msg = "发布成功";
            return Row.of("id", p.s("id"));
        });
        s.on("/feed/helpfeeds", r -> {
            String tid = r.s("tid"), cat = r.s("category");
            Row out = Row.of("feeds", FDs(s, r, s.rows("posts", p -> tid.isEmpty()
                    ? p.i("kind") == 1 && (cat.isEmpty() || cat.equals("0") || p.s("fd").equals(cat))
                    : p.i("kind") == 2 && p.s("tid").equals(tid))));
            if (tid.isEmpty() && r.off() == 0) out.put("hd", Recipes.HD(s, r.me)); // the help list's banners and topic tags
            return out;
        });
        s.on("/feed/myhelp", r -> {
            String me = r.me().s("id");
            return Row.of("feeds", FDs(s, r, s.rows("posts", p -> (p.i("kind") == 1 || p.i("kind") == 2) && p.s("uid").equals(me))));
        });
        s.on("/feed/helpsetbest", r -> {
            Row p = s.need("posts", r.s("fid"), "内容"), c = s.need("preplies", r.s("cid"), "回复");
            if (!p.s("uid").equals(r.me().s("id"))) throw Server.err("只有提问者可以采纳");
            if (!c.s("fid").equals(p.s("id"))) throw Server.err("回复不属于该帖");
            for (Row x : s.rows("preplies", x -> x.s("fid").equals(p.s("id")))) x.put("best", 0);
            c.put("best", 1);
            p.with("solve", 1, "best", c.s("id"));
            r.msg = "已采纳";
            return null;
        });
        s.on("/feed/gettopicinfo", r -> topic(s, s.need("topics", r.s("tid"), "话题"), true));
        s.on("/feed/gettopicinfos", r -> {
            List<Object> l = new ArrayList<>();
            for (Row t : s.t("topics").values()) l.add(topic(s, t, false));
            return Row.of("topics", l);
        });
        s.on("/feed/setlikebase", r -> {
            r.me();
            s.need("posts", r.s("id"), "内容").put("likebase", r.i("c"));
            return null;
        });
        s.on("/building/set", r -> {
            r.me();
            s.need("posts", r.s("object_id"), "内容").put("level", r.i("level"));
            r.msg = "设置成功";
            return null;
        });

        // likes, replies and deletes, the same on every kind of post
        for (String p : new String[]{"/feed/likemessage", "/feed/likehelp", "/group/likemessage"})
            s.on(p, r -> {
                Row x = s.need("posts", r.s("fid"), "内容"), me = r.me();
                if (!x.l("likers").contains(me.s("id"))) {
                    x.l("likers").add(me.s("id"));
                    s.notify("feed" + (x.i("kind") == 1 || x.i("kind") == 2 ? 1 : 0), x.s("uid"), me, x.s("id"), "赞了你", "type", msgType(x));
                }
                r.msg = "点赞成功";
                return null;
            });
        for (String p : new String[]{"/feed/dislikemessage", "/feed/dislikehelp", "/group/dislikemessage"})
            s.on(p, r -> {
                s.need("posts", r.s("fid"), "内容").l("likers").remove(r.me().s("id"));
                r.msg = "已取消赞";
                return null;
            });
        for (String p : new String[]{"/feed/replymessage", "/feed/replyhelp", "/group/replymessage"})
            s.on(p, r -> {
                Row x = s.need("posts", r.s("fid"), "内容"), me = r.me();
                if (r.s("msg").isEmpty()) throw Server.err("请输入回复内容");
                Row c = s.add("preplies", Row.of("fid", x.s("id"), "uid", me.s("id"), "ruid", r.s("rid"), "c", r.s("msg"), "t", Server.now(), "best", 0));
                String k = "feed" + (x.i("kind") == 1 || x.i("kind") == 2 ? 1 : 0);
                s.notify(k, x.s("uid"), me, x.s("id"), r.s("msg"), "type", msgType(x));
                if (!r.s("rid").equals(x.s("uid"))) s.notify(k, r.s("rid"), me, x.s("id"), r.s("msg"), "type", msgType(x));
                r.msg = "回复成功";
                return Row.of("id", c.s("id"));
            });
        for (String p : new String[]{"/feed/replydelete", "/feed/helpreplydelete", "/group/replydelete"})
            s.on(p, r -> {
                Row c = s.need("preplies", r.s("rid"), "回复"), x = s.t("posts").getOrDefault(c.s("fid"), new Row());
                if (!c.s("uid").equals(r.me().s("id")) && !x.s("uid").equals(r.uid())) throw Server.err("无权删除");
                s.t("preplies").remove(c.s("id"));
                r.msg = "已删除";
                return null;
            });
        for (String p : new String[]{"/feed/delete", "/feed/deletehelp", "/group/feeddelete"})
            s.on(p, r -> {
                Row x = s.need("posts", r.s("fid"), "内容");
                if (!x.s("uid").equals(r.me().s("id"))) throw Server.err("只能删除自己的内容");
                s.t("posts").remove(x.s("id"));
                r.msg = "已删除";
                return null;
            });

        // clubs
        s.on("/group/create", r -> {
            Row me = r.me(), g;
            if (!r.s("id").isEmpty()) {
                g = s.need("groups", r.s("id"), "帮");
                if (!g.s("creator").equals(me.s("id"))) throw Server.err("只有帮主可以修改");
            } else {
                if (s.t("groups").containsKey(me.s("group"))) throw Server.err("你已经加入了一个帮");
                g = s.add("groups", Row.of("creator", me.s("id"), "create_time", Server.now()));
                me.put("group", g.s("id"));
            }
            List<Object> tags = new ArrayList<>();
            for (Object t : r.s("tags").startsWith("[") ? Json.list(r.s("tags")) : List.of((Object[]) r.s("tags").split(",")))
                if (!String.valueOf(t).trim().isEmpty()) tags.add(Row.of("t", String.valueOf(t).trim()));
            g.with("name", r.s("name"), "desc", r.s("desc"), "logo", r.s("logo"), "bg", r.s("bg"), "pb", r.s("pb"), "tags", tags, "verify", r.s("verify"));
            r.msg = "保存成功";
            return Row.of("id", g.s("id"));
        });
        s.on("/group/search", r -> {
            List<Object> l = new ArrayList<>();
            for (Row g : r.page(s.rows("groups", g -> g.s("name").contains(r.s("kw"))))) l.add(GB(s, g, r.me));
            return Row.of("groups", l);
        });
        s.on("/group/detail", r -> GD(s, group(s, r), r.me));
        s.on("/group/join", r -> {
            Row me = r.me(), g = s.need("groups", r.s("gid"), "帮");
            if (me.s("group").equals(g.s("id"))) throw Server.err("你已是该帮成员");
            if (s.t("groups").containsKey(me.s("group"))) throw Server.err("请先退出当前的帮");
            if (!s.rows("joins", j -> j.s("gid").equals(g.s("id")) && j.s("uid").equals(me.s("id")) && j.i("status") == 0).isEmpty())
                throw Server.err("已申请，请等待审核");
            s.add("joins", Row.of("gid", g.s("id"), "uid", me.s("id"), "reason", r.s("reason"), "status", 0));
            r.msg = "申请已提交";
            return null;
        });
        s.on("/group/exit", r -> {
            Row me = r.me(), g = s.need("groups", r.s("gid"), "帮");
            if (g.s("creator").equals(me.s("id"))) throw Server.err("帮主不能退出，请先转让");
            if (me.s("group").equals(g.s("id"))) me.put("group", "0");
            r.msg = "已退出";
            return null;
        });
        s.on("/group/joinlist", r -> {
            r.me();
            List<Object> l = new ArrayList<>();
            for (Row j : s.rows("joins", j -> j.s("gid").equals(r.s("gid")) && j.s("status").equals(r.s("status").isEmpty() ? "0" : r.s("status"))))
                l.add(Row.of("id", j.i("id"), "reason", j.s("reason"), "user", s.simpleUser(j.s("uid"), r.me)));
            return l;
        });
        s.on("/group/joinpass", r -> {
            Row j = join(s, r), u = s.need("users", j.s("uid"), "用户");
            if (s.t("groups").containsKey(u.s("group"))) throw Server.err("该用户已加入其他帮");
            u.put("group", j.s("gid"));
            j.put("status", 1);
            r.msg = "已通过";
            return null;
        });
        s.on("/group/joindeny", r -> {
            join(s, r).put("status", 2);
            r.msg = "已拒绝";
            return null;
        });
        s.on("/group/members", r -> {
            Row g = s.need("groups", r.s("gid"), "帮");
            List<Object> l = new ArrayList<>();
            for (Row u : r.page(members(s, g))) l.add(s.simpleUser(u.s("id"), r.me));
            return Row.of("users", l);
        });
        s.on("/group/kickout", r -> {
            Row me = r.me(), g = s.need("groups", me.s("group"), "帮"), u = s.need("users", r.s("uid"), "用户");
            if (!g.s("creator").equals(me.s("id"))) throw Server.err("只有帮主可以移除成员");
            if (u == me || !u.s("group").equals(g.s("id"))) throw Server.err("该用户不是帮成员");
            u.put("group", "0");
            r.msg = "已移除";
            return null;
        });
        s.on("/group/transfer", r -> {
            Row me = r.me(), g = s.need("groups", r.s("gid"), "帮"), u = s.need("users", r.s("uid"), "用户");
            if (!g.s("creator").equals(me.s("id"))) throw Server.err("只有帮主可以转让");
            if (!u.s("group").equals(g.s("id"))) throw Server.err("该用户不是帮成员");
            g.put("creator", u.s("id"));
            r.msg = "已转让";
            return null;
        });
        s.on("/group/feeds", r -> {
            Row g = group(s, r);
            long before = Row.of("v", r.q.get("offset")).i("v");
            int n = r.q.containsKey("number") ? Row.of("v", r.q.get("number")).i("v") : 20;
            List<Object> l = new ArrayList<>();
            for (Row p : s.rows("posts", p -> p.i("kind") == 3 && p.s("gid").equals(g.s("id")) && (before == 0 || p.i("id") < before)))
                if (l.size() < n) l.add(GF(s, p, r.me));
            return Row.of("feeds", l, "group", GB(s, g, r.me));
        });
        s.on("/group/publishfeed", r -> {
            Row g = s.need("groups", r.s("gid"), "帮");
            if (!r.me().s("group").equals(g.s("id"))) throw Server.err("请先加入该帮");
            Row p = post(s, r, 3).with("gid", g.s("id"));
            r.msg = "发布成功";
            return Row.of("id", p.s("id"));
        });
    }

    private static Row post(Server s, Req r, int kind) {
        Row me = r.me();
        List<Object> imgs = new ArrayList<>();
        for (Object o : Json.list(r.s("imgs"))) {
            String url = o instanceof Row ? ((Row) o).s("i") : String.valueOf(o);
            int[] wh = s.size(url);
            imgs.add(Row.of("i", url, "w", wh[0], "h", wh[1]));
        }
        if (r.s("content").isEmpty() && imgs.isEmpty() && r.s("video").isEmpty()) throw Server.err("请输入内容");
        return s.add("posts", Row.of("kind", kind, "uid", me.s("id"), "c", r.s("content"), "imgs", imgs, "video", r.s("video"),
                "t", Server.now(), "likers", new ArrayList<>(), "level", 0, "solve", 0, "top", 0));
    }

    private static Row group(Server s, Req r) {
        String gid = r.s("gid");
        if (gid.isEmpty() || gid.equals("0")) gid = r.me == null ? "" : r.me.s("group");
        Row g = s.t("groups").get(gid);
        if (g == null && r.s("gid").isEmpty() && !s.t("groups").isEmpty()) g = s.t("groups").values().iterator().next();
        if (g == null) throw Server.err("帮不存在");
        return g;
    }

    /** The pending join by jid: the request's id, or the applicant's user id (what the club screens send). */
    private static Row join(Server s, Req r) {
        String by = r.s("jid"), me = r.me().s("id");
        Row j = s.t("joins").get(by);
        if (j == null) for (Row x : s.rows("joins", x -> x.s("uid").equals(by) && x.i("status") == 0
                && s.t("groups").getOrDefault(x.s("gid"), new Row()).s("creator").equals(me))) j = x;
        if (j == null) throw Server.err("申请不存在");
        Row g = s.need("groups", j.s("gid"), "帮");
        if (!g.s("creator").equals(r.me().s("id"))) throw Server.err("只有帮主可以审核");
        if (j.i("status") != 0) throw Server.err("该申请已处理");
        return j;
    }

    /** The members besides the creator, whom the club screens put first themselves. */
    private static List<Row> members(Server s, Row g) {
        return s.rows("users", u -> u.s("group").equals(g.s("id")) && !u.s("id").equals(g.s("creator")));
    }

    private static Row topic(Server s, Row t, boolean read) {
        if (read) t.put("reads", t.i("reads") + 1);
        List<Row> posts = s.rows("posts", p -> p.i("kind") == 2 && p.s("tid").equals(t.s("id")));
        Row out = new Row();
        out.putAll(t);
        return out.with("id", t.i("id"), "reads", t.s("reads"), "feeds", String.valueOf(posts.size()),
                "fans", String.valueOf(posts.stream().map(p -> p.s("uid")).distinct().count()));
    }

    static List<Object> imgs(Row p) { return p.l("imgs"); }

    static Row RP(Server s, Row c, Row viewer) {
        Row rp = Row.of("id", c.s("id"), "c", c.s("c"), "best", c.i("best"), "rc", "", "p", s.simpleUser(c.s("uid"), viewer));
        if (!c.s("ruid").isEmpty() && s.t("users").containsKey(c.s("ruid"))) rp.put("r", s.simpleUser(c.s("ruid"), viewer));
        return rp;
    }

    /** A post as FeedDetailBean reads it. */
    static Row FD(Server s, Row p, Row viewer) {
        List<Object> fs = new ArrayList<>(), rs = new ArrayList<>();
        for (Object u : p.l("likers")) fs.add(s.simpleUser((String) u, viewer));
        List<Row> replies = s.rows("preplies", c -> c.s("fid").equals(p.s("id")));
        java.util.Collections.reverse(replies);
        for (Row c : replies) rs.add(RP(s, c, viewer));
        Row x = s.t("recipes").get(p.s("rid"));
        Row fd = Row.of("id", p.s("id"), "c", p.s("c"), "time", p.s("t"),
                "is_zan", viewer != null && p.l("likers").contains(viewer.s("id")) ? 1 : 0,
                "lCount", String.valueOf(fs.size() + p.i("likebase")), "rCount", String.valueOf(rs.size()),
                "rid", x == null ? "" : p.s("rid"), "rn", x == null ? "" : x.s("title"), "video", p.s("video"), "url", p.s("url"),
                "role", s.simpleUser(p.s("uid"), null).i("role"), "top", p.i("top"), "duration", 0, "level", p.i("level"),
                "solve", p.i("solve"), "u", s.simpleUser(p.s("uid"), viewer), "imgs", imgs(p), "fs", fs, "r", rs);
        Row best = s.t("preplies").get(p.s("best"));
        if (best != null) fd.put("best", RP(s, best, viewer));
        return fd;
    }

    static List<Object> FDs(Server s, Req r, List<Row> l) {
        List<Object> out = new ArrayList<>();
        for (Row p : r.page(l)) out.add(FD(s, p, r.me));
        return out;
    }

    static Row GF(Server s, Row p, Row viewer) {
        Row fd = FD(s, p, viewer);
        return Row.of("id", p.i("id"), "time", p.s("t"), "c", p.s("c"), "url", p.s("url"), "rCount", fd.s("rCount"),
                "lCount", fd.s("lCount"), "rn", fd.s("rn"), "u", fd.get("u"), "imgs", imgs(p));
    }

    static Row GB(Server s, Row g, Row viewer) {
        int feeds = s.rows("posts", p -> p.i("kind") == 3 && p.s("gid").equals(g.s("id"))).size();
        List<Row> all = s.rows("groups", x -> true);
        return Row.of("id", g.i("id"), "name", g.s("name"), "desc", g.s("desc"), "create_time", g.s("create_time"),
                "logo", g.s("logo"), "bg", g.s("bg"), "members", members(s, g).size(), "pb", g.s("pb"), "feeds", feeds,
                "shareimg", g.s("logo"), "power", feeds, "pos", all.size() - all.indexOf(g), "creator", s.simpleUser(g.s("creator"), viewer),
                "tags", g.l("tags"));
    }

    static Row GD(Server s, Row g, Row viewer) {
        List<Row> l = s.rows("posts", p -> p.i("kind") == 3 && p.s("gid").equals(g.s("id")));
        return Row.of("feed", l.isEmpty() ? "" : GF(s, l.get(0), viewer), "group", GB(s, g, viewer), "unread", 0);
    }

    /** The type of a message about the post, as the message list opens it: 0 a feed, 1 a club post, 2 a help or topic post. */
    static String msgType(Row x) {
        return x.i("kind") == 0 ? "0" : x.i("kind") == 3 ? "1" : "2";
    }
}
