/*
 * Parses an order list response: runs the base parse, logs the response, then builds one OrderBean
 * per element of "orders", in array order.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListBean extends DamaiBaseBean {

	public ArrayList<OrderBean> orders = new ArrayList<OrderBean>();
	

	@Override
	protected void onParseJson(JSONObject result) throws Exception {
		super.onParseJson(result);

		Logger.d("result", "result:" + result);

		// A missing key leaves orders empty; each element is passed whole to OrderBean, which
		// reads its own "user" and "items".
		if (result.has("orders")) {
			JSONArray arry = result.getJSONArray("orders");
			for (int i = 0; i < arry.length(); i++) {
				JSONObject object = arry.getJSONObject(i);
				OrderBean bean = new OrderBean();
				bean.onParseJson(object);
				orders.add(bean);
			}

		}

	}
}
