// Replacement of the app's server (stubs/server): stores and their ads, beacon visits, coupons,
// fan messages, app config (cities), splash and app ads, versions, WeChat articles.
package stubserver;

import stubserver.Server.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

final class Stores {
    private Stores() {}

    static void register(Server s) {
        s.on("/store/search", r -> Row.of("sts", wrap(s, r.page(s.rows("stores", st -> st.s("n").contains(r.s("kw")) && inCity(r, st))))));
        s.on("/store/detail", r -> ST(s.need("stores", r.s("id"), "店铺")));
        s.on("/store/update", r -> {
            Row st = own(s, r, r.s("id"));
            if (r.p.containsKey("n")) {
                if (r.s("n").isEmpty()) throw Server.err("请填写店铺名称");
                st.with("n", r.s("n"), "iu", r.s("iu"), "lo", r.s("lo"), "bs", r.s("bs"), "pb", r.s("pb"),
                        "pc", r.s("pc"), "tes", List.of(r.s("tes")), "ds", Json.list(r.s("ds")));
            }
            if (r.p.containsKey("ius")) st.put("ius", Json.list(r.s("ius")));
            if (r.p.containsKey("lat")) st.with("lat", r.s("lat"), "lon", r.s("lon"));
            r.msg = "保存成功";
            return null;
        });
        s.on("/store/ad", r -> {
            List<Row> l = s.rows("ads", a -> a.s("sid").equals(r.s("storeId")));
            l.sort(Comparator.comparingInt((Row a) -> a.i("position")).thenComparingInt(a -> a.i("id")));
            List<Object> ads = new ArrayList<>();
            for (Row a : l) ads.add(Row.of("id", a.s("id"), "dr", a.s("dr"), "iu", a.s("iu"), "ju", a.s("ju"), "position", a.i("position"), "eft", a.s("eft"), "ept", a.s("ept")));
            return Row.of("ads", ads);
        });
        s.on("/store/createad", r -> {
            Row st = own(s, r, r.s("store_id"));
            if (r.s("iu").isEmpty()) throw Server.err("请上传广告图片");
            int pos = s.rows("ads", a -> a.s("sid").equals(st.s("id"))).size() + 1;
            s.add("ads", ad(r, Row.of("sid", st.s("id"), "position", pos)));
            r.msg = "添加成功";
            return null;
        });
        s.on("/store/updatead", r -> {
            Row a = s.need("ads", r.s("id"), "广告");
            own(s, r, a.s("sid"));
            ad(r, a);
            r.msg = "修改成功";
            return null;
        });
        s.on("/store/deletead/id", r -> {
            Row a = s.need("ads", r.s("id"), "广告");
            own(s, r, a.s("sid"));
            s.t("ads").remove(a.s("id"));
            r.msg = "已删除";
            return null;
        });
        s.on("/store/setadorder", r -> {
            Row st = own(s, r, r.s("id"));
            int pos = 0;
            for (Object id : Json.list(r.s("ads"))) {
                Row a = s.t("ads").get(String.valueOf(id));
                if (a != null && a.s("sid").equals(st.s("id"))) a.put("position", ++pos);
            }
            r.msg = "排序已保存";
            return null;
        });
        s.on("/store/enter", r -> {
            Row st = beacon(s, r.s("sid"));
            s.need("users", r.s("fid"), "用户");
            s.add("visits", Row.of("uid", r.s("fid"), "sid", st.s("id"), "t", Server.now()));
            st.l("inside").remove(r.s("fid"));
            st.l("inside").add(r.s("fid"));
            return null;
        });
        s.on("/store/checkout", r -> {
            beacon(s, r.s("sid")).l("inside").remove(r.s("fid"));
            return null;
        });
        s.on("/store/schoolNearby", r -> {
            Row sc = Recipes.find(s.seed.l("schools"), "no", r.s("id"));
            List<Row> l = new ArrayList<>();
            for (Object id : sc.l("stores")) if (s.t("stores").containsKey(String.valueOf(id)) && inCity(r, s.t("stores").get(String.valueOf(id)))) l.add(s.t("stores").get(String.valueOf(id)));
            return Row.of("url", sc.s("url"), "adShop", ST(s.t("stores").getOrDefault(sc.s("ad"), l.isEmpty() ? new Row() : l.get(0))),
                    "list", wrap(s, r.page(l)));
        });
        s.on("/store/getStoreUserInfo", r -> {
            String me = r.uid();
            List<Row> in = s.rows("stores", st -> !me.isEmpty() && st.l("inside").contains(me));
            List<Row> l = in.isEmpty() ? s.rows("stores", st -> st.s("cid").equals(r.s("cid"))) : in;
            List<Object> us = new ArrayList<>();
            for (Row st : l) if (s.t("users").containsKey(st.s("uid"))) us.add(s.simpleUser(st.s("uid"), r.me));
            return Row.of("type", in.isEmpty() ? "2" : "1", "list", us);
        });

        // coupons
        s.on("/coupon/add", r -> {
            Row st = own(s, r, r.s("shop_id"));
            String t = r.s("type"), lp = r.s("limit_price");
            coupon(s, st, Row.of("type", t, "amount", r.s("price"), "deal_time", seconds(r.s("deal_time")),
                    "type_name", t.equals("1") ? "满减" : "立减",
                    "desc", t.equals("1") ? "满" + yuan(lp) + "元即减" + yuan(r.s("price")) + "元" : "任意消费立减" + yuan(r.s("price")) + "元"));
            r.msg = "发布成功";
            return null;
        });
        s.on("/coupon/add4", r -> {
            Row st = own(s, r, r.s("shop_list"));
            Row c = coupon(s, st, Row.of("type", "4", "amount", r.s("amount"), "deal_time", seconds(r.s("deal_time")), "type_name", r.s("title"),
                    "shareLink", r.s("share_url"), "openLink", r.s("get_url"), "desc", r.s("title")));
            for (String m : r.s("uid_list").split("[,;\\s\\[\\]\"]+"))
                for (Row u : s.rows("users", u -> !m.isEmpty() && u.s("mobile").equals(m))) claim(s, c, u);
            r.msg = "发送成功";
            return null;
        });
        for (String p : new String[]{"/coupon/shop_get_list", "/coupon/shop"})
            s.on(p, r -> {
                List<Object> l = new ArrayList<>();
                for (Row c : r.page(s.rows("coupons", c -> c.s("shop_id").equals(r.s("shop_id"))))) l.add(CP(s, c, r.me, ""));
                return l;
            });
        s.on("/coupon/user_get_list", r -> {
            String me = r.me().s("id");
            List<Object> l = new ArrayList<>();
            for (Row k : r.page(s.rows("claims", k -> k.s("uid").equals(me))))
                if (s.t("coupons").containsKey(k.s("cid"))) l.add(CP(s, s.t("coupons").get(k.s("cid")), r.me, k.s("code")));
            return l;
        });
        s.on("/coupon/get", r -> {
            Row c = s.need("coupons", r.s("coupon_id"), "优惠券"), me = r.me();
            if (claimed(s, c, me)) throw Server.err("你已经领取过了");
            if (Long.parseLong(c.s("deal_time")) < System.currentTimeMillis() / 1000) throw Server.err("优惠券已过期");
            claim(s, c, me);
            r.msg = "领取成功";
            return null;
        });
        s.on("/coupon/del_coupon", r -> {
            Row c = s.need("coupons", r.s("coupon_id"), "优惠券");
            own(s, r, c.s("shop_id"));
            s.t("coupons").remove(c.s("coupon_id"));
            r.msg = "已删除";
            return null;
        });

        // fan messages
        s.on("/fanMessage/get_data", r -> {
            Row st = own(s, r, r.s("storeId"));
            return Row.of("beFollowedCount", String.valueOf(s.fans(st.s("uid"))), "sendCount", String.valueOf(sendsLeft(s, st)),
                    "possibleCount", String.valueOf(Accounts.potentialFans(s, st.s("id")).size()));
        });
        s.on("/fanMessage/add_msg", r -> {
            Row st = own(s, r, r.s("storeId"));
            if (r.s("content").isEmpty()) throw Server.err("请输入消息内容");
            if (sendsLeft(s, st) <= 0) throw Server.err("本月群发次数已用完");
            List<String> to = new ArrayList<>(); // type 1: the fans, 2: the potential fans
            if (r.s("type").equals("2")) to.addAll(Accounts.potentialFans(s, st.s("id")));
            else for (Row f : s.rows("follows", f -> f.s("b").equals(st.s("uid")))) to.add(f.s("a"));
            s.add("fanmsgs", Row.of("sid", st.s("id"), "type", r.s("type"), "content", r.s("content"), "send_time", String.valueOf(System.currentTimeMillis() / 1000),
                    "type_name", r.s("type").equals("2") ? "潜在粉丝" : "我的粉丝", "recive_num", String.valueOf(to.size()), "month", Server.now().substring(0, 7)));
            for (String u : to)
                s.add("events", Row.of("k", "official", "to", u, "obj", st.s("iu"), "n", st.s("n"), "c", r.s("content"), "t", Server.now(), "read", false));
            r.msg = "发送成功";
            return null;
        });
        s.on("/fanMessage/get_history_msg", r -> {
            Row st = own(s, r, r.s("storeId"));
            List<Object> l = new ArrayList<>();
            for (Row m : r.page(s.rows("fanmsgs", m -> m.s("sid").equals(st.s("id"))))) {
                Row x = new Row();
                x.putAll(m);
                x.remove("sid");
                x.remove("month");
                l.add(x);
            }
            return l;
        });

        // app config, ads, versions
        s.on("/app/c", r -> {
            TreeMap<String, List<Object>> byLetter = new TreeMap<>();
            List<Object> hot = new ArrayList<>();
            for (Object o : s.seed.l("cities")) {
                Row c = (Row) o, city = Row.of("cid", c.s("cid"), "n", c.s("n"));
                if (c.get("hot") == Boolean.TRUE) hot.add(city);
                byLetter.computeIfAbsent(c.s("l"), k -> new ArrayList<>()).add(city);
            }
            List<Object> scs = new ArrayList<>();
            byLetter.forEach((l, cs) -> scs.add(Row.of("l", l, "cs", cs)));
            return Row.of("v", s.seed.s("cityversion"), "scs", Row.of("rcs", hot, "scs", scs));
        });
        s.on("/app/ad", r -> Row.of("ads", s.seed.l("appads")));
        s.on("/ad/home", r -> s.seed.r("homead"));
        s.on("/user/getversions", r -> s.seed.r("version"));

        // WeChat articles and official accounts
        s.on("/wxarticle/getlist", r -> {
            // newest first, each recommended one put at its position (sort 1 is the top)
            List<Row> l = s.rows("articles", a -> a.i("sort") == 0), rec = s.rows("articles", a -> a.i("sort") != 0);
            rec.sort(Comparator.comparingInt((Row a) -> a.i("sort")));
            for (Row a : rec) l.add(Math.min(l.size(), a.i("sort") - 1), a);
            return r.page(l);
        });
        s.on("/wxarticle/set", r -> {
            admin(r);
            s.need("articles", r.s("id"), "文章").put("sort", r.i("sort"));
            r.msg = "设置成功";
            return null;
        });
        s.on("/wxarticle/del", r -> {
            admin(r);
            s.t("articles").remove(s.need("articles", r.s("id"), "文章").s("id"));
            r.msg = "已删除";
            return null;
        });
        s.on("/wxarticle/getgzhlist", r -> r.page(s.seed.l("gzh")));
        s.on("/wxarticle/gzhlist", r -> r.page(s.rows("articles", a -> a.s("author_name").equals(r.s("aname")))));
    }

