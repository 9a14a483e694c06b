package com.ixtanix.core.util;

public class NetHelper {
	
	public static String getCMWapHost(String defaultUrl, String name) {
		String url = defaultUrl;
		if(url.startsWith("http://")){
			url = defaultUrl.substring(7);
		}
		// With no slash after the host, the host itself becomes the path.
		int index = url.indexOf("/");
		if(index >=0 ){
			url = url.substring(index+1, url.length());
		}
		String wapServer = "10.0.0.172";
		if (name.equalsIgnoreCase("ctwap")) {
			wapServer = "10.0.0.200";
			url = "http://" + wapServer + ":80/" + url;
		} else {
			url = "http://" + wapServer + "/" + url;
		}
		return url; 
	}

}
