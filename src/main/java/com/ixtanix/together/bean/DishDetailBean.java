/*
 * Parses one dish detail whose data may sit under a d wrapper. It fills its own fields by
 * reflection, then builds the cover images, the follower users and the author. DishCoverBean and
 * FollowUserBean are made through ReflectionFactory.create, while the u author goes through
 * UserSimpleBean's own onParseJson.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DishDetailBean extends DamaiBaseBean {
    private static final long serialVersionUID = 7461365798564349878L;
    /**
     * Minimal user reference, filled by reflection from one element of fus.
     */
    public static class FollowUserBean extends Bean{
        private static final long serialVersionUID = 5649242369285037668L;
        public String uid;
        public String phu;
    }
    /**
     * One cover image, filled by reflection from one element of ius.
     */
    public static class DishCoverBean extends Bean{
        private static final long serialVersionUID = -207983584195179321L;
        public String iu;
    }
    public ArrayList<DishCoverBean> ius = new ArrayList<DishCoverBean>();
    public ArrayList<FollowUserBean> fus = new ArrayList<FollowUserBean>();
    public UserSimpleBean u;
    public String id;
    public String pt;
    public String rid;
    public String de;
    public int fds;
    public int fs;
    public int fuc;

    @Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
        // Accepts both wrapped and bare forms: with a d key every later read uses the inner
        // object, otherwise it uses json itself.
        JSONObject object = json;
        if (object.has("d")) {
            object = object.getJSONObject("d");
        }
        // Runs after the inherited parse, so fields such as id and fds come from the unwrapped
        // object.
        ReflectionFactory.fillProperty(object, this);
        // ius and fus are never cleared, so a second parse appends to the existing entries.
        if (object.has("ius")) {
            final JSONArray arr1 = object.getJSONArray("ius");
            for (int i = 0; i < arr1.length(); i++) {
                final JSONObject d = arr1.getJSONObject(i);
                DishCoverBean dcBean = ReflectionFactory.create(d, DishCoverBean.class);
                ius.add(dcBean);
            }
        }
        if (object.has("fus")) {
            final JSONArray arr2 = object.getJSONArray("fus");
            for (int i = 0; i < arr2.length(); i++) {
                final JSONObject d = arr2.getJSONObject(i);
                FollowUserBean followUserBean = ReflectionFactory.create(d, FollowUserBean.class);
                fus.add(followUserBean);
            }
        }
        // u stays null when the author object is absent.
        if (object.has("u")) {
            u = new UserSimpleBean();
            u.onParseJson(object.getJSONObject("u"));
        }
    }
}