    /** Only an admin (role "2") may; errcode 1 for others. */
    private static void admin(Req r) {
        if (!r.me().s("role").equals("2")) throw Server.err("没有权限");
    }

    /** The caller's own store; errcode 1 for another's. */
    private static Row own(Server s, Req r, String id) {
        Row st = s.need("stores", id, "店铺");
        if (!st.s("uid").equals(r.me().s("id"))) throw Server.err("这不是你的店铺");
        return st;
    }

    /** Group messages a store may still send this month (the seed's monthly allowance). */
    private static int sendsLeft(Server s, Row st) {
        String month = Server.now().substring(0, 7);
        return s.seed.i("fanmsgmonthly") - s.rows("fanmsgs", m -> m.s("sid").equals(st.s("id")) && m.s("month").equals(month)).size();
    }

    /** Whether the store or user is in the city the phone has chosen (any city when none is chosen). */
    static boolean inCity(Req r, Row st) {
        return r.cid.isEmpty() || st.s("cid").equals(r.cid);
    }

    /** Epoch seconds of a date ("yyyy-MM-dd", to the end of that day) or time ("yyyy-MM-dd HH:mm[:ss]") the phone sent. */
    static String seconds(String t) {
        if (t.matches("\\d*")) return t;
        String[] d = t.split("[- :]");
        java.time.LocalDateTime at = d.length < 4 ? java.time.LocalDate.parse(t).atTime(23, 59, 59)
                : java.time.LocalDateTime.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]), Integer.parseInt(d[3]), Integer.parseInt(d[4]), d.length > 5 ? Integer.parseInt(d[5]) : 0);
        return String.valueOf(at.atZone(java.time.ZoneId.systemDefault()).toEpochSecond());
    }

    /** Yuan of an amount in cents the phone sent ("1000.0" gives "10"); "" for none. */
    private static String yuan(String cents) {
        try {
            return new java.math.BigDecimal(cents).movePointLeft(2).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static Row beacon(Server s, String sid) {
        for (Row st : s.t("stores").values()) if (st.s("id").equals(sid) || st.s("beacon").equals(sid)) return st;
        throw Server.err("店铺不存在");
    }

    private static Row ad(Req r, Row a) {
        for (String k : new String[]{"iu", "ju", "ept", "eft", "dr"}) if (r.p.containsKey(k)) a.put(k, k.startsWith("e") ? seconds(r.s(k)) : r.s(k));
        return a;
    }

    static Row ST(Row st) {
        List<Object> tes = new ArrayList<>(), ds = new ArrayList<>(), ius = new ArrayList<>();
        for (Object o : st.l("tes")) tes.add(Row.of("te", o));
        for (Object o : st.l("ds")) ds.add(Row.of("d", o));
        for (Object o : st.l("ius")) ius.add(Row.of("iu", o));
        return Row.of("id", st.s("id"), "n", st.s("n"), "bs", st.s("bs"), "pc", num(st.s("pc")),
                "pb", st.s("pb"), "city", st.s("city"), "lon", st.s("lon"), "lat", st.s("lat"), "lo", st.s("lo"), "ve", st.i("ve"),
                "userid", st.s("uid"), "iu", st.s("iu"), "tes", tes, "ds", ds, "ius", ius);
    }

    private static double num(String v) {
        try { return Double.parseDouble(v); } catch (NumberFormatException e) { return 0; }
    }

    private static List<Object> wrap(Server s, List<Row> l) {
        List<Object> out = new ArrayList<>();
        for (Row st : l) out.add(Row.of("s", ST(st)));
        return out;
    }

    private static Row coupon(Server s, Row st, Row c) {
        String id = s.id();
        return s.add("coupons", c.with("id", id, "coupon_id", id, "shop_id", st.s("id"), "shop_name", st.s("n"), "create_time", String.valueOf(System.currentTimeMillis() / 1000)));
    }

    private static boolean claimed(Server s, Row c, Row u) {
        return !s.rows("claims", k -> k.s("cid").equals(c.s("id")) && k.s("uid").equals(u.s("id"))).isEmpty();
    }

    private static void claim(Server s, Row c, Row u) {
        if (!claimed(s, c, u)) s.add("claims", Row.of("cid", c.s("id"), "uid", u.s("id"), "code", String.format("%08d", s.random.nextInt(100000000))));
    }

    static Row CP(Server s, Row c, Row viewer, String code) {
        int n = s.rows("claims", k -> k.s("cid").equals(c.s("id"))).size();
        return Row.of("coupon_id", c.s("id"), "type", c.s("type"), "amount", c.s("amount"), "deal_time", c.s("deal_time"), "code", code,
                "type_name", c.s("type_name"), "shop_id", c.s("shop_id"), "shop_name", c.s("shop_name"), "shareLink", c.s("shareLink"),
                "openLink", c.s("openLink"), "desc", c.s("desc"), "create_time", c.s("create_time"), "has_send_amount", String.valueOf(n),
                "has_send", viewer != null && claimed(s, c, viewer) ? "1" : "0");
    }
}
