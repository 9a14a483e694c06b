/*
 * Signs request parameters: signParam copies the caller's parameters plus an app key, sorts them
 * by name, joins them as name=value pairs with "&", and takes the lowercase MD5 of that text; the
 * returned Param holds the original parameters and the sign, without the app key.
 */
package com.ixtanix.util;

import com.ixtanix.core.net.Param;
import com.ixtanix.core.util.Logger;
import com.ixtanix.net.DamaiProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;

public class ProtocolHelper {
	private final static String appkey = "YOUR_APP_KEY";

	public static Param signParam(String url, Param p) {
		Param singParam  = new Param();
		singParam.append(p);
		singParam.append("appkey", appkey);
		ArrayList<NameValuePair> nv = singParam.toList();
		// 按参数名排序
		Collections.sort(nv, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair object1, NameValuePair object2) {
				// Case-sensitive order, so "Z" sorts before "a"; the sort is stable, so equal
				// names keep their order. Values join raw, e.g. b=2, a=1 gives a=1&appkey=…&b=2.
				return object1.getName().compareTo(object2.getName());
			}
		});

		StringBuilder sb = new StringBuilder();
		for (int i = 0, size = nv.size(); i < size; i++) {
			NameValuePair nameValue = nv.get(i);
			String key = nameValue.getName();
			String value = nameValue.getValue();
			sb.append(key + "=" + value);
			if (i < size - 1) {
				sb.append("&");
			}
		}
		String signature = getSignature(sb.toString());
		Param newP = new Param();
		newP.append(p);
		newP.append("sign", signature);
		return newP;
	}

	private static String getSignature(Param p) {
		Logger.e(DamaiProtocol.TAG, "---signature--" + p.toEncodeString());
		return Tools.MD5encode(p.toEncodeString());
	};

	private static String getSignature(String s) {
		// Lowercasing fixes the hex case whatever MD5encode returns.
		return Tools.MD5encode(s).toLowerCase();
	};

}
