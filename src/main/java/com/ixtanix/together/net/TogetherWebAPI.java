/*
 * Builds request objects for the app's server API, one static factory per endpoint, and returns
 * each as a Protocol. Every method follows the same path: it joins HOST with an endpoint path,
 * starts from the shared parameter set returned by getPostParam, appends its own named fields,
 * attaches a header from getHeader, and passes all of that to a DamaiProtocol, or to a
 * DamaiUploadProtocol when a local image file goes with the request. The class holds no mutable
 * state, so the methods are independent and can be called in any order. Paged lists put offset and
 * limit in the URL query string, while filters and identifiers go into the parameter set. Several
 * upload methods turn image lists into JSON array strings, and a few read the login state and city
 * from UserInfoInstance and LocalCityHelper instead of taking them as arguments.
 */
package com.ixtanix.together.net;

import android.content.Context;
import android.text.TextUtils;

import com.ixtanix.api.DamaiWebAPI;
import com.ixtanix.core.net.FormFile;
import com.ixtanix.core.net.ImageItem;
import com.ixtanix.core.net.Param;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.core.util.Logger;
import com.ixtanix.net.DamaiProtocol;
import com.ixtanix.net.DamaiUploadProtocol;
import com.ixtanix.together.App;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.bean.UploadImageBean;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HOST, getPostParam and getHeader are inherited from DamaiWebAPI. Every method here builds a new
 * parameter chain from getPostParam on each call, so no request shares a parameter object with
 * another. Some methods pass App.app to getHeader and others pass the caller's context; both
 * styles appear throughout.
 */
public class TogetherWebAPI extends DamaiWebAPI {

	public static final String appUrl = "http://api.example";

	// 获取登陆文案
	public static Protocol getLoginText(Context context) {
		// Only the base parameters are sent. Most requests end with the arguments true, 0, while
		// the category, tag, recipe-detail and several recipe and comment calls further down pass
		// 2 as the final argument.
		return new DamaiProtocol(context, HOST + "/user/logintext",
				getPostParam(context), getHeader(App.app), true, 0);
	}

	// 检查最新版本
	public static Protocol geAppConfig(Context context, String name,
			String version) {
			// The key comes from the caller's name argument, not from a fixed field name, and
			// version is its value. Calling it with name "a" and version "b" appends the pair a=b;
			// two different names produce two different keys.
			return new DamaiProtocol(context, HOST + "/app/c", getPostParam(context).append(name, version),
					getHeader(App.app), true, 0);
	}

	// 获取所有分类
	public static Protocol getCtegoryAll(Context context,String nv) {

		// The nv argument is appended unchanged under the key "nv". This is one of the calls that
		// passes 2 as the last argument.
		return new DamaiProtocol(context, HOST + "/category/all", getPostParam(
				context).append("nv", nv), getHeader(App.app), true, 2);

	}
	
	//获取所有标签
	public static Protocol getTagAll(Context context) {

		// Carries only the base parameters and uses the same trailing arguments (true, 2) as the
		// category request above.
		return new DamaiProtocol(context, HOST + "/tag/all", getPostParam(
				context), getHeader(App.app), true, 2);

	}
	

	// 上传图片
	public static Protocol uploadImage(Context context, String photoPath,int type,
			boolean isReconnect) {
		// The form list starts empty and is always passed to the upload protocol, so the protocol
		// receives a list even when no photo is attached.
		List<FormFile> forms = new ArrayList<FormFile>();
		// A null or zero-length path skips the file part completely; the request is still built
		// and still carries the "ty" parameter.
		if (photoPath != null && photoPath.length() > 0) {
			try {
				// "ig" is the same label that comemntRecipe uses for its image item.
				ImageItem imgItem = new ImageItem(photoPath, "ig");
				forms.add(imgItem);
			} catch (Exception e) {
				Logger.w(e);
			} catch (Error er) {
				Logger.w(er);
			}
		}
		String url = HOST + "/image/upload";
		// The int type becomes a string by concatenation, so 3 is sent as "3". Unlike most calls
		// here, this one passes false and then 0, and it forwards the caller's isReconnect flag as
		// the last argument.
		return new DamaiUploadProtocol(context, url, getPostParam(context)
				.append("ty", type+""), getHeader(context), forms, false, 0,
				isReconnect);
	}

	// 上传菜谱
	public static Protocol getUploadRecipe(Context context, RecipeBean recipeBean) {
		// The recipe fields are collected in a separate Param first and then appended as one block
		// after the base parameters from getPostParam.
		Param param = new Param();
		// id is added only when it is non-empty. A recipe without an id therefore has no "id" key
		// at all, instead of an empty value. did follows the same rule.
		if(!TextUtils.isEmpty(recipeBean.id)){
			param.append("id",recipeBean.id);
		}
		if(!TextUtils.isEmpty(recipeBean.did)){
			param.append("did", recipeBean.did);
		}
		
		// title and de (sent as "des") are appended with no emptiness check, so they go out
		// whatever their value.
		param.append("title", recipeBean.title);
		// The category object rc is optional. When it is null, the "rc" key is left out; otherwise
		// only its id is sent.
		if(recipeBean.rc!=null){
			param.append("rc", recipeBean.rc.id);
		}
		param.append("des", recipeBean.de);
		// The four JSON strings are produced by RecipeBean at the moment of this call, so the
		// steps, ingredients, covers and tags must already be set on the bean. recipeBean itself
		// must not be null, because its fields are read directly.
		param.append("steps", recipeBean.getStepJsonString());
		param.append("igds", recipeBean.getMajorJsonString());
		param.append("cs", recipeBean.getCoverJsonString());
		param.append("tgs", recipeBean.getTgsJsonString());
		// The fixed "use_group"="1" pair is also sent by getRecipeDetail.
		param.append("use_group", "1");
		String url = HOST + "/recipe/upload";
		// Like uploadImage, this request passes false, 0 and takes its header from the caller's
		// context rather than App.app.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append(param), getHeader(context), false, 0);
	}


