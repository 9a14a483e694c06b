// Replacement of the app's server (stubs/server): recipes, categories and tags, recipe comments and
// step comments, dishes, subjects, beginner pages and curated collections.
package stubserver;

import stubserver.Server.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Recipes {
    private Recipes() {}

    static void register(Server s) {
        s.on("/recipe/upload", r -> {
            Row me = r.me(), x;
            if (r.s("title").isEmpty()) throw Server.err("请填写菜谱名称");
            if (!r.s("id").isEmpty()) {
                x = s.need("recipes", r.s("id"), "菜谱");
                if (!x.s("uid").equals(me.s("id"))) throw Server.err("只能编辑自己的菜谱");
            } else {
                x = s.add("recipes", Row.of("uid", me.s("id"), "time", Server.now(), "ib", 0, "v", 0, "collectors", new ArrayList<>()));
            }
            List<Object> old = x.l("steps"), steps = Json.list(r.s("steps"));
            for (int i = 0; i < steps.size(); i++) {
                Row st = (Row) steps.get(i);
                st.put("sid", i < old.size() ? ((Row) old.get(i)).s("sid") : s.id());
            }
            x.with("title", r.s("title"), "de", r.s("des"), "rc", r.s("rc"), "did", r.s("did"), "steps", steps,
                    "igds", Json.list(r.s("igds")), "cs", Json.list(r.s("cs")), "tgs", Json.list(r.s("tgs")));
            Row dish = s.t("dishes").get(r.s("did"));
            if (dish != null && dish.s("uid").equals(me.s("id"))) dish.put("rid", x.s("id"));
            r.msg = "发布成功";
            return Row.of("id", x.s("id"));
        });
        s.on("/recipe/detail", r -> RB(s, s.need("recipes", r.s("id"), "菜谱"), r.me));
        s.on("/recipe/collect", r -> {
            Row x = s.need("recipes", r.s("id"), "菜谱"), me = r.me();
            if (!x.l("collectors").contains(me.s("id"))) {
                x.l("collectors").add(me.s("id"));
                s.notify("collect", x.s("uid"), me, x.s("id"), "");
            }
            r.msg = "收藏成功";
            return null;
        });
        s.on("/delete/favoriterecipe", r -> {
            s.need("recipes", r.s("id"), "菜谱").l("collectors").remove(r.me().s("id"));
            r.msg = "已取消收藏";
            return null;
        });
        s.on("/user/myfavorites", r -> {
            String me = r.me().s("id");
            List<Row> l = s.rows("recipes", x -> x.l("collectors").contains(me));
            return Row.of("rs", RSs(s, r, l));
        });
        for (String p : new String[]{"/user/myrecipes", "/user/homepagerecipes"})
            s.on(p, r -> {
                String uid = r.s("id").isEmpty() ? r.me().s("id") : r.s("id");
                return Row.of("rs", RSs(s, r, s.rows("recipes", x -> x.s("uid").equals(uid))));
            });
        s.on("/recipe/home", r -> {
            // group 0 is what everyone is discussing; the others are the recipe collections
            List<Object> list = new ArrayList<>(), newest = new ArrayList<>();
            for (Object g : s.seed.l("totals")) if (((Row) ((List<?>) g).get(0)).s("tp").equals("4")) list.add(recipeGroup(s, (List<?>) g));
            for (Row x : discussed(s)) newest.add(Row.of("id", x.s("id"), "tp", "4", "t", "大家都在讨论的食谱", "oa", x.s("title"), "co", covers(x).isEmpty() ? "" : ((Row) covers(x).get(0)).s("iu")));
            return Row.of("hd", HD(s, r.me), "rrt", "人气方子", "rs", RSs(s, r, s.rows("recipes", x -> true)),
                    "cs", Row.of("newest", newest, "list", list));
        });
        s.on("/recipe/newest", r -> Row.of("rcs", RSs(s, r, s.rows("recipes", x -> true)), "rrt", "最新食谱"));
        s.on("/recipe/search", r -> {
            String kw = r.s("kw"), st = r.s("st");
            List<Row> l = s.rows("recipes", x -> {
                Row u = s.t("users").getOrDefault(x.s("uid"), new Row());
                return st.equals("2") ? x.s("rc").equals(kw) : st.equals("1") ? u.s("ct").equals(kw) || u.s("cid").equals(kw)
                        : (x.s("title") + " " + x.s("de") + " " + x.l("tgs")).contains(kw);
            });
            if (r.s("or").equals("1")) l.sort(Comparator.comparingInt(x -> -fvc(x)));
            if (r.s("or").equals("2")) l.sort(Comparator.comparingInt(x -> -score(s, x)));
            return Row.of("rs", RSs(s, r, l));
        });
        s.on("/recipe/cooksbytags", r -> {
            // tgs is a JSON list of tag ids, "[12]" or "[3,4]"; a recipe with any of them matches
            List<String> ids = new ArrayList<>();
            for (Object t : Json.list(r.s("tgs"))) ids.add(Row.of("v", t).s("v"));
            List<Row> l = s.rows("recipes", x -> x.l("tgs").stream().anyMatch(t -> ids.contains(((Row) t).s("id"))));
            if (r.s("or").equals("1")) l.sort(Comparator.comparingInt(x -> -fvc(x)));
            return Row.of("cs", RSs(s, r, l));
        });
        s.on("/recipe/basecooks", r -> Row.of("cs", RSs(s, r, s.rows("recipes", x -> x.i("ib") == 1 && x.s("title").contains(r.s("kw"))))));
        s.on("/recipe/newestcommentcook", r -> Row.of("rs", RSs(s, r, discussed(s))));
        s.on("/recipe/step", r -> {
            for (Row x : s.t("recipes").values())
                for (Object o : x.l("steps"))
                    if (((Row) o).s("sid").equals(r.s("sid"))) {
                        Row st = step(s, x, (Row) o, r.me);
                        st.put("po", st.s("po"));
                        st.put("cpo", String.valueOf(x.l("steps").size()));
                        return st;
                    }
            throw Server.err("步骤不存在");
        });
        s.on("/recipe/setbase", r -> {
            admin(r);
            s.need("recipes", r.s("id"), "菜谱").put("ib", r.i("y"));
            r.msg = r.i("y") == 1 ? "已设为基础菜谱" : "已取消基础菜谱";
            return null;
        });
        s.on("/recipe/setcollbase", r -> {
            admin(r);
            s.need("recipes", r.s("id"), "菜谱").put("fvcbase", r.i("c"));
            return null;
        });
        s.on("/recipe/del", r -> {
            Row x = s.need("recipes", r.s("id"), "菜谱");
            if (!x.s("uid").equals(r.me().s("id")) && !r.me().s("role").equals("2")) throw Server.err("只能删除自己的菜谱");
            s.t("recipes").remove(x.s("id"));
            r.msg = "已删除";
            return null;
        });
        s.on("/subject/getdetail", r -> {
            Row sub = find(s.seed.l("subjects"), "id", r.s("id"));
            List<Object> rs = new ArrayList<>();
            for (Row x : s.rows("recipes", x -> x.i("ib") == 1)) rs.add(Row.of("r", RB(s, x, r.me)));
            return Row.of("iu", sub.s("iu"), "title", sub.s("title"), "rs", rs);
        });
        s.on("/category/all", r -> {
            String nv = r.s("nv");
            List<Object> cs = new ArrayList<>();
            for (Object c : s.seed.l("categories"))
                if (nv.matches("\\d*") || ((Row) c).s("n").contains(nv)) cs.add(c);
            return Row.of("nv", s.seed.s("catversion"), "cs", cs);
        });
        s.on("/tag/all", r -> Row.of("tgs", s.seed.l("tags")));
        s.on("/tag/brand", r -> Row.of("tgs", s.seed.l("brands")));

        // recipe comments: scored ones with a photo, threaded text ones, and step comments
        s.on("/comment/recipe", r -> {
            Row me = r.me(), x = s.need("recipes", r.s("rid"), "菜谱");
            String iu = s.saveImage(r, "ig");
            Row c = s.add("ratings", Row.of("rid", x.s("id"), "uid", me.s("id"), "sc", r.i("sc"), "cc", r.s("cc"), "iu", iu == null ? "" : iu));
            x.put("lastc", c.s("id"));
            s.notify("comment", x.s("uid"), me, x.s("id"), r.s("cc"), "type", "6", "r", x.s("title"));
            r.msg = "评价成功";
            return null;
        });
        s.on("/comment/all", r -> {
            List<Object> l = new ArrayList<>();
            for (Row c : r.page(s.rows("ratings", c -> c.s("rid").equals(r.s("rid"))))) l.add(RCD(s, c, r.me));
            return Row.of("cs", l);
        });
        s.on("/comment/detail", r -> RCD(s, s.need("ratings", r.s("cid"), "评价"), r.me));
        s.on("/comment/getcomments", r -> {
            List<Object> l = new ArrayList<>();
            for (Row c : r.page(s.rows("rcomments", c -> c.s("rid").equals(r.s("rid"))))) l.add(RR(s, c, r.me));
            return Row.of("r", l);
        });
        s.on("/comment/addcomment", r -> {
            Row me = r.me(), x = s.need("recipes", r.s("rid"), "菜谱");
            if (r.s("cc").isEmpty()) throw Server.err("请输入评论内容");
            Row parent = s.t("rcomments").get(r.s("cid"));
            Row c = s.add("rcomments", Row.of("rid", x.s("id"), "uid", me.s("id"), "ruid", parent == null ? "" : parent.s("uid"), "c", r.s("cc"), "t", Server.now()));
            x.put("lastc", c.s("id"));
            s.notify("comment", x.s("uid"), me, x.s("id"), r.s("cc"), "type", "6", "r", x.s("title"));
            r.msg = "评论成功";
            return Row.of("id", c.s("id"));
        });
        s.on("/comment/delcomment", r -> delete(s, r, "rcomments", "recipes"));
        s.on("/comment/addstepcomment", r -> {
            Row me = r.me(), x = null, st = null;
            for (Row y : s.t("recipes").values())
                for (Object o : y.l("steps"))
                    if (((Row) o).s("sid").equals(r.s("sid"))) { x = y; st = (Row) o; }
            if (st == null) throw Server.err("步骤不存在");
            Row parent = s.t("scomments").get(r.s("cid"));
            Row c = s.add("scomments", Row.of("sid", st.s("sid"), "rid", x.s("id"), "uid", me.s("id"),
                    "ruid", parent == null ? "" : parent.s("uid"), "c", r.s("cc"), "t", Server.now()));
            s.notify("comment", x.s("uid"), me, st.s("sid"), r.s("cc"), "type", "7", "r", x.s("title"));
            r.msg = "评论成功";
            return Row.of("id", c.s("id"));
        });
        s.on("/comment/delstepcomment", r -> delete(s, r, "scomments", "recipes"));

        // dishes
        s.on("/dish/upload", r -> {
            Row me = r.me();
            List<Object> ius = Json.list(r.s("ius"));
            if (ius.isEmpty()) throw Server.err("请上传作品图片");
            s.add("dishes", Row.of("uid", me.s("id"), "de", r.s("des"), "ius", ius, "t", Server.now(), "rid", "", "askers", new ArrayList<>()));
            r.msg = "发布成功";
            return null;
        });
        s.on("/dish/detail", r -> DD(s, s.need("dishes", r.s("id"), "作品"), r.me));
        s.on("/dish/all", r -> Row.of("ds", DDs(s, r, s.rows("dishes", d -> true))));
        s.on("/user/mydishes", r -> {
            String me = r.me().s("id");
            return Row.of("ds", DDs(s, r, s.rows("dishes", d -> d.s("uid").equals(me))));
        });
        s.on("/user/homepagedishs", r -> Row.of("ds", DDs(s, r, s.rows("dishes", d -> d.s("uid").equals(r.s("id"))))));
        s.on("/dish/seekrecipe", r -> {
            Row me = r.me(), d = s.need("dishes", r.s("id"), "作品");
            if (d.s("uid").equals(me.s("id"))) throw Server.err("这是你自己的作品");
            if (!d.l("askers").contains(me.s("id"))) {
                d.l("askers").add(me.s("id"));
                s.notify("ask", d.s("uid"), me, d.s("id"), "");
            }
            r.msg = "已求菜谱";
            return null;
        });
        s.on("/dish/seekrecipes", r -> {
            String me = r.me().s("id"), ty = r.s("ty");
            List<Object> l = new ArrayList<>();
            for (Row d : r.page(s.rows("dishes", d -> d.l("askers").contains(me) && d.s("rid").isEmpty() == ty.equals("1"))))
                l.add(Row.of("st", ty, "d", DD(s, d, r.me)));
            return Row.of("ds", l);
        });

        // beginner pages and curated collections (seeded)
        s.on("/beginer/cook", r -> {
            List<Object> cooks = s.seed.l("cooks");
            return r.s("id").equals("0") || r.s("id").isEmpty() ? cooks.get(0) : find(cooks, "id", r.s("id"));
        });
        s.on("/beginer/cooks", r -> Row.of("cooks", r.page(s.seed.l("cooks"))));
        s.on("/beginer/ingredient", r -> find(s.seed.l("ingredients"), "no", r.s("id")));
        s.on("/beginer/skills", r -> {
            Row k = new Row();
            k.putAll(find(s.seed.l("skills"), "no", r.s("id")));
            List<Object> l = new ArrayList<>();
            for (Row p : r.page(s.rows("posts", p -> p.i("kind") == 1 && p.i("level") > 0))) l.add(Feeds.FD(s, p, r.me));
            return k.with("list", l);
        });
        s.on("/collection/list", r -> {
            List<Object> cooks = s.seed.l("cooks"), cs = new ArrayList<>();
            for (Object g : r.page(s.seed.l("totals"))) cs.add(recipeGroup(s, (List<?>) g));
            return Row.of("rs", cooks.get(0), "us", topUsers(s, r.me), "ors", cooks.subList(1, cooks.size()),
                    "cs", cs, "tb", s.seed.l("banners"), "chs", s.seed.l("chs"));
        });
        s.on("/collection/items", r -> {
            String tp = "4";
            for (Object g : s.seed.l("totals"))
                for (Object t : (List<?>) g) if (((Row) t).s("cid").equals(r.s("id"))) tp = ((Row) t).s("tp");
            List<Object> l = new ArrayList<>();
            if (tp.equals("4")) l.addAll(RSs(s, r, s.rows("recipes", x -> true)));
            int kind = tp.equals("1") ? 0 : 1;
            if (!tp.equals("4")) for (Row p : r.page(s.rows("posts", p -> p.i("kind") == kind))) l.add(Feeds.FD(s, p, r.me));
            return Row.of("is", l);
        });
    }

    /** Recipes by their newest comment, latest first. */
    static List<Row> discussed(Server s) {
        List<Row> l = s.rows("recipes", x -> !x.s("lastc").isEmpty());
        l.sort(Comparator.comparingInt(x -> -x.i("lastc")));
        return l;
    }

    /** A seeded collection group; a recipe group (tp 4) holds the newest recipes as its tiles. */
    static List<?> recipeGroup(Server s, List<?> g) {
        Row head = (Row) g.get(0);
        List<Row> rs = s.rows("recipes", x -> true);
        if (!head.s("tp").equals("4") || rs.isEmpty()) return g;
        List<Object> l = new ArrayList<>();
        for (Row x : rs.subList(0, Math.min(6, rs.size()))) {
            Row t = new Row();
            t.putAll(head);
            List<Object> cs = covers(x);
            l.add(t.with("id", x.s("id"), "oa", x.s("title"), "co", cs.isEmpty() ? "" : ((Row) cs.get(0)).s("iu"), "rc", String.valueOf(fvc(x))));
        }
        return l;
    }

    static Row find(List<Object> l, String k, String v) {
        for (Object o : l) if (((Row) o).s(k).equals(v)) return (Row) o;
        if (l.isEmpty()) throw Server.err("内容不存在");
        return (Row) l.get(0);
    }

    /** Deletes a comment row of one's own, or one on one's own recipe. */
    static Object delete(Server s, Req r, String table, String parent) {
        Row me = r.me(), c = s.need(table, r.s("cid"), "评论");
        Row x = s.t(parent).getOrDefault(c.s("rid"), new Row());
        if (!c.s("uid").equals(me.s("id")) && !x.s("uid").equals(me.s("id")) && !me.s("role").equals("2")) throw Server.err("无权删除");
        s.t(table).remove(c.s("id"));
        r.msg = "已删除";
        return null;
    }

    /** Only an admin (role "2") may; errcode 1 for others. */
    static void admin(Req r) {
        if (!r.me().s("role").equals("2")) throw Server.err("没有权限");
    }

    static int fvc(Row x) { return x.l("collectors").size() + x.i("fvcbase"); }

    static int score(Server s, Row x) {
        List<Row> l = s.rows("ratings", c -> c.s("rid").equals(x.s("id")));
        return l.isEmpty() ? 0 : (int) Math.round(l.stream().mapToInt(c -> c.i("sc")).average().getAsDouble());
    }

    static List<Object> covers(Row x) {
        List<Object> l = new ArrayList<>();
        for (Object c : x.l("cs")) l.add(Row.of("iu", ((Row) c).s("iu"), "tiu", ((Row) c).s("iu")));
        return l;
    }

    static Row RS(Server s, Row x, Row viewer) {
        int cc = s.rows("rcomments", c -> c.s("rid").equals(x.s("id"))).size();
        return Row.of("id", x.s("id"), "title", x.s("title"), "v", x.i("v"), "s", 0, "ib", x.i("ib"), "sc", score(s, x),
                "re", s.rows("ratings", c -> c.s("rid").equals(x.s("id"))).size(), "cc", cc, "fvc", fvc(x), "status", "1",
                "cs", covers(x), "tgs", x.l("tgs"), "u", s.simpleUser(x.s("uid"), viewer));
    }

    static List<Object> RSs(Server s, Req r, List<Row> l) {
        List<Object> out = new ArrayList<>();
        for (Row x : r.page(l)) out.add(RS(s, x, r.me));
        return out;
    }

    static Row RB(Server s, Row x, Row viewer) {
        Row b = RS(s, x, viewer);
        b.remove("re"); // a detail's "re" is read as the recipe itself wrapped, never a count
        Row cat = new Row().with("id", "", "n", "", "iu", "");
        for (Object c : s.seed.l("categories")) if (((Row) c).s("id").equals(x.s("rc"))) cat = (Row) c;
        List<Object> igds = new ArrayList<>(), stps = new ArrayList<>();
        for (Object g : x.l("igds")) {
            List<Object> items = new ArrayList<>();
            for (Object it : ((Row) g).l("items")) items.add(Row.of("ti", ((Row) it).s("ti"), "dg", ((Row) it).s("dg"), "po", items.size() + 1));
            igds.add(Row.of("groupname", ((Row) g).s("groupname"), "items", items));
        }
        for (Object st : x.l("steps")) stps.add(step(s, x, (Row) st, viewer));
        b.with("de", x.s("de"), "did", x.s("did"), "time", x.s("time"), "dct", "",
                "cst", viewer != null && x.l("collectors").contains(viewer.s("id")) ? 1 : 0, "rc", cat, "igds", igds, "stps", stps);
        if (viewer != null)
            for (Row c : s.rows("ratings", c -> c.s("rid").equals(x.s("id")) && c.s("uid").equals(viewer.s("id"))))
                b.put("sd", RCD(s, c, viewer));
        return b;
    }

    static Row step(Server s, Row x, Row st, Row viewer) {
        List<Object> cs = new ArrayList<>();
        for (Row c : s.rows("scomments", c -> c.s("sid").equals(st.s("sid")))) cs.add(RR(s, c, viewer));
        return Row.of("po", st.i("po"), "de", st.s("de"), "iu", st.s("iu"), "sid", st.s("sid"), "cid", x.s("id"),
                "bid", st.s("bid"), "ccs", String.valueOf(cs.size()), "cpo", 0, "cs", cs);
    }

    static Row RR(Server s, Row c, Row viewer) {
        return Row.of("id", c.s("id"), "c", c.s("c"), "t", c.s("t"), "p", s.simpleUser(c.s("uid"), viewer),
                "r", c.s("ruid").isEmpty() ? "" : s.simpleUser(c.s("ruid"), viewer));
    }

    static Row RCD(Server s, Row c, Row viewer) {
        return Row.of("id", c.s("id"), "cc", c.s("cc"), "iu", c.s("iu"), "sc", c.i("sc"), "cu", s.simpleUser(c.s("uid"), viewer));
    }

    static Row DD(Server s, Row d, Row viewer) {
        List<Object> fus = new ArrayList<>();
        for (Object a : d.l("askers")) fus.add(Row.of("uid", a, "phu", s.simpleUser((String) a, null).s("p")));
        boolean asked = viewer != null && d.l("askers").contains(viewer.s("id"));
        return Row.of("id", d.s("id"), "pt", d.s("t"), "rid", d.s("rid"), "de", d.s("de"), "fds", asked ? 1 : 0,
                "fs", s.follows(viewer, d.s("uid")) ? 1 : 0,
                "fuc", fus.size(), "ius", d.l("ius"), "fus", fus, "u", s.simpleUser(d.s("uid"), viewer));
    }

    static List<Object> DDs(Server s, Req r, List<Row> l) {
        List<Object> out = new ArrayList<>();
        for (Row d : r.page(l)) out.add(DD(s, d, r.me));
        return out;
    }

    static List<Object> topUsers(Server s, Row viewer) {
        List<Row> us = s.rows("users", u -> !u.s("n").isEmpty());
        us.sort(Comparator.comparingInt(u -> -s.fans(u.s("id"))));
        List<Object> l = new ArrayList<>();
        for (Row u : us.subList(0, Math.min(8, us.size()))) l.add(s.simpleUser(u.s("id"), viewer));
        return l;
    }

    /** The categories, then "more" (id 0), which opens the list of all categories. */
    static List<Object> moreCategories(Server s) {
        List<Object> l = new ArrayList<>(s.seed.l("categories"));
        l.add(Row.of("id", "0", "n", "更多", "iu", "@/img/pic.png"));
        return l;
    }

    /** The home header (RecipeHomeBean.HeaderBean), also sent with the first page of /feed/feeds. */
    static Row HD(Server s, Row viewer) {
        List<Object> ds = new ArrayList<>(), rs = new ArrayList<>();
        for (Row d : s.rows("dishes", d -> true)) if (ds.size() < 6) ds.add(DD(s, d, viewer));
        for (Row x : s.rows("recipes", x -> true)) if (rs.size() < 6) rs.add(RS(s, x, viewer));
        Row h = Row.of("crt", "", "rdt", "", "rut", "", "tb", s.seed.l("banners"), "cts", moreCategories(s),
                "us", topUsers(s, viewer), "ds", ds, "rs", rs, "bq", s.seed.l("bq"));
        List<Row> gs = s.rows("groups", g -> true);
        if (!gs.isEmpty()) h.put("g", Feeds.GD(s, gs.get(gs.size() - 1), viewer));
        return h;
    }
}
