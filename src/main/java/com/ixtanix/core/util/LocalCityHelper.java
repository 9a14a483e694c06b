/*
 * Stores the chosen city's id and name as two separate strings through SharePersistent and reads
 * each back on its own; saving needs a non-null city, whose cid and n fields become the stored
 * values.
 */
package com.ixtanix.core.util;

import android.content.Context;

import com.ixtanix.core.api.bean.CityBean;

public class LocalCityHelper {
	
	private static String CITY_NAME="city_name";
	
	private static String CITY_ID="cigy_id";

	public static void saveLocalCity(Context context,CityBean city){
		SharePersistent.getInstance().saveString(context, CITY_ID, city.cid);
		SharePersistent.getInstance().saveString(context, CITY_NAME, city.n);
	}
	
	public static String getLocalCityName(Context context){
		return SharePersistent.getInstance().getString(context, CITY_NAME);
	}
	
	public static String getLocalCityId(Context context){
		return SharePersistent.getInstance().getString(context, CITY_ID);
	}
	
}