	// 获取菜谱详情
	public static Protocol getRecipeDetail(Context context, String id) {
		String url = HOST + "/recipe/detail";
		// For id "15" the parameters are the base set plus id=15 and use_group=1, sent to HOST +
		// "/recipe/detail" with the trailing arguments true, 2.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"id", id).append("use_group","1"), getHeader(App.app), true,
				2);
	}

	// 收藏/取消菜谱
	public static Protocol recipeCollect(Context context, String id) {
		// Only the recipe id is sent. No flag in the request tells collecting apart from
		// uncollecting.
		String url = HOST + "/recipe/collect";
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"id", id), getHeader(App.app), true, 0);
	}

	// 上传作品
	public static Protocol uploadDish(Context context, String des,
			ArrayList<String> imgs) {
		// The description is added only when it is non-empty, so a blank description leaves the
		// "des" key out.
		Param param = new Param();
		if (!TextUtils.isEmpty(des)) {
			param.append("des", des);
		}
		// Each image URL becomes an object with a single "iu" key. For imgs ["a.jpg", "b.jpg"],
		// the "ius" value is [{"iu":"a.jpg"},{"iu":"b.jpg"}]. An empty list gives "[]". imgs must
		// not be null, because it is iterated directly.
		JSONArray array = new JSONArray();
		for (String url : imgs) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("iu", url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(obj);
		}
		String url = HOST + "/dish/upload";
		// The optional description block is appended before "ius", and like the other uploads this
		// request passes false, 0.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				param).append("ius", array.toString()),
				getHeader(context), false, 0);
	}

	// 获取菜作品详情
	public static Protocol getDishDetail(Context context, String id) {
		String url = HOST + "/dish/detail";
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"id", id), getHeader(App.app), true, 2);
	}

	// 评论上传
	public static Protocol comemntRecipe(Context context, String photoPath,
			String rid, int sc, String cc) {
		// This follows the same image-attachment pattern as uploadImage. A null or empty
		// photoPath, or a failure while building the item, leaves the comment without a file.
		List<FormFile> forms = new ArrayList<FormFile>();
		if (photoPath != null && photoPath.length() > 0) {
			try {
				ImageItem imgItem = new ImageItem(photoPath, "ig");
				forms.add(imgItem);
			} catch (Exception e) {
				Logger.w(e);
			} catch (Error er) {
				Logger.w(er);
			}
		}
		String url = HOST + "/comment/recipe";
		// The int score sc becomes a string, so 4 is sent as "4". This upload protocol call takes
		// no reconnect flag.
		return new DamaiUploadProtocol(context, url, getPostParam(context)
				.append("rid", rid).append("sc", sc + "").append("cc", cc),
				getHeader(context), forms, false, 0);
	}

	// 获取评论详情
	public static Protocol getCommentDetail(Context context, String recipeid,
			String id) {
		String url = HOST + "/comment/detail";
		// The parameter id is sent under the key "cid" and recipeid under "rid". The argument
		// order is the reverse of the order in which they are appended.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"cid", id).append("rid", recipeid), getHeader(App.app), true, 0);
	}

	// 获取评论列表
	public static Protocol getCommentList(Context context, String rid,
			int offset, int limit) {
		// Paging goes in the query string and the recipe id in the parameters. For offset 20 and
		// limit 10 the URL is HOST + "/comment/all?offset=20&limit=10".
		String url = HOST + "/comment/all?offset=" + offset + "&limit=" + limit;
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"rid", rid), getHeader(App.app), true,
				2);
	}

	// 获取作品列表
	public static Protocol getDishAll(Context context, int offset, int limit,
			int or) {
		String url = HOST + "/dish/all?offset=" + offset + "&limit=" + limit;
		// The int or is converted by concatenation, so 1 is sent as "1".
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"or", or + ""), getHeader(App.app), true, 0);
	}

	// 我的作品列表
	public static Protocol getMyDish(Context context, int offset, int limit) {
		String url = HOST + "/user/mydishes?offset=" + offset + "&limit="
				+ limit;
		// Apart from paging, only the base parameters are sent.
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}

	// 我的菜谱列表
	public static Protocol getMyRecipe(Context context, int offset, int limit,String uid) {
		String url = HOST + "/user/myrecipes?offset=" + offset + "&limit="
				+ limit;
		// The caller's uid is sent under the key "id", not "uid".
		return new DamaiProtocol(context, url, getPostParam(context).append("id", uid),
				getHeader(App.app), true, 0);
	}

	// 我的好友列表
	public static Protocol getMyFriend(Context context, int or, int offset,
			int limit) {
		String url = HOST + "/user/myfriends?offset=" + offset + "&limit="
				+ limit;
		// The int or is sent under the key "t".
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"t", or + ""), getHeader(App.app), true, 0);
	}

	// 门店好友列表
	public static Protocol getMyFriend(Context context, int or, String storeId,
			int offset, int limit) {
		String url = HOST + "/user/myfriends?offset=" + offset + "&limit="
				+ limit;
		// This is an overload on the same endpoint that also adds storeId. Java picks it when a
		// String store id is passed as the third argument; an int as the third argument selects
		// the version above.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("t", or + "").append("storeId", storeId),
				getHeader(App.app), true, 0);
	}

	// 获取好友详情
	public static Protocol getUserDetail(Context context, String id) {
		String url = HOST + "/user/info";
		// The target user id is sent under "id".
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"id", id), getHeader(App.app), true, 0);
	}

	// 关注好友
	public static Protocol followUser(Context context, String id) {
		String url = HOST + "/user/follow";
		// Follow and unfollow send the same "fid" key and differ only in the endpoint path.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", id), getHeader(App.app), true, 0);
	}

	// 取消关注好友
	public static Protocol unFollowUser(Context context, String id) {
		String url = HOST + "/user/unfollow";
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", id), getHeader(App.app), true, 0);
	}

	// 个人作品列表
	public static Protocol getUserDishAll(Context context, int offset,
			int limit, String id) {
		// The homepage dish, recipe and feed lists share one shape: paging in the query string and
		// the viewed user's id under "id".
		String url = HOST + "/user/homepagedishs?offset=" + offset + "&limit="
				+ limit;
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"id", id), getHeader(App.app), true, 0);
	}

	// 个人菜谱列表
	public static Protocol getUserRecipeAll(Context context, int offset,
			int limit, String id) {
		String url = HOST + "/user/homepagerecipes?offset=" + offset + "&limit="
				+ limit;
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"id", id), getHeader(App.app), true, 0);
	}

	// 个人动态列表
	public static Protocol getUserFeedAll(Context context, int offset,
			int limit, String id) {
		String url = HOST + "/user/homepagefeeds?offset=" + offset + "&limit="
				+ limit;
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"id", id), getHeader(App.app), true, 0);
	}

	// 我的动态列表
	public static Protocol getMyFeedAll(Context context, int offset, int limit,
			String uid, String type) {
		String url = HOST + "/user/myfeeds?offset=" + offset + "&limit="
				+ limit;
		// uid and type are both appended as given. A null value is handed to Param.append as is.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("uid", uid).append("type", type), getHeader(App.app),
				true, 0);
	}

	// 获取菜谱首页
	public static Protocol getRecipeHome(Context context, int offset, int limit) {
		String url = HOST + "/recipe/home?offset=" + offset + "&limit=" + limit;
		// This is one of the paged list calls that passes 2 as the final argument.
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 2);
	}

	// 菜谱/作品搜索接口
	public static Protocol searchRecipe(Context context, int or, String kw,
			int st, int offset, int limit) {
		String url = HOST + "/recipe/search?offset=" + offset + "&limit="
				+ limit;
		// The ints or and st are converted by concatenation. kw + "" turns a null keyword into the
		// four-letter text "null" instead of a missing value.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("or", or + "").append("kw", kw + "")
				.append("st", st + ""), getHeader(App.app), true, 0);
	}

	// 美食家搜索接口
	public static Protocol searchUser(Context context, String kw, String st,
			int offset, int limit) {
		String url = HOST + "/user/search?offset=" + offset + "&limit=" + limit;
		// The keyword goes under "key" here, while searchRecipe and searchStore use "kw". st is
		// already a String, so + "" only changes a null into the text "null".
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"key", kw).append("st", st + ""), getHeader(App.app), true, 0);
	}

	// 门店搜索接口
	public static Protocol searchStore(Context context, String kw, int st,
			int offset, int limit) {
		String url = HOST + "/store/search?offset=" + offset + "&limit="
				+ limit;
		// Paging goes in the query string. The keyword is appended unchanged under "kw", and the
		// int st becomes a string.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("kw", kw).append("st", st + ""), getHeader(App.app),
				true, 0);
	}

	//寻找菜谱接口
	public static Protocol seekRecipe(Context context, String id) {
		String url = HOST + "/dish/seekrecipe";
		// The dish id is sent under "id".
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"id", id), getHeader(App.app), true, 0);
	}

	//获取寻找菜谱列表
	public static Protocol getSeekRecipes(Context context, int offset, int limit,int ty) {
		String url = HOST + "/dish/seekrecipes?offset=" + offset + "&limit="
				+ limit;
		// The int ty becomes a string, for example 0 becomes "0".
		return new DamaiProtocol(context, url,
				getPostParam(context).append("ty", ty + ""), getHeader(App.app),
				true, 0);
	}

	//获取广告
	public static Protocol getAd(Context context) {
		String url = HOST + "/app/ad";
		// Only the base parameters are sent.
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}

	//获取收藏的菜谱列表
	public static Protocol getCollectRecipe(Context context, int offset, int limit) {
		String url = HOST + "/user/myfavorites?offset=" + offset + "&limit="
				+ limit;
		// Besides paging, only the base parameters are sent.
		return new DamaiProtocol(context, url,
				getPostParam(context), getHeader(App.app), true, 0);
	}

	//获取新鲜事详情
	public static Protocol getFeedDetail(Context context, String fid) {
		String url = HOST + "/feed/detail";
		// The feed id is sent under "fid".
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", fid), getHeader(App.app), true, 0);
	}

	//获取找菜帮详情
	public static Protocol getHelpDetail(Context context, String fid) {
		String url = HOST + "/feed/helpdetail";
		// The feed id is sent under "fid".
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", fid), getHeader(App.app), true, 0);
	}

	//获取话题详情
	public static Protocol getTopicDetail(Context context, String fid,String tid) {
		String url = HOST + "/feed/helpdetail";
		// This posts to the same "/feed/helpdetail" path as getHelpDetail. The extra "tid" key is
		// the only thing that sets a topic request apart from a help request.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", fid).append("tid",tid), getHeader(App.app), true, 0);
	}



	//新鲜事点赞
	public static Protocol feedPraise(Context context, String fid) {
		String url = HOST + "/feed/likemessage";
		// Like and unlike calls for ordinary feeds use the "likemessage" and "dislikemessage"
		// paths.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", fid), getHeader(App.app), true, 0);
	}

	//找菜帮点赞
	public static Protocol helpPraise(Context context, String fid) {
		String url = HOST + "/feed/likehelp";
		// Help likes use "/feed/likehelp"; topicPraise below reuses this path and adds "tid".
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", fid), getHeader(App.app), true, 0);
	}

	//话题点赞
	public static Protocol topicPraise(Context context, String fid,String tid) {
		String url = HOST + "/feed/likehelp";
		// Same path as helpPraise, with "tid" appended after "fid".
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", fid).append("tid", tid), getHeader(App.app), true, 0);
	}

	//新鲜事取消点赞
	public static Protocol feedUnPraise(Context context, String fid) {
		String url = HOST + "/feed/dislikemessage";
		// Only "fid" is sent.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", fid), getHeader(App.app), true, 0);
	}

	//话题取消点赞
	public static Protocol topicUnPraise(Context context, String fid,String tid) {
		String url = HOST + "/feed/dislikehelp";
		// Shares "/feed/dislikehelp" with helpUnPraise and is told apart only by the added "tid".
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", fid).append("tid", tid), getHeader(App.app), true, 0);
	}

	//找菜帮取消点赞
	public static Protocol helpUnPraise(Context context, String fid) {
		String url = HOST + "/feed/dislikehelp";
		// Only "fid" is sent.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", fid), getHeader(App.app), true, 0);
	}

	//新鲜事回复
	public static Protocol feedReplayMsg(Context context, String fid,String rid, String msg) {
		String url = HOST + "/feed/replymessage";
		// fid names the feed, rid is sent alongside it, and msg carries the reply text. The three
		// keys are appended in that order.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", fid).append("rid", rid).append("msg", msg), getHeader(App.app), true, 0);
	}

	//找菜帮回复
	public static Protocol helpReplayMsg(Context context, String fid,String rid, String msg) {
		String url = HOST + "/feed/replyhelp";
		// Same keys as feedReplayMsg, posted to the help reply path.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", fid).append("rid", rid).append("msg", msg), getHeader(App.app), true, 0);
	}

	//话题回复
	public static Protocol topicReplayMsg(Context context, String fid,String rid, String msg,String tid) {
		String url = HOST + "/feed/replyhelp";
		// Reuses "/feed/replyhelp" and appends "tid" after the three reply keys.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"fid", fid).append("rid", rid).append("msg", msg).append("tid",tid), getHeader(App.app), true, 0);
	}

	//获取好友动态列表
	public static Protocol getFriendFeed(Context context, String type,
			int offset,int limit,int cat) {
		String url = HOST + "/feed/feeds?offset=" + offset + "&limit="
				+ limit;
		// type is sent as given, and the int cat is converted by concatenation.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"type", type).append("cat",cat+""), getHeader(App.app), true, 0);
	}

	//获取菜帮列表
	public static Protocol getHelpFeed(Context context, String id, String category, int offset, int limit) {
		String url = HOST + "/feed/helpfeeds?offset=" + offset + "&limit="
				+ limit;
		// Category goes in the parameters and paging in the query string. getTopicFeed posts to
		// this same path with "tid" instead.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("category",category), getHeader(App.app), true, 0);
	}

	//我的找菜单
	public static Protocol getMyHelpFeed(Context context, String userId, int offset, int limit) {
		String url = HOST + "/feed/myhelp?offset=" + offset + "&limit="
				+ limit;
		// The caller's userId is sent under the lowercase key "userid".
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("userid",userId), getHeader(App.app), true, 0);
	}

	//上传新鲜事
	public static Protocol uploadFeed(Context context, String content,ArrayList<UploadImageBean> imgs) {
		String url = HOST + "/feed/publishfeed";
		// Images whose iu is empty are skipped instead of being sent as empty entries. For three
		// images with iu "x", "" and "y", "imgs" becomes [{"i":"x"},{"i":"y"}]. An empty or fully
		// skipped list gives "[]". imgs must not be null.
		JSONArray array = new JSONArray();
		for (UploadImageBean img : imgs) {
			// obj stays null for a skipped image, and the null check below is what keeps it out of
			// the array.
			JSONObject obj = null;
			if (!TextUtils.isEmpty(img.iu)) {
				obj = new JSONObject();
				try {
					obj.put("i", img.iu);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (obj != null) {
				array.put(obj);
			}
		}
		// content is appended unchanged next to the serialized image array.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("content", content).append("imgs", array.toString()),
				getHeader(App.app), true, 0);
	}

	//上传视频新鲜事
	public static Protocol uploadFeedVideo(Context context, String content,String video) {
		String url = HOST + "/feed/publishfeed";
		// This posts to the same "/feed/publishfeed" path as uploadFeed, but sends a "video" value
		// in place of an "imgs" array.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("content", content).append("video", video),
				getHeader(App.app), true, 0);
	}

	//上传新鲜事
	public static Protocol uploadNewFeed(Context context, String content,ArrayList<UploadImageBean> imgs,String ex_id,String type) {
		String url = HOST + "/feed/publishfeed";
		// This uses the same image filtering as uploadFeed, so empty iu values are dropped before
		// serializing.
		JSONArray array = new JSONArray();
		for (UploadImageBean img : imgs) {
			JSONObject obj = null;
			if (!TextUtils.isEmpty(img.iu)) {
				obj = new JSONObject();
				try {
					obj.put("i", img.iu);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (obj != null) {
				array.put(obj);
			}
		}
		// ex_id and type are appended after content and imgs, and each is sent as given.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("content", content).append("imgs", array.toString())
				.append("ex_id",ex_id).append("type",type),
				getHeader(App.app), true, 0);
	}
	
	//上传找菜帮
	public static Protocol uploadHelpFeed(Context context, String content,String rid,ArrayList<UploadImageBean> imgs,String fd) {
		String url = HOST + "/feed/publishhelp";
		// Images are filtered the same way as in uploadFeed, using the key "i".
		JSONArray array = new JSONArray();
		for (UploadImageBean img : imgs) {
			JSONObject obj = null;
			if (!TextUtils.isEmpty(img.iu)) {
				obj = new JSONObject();
				try {
					obj.put("i", img.iu);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (obj != null) {
				array.put(obj);
			}
		}
		// Help posts add "rid" and "fd" after the content and image array.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("content", content).append("imgs", array.toString())
				.append("rid", rid).append("fd", fd),
				getHeader(App.app), true, 0);
	}

	//上传话题
	public static Protocol uploadTopicFeed(Context context, String content,String rid,ArrayList<UploadImageBean> imgs,String tid) {
		String url = HOST + "/feed/publishhelp";
		// Topics post to "/feed/publishhelp" just as help posts do. Here "tid" replaces "fd" as
		// the extra field.
		JSONArray array = new JSONArray();
		for (UploadImageBean img : imgs) {
			JSONObject obj = null;
			if (!TextUtils.isEmpty(img.iu)) {
				obj = new JSONObject();
				try {
					obj.put("i", img.iu);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (obj != null) {
				array.put(obj);
			}
		}
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("content", content).append("imgs", array.toString())
				.append("rid", rid).append("tid", tid),
				getHeader(App.app), true, 0);
	}

	//获取新鲜事未读列表
	public static Protocol getFeedMsgList(Context context,int t,int offset,
			int limit) {
		String url = HOST + "/feed/unreadfeeds?offset=" + offset + "&limit="
				+ limit;
		// The int t becomes a string, so 2 is sent as "2".
		return new DamaiProtocol(context, url,
				getPostParam(context).append("t", t+""), getHeader(App.app),
				true, 0);
	}

	//获取新鲜事消息列表
	public static Protocol getMessageList(Context context,int t,int offset,
			int limit) {
		String url = HOST + "/message/getlist?offset=" + offset + "&limit="
				+ limit;
		// This has the same shape as getFeedMsgList but posts to the message list path.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("t", t+""), getHeader(App.app),
				true, 0);
	}
	
	//收藏列表
	public static Protocol getMailCollect(Context context, int offset,int limit) {
		String url = HOST + "/user/mailcollects?offset=" + offset + "&limit=" + limit;
		// The four mail list calls send only paging and the base parameters.
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}
	//发布列表
	public static Protocol getMailRecipe(Context context, int offset,
			int limit) {
		String url = HOST + "/user/mailrecipes?offset=" + offset + "&limit=" + limit;
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}
	
	//关注列表
	public static Protocol getMailFollows(Context context, int offset,
			int limit) {
		String url = HOST + "/user/mailfollows?offset=" + offset + "&limit=" + limit;
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}
	//公众号列表
	public static Protocol getMailOfficials(Context context, int offset,
			int limit) {
		String url = HOST + "/user/mailofficials?offset=" + offset + "&limit=" + limit;
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}
	
	//清空收藏消息
	public static Protocol deleteMailCollect(Context context) {
		// The clear calls send no ids, only the base parameters. Each one is selected purely by
		// its path.
		String url = HOST + "/delete/allmailcollects";
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}
	//清空关注消息
	public static Protocol deleteMailFollows(Context context) {
		String url = HOST + "/delete/allmailfollows";
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}
	
	//清空公众号消息
	public static Protocol deleteMailOfficials(Context context) {
		String url = HOST + "/delete/allmailofficials";
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}
	//清空发布消息
	public static Protocol deleteMailSeek(Context context) {
		// deleteMailSeek posts to the "allmailrecipes" path.
		String url = HOST + "/delete/allmailrecipes";
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}
	
	//获取未读消息数量
	public static Protocol getUnreadMsgs(Context context) {
		String url = HOST + "/user/unreadmessages";
		// Only the base parameters are sent.
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}

	//获取商店详情
	public static Protocol getStoreDetail(Context context, String id) {
		String url = HOST + "/store/detail";
		// The store id is sent under "id".
		return new DamaiProtocol(context, url, getPostParam(context).append("id",id),
				getHeader(App.app), true, 0);
	}

	//获取跟帖集详情
	public static Protocol getSubjectDetail(Context context, String id) {
		String url = HOST + "/subject/getdetail";
		// The id is sent under "id".
		return new DamaiProtocol(context, url, getPostParam(context).append("id",id),
				getHeader(App.app), true, 0);
	}

	//删除收藏的菜谱
	public static Protocol delteCollectRecipe(Context context, String id) {
		String url = HOST + "/delete/favoriterecipe";
		// The recipe id is sent under "id".
		return new DamaiProtocol(context, url, getPostParam(context).append("id",id),
				getHeader(App.app), true, 0);
	}

	//创建帮
	public static Protocol createBang(Context context,String bg, String name,
									  String logo,String desc,String pb,String tags) {
		String url = HOST+"/group/create";
		// All group fields are Strings and are appended as given, including tags, which the caller
		// must already have formatted.
		return new DamaiProtocol(context,url, getPostParam(context).append("bg",bg).append("name",name)
				.append("logo",logo).append("desc",desc).append("pb",pb).append("tags",tags),
				getHeader(App.app), true, 0);
	}

	//创建修改帮
	public static Protocol updateBang(Context context,String id,String bg, String name,
									  String logo,String desc,String pb,String tags,String verify) {
		String url = HOST+"/group/create";
		// This posts to the same "/group/create" path as createBang. It adds "id" at the start and
		// "verify" at the end of the same field list.
		return new DamaiProtocol(context,url, getPostParam(context).append("id",id)
						.append("bg",bg).append("name",name).append("logo",logo).append("desc",desc)
						.append("pb",pb).append("tags",tags).append("verify",verify),
				getHeader(App.app), true, 0);
	}

	//搜索帮列表接口
	public static Protocol searchBang(Context context, String kw,
									  String st, int offset, int limit) {
		String url = HOST+"/group/search?offset="+offset+"&limit="+limit;
		// st is a String here and is appended unchanged. Paging goes in the query string, and the
		// header comes from the caller's context.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("kw",kw).append("st", st ),getHeader(context), true, 0);
	}

	//申请加入帮的接口
	public static Protocol joinBang(Context context, String gid,String reason) {
		String url = HOST+"/group/join";
		// gid and reason are sent together.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("gid",gid).append("reason", reason),getHeader(context), true, 0);
	}

	//退出加入帮的接口
	public static Protocol exitBang(Context context, String gid) {
		String url = HOST+"/group/exit";
		// Only "gid" is sent.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("gid",gid),getHeader(context), true, 0);
	}

	//获取申请列表
	public static Protocol joinListBang(Context context, String gid,
									  String status) {
		String url = HOST+"/group/joinlist";
		// status is sent as given next to gid.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("gid",gid).append("status", status ),getHeader(context), true, 0);
	}

	//拒绝申请
	public static Protocol joindenyBang(Context context, String jid) {
		String url = HOST+"/group/joindeny";
		// The deny and pass calls each send only the application id "jid".
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("jid",jid),getHeader(context), true, 0);
	}

	//同意申请
	public static Protocol joinpassBang(Context context, String jid) {
		String url = HOST+"/group/joinpass";
		// Only "jid" is sent.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("jid",jid),getHeader(context), true, 0);
	}

	//踢人
	public static Protocol kickoutBang(Context context, String uid) {
		String url = HOST+"/group/kickout";
		// Only the member's "uid" is sent.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("uid",uid),getHeader(context), true, 0);
	}

	//转让帮
	public static Protocol transferBang(Context context, String gid,String uid) {
		String url = HOST+"/group/transfer";
		// gid names the group and uid the member it is handed to.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("gid",gid).append("uid",uid),getHeader(context), true, 0);
	}

	//帮新鲜事
	public static Protocol feedsBang(Context context,String offset,String number,
									 String gid,String type,String id) {
		// offset and number are Strings joined into the URL unchanged, and this query uses the key
		// "number" instead of "limit". A null offset would appear as the text "null".
		String uri = HOST+"/group/feeds?offset="+offset+"&number="+number;
		// null is tested first, so gid.equals cannot throw. A gid of "0" counts the same as a
		// missing one: for gid "0" the request carries only type and id, and for gid "7" it also
		// carries gid=7.
		if (gid == null || gid.equals("0") || StringUtils.isEmpty(gid)) {
			return new DamaiProtocol(context, uri,
					getPostParam(context).append("type", type).append("id", id),
					getHeader(context), true, 0);
		}
		return new DamaiProtocol(context, uri,getPostParam(context)
				.append("gid", gid ).append("type", type).append("id", id),
				getHeader(context), true, 0);
	}

	//发新鲜事
	public static Protocol pulbishFeedBang(Context context,String gid,
										   String content,ArrayList<UploadImageBean> imgs) {
		String uri = HOST+"/group/publishfeed";
		// Images are filtered the same way as in uploadFeed: entries with an empty iu are dropped,
		// and each kept one becomes {"i": iu}.
		JSONArray array = new JSONArray();
		for (UploadImageBean img : imgs) {
			JSONObject obj = null;
			if (!TextUtils.isEmpty(img.iu)) {
				obj = new JSONObject();
				try {
					obj.put("i", img.iu);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (obj != null) {
				array.put(obj);
			}
		}
		// gid comes first, followed by content and the serialized image array.
		return new DamaiProtocol(context, uri, getPostParam(context)
				.append("gid", gid ).append("content", content)
				.append("imgs", array.toString()),getHeader(context), true, 0);
	}

	//帮新鲜事详情
	public static Protocol feedsDetailBang(Context context, String fid) {
		String uri = HOST+"/group/feeeddetail";
		// Only "fid" is sent.
		return new DamaiProtocol(context, uri, getPostParam(context)
				.append("fid", fid ),getHeader(context), true, 0);
	}

	//发表回复
	public static Protocol replymessageBang(Context context, String fid,
				String rid, String msg) {
		String uri = HOST+"/group/replymessage";
		// This uses the same fid, rid and msg keys as the feed replies, posted to the group path.
		return new DamaiProtocol(context, uri, getPostParam(context)
				.append("fid", fid).append("rid", rid).append("msg", msg ),
				getHeader(context), true, 0);
	}

	//点赞
	public static Protocol likemessageBang(Context context, String fid) {
		String uri = HOST+"/group/likemessage";
		// Like and unlike for group feeds each send only "fid".
		return new DamaiProtocol(context, uri, getPostParam(context)
				.append("fid", fid),getHeader(context), true, 0);
	}

	//取消点赞
	public static Protocol dislikemessageBang(Context context, String fid) {
		String uri = HOST+"/group/dislikemessage";
		// Only "fid" is sent.
		return new DamaiProtocol(context, uri, getPostParam(context)
				.append("fid", fid),getHeader(context), true, 0);
	}

	//帮详情
	public static Protocol detailBang(Context context, String gid) {
		String uri = HOST+"/group/detail";
		// An empty gid or a gid of "0" produces a request with only the base parameters. Any other
		// value is sent as "gid".
		if (StringUtils.isEmpty(gid) || gid == null || gid.equals("0")) {
			return new DamaiProtocol(context, uri,
					getPostParam(context), getHeader(context), true, 0);
		}
		return new DamaiProtocol(context, uri, getPostParam(context)
				.append("gid", gid ),
				getHeader(context), true, 0);
	}

	//帮成员
	public static Protocol membersBang(Context context, String offset,
									   String number, String limit, String gid) {
		String uri = HOST+"/group/members?offset="+offset+"&limit="+limit;
		// offset and limit are joined into the URL as given, and gid goes in the parameters.
		return new DamaiProtocol(context, uri, getPostParam(context)
				.append("gid", gid),getHeader(context), true, 0);
	}


	//获取订单门店列表

	public static Protocol orderShopList(Context context, int offset,int limit) {
		String uri = HOST+"/order/shoplist";
		return new DamaiProtocol(context, uri, getPostParam(context),getHeader(context), true, 0);
	}

	//获取订单列表

	public static Protocol orderList(Context context, int offset, int limit,String sid,String wc,String sn) {
		String uri = HOST+"/order/list?offset="+offset+"&limit="+limit;
		// sid + "" turns a null store id into the text "null". The serial number sn is sent under
		// the key "orderId".
		return new DamaiProtocol(context, uri, getPostParam(context).append("sid",sid +"")
				.append("wc",wc).append("orderId", sn),getHeader(context), true, 0);
	}

	//设置门店详情(编辑门店后更新)

	public static Protocol updataStore(Context context, String id, String n, String iu, String lo, String lat, String lon, String bs, String tes, String pc, String ds, String pb) {
		String cmd = HOST + "/store/update";
		// Every store field is a String and is appended as given. updataStore1 and updataStore2
		// post to this same path with smaller sets of keys.
		return new DamaiProtocol(context, cmd,
				getPostParam(context).append("id", id)
						.append("n", n).append("iu", iu)
						.append("lo", lo).append("lat", lat).append("lon", lon)
						.append("bs", bs).append("tes", tes)
						.append("pc", pc).append("ds", ds).append("pb", pb),
				getHeader(context), true, 0);
	}


	//更新门店位置
	public static Protocol updataStore1(Context context, String id,String lat, String lon) {
		String cmd = HOST + "/store/update";
		// This sends only id, lat and lon to "/store/update".
		return new DamaiProtocol(context, cmd,
				getPostParam(context).append("id", id)
						.append("lat", lat).append("lon", lon),
				getHeader(context), true, 0);
	}

	//更新门店预览图片，orderjson
	public static Protocol updataStore2(Context context, String id,String ius) {
		String cmd = HOST + "/store/update";
		// This sends only id and the preview-image string ius to "/store/update".
		return new DamaiProtocol(context, cmd,
				getPostParam(context).append("id", id       )
						.append("ius", ius),
				getHeader(context), true, 0);
	}

	//创建广告
	public static Protocol storeCreatead(Context context,String store_id, String iu, String ju, String ept, String eft, String dr) {
		String cmd = HOST + "/store/createad";
		// A new ad is tied to its store through "store_id". The update below sends "id" instead.
		return new DamaiProtocol(context, cmd,
				getPostParam(context) .append("store_id", store_id)
						.append("iu", iu).append("ju", ju)
						.append("ept", ept).append("eft", eft).append("dr", dr),
				getHeader(context), true, 0);
	}

	//更新广告
	public static Protocol storeUpdatead(Context context, String id, String iu, String ju, String ept, String eft, String dr) {
		String cmd = HOST + "/store/updatead";
		// The keys are the same as in storeCreatead, except that "id" replaces "store_id".
		return new DamaiProtocol(context, cmd,
				getPostParam(context) .append("id",id)
						.append("iu", iu).append("ju", ju)
						.append("ept", ept).append("eft", eft).append("dr", dr),
				getHeader(context), true, 0);
	}

	//删除广告

	public static Protocol storeDeletead(Context context, String id) {
		// The literal "/id" is part of the path. The ad id is still passed as a parameter rather
		// than being placed into the URL.
		String cmd = HOST + "/store/deletead/id";
		return new DamaiProtocol(context, cmd,
				getPostParam(context).append("id",id),
				getHeader(context), true, 0);
	}

	//设置广告排列顺序
	public static Protocol storeSetadorder(Context context, String id, String ads) {
		String cmd = HOST + "/store/setadorder";
		// ads is appended as given next to the store id.
		return new DamaiProtocol(context, cmd,
				getPostParam(context).append("id",id)
						.append("ads", ads),
				getHeader(context), true, 0);
	}

	//获取广告列表
	public static Protocol storeAD(Context context,String storeId) {
		String cmd = HOST + "/store/ad";
		// "all" is always sent as "0" next to the caller's storeId.
		return new DamaiProtocol(context, cmd, getPostParam(context).append("storeId",storeId)
				.append("all", "0"),
				getHeader(context), true, 0);
	}








	//获取版本信息
	public static Protocol getversions(Context context) {
		String cmd = HOST + "/user/getversions";
		// "type" is always sent as "1".
		return new DamaiProtocol(context, cmd, getPostParam(context).append("type","1"),
				getHeader(context), true, 0);
	}

	//获取话题列表
	public static Protocol getTopicinfos(Context context) {
		String cmd = HOST + "/feed/gettopicinfos";
		// Only the base parameters are sent.
		return new DamaiProtocol(context, cmd, getPostParam(context),
				getHeader(context), true, 0);
	}

	//获取话题详情
	public static Protocol getTopicinfo(Context context,String tid) {
		String cmd = HOST + "/feed/gettopicinfo";
		// Only "tid" is sent.
		return new DamaiProtocol(context, cmd, getPostParam(context).append("tid",tid),
				getHeader(context), true, 0);
	}

	//获取话题动态列表
	public static Protocol getTopicFeed(Context context, String id, String tid,int offset,
			int limit) {
		String url = HOST + "/feed/helpfeeds?offset=" + offset + "&limit="
				+ limit;
		// This shares "/feed/helpfeeds" with getHelpFeed and sends "tid" where that method sends
		// "category".
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("tid",tid), getHeader(App.app), true, 0);
	}

	//用户进入门店
	public static Protocol putStoreEnter(Context context, String fid,String sid) {
		String url = HOST + "/store/enter";
		// Entering and leaving a store send the same "fid" and "sid" pair to different paths.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("fid",fid).append("sid",sid), getHeader(App.app), true, 0);
	}

	//用户退出门店
	public static Protocol putStoreCheckout(Context context, String fid,String sid) {
		String url = HOST + "/store/checkout";
		// Same keys as putStoreEnter, posted to the checkout path.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("fid",fid).append("sid",sid), getHeader(App.app), true, 0);
	}

	//删除新鲜事
	public static Protocol deleteFeed(Context context, String fid) {
		String url = HOST + "/feed/delete";
		// The three feed-delete calls each send only "fid" and differ only by path.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("fid",fid), getHeader(context), true, 0);
	}

	//删除找菜单
	public static Protocol deleteHelpFeed(Context context, String fid) {
		String url = HOST + "/feed/deletehelp";
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("fid",fid), getHeader(context), true, 0);
	}

	//删除帮新鲜事
	public static Protocol deleteGroupFeed(Context context, String fid) {
		String url = HOST + "/group/feeddelete";
		// Group feeds are deleted through "/group/feeddelete".
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("fid",fid), getHeader(context), true, 0);
	}

	//删除新鲜事回复
	public static Protocol deleteReplyFeed(Context context, String rid) {
		String url = HOST + "/feed/replydelete";
		// The reply-delete calls each send only the reply id "rid".
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("rid",rid), getHeader(context), true, 0);
	}

	//删除找菜单回复
	public static Protocol deleteHelpReplyFeed(Context context, String rid) {
		String url = HOST + "/feed/helpreplydelete";
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("rid",rid), getHeader(context), true, 0);
	}

	//删除帮回复
	public static Protocol deleteGroupReplyFeed(Context context, String rid) {
		String url = HOST + "/group/replydelete";
		// Group replies are deleted through "/group/replydelete".
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("rid",rid), getHeader(context), true, 0);
	}
	
	//******************菜小白************************
		
		//开始制作
		public static Protocol beginerCook(Context context, String id) {
			String url = HOST + "/beginer/cook";
			// The item id is sent under "id".
			return new DamaiProtocol(context, url, getPostParam(context)
					.append("id",id), getHeader(context), true, 0);
		}
		//制作历史
		public static Protocol chosenHistoryList(Context context, int offset,
				int limit) {
			String url = HOST + "/beginer/cooks?offset="+offset+"&limit="+limit;
			// Paging goes in the query string, with no further parameters.
			return new DamaiProtocol(context, url, getPostParam(context)
					, getHeader(context), true, 0);
		}
		
		//食材
		public static Protocol foodIngredient(Context context,String no) {
			String url = HOST + "/beginer/ingredient";
			// The caller's no argument is sent under the key "id".
			return new DamaiProtocol(context, url, getPostParam(context)
					.append("id", no), getHeader(context), true, 0);
		}
		
		//技能点切换
		public static Protocol pointskills(Context context,  int offset,int limit, String no) {
			String url = HOST + "/beginer/skills?offset="+offset+"&limit="+limit;
			// Paging goes in the query string, and no is sent under "id".
			return new DamaiProtocol(context, url, getPostParam(context)
					.append("id", no), getHeader(context), true, 0);
		}
		
		//学校附近网点
		public static Protocol schoolNearBy(Context context, int offset,int limit, String no) {
			String url = HOST + "/store/schoolNearby?offset="+offset+"&limit="+limit;
			// Same shape as pointskills, posted to the store path "/store/schoolNearby".
			return new DamaiProtocol(context, url, getPostParam(context)
					.append("id", no), getHeader(context), true, 0);
		}
		
		//获取广告
		public static Protocol adHome(Context context) {
			String url = HOST + "/ad/home";
			// Only the base parameters are sent.
			return new DamaiProtocol(context, url, getPostParam(context)
					, getHeader(context), true, 0);
		}

	// 获取首页门店
	public static Protocol storeADHome(Context context) {
		String cmd = HOST + "/store/getStoreUserInfo";
		// The city id is read once for the log line and again in whichever branch runs.
		Logger.d("cid", "cid:"+LocalCityHelper.getLocalCityId(App.app));
		// The login state decides the parameters. A guest sends only "cid", while a logged-in user
		// also sends "userid" from UserInfoInstance.
		if (!UserInfoInstance.getInstance(App.app).hasLogin()) {
			return new DamaiProtocol(context, cmd, getPostParam(context)
					.append("cid", LocalCityHelper.getLocalCityId(App.app))
					, getHeader(context), true, 0);
		} else {
			return new DamaiProtocol(context, cmd, getPostParam(context)
					.append("cid", LocalCityHelper.getLocalCityId(App.app))
					.append("userid", UserInfoInstance.getInstance(App.app).getId())
					, getHeader(context), true, 0);
		}
	}

	// 添加优惠券
	public static Protocol couponAdd(Context context, String shop_id, String tid,
								   String price, String limit_price,
								   String deal_time) {
		String cmd = HOST + "/coupon/add";
		// tid is sent under "type". This six-argument overload is the only couponAdd that sends
		// "limit_price".
		return new DamaiProtocol(context, cmd, getPostParam(context)
				.append("shop_id", shop_id).append("type",tid).
						append("price",price).append("limit_price",limit_price).
						append("deal_time",deal_time),
				getHeader(context), true, 0);
	}

	// 添加优惠券
	public static Protocol couponAdd4(Context context, String title, String amount,
									 String uid_list,String share_url,String get_url,
									 String deal_time) {
		String cmd = HOST + "/coupon/add4";
		// shop_list is not an argument. It comes from the logged-in user's store, and + "" turns
		// it into text, so a null store becomes "null".
		return new DamaiProtocol(context, cmd, getPostParam(context)
				.append("shop_list", UserInfoInstance.getInstance(App.app).getStore()+"").
						append("title",title).append("amount",amount).
						append("uid_list",uid_list).append("share_url",share_url).
						append("get_url",get_url).append("deal_time",deal_time),
				getHeader(context), true, 0);
	}

	// 添加优惠券
	public static Protocol couponAdd(Context context, String shop_id, String tid,String price,
									  String deal_time) {
		String cmd = HOST + "/coupon/add";
		// This five-argument overload has the same keys as the one above except "limit_price", and
		// Java picks between them by argument count.
		return new DamaiProtocol(context, cmd, getPostParam(context)
				.append("shop_id", shop_id).append("type",tid)
						.append("price",price).append("deal_time",deal_time),
				getHeader(context), true, 0);
	}

	// 店家获取优惠券列表
	public static Protocol couponShopGetList(Context context, String shop_id
			, String type,int offset,int limit) {
		String cmd = HOST + "/coupon/shop_get_list?offset="+offset+"&limit="+limit;
		// shop_id and type go in the parameters, and paging goes in the query string.
		return new DamaiProtocol(context, cmd, getPostParam(context)
				.append("shop_id", shop_id).append("type", type)
				, getHeader(context), true, 0);
	}

	// 店家获取优惠券列表
	public static Protocol couponShop(Context context, String shop_id,int offset,int limit) {
		String cmd = HOST + "/coupon/shop?offset="+offset+"&limit="+limit;
		// Only shop_id is sent besides paging.
		return new DamaiProtocol(context, cmd, getPostParam(context)
				.append("shop_id", shop_id)
				, getHeader(context), true, 0);
	}

	// 用户获取优惠券列表
	public static Protocol couponUserGetList(Context context,int offset,int limit) {
		String cmd = HOST + "/coupon/user_get_list?offset="+offset+"&limit="+limit;
		// The user id comes from UserInfoInstance at call time, so the result depends on who is
		// logged in when the request is built.
		return new DamaiProtocol(context, cmd, getPostParam(context)
				.append("userid", UserInfoInstance.getInstance(App.app).getId())
				, getHeader(context), true, 0);
	}

	// 用户领取优惠券
	public static Protocol couponGet(Context context, String coupon_id) {
		String cmd = HOST + "/coupon/get";
		// coupon_id comes from the caller, and userid is read from UserInfoInstance.
		return new DamaiProtocol(context, cmd, getPostParam(context)
				.append("coupon_id", coupon_id).append("userid", UserInfoInstance.getInstance(App.app).getId())
				, getHeader(context), true, 0);
	}

	// 删除优惠券
	public static Protocol couponDel(Context context, String coupon_id) {
		String cmd = HOST + "/coupon/del_coupon";
		// Only "coupon_id" is sent.
		return new DamaiProtocol(context, cmd, getPostParam(context)
				.append("coupon_id", coupon_id)
				, getHeader(context), true, 0);
	}

	// 获取粉丝消息数据
	public static Protocol fansMessageData(Context context, String storeId) {
		String cmd = HOST + "/fanMessage/get_data";
		// Only "storeId" is sent.
		return new DamaiProtocol(context, cmd, getPostParam(context)
				.append("storeId", storeId)
				, getHeader(context), true, 0);
	}

	// 添加消息
	public static Protocol fansMessageAdd(Context context, String storeId,
										  String type, String content) {
		String cmd = HOST + "/fanMessage/add_msg";
		// userid is read from the current login. type is already a String, so + "" only changes a
		// null into the text "null".
		return new DamaiProtocol(context, cmd, getPostParam(context)
				.append("storeId", storeId)
				.append("userid", UserInfoInstance.getInstance(App.app)
						.getId()).append("type", type + "")
				.append("content", content)
				, getHeader(context), true, 0);
	}

	// 获取历史消息
	public static Protocol fansMessageHistory(Context context, String storeId
			, int offset, int limit) {
		String cmd = HOST + "/fanMessage/get_history_msg?offset=" + offset
				+ "&limit=" + limit;
		// storeId goes in the parameters, and paging goes in the query string.
		return new DamaiProtocol(context, cmd, getPostParam(context)
				.append("storeId", storeId), getHeader(context), true, 0);
	}

	//获取推荐列表
	public static Protocol getWxarticList(Context context, int offset,
			int limit) {
		String url = HOST + "/wxarticle/getlist?offset=" + offset + "&limit="
				+ limit;
		// Only paging and the base parameters are sent.
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(context), true, 0);
	}

	//删除推荐
	public static Protocol deleteWxartic(Context context, String id) {
		String url = HOST + "/wxarticle/del";
		// The article id is sent under "id".
		return new DamaiProtocol(context, url, getPostParam(context).append("id",
				id), getHeader(context), true, 0);
	}

	//设置推荐
	public static Protocol setWxartic(Context context, String id,String sort) {
		String url = HOST + "/wxarticle/set";
		// sort is sent as given next to the id.
		return new DamaiProtocol(context, url, getPostParam(context).append("id",
				id).append("sort",sort), getHeader(context), true, 0);
	}

	//设置楼宇推荐
	public static Protocol setBuilding(Context context, String type,String id,String sort) {
		String url = HOST + "/building/set";
		// The id is sent as "object_id" and sort as "level". buildingSet posts to this same path
		// with the same keys but takes its header from App.app and passes 2 last.
		return new DamaiProtocol(context, url, getPostParam(context).append("type",type)
				.append("object_id",id).append("level",sort), getHeader(context), true, 0);
	}

	// 获取首页最新菜谱
	public static Protocol getNewestRecipeHome(Context context, int offset,
											   int limit) {
		String url = HOST + "/recipe/newest?offset=" + offset + "&limit=" + limit;
		// Paging goes in the query string, and the trailing arguments are true, 2.
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 2);
	}

	//获取菜谱评论列表
	public static Protocol getRecipeCommentsList(Context context,int offset,int limit,String rid) {
		String url = HOST + "/comment/getcomments?offset=" + offset + "&limit=" + limit;
		// The recipe id goes under "rid", and paging goes in the query string.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("rid", rid), getHeader(App.app),
				true, 2);
	}

	//增加评论回复
	public static Protocol addRecipeComment(Context context,String userid,String rid,String cid,String cc) {
		String url = HOST + "/comment/addcomment";
		// userid, rid, cid and cc are all passed in by the caller and appended in that order.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("userid", userid)
						.append("rid",rid).append("cid",cid)
						.append("cc",cc), getHeader(App.app),
				true, 2);
	}

	//删除评论回复
	public static Protocol delRecipeComment(Context context,String userid,String cid) {
		String url = HOST + "/comment/delcomment";
		// userid and cid are sent together.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("userid", userid)
						.append("cid",cid),
				getHeader(App.app),
				true, 2);
	}

	//获取任务
	public static Protocol getMissionCurrent(Context context) {
		String url = HOST + "/mission/current";
		// "v" is always sent as "2".
		return new DamaiProtocol(context, url,
				getPostParam(context).append("v","2"),
				getHeader(App.app),
				true, 2);
	}

	// 精选汇
	public static Protocol getChosenHome(Context context, int offset, int limit) {
		String url = HOST + "/collection/list?offset=" + offset + "&limit="
				+ limit;
		// Only paging and the base parameters are sent.
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 2);
	}

	// 精选汇条目
	public static Protocol getTotalItems(Context context, int offset,
			int limit, String no) {
		String url = HOST + "/collection/items?offset=" + offset + "&limit="
				+ limit;
		// no is sent under "id". This request uses the caller's context for the header and passes
		// 0 last.
		return new DamaiProtocol(context, url, getPostParam(context).append(
				"id", no), getHeader(context), true, 0);
	}

	// 新鲜事点赞基数添加
	public static Protocol setFeedLikeBase(Context context, String id, String c,
			String t) {
		String url = HOST + "/feed/setlikebase";
		// id, c and t are sent as given.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("id", id).append("c", c).append("t", t),
				getHeader(App.app), true, 2);
	}

	// 菜谱收藏基数添加
	public static Protocol setRecipeCollBase(Context context, String id,
			String c) {
		String url = HOST + "/recipe/setcollbase";
		// The recipe id goes under "id" and the count under "c".
		return new DamaiProtocol(context, url,
				getPostParam(context).append("id", id).append("c", c),
				getHeader(App.app), true, 2);
	}

	// 用户粉丝数,关注数设置
	public static Protocol setUserFSBase(Context context, String id, String c) {
		String url = HOST + "/user/setfsbase";
		// This uses the same "id" and "c" pair as setRecipeCollBase, posted to the user path.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("id", id).append("c", c),
				getHeader(App.app), true, 2);
	}

	// 根据标签获取菜
	public static Protocol getRecipCooksByTags(Context context, String tgs,
			String or, String offset, String limit) {
		// offset and limit are Strings here and are joined into the URL unchanged.
		String url = HOST + "/recipe/cooksbytags?offset=" + offset + "&limit="
				+ limit;
		return new DamaiProtocol(context, url,
				getPostParam(context).append("tgs", tgs).append("or", or),
				getHeader(App.app), true, 2);
	}

	// 根据关键词获取菜
	public static Protocol getRecipBaseCooks(Context context, String kw,
			String offset, String limit) {
		String url = HOST + "/recipe/basecooks?offset=" + offset + "&limit="
				+ limit;
		// kw is appended unchanged, and paging goes in the query string.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("kw", kw), getHeader(App.app),
				true, 2);
	}
	
	//设置用户vip状态
	public static Protocol setUserVIP(Context context, String id, String y) {
		String url = HOST + "/user/setvip";
		// id and the flag y are sent as given.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("id", id).append("y", y),
				getHeader(App.app), true, 2);
	}
		
	//获取品牌tag列表
	public static Protocol getTagBrand(Context context) {

		String url = HOST + "/tag/brand";

		// Only the base parameters are sent.
		return new DamaiProtocol(context, url, getPostParam(context), getHeader(App.app), true, 2);

	}

	//设置菜谱状态
	public static Protocol setRecipeBase(Context context, String id, String y) {
		String url = HOST + "/recipe/setbase";
		// This uses the same "id" and "y" pair as setUserVIP, posted to the recipe path.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("id", id).append("y", y),
				getHeader(App.app), true, 2);
	}

	//删除菜谱
	public static Protocol delRecipe(Context context, String id) {
		String url = HOST + "/recipe/del";
		// Only the recipe id is sent.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("id", id),
				getHeader(App.app), true, 2);
	}

	//楼宇设置
	public static Protocol buildingSet(Context context, String type, String object_id, String level) {
		String url = HOST + "/building/set";
		// Same keys and path as setBuilding, with the header from App.app and 2 passed last.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("type", type)
						.append("object_id",object_id).append("level",level),
				getHeader(App.app), true, 2);
	}

	//任务列表
	public static Protocol missionAll(Context context, String offset, String limit) {
		String url = HOST + "/mission/all?offset=" + offset + "&limit=" + limit;
		// String offset and limit are joined into the URL as given.
		return new DamaiProtocol(context, url,
				getPostParam(context), getHeader(App.app), true,
				2);
	}

	//菜谱分步评论
	public static Protocol recipeStepComment(Context context,String sid,String rid,String cid,
										 String cc) {
		String url = HOST + "/comment/addstepcomment";
		// sid is added first, followed by the same rid, cid and cc keys as addRecipeComment.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("sid", sid)
						.append("rid",rid).append("cid",cid)
						.append("cc",cc), getHeader(App.app),
				true, 2);
	}

	//删除菜谱分步评论
	public static Protocol delRecipeStepComment(Context context,String cid) {
		String url = HOST + "/comment/delstepcomment";
		// Only "cid" is sent.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("cid",cid),
				getHeader(App.app),
				true, 2);
	}

	//菜谱分布图片
	public static Protocol recipeStep(Context context,String sid) {
		String url = HOST + "/recipe/step";
		// Only "sid" is sent.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("sid",sid),
				getHeader(App.app),
				true, 2);
	}

	//获取推荐美食家信息
	public static Protocol userRecommend(Context context,String ruserid) {
		String url = HOST + "/user/recommend";
		// ruserid is sent under its own name.
		return new DamaiProtocol(context, url,
				getPostParam(context).append("ruserid",ruserid),
				getHeader(App.app),
				true, 2);
	}

	//获取阿里云token
	public static Protocol getAliToken(Context context) {
		String url = HOST + "/aliyun/token";
		// Only the base parameters are sent.
		return new DamaiProtocol(context, url,
				getPostParam(context),
				getHeader(App.app),
				true, 2);
	}

	//讨论菜谱列表
	public static Protocol discussRecipe(Context context, int offset,
							   int limit) {
		String url = HOST + "/recipe/newestcommentcook?offset=" + offset + "&limit=" + limit;
		// Paging goes in the query string, and the trailing arguments are true, 0.
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}

	//获取所有公众号列表
	public static Protocol getAllWxOfficial(Context context, int offset,
			int limit) {
		String url = HOST + "/wxarticle/getgzhlist?offset=" + offset + "&limit="
				+ limit;
		// Only paging and the base parameters are sent.
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}

	//获取所有公众号详情
	public static Protocol getAllWxOfficialDetail(Context context, String name,
					int offset,int limit) {
		String url = HOST + "/wxarticle/gzhlist?offset=" + offset + "&limit="
				+ limit;
		// The account name is sent under "aname".
		return new DamaiProtocol(context, url, getPostParam(context).append("aname",name),
				getHeader(App.app), true, 0);
	}

	//获取我的消息列表
	public static Protocol getMyMessage(Context context, int offset,
			int limit) {
		String url = HOST + "/user/mycomments?offset=" + offset + "&limit="
				+ limit;
		// Only paging and the base parameters are sent.
		return new DamaiProtocol(context, url, getPostParam(context),
				getHeader(App.app), true, 0);
	}

	//分享任务
	public static Protocol sendMissionShare(Context context, String type) {
		String url = HOST + "/mission/share";
		// type is sent as given.
		return new DamaiProtocol(context, url, getPostParam(context).append("type",type),
				getHeader(App.app), true, 0);
	}

	// 获取消费记录
	public static Protocol getVipConsume(Context context, String user_id, String type, int offset,
									   int limit) {
		String url = HOST + "/user/expenses?offset=" + offset + "&limit="
				+ limit;
		// user_id and type go in the parameters, and offset and limit go in the query string.
		return new DamaiProtocol(context, url, getPostParam(context)
				.append("user_id",user_id).append("type",type), getHeader(App.app), true, 0);
	}
}
