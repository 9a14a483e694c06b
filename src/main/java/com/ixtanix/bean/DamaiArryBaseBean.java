/*
 * Parses a JSON reply whose result is an array. First msg and errcode are filled by reflection.
 * With errcode "0" the result array goes to onParseJson, which subclasses override; any other code
 * throws WebAPIException carrying errcode and msg.
 */
package com.ixtanix.bean;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.ReflectionFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  解析只数据为array的父类
 *
 */
public class DamaiArryBaseBean extends Bean {
	
	private static final long serialVersionUID = -1849635744032584288L;
	public String msg;
	public String errcode;

	@Override
	public void parseJson(String doc) throws Exception {
		JSONObject jsonObj = new JSONObject(doc);
		ReflectionFactory.fillProperty(jsonObj, this);		
		if (errcode.equals("0")) {
			try {
				JSONArray object = jsonObj.optJSONArray("result");
				// A missing or non-array result is skipped without error.
				if (object != null) {
					onParseJson(object);
				}
			} catch (Exception e) {
				Logger.w(e);
				// Any failure inside onParseJson is logged and rethrown as one generic
				// parse-failure WebAPIException.
				throw new WebAPIException("解析数据失败");
			}
		} else {
			throw new WebAPIException(errcode, msg);
		}
	}

	/**
	 * Empty by default, so a subclass that does not override it ignores the array.
	 */
	protected void onParseJson(JSONArray doc) throws Exception {
	}



}
