/*
 * Parses the home page into independent sections: a lead ChosenBean, a user list, other tabs,
 * nested daily blocks, top banners and tool cards. Each section is read only when its key exists,
 * in a fixed order. Every list starts empty, so a missing section gives an empty list; only rs
 * stays null.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeChosenBean extends DamaiBaseBean {
	public ChosenBean rs;
	public ArrayList<UserSimpleBean> us = new ArrayList<UserSimpleBean>();//us: 达人们
	public ArrayList<ChosenBean> ors = new ArrayList<ChosenBean>();//其它tab
	/**
	 * A list of blocks: "cs":[[a,b],[c]] yields two inner lists of sizes 2 and 1, keeping both
	 * block order and item order.
	 */
	public ArrayList<ArrayList<TotalBean>> cs = new ArrayList<ArrayList<TotalBean>>();
	public ArrayList<RecipeHomeBean.Banner> tb = new ArrayList<RecipeHomeBean.Banner>();//tb:	顶部小卡
	public ArrayList<SmallToolsBean> chs = new ArrayList<SmallToolsBean>();//chs:	常用小工具的小卡
	
	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		Logger.d("chosen", result.toString());
		if (result.has("us")) {
			JSONArray arr = result.getJSONArray("us");
			for (int i = 0; i < arr.length(); i++) {
				UserSimpleBean bean = new UserSimpleBean();
				bean.onParseJson(arr.getJSONObject(i));
				us.add(bean);
			}
		}
		if (result.has("rs")) {
			rs = new ChosenBean();
			rs.onParseJson(result.getJSONObject("rs"));
		}
		if (result.has("ors")) {
			JSONArray arr = result.getJSONArray("ors");
			for (int i = 0; i < arr.length(); i++) {
				ChosenBean bean = new ChosenBean();
				bean.onParseJson(arr.getJSONObject(i));
				ors.add(bean);
			}
		}
		if (result.has("cs")) { // 当天推荐内容 对应的集合
			JSONArray arr = result.getJSONArray("cs"); // 全部
			Logger.d("cs", arr.toString());
			for (int i = 0; i < arr.length(); i++) {
				ArrayList<TotalBean> list = new ArrayList<TotalBean>();
				// Each outer element must itself be an array, because getJSONArray throws
				// otherwise.
				JSONArray ar = arr.getJSONArray(i); // 每一区块内
				for (int j = 0; j < ar.length(); j++) {
					TotalBean bean = new TotalBean();
					bean.onParseJson(ar.getJSONObject(j));
					list.add(bean);
				}
				cs.add(list);
			}
		}
		if (result.has("tb")) {
			JSONArray arr = result.getJSONArray("tb");
			for (int i = 0; i < arr.length(); i++) {
				// Banners go through ReflectionFactory.create, unlike the other sections, which
				// call onParseJson on a new bean.
				this.tb.add(ReflectionFactory.create(
						arr.getJSONObject(i), RecipeHomeBean.Banner.class));
			}
		}
		if (result.has("chs")) {
			JSONArray arr = result.getJSONArray("chs");
			for (int i = 0; i < arr.length(); i++) {
				SmallToolsBean bean = new SmallToolsBean();
				bean.onParseJson(arr.getJSONObject(i));
				chs.add(bean);
			}
		}
	}

}
