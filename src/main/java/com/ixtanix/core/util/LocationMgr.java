/*
 * Holds one LocationCacheBean (a name plus longitude and latitude) in a lazily created,
 * process-wide instance; getChche returns null until saveCache stores a value, and nothing is
 * written to storage.
 */
package com.ixtanix.core.util;

import com.ixtanix.core.api.bean.Bean;

public class LocationMgr {
	
	private static LocationMgr instance;
	
	private LocationCacheBean cache;
	
	public static LocationMgr getInstance() {
		if(instance == null) {
			instance = new LocationMgr();
		}
		return instance;
	}
	
	public void saveCache(LocationCacheBean cacheBean) {
		this.cache = cacheBean;
	}

	public LocationCacheBean getChche() {
		return cache;
	}
	
	public static class LocationCacheBean extends Bean{

		private static final long serialVersionUID = -3191349829631857414L;
		public String name;
		public double lon;
		public double lat;
	}
}
