/*
 * Keeps the signed-in user's profile in key-value storage reached through SharePersistent, behind
 * one shared instance created by the first getInstance call. Each getter reads its value from
 * storage on every call, never from the fields, so a value saved by any path is seen at once. The
 * saveUserXxx methods write one value each and some of them also mirror it in a field;
 * saveUserDetailBean writes a whole profile bean in one pass, and save(Context) writes the
 * mirrored fields back. hasLogin judges login state from the stored id, and logout/delete remove
 * every key the class writes and reset the fields.
 */
package com.ixtanix.user;

import android.content.Context;
import android.text.TextUtils;

import com.ixtanix.bean.Tag;
import com.ixtanix.bean.UserDetailBean;
import com.ixtanix.core.util.SharePersistent;

import java.io.Serializable;
import java.util.ArrayList;

/*************
 * 用户信息实体
 */
public class UserInfoInstance implements Serializable {

    private static final long serialVersionUID = 346114210287500919L;
    /**
     * Storage key names; a getter, its savers and delete must use the same constant for a value,
     * and the text must stay stable or values saved earlier are no longer found.
     */
    private static final String USER_ID = "user_id";
    private static final String USER_NICK = "user_nick";

    private static final String USER_PHONE_NUMBER = "user_phone_number";
    private static final String USER_PHOTO = "user_photo";

    private static final String USER_LEVEL = "user_level";
    private static final String USER_SCORE = "user_score";
    private static final String USER_MANIFESTO = "user_manifesto";
    private static final String USER_CITY = "user_city";
    private static final String USER_CITY_ID = "user_city_id";
    private static final String USER_COVER = "user_cover";
    private static final String USER_FOLLOW_COUNT = "user_follows";
    private static final String USER_COOKSSUM = "user_cookssum";
    private static final String USER_CHANNLE = "user_channle";
    private static final String USER_TOKEN = "user_token";
    private static final String USER_GROUP = "user_group";
    private static final String USER_GROUPNAME = "user_group_name";
    private static final String USER_LEVELNUM = "user_level_num";
    private static final String USER_HAS_FSTORE = "user_has_follow_store";
    private static final String USER_LEVEL_ICON = "user_level_icon";
    private static final String USER_STORE = "user_store";
    private static final String USER_ROLE = "user_role";
    private static final String USER_GZ = "user_gz";
    private static final String USER_IFOLLOWEDSUM = "user_ifollowedsum";
    private static final String USER_VIP = "user_vip";
    /**
     * Mirror fields, set by some saveUserXxx methods and written out again by save(Context); no
     * getter reads them.
     */
    private String id, nick, photo, level, score, manifesto, cityName, cover;
    private String cid;
    private int levelNum;
    private String phoneNumber;
    private int follows;
    private int channel;
    private boolean isHasFStore = false;
    private String group;
    private String store;
    /**
     * Public string fields that callers set directly; save(Context) stores gz and ifollowedsum as
     * ints and cookessum as text.
     */
    public String lv;
    public String gz;
    public String ifollowedsum;
    public String cookessum;
    /**
     * Context captured by the first getInstance call; every getter, delete and saveUserHasFStore
     * go through it, while the other savers use the context passed to them.
     */
    private Context context;
    /**
     * Shared instance, created lazily; delete clears its data but never this reference.
     */
    public static UserInfoInstance instance;

    public static int PHONE_CHANNEL = 1;
    public static int WX_CHANNEL = 2;

    protected UserInfoInstance(Context context) {
        this.context = context;
    }

