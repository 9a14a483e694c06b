/*
 * Parses one order: a UserSimpleBean from "user" and one ItemBean per element of "items", appended
 * in array order. OrderListBean creates one of these per order. store is declared but not assigned
 * by this method.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderBean extends DamaiBaseBean {

	public UserSimpleBean user;
	public StoreDetailBean store;
	public String discount;
	public String subtotal;
	public String total;
	public ArrayList<ItemBean> items = new ArrayList<OrderBean.ItemBean>();
	public String creat_time;

	/**
	 * A non-static inner class, so every ItemBean needs an enclosing OrderBean; the parse loop
	 * below creates them through the current instance.
	 */
	public class ItemBean extends DamaiBaseBean {

		public String name;
		public String qty;
		public String price;
		public String barcode;

		@Override
		protected void onParseJson(JSONObject result) throws Exception {
			super.onParseJson(result);
		}

	}

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);
		// Without "user", user stays null; items stays an empty list when "items" is missing.
		if (result.has("user")) {
			user = new UserSimpleBean();
			user.onParseJson(result.getJSONObject("user"));
		}

		if (result.has("items")) {
			JSONArray arry = result.getJSONArray("items");
			for (int i = 0; i < arry.length(); i++) {
				ItemBean bean = new ItemBean();
				JSONObject object = arry.getJSONObject(i);
				bean.onParseJson(object);
				items.add(bean);
			}
		}
	}
}
