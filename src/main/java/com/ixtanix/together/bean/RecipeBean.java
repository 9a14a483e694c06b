/*
 * Models a recipe both as parsed from a response and as a local draft. onParseJson unwraps an
 * optional "re" object, then builds covers, tags, author, ingredient groups, steps with their
 * replies, category and sd from it. For drafts, buildDraft stamps a local id and modify time, the
 * lookups find steps and covers by local id or url, and the get...JsonString methods turn steps,
 * ingredients, covers and tags back into JSON array strings. All list fields start empty and are
 * only appended to.
 */
package com.ixtanix.together.bean;

import android.text.TextUtils;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.ReflectionFactory;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecipeBean extends DamaiBaseBean implements DraftBean,
		Serializable {
	private static final long serialVersionUID = 5237591853569326270L;
	public RecipeCommentDetailBean sd;
	public ArrayList<RecipeStepBean> steps = new ArrayList<RecipeStepBean>();
	public ArrayList<IngredientGroupBean> igds = new ArrayList<IngredientGroupBean>(); // 材料
	public String id;
	public String title;
	public UserSimpleBean u;
	public CategoryBean rc;
	public int ib;
	public int sc;
	public int fvc;
	public int re;
	public int cst;
	public int v;
	public String dct;
	public String de;
	public String did;
	public String time;
	public ArrayList<TagBean> tgs = new ArrayList<TagBean>();
	public ArrayList<TagBean> localtgs = new ArrayList<TagBean>();
	public ArrayList<CoverBean> cs = new ArrayList<CoverBean>();
	public String modify_time;
	public String shareImage;

	/** 草稿箱本地Id(毫秒时间数) */
	public long local_id;
	/** 上传状态 */
	public int upload_state;
	/** 上传服务器后的错误消息(当上传失败时使用) */
	public String upload_ex_msg;

	@Override
	public long getLocalId() {
		return local_id;
	}

	@Override
	public String getLocalThumbImage() {
		return null;
	}

	@Override
	public String getModifyTime() {
		return modify_time;
	}

	/**
	 * Looks only at the first cover: returns its iu when that is non-empty, else an empty string,
	 * even if a later cover has one. Covers with iu "" and "a.jpg" give "".
	 */
	public String getFirstCoverImage() {
		if (!cs.isEmpty() && !TextUtils.isEmpty(cs.get(0).iu)) {
			return cs.get(0).iu;
		}
		return "";
	}

	public String getShareImage() {
		return shareImage;
	}

	@Override
	public void setModifyTime(String time) {
		modify_time = time;

	}

	/**
	 * Overwrites local_id with the current epoch milliseconds and modify_time with the current
	 * local time as "yyyy-MM-dd HH:mm:ss", so calling it again gives the draft a new id.
	 */
	public void buildDraft() {
		local_id = System.currentTimeMillis();

		Date curDate = new Date();
		// Uses the default locale and time zone; a fresh formatter per call means no
		// SimpleDateFormat instance is shared between threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		modify_time = format.format(curDate);
	}

	/**
	 * Parses its "items" array into IngredientBean entries through ReflectionFactory.create;
	 * groupname is not assigned in this method.
	 */
	public static class IngredientGroupBean extends Bean implements
			Serializable {
		public String groupname; // 主料
		public ArrayList<IngredientBean> items = new ArrayList<IngredientBean>(); // 具体的类型
		/**
		 * Starts true for every new group.
		 */
		public boolean isShow = true;

		@Override
		protected void onParseJson(JSONObject result) throws Exception {
			super.onParseJson(result);

			if (result.has("items")) {
				JSONArray arry = result.getJSONArray("items");
				Logger.d("igds", result.getString("items"));
				for (int i = 0; i < arry.length(); i++) {
					IngredientBean bean = ReflectionFactory
							.create(arry.getJSONObject(i),
									IngredientBean.class);
					items.add(bean);
				}
			}
		}
	}

	public static class IngredientBean extends Bean implements Serializable {
		private static final long serialVersionUID = 4928146943551404733L;
		public String ti; // 材料名
		public String dg; // 材料量
		public int po;
	}

	public static class RecipeStepBean extends Bean implements Serializable {
		private static final long serialVersionUID = 3100818187836182717L;
		public int po;
		public String de;
		public String iu;
		public String sid;
		public String cid;
		public String bid;
		public String ccs;
		public int cpo;
		public ArrayList<RecipeStepDetailBean.ReplayBean> cs = new ArrayList<RecipeStepDetailBean.ReplayBean>();

		/*********** 草稿箱使用 **********************/
		/** 本地Id(毫秒时间数) */
		public long local_id;
		/** 本地图片路径 */
		public String local_path;
		/** 上传状态 */
		public int upload_state;

		/**
		 * Adds the position to the current milliseconds, so steps given ids in the same
		 * millisecond still differ: at 1000 ms, positions 0, 1 and 2 give 1000, 1001 and 1002.
		 */
		public static long buildLocalId(int position) {
			return System.currentTimeMillis() + position;
		}
	}

	public static class CoverBean extends Bean {
		private static final long serialVersionUID = -6947185563829230051L;

		public String iu;
		public String tiu;

		/*********** 草稿箱使用 **********************/
		/** 本地Id(毫秒时间数) */
		public long local_id;
		/** 本地图片路径 */
		public String local_path;
		public Protocol protocol;
		/** 上传状态 */
		public int upload_state;

		/**
		 * Plain epoch milliseconds with no position offset, unlike the step version.
		 */
		public static long buildLocalId() {
			return System.currentTimeMillis();
		}
	}

	/**
	 * A non-positive id returns null at once, since 0 is the default of an unset local_id and
	 * would otherwise match every step never given one. Otherwise returns the first step with that
	 * id, or null.
	 */
	public RecipeStepBean getStepByLocalId(long localId) {
		if (localId > 0) {
			for (RecipeStepBean step : steps) {
				if (step.local_id == localId) {
					return step;
				}
			}
		}
		return null;
	}

	/**
	 * A null or empty url returns null; otherwise returns the first cover whose iu equals url
	 * exactly, or null.
	 */
	public CoverBean getCoverByUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			for (CoverBean cover : cs) {
				if (url.equals(cover.iu)) {
					return cover;
				}
			}
		}
		return null;
	}

	/**
	 * Same rule as getStepByLocalId, applied to cs.
	 */
	public CoverBean getCoverByLocalId(long localId) {
		if (localId > 0) {
			for (CoverBean cover : cs) {
				if (cover.local_id == localId) {
					return cover;
				}
			}
		}
		return null;
	}

	/**
	 * Writes only po, de, iu and bid of each step, one object per step in list order; po is
	 * written as a string, so 3 becomes "3".
	 */
	public String getStepJsonString() {
		JSONArray stepArry = new JSONArray();
		for (int i = 0; i < steps.size(); i++) {
			JSONObject stepObj = new JSONObject();
			// Each put has its own try, so a failure drops only that key, not the whole step. A
			// null de, iu or bid leaves its key out, because org.json put with a null value
			// removes the mapping.
			try {
				stepObj.put("po", steps.get(i).po + "");
			} catch (JSONException e) {
				Logger.w(e);
			}
			try {
				stepObj.put("de", steps.get(i).de);
			} catch (JSONException e) {
				Logger.w(e);
			}
			try {
				stepObj.put("iu", steps.get(i).iu);
			} catch (JSONException e) {
				Logger.w(e);
			}
			try {
				stepObj.put("bid", steps.get(i).bid);
			} catch (JSONException e) {
				Logger.w(e);
			}
			stepArry.put(stepObj);
		}
		return stepArry.toString();
	}

	/**
	 * Writes each group as groupname plus its items reduced to ti and dg; po is not written. One
	 * try wraps the whole loop, so an exception stops it and returns only the groups finished
	 * before it.
	 */
	public String getMajorJsonString() {
		JSONArray igdsArry = new JSONArray();
		try {
			for (int i = 0; i < igds.size(); i++) {
				JSONObject igdsObj = new JSONObject();
				JSONArray itemArry = new JSONArray();
				for (int j = 0; j < igds.get(i).items.size(); j++) {
					JSONObject itemObj = new JSONObject();
					itemObj.put("ti", igds.get(i).items.get(j).ti);
					itemObj.put("dg", igds.get(i).items.get(j).dg);
					itemArry.put(itemObj);
				}
				igdsObj.put("groupname", igds.get(i).groupname);
				igdsObj.put("items", itemArry);
				igdsArry.put(igdsObj);
			}
		} catch (JSONException e) {
			Logger.w(e);
		}
		return igdsArry.toString();
	}

	public String getCoverJsonString() {
		JSONArray majorArry = new JSONArray();
		// Covers whose iu is null or empty are skipped: three covers with one empty iu give a
		// two-element array. Only iu is written, never tiu.
		for (int i = 0; i < cs.size(); i++) {
			JSONObject csObj = new JSONObject();
			try {
				if (!TextUtils.isEmpty(cs.get(i).iu)) {
					csObj.put("iu", cs.get(i).iu);
					majorArry.put(csObj);
				}

			} catch (JSONException e) {
				Logger.w(e);
			}
		}
		return majorArry.toString();
	}

	public String getTgsJsonString() {
		JSONArray tgsArry = new JSONArray();
		for (int i = 0; i < tgs.size(); i++) {
			JSONObject csObj = new JSONObject();
			try {
				TagBean bean = tgs.get(i);
				// Null entries in tgs are skipped; each written tag carries only id and tn.
				if (bean != null) {
					csObj.put("id", bean.id);
					csObj.put("tn", bean.tn);
					tgsArry.put(csObj);
				}
			} catch (JSONException e) {
				Logger.w(e);
			}
		}
		return tgsArry.toString();
	}

	/* 需截断re ***** */
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);

		// The base parse sees the outer object, but when "re" is present every later lookup reads
		// the nested object, since result is rebound to it.
		if (result.has("re")) {
			result = result.getJSONObject("re");
		}
		// fillProperty runs on the possibly unwrapped object before the explicit blocks below set
		// the nested beans and append to the lists.
		ReflectionFactory.fillProperty(result, this);
		// 设置cs
		if (result.has("cs")) {
			// Lists are appended to and never cleared, so parsing twice into one bean duplicates
			// covers, tags, ingredient groups and steps.
			JSONArray arry = result.getJSONArray("cs");
			for (int i = 0; i < arry.length(); i++) {
				CoverBean bean = ReflectionFactory.create(
						arry.getJSONObject(i), CoverBean.class);
				cs.add(bean);
			}
		}

		if (result.has("tgs")) {
			JSONArray arry = result.getJSONArray("tgs");
			Logger.d("tgs", "tgs:" + result.getString("tgs"));
			for (int i = 0; i < arry.length(); i++) {
				TagBean bean = ReflectionFactory.create(
						arry.getJSONObject(i), TagBean.class);
				tgs.add(bean);
			}
		}

		if (result.has("u")) {
			u = ReflectionFactory.create(
					result.getJSONObject("u"), UserSimpleBean.class);
		}

		if (result.has("igds")) {
			JSONArray arry = result.getJSONArray("igds");
			for (int i = 0; i < arry.length(); i++) {
				IngredientGroupBean bean = new IngredientGroupBean();
				bean.onParseJson(arry.getJSONObject(i));
				igds.add(bean);
			}
		}

		if (result.has("stps")) {
			Logger.d("stps", "stps:" + result.getString("stps"));
			JSONArray arry = result.getJSONArray("stps");
			for (int i = 0; i < arry.length(); i++) {
				RecipeStepBean bean = ReflectionFactory
						.create(arry.getJSONObject(i), RecipeStepBean.class);
				Logger.d("stps", "stps:" + i + result.getString("stps"));
				// Replies come from each step's own "cs" array, parsed one by one with
				// ReplayBean.onParseJson and appended to that step's cs before the step is added
				// to steps.
				if (arry.getJSONObject(i).has("cs")) {
					JSONArray arry1 = arry.getJSONObject(i)
							.getJSONArray("cs");
					for (int j = 0; j < arry1.length(); j++) {
						RecipeStepDetailBean.ReplayBean replayBean = new RecipeStepDetailBean.ReplayBean();
						replayBean.onParseJson(arry1.getJSONObject(j));
						bean.cs.add(replayBean);
					}
				}
				steps.add(bean);

			}
		}

		// 设置rc
		if (result.has("rc")) {
			// rc and sd stay null when their keys are absent, as u does.
			rc = ReflectionFactory.create(
					result.getJSONObject("rc"), CategoryBean.class);
		}

		// 设置sd
		if (result.has("sd")) {
			sd = new RecipeCommentDetailBean();
			sd.onParseJson(result.getJSONObject("sd"));
		}
	}

}