    /**
     * Creates the instance only when none exists, so the context given on later calls is ignored
     * and all reads go through the first caller's context.
     */
    public static UserInfoInstance getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfoInstance(context);
        }
        return instance;
    }

    // 根据变量名拿到持久化对应变量的值

    // 手机号
    public String getPn() {
        return SharePersistent.getInstance().getString(context, USER_PHONE_NUMBER);
    }

    // 城市
    public String getCt() {
        return SharePersistent.getInstance().getString(context, USER_CITY);
    }

    // 用户等级图标
    public String getLevelIcon() {
        return SharePersistent.getInstance().getString(context, USER_LEVEL_ICON);
    }

    /**
     * @return 获取到当前用户的VIP等级
     */
    public int getUserVip() {
        return SharePersistent.getInstance().getInt(context, USER_VIP);
    }

    /**
     * 获取到当前用户的等级
     */
    public int getLev() {
        return SharePersistent.getInstance().getInt(context, USER_LEVELNUM);
    }

    // 关注数
    public int getFs() {
        return SharePersistent.getInstance().getInt(context, USER_FOLLOW_COUNT);
    }

    // 频道
    public int getFc() {
        return SharePersistent.getInstance().getInt(context, USER_CHANNLE);
    }

    // Manifesto
    public String getM() {
        return SharePersistent.getInstance().getString(context, USER_MANIFESTO);
    }

    // 分数
    public String getS() {
        return SharePersistent.getInstance().getString(context, USER_SCORE);
    }

    // 城市id
    public String getCid() {
        return SharePersistent.getInstance().getString(context, USER_CITY_ID);
    }

    // 等级
    public String getL() {
        return SharePersistent.getInstance().getString(context, USER_LEVEL);
    }

    // 昵称
    public String getN() {
        return SharePersistent.getInstance().getString(context, USER_NICK);
    }

    // 照片
    public String getP() {
        return SharePersistent.getInstance().getString(context, USER_PHOTO);
    }

    // ID
    public String getId() {
        return SharePersistent.getInstance().getString(context, USER_ID);
    }

    // 封面
    public String getC() {
        return SharePersistent.getInstance().getString(context, USER_COVER);
    }

    // 标签列表
    @SuppressWarnings("unchecked")
    public ArrayList<Tag> getTags() {
        // Reads back the object that saveTags stored whole under the plain "tags" key; the cast is
        // unchecked, so a list holding other types fails only where an element is used as a Tag.
        return (ArrayList<Tag>) SharePersistent.getInstance().read(context, "tags");
    }

    // 当前的用户凭证
    public String getToken() {
        return SharePersistent.getInstance().getString(context, USER_TOKEN);
    }

    /**
     * 菜谱数
     */
    public String getUserCooksSum() {
        return SharePersistent.getInstance().getString(context, USER_COOKSSUM);
    }

    /**
     * Stored as an int, either by saveIfollowedsum or by save(Context) after parsing the public
     * ifollowedsum string.
     */
    public int getUserIfollowedsum() {
        return SharePersistent.getInstance().getInt(context, USER_IFOLLOWEDSUM);
    }

    /**
     * Stored as an int, either by saveGZ or by save(Context) after parsing the public gz string.
     */
    public int getUserGZ() {
        return SharePersistent.getInstance().getInt(context, USER_GZ);
    }

    // 用户的组ID
    public int getGroup() {
        return SharePersistent.getInstance().getInt(context, USER_GROUP);
    }

    /**
     * 用户的角色
     */
    public String getRole() {
        return SharePersistent.getInstance().getString(context, USER_ROLE);
    }

    // 用户的组名
    public String getGroupName() {
        return SharePersistent.getInstance().getString(context, USER_GROUPNAME);
    }

    public int getStore() {
        return SharePersistent.getInstance().getInt(context, USER_STORE);
    }

    /**
     * @return 是否已关注店铺
     */
    public boolean isHaseFStore() {
        return SharePersistent.getInstance().getBoolean(context, USER_HAS_FSTORE);
    }

    /**
     * Writes the mirror fields back under the same keys the savers use; token, group, group name,
     * store, role, tags, level number, VIP, level icon and the followed-store flag are not touched
     * here.
     */
    public void save(Context context) {
        SharePersistent.getInstance().saveString(context, USER_ID, id);
        SharePersistent.getInstance().saveString(context, USER_NICK, nick);
        SharePersistent.getInstance().saveString(context, USER_PHOTO, photo);
        SharePersistent.getInstance().saveString(context, USER_LEVEL, level);
        SharePersistent.getInstance().saveString(context, USER_SCORE, score);
        SharePersistent.getInstance().saveString(context, USER_MANIFESTO, manifesto);
        SharePersistent.getInstance().saveString(context, USER_CITY_ID, cid);
        SharePersistent.getInstance().saveInt(context, USER_CHANNLE, channel);
        SharePersistent.getInstance().saveInt(context, USER_FOLLOW_COUNT, follows);
        SharePersistent.getInstance().saveString(context, USER_COVER, cover);
        SharePersistent.getInstance().saveString(context, USER_CITY, cityName);
        SharePersistent.getInstance().saveString(context, USER_PHONE_NUMBER, phoneNumber);
        // cookessum goes in as text because getUserCooksSum reads a string, while the next two
        // keys are read with getInt and so must be stored as ints.
        SharePersistent.getInstance().saveString(context, USER_COOKSSUM, cookessum);
        saveIntString(context, USER_IFOLLOWEDSUM, ifollowedsum);
        saveIntString(context, USER_GZ, gz);
    }

    /**
     * Stores a numeric string as an int so getInt can read it; when the text does not parse the
     * key is removed instead, e.g. "12" stores 12 while "abc", "" or null (Integer.parseInt throws
     * NumberFormatException for all three) deletes the entry.
     */
    private void saveIntString(Context context, String key, String value) {
        try {
            SharePersistent.getInstance().saveInt(context, key, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            SharePersistent.getInstance().deletePerference(context, key);
        }
    }

    /**
     * 是否已登录
     */
    public boolean hasLogin() {
        // Logged in only when the stored id is non-empty and is neither "0" nor the literal text
        // "null"; each of the three getId calls reads storage again.
        if (!TextUtils.isEmpty(getId()) && !getId().equals("0") && !getId().equals("null")) {

            return true;
        }

        return false;
    }

    /**
     * 保存用户所有相关信息
     * 
     * @param context
     * @param bean
     */
    public void saveUserDetailBean(Context context, UserDetailBean bean) {
        // Copies each profile field of the bean into storage in this order; phone number and the
        // followed-store flag are not part of it and keep whatever is stored. A null bean throws
        // at bean.id before anything is written.
        saveUserId(context, bean.id);
        saveUserLevelIcon(context, bean.lv);
        saveUserLevel(context, bean.l);
        saveUserLevelNum(context, bean.lev);
        saveUserVip(context, bean.iv);
        saveUserManifesto(context, bean.m);
        saveUserNick(context, bean.n);
        saveUserScore(context, bean.s);
        saveUserPhoto(context, bean.p);
        saveUserCover(context, bean.c);
        saveUserChannel(context, bean.fc);
        saveUserFollows(context, bean.fs);
        saveUserCityId(context, bean.cid);
        saveUserCityName(context, bean.ct);
        saveUserGroup(context, bean.group);
        saveUserGroupName(context, bean.groupname);
        saveUserStore(context, bean.store);
        saveToken(context, bean.token);
        saveTags(context, bean.tags);
        saveCookssum(context, bean.cookssum);
        saveIfollowedsum(context, bean.ifollowedsum);
        saveGZ(context, bean.gz);
        saveRole(context, bean.role);

    }

    /**
     * From here through saveUserLevelIcon the savers write storage only and leave the mirror
     * fields unchanged.
     */
    public void saveRole(Context context, String role) {
        SharePersistent.getInstance().saveString(context, USER_ROLE, role);
    }

    public void saveCookssum(Context context, String cookssum) {
        SharePersistent.getInstance().saveString(context, USER_COOKSSUM, cookssum);
    }

    /**
     * Takes an int directly, unlike the save(Context) path, which parses the public string and
     * deletes the key on bad text.
     */
    public void saveIfollowedsum(Context context, int ifollowedsum) {
        SharePersistent.getInstance().saveInt(context, USER_IFOLLOWEDSUM, ifollowedsum);
    }

    public void saveGZ(Context context, int gz) {
        SharePersistent.getInstance().saveInt(context, USER_GZ, gz);
    }

    /**
     * The list is stored as one object through save rather than as text; getTags reads it back
     * with read under the same "tags" key.
     */
    public void saveTags(Context context, ArrayList<Tag> tags) {
        SharePersistent.getInstance().save(context, "tags", tags);
    }

    public void saveToken(Context context, String token) {
        SharePersistent.getInstance().saveString(context, USER_TOKEN, token);
    }

    public void saveUserGroup(Context context, int group) {
        SharePersistent.getInstance().saveInt(context, USER_GROUP, group);
    }

    public void saveUserGroupName(Context context, String groupName) {
        SharePersistent.getInstance().saveString(context, USER_GROUPNAME, groupName);
    }

    public void saveUserStore(Context context, int store) {
        SharePersistent.getInstance().saveInt(context, USER_STORE, store);
    }

    // 保存用户等级图标
    public void saveUserLevelIcon(Context context, String lv) {
        SharePersistent.getInstance().saveString(context, USER_LEVEL_ICON, lv);
    }

    /**
     * From here on each saver sets its mirror field before writing; for city id, cover, follows,
     * channel, id, nick, photo, level, score, manifesto, city name and phone number, a later
     * save(Context) writes that value again.
     */
    public void saveUserCityId(Context context, String cid) {
        this.cid = cid;
        SharePersistent.getInstance().saveString(context, USER_CITY_ID, this.cid);
    }

    public void saveUserCover(Context context, String cover) {
        this.cover = cover;
        SharePersistent.getInstance().saveString(context, USER_COVER, this.cover);
    }

    public void saveUserFollows(Context context, int followCount) {
        this.follows = followCount;
        SharePersistent.getInstance().saveInt(context, USER_FOLLOW_COUNT, this.follows);
    }

    public void saveUserChannel(Context context, int channel) {
        this.channel = channel;
        SharePersistent.getInstance().saveInt(context, USER_CHANNLE, this.channel);
    }

    public void saveUserId(Context context, String id) {
        this.id = id;
        SharePersistent.getInstance().saveString(context, USER_ID, this.id);
    }

    public void saveUserNick(Context context, String nick) {
        this.nick = nick;
        SharePersistent.getInstance().saveString(context, USER_NICK, this.nick);
    }

    public void saveUserPhoto(Context context, String photo) {
        this.photo = photo;
        SharePersistent.getInstance().saveString(context, USER_PHOTO, this.photo);
    }

    public void saveUserLevel(Context context, String level) {
        this.level = level;
        SharePersistent.getInstance().saveString(context, USER_LEVEL, this.level);
    }

    // 保存用户等级
    public void saveUserLevelNum(Context context, int level) {
        this.levelNum = level;
        SharePersistent.getInstance().saveInt(context, USER_LEVELNUM, this.levelNum);
    }

    // 保存用户VIP等级
    public void saveUserVip(Context context, int level) {
        this.levelNum = level;
        SharePersistent.getInstance().saveInt(context, USER_VIP, this.levelNum);
    }

    public void saveUserScore(Context context, String score) {
        this.score = score;
        SharePersistent.getInstance().saveString(context, USER_SCORE, this.score);
    }

    public void saveUserManifesto(Context context, String manifesto) {
        this.manifesto = manifesto;
        SharePersistent.getInstance().saveString(context, USER_MANIFESTO, this.manifesto);
    }

    public void saveUserCityName(Context context, String cityName) {
        this.cityName = cityName;
        SharePersistent.getInstance().saveString(context, USER_CITY, cityName);
    }

    public void saveUserPhoneNumber(Context context, String phoeNumber) {
        this.phoneNumber = phoeNumber;
        SharePersistent.getInstance().saveString(context, USER_PHONE_NUMBER, phoeNumber);
    }

    /**
     * Takes no context and writes through the one captured by getInstance; isHaseFStore reads this
     * flag and delete removes it.
     */
    public void saveUserHasFStore(boolean b) {
        this.isHasFStore = b;
        SharePersistent.getInstance().saveBoolean(this.context, USER_HAS_FSTORE, b);
    }

    /**
     * Only clears stored and mirrored data; the shared instance and its context stay, so
     * getInstance afterwards returns the same object.
     */
    public void logout() {
        this.delete();
    }

    /**
     * Removes all 24 named keys plus "tags", which covers every key any method in this class
     * writes, then resets the mirror and public fields to null, 0 or false.
     */
    public void delete() {
        SharePersistent.getInstance().deletePerference(context, USER_MANIFESTO);
        SharePersistent.getInstance().deletePerference(context, USER_ID);
        SharePersistent.getInstance().deletePerference(context, USER_SCORE);
        SharePersistent.getInstance().deletePerference(context, USER_CITY);
        SharePersistent.getInstance().deletePerference(context, USER_CHANNLE);
        SharePersistent.getInstance().deletePerference(context, USER_COVER);
        SharePersistent.getInstance().deletePerference(context, USER_FOLLOW_COUNT);
        SharePersistent.getInstance().deletePerference(context, USER_COOKSSUM);
        SharePersistent.getInstance().deletePerference(context, USER_LEVEL);
        SharePersistent.getInstance().deletePerference(context, USER_NICK);
        SharePersistent.getInstance().deletePerference(context, USER_TOKEN);
        SharePersistent.getInstance().deletePerference(context, USER_STORE);
        SharePersistent.getInstance().deletePerference(context, USER_GROUP);
        SharePersistent.getInstance().deletePerference(context, USER_GROUPNAME);
        SharePersistent.getInstance().deletePerference(context, USER_HAS_FSTORE);
        SharePersistent.getInstance().deletePerference(context, USER_PHONE_NUMBER);
        SharePersistent.getInstance().deletePerference(context, USER_PHOTO);
        SharePersistent.getInstance().deletePerference(context, USER_CITY_ID);
        SharePersistent.getInstance().deletePerference(context, USER_LEVELNUM);
        SharePersistent.getInstance().deletePerference(context, USER_LEVEL_ICON);
        SharePersistent.getInstance().deletePerference(context, USER_ROLE);
        SharePersistent.getInstance().deletePerference(context, USER_GZ);
        SharePersistent.getInstance().deletePerference(context, USER_IFOLLOWEDSUM);
        SharePersistent.getInstance().deletePerference(context, USER_VIP);
        SharePersistent.getInstance().deletePerference(context, "tags");
        id = nick = photo = level = score = manifesto = cityName = cover = cid = phoneNumber = null;
        group = store = lv = gz = ifollowedsum = cookessum = null;
        levelNum = follows = channel = 0;
        isHasFStore = false;
    }

}
