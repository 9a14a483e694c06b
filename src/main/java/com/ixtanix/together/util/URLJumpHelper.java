/*
 * Opens a link from anywhere in the app. Every jump overload ends in the five-argument one, which
 * trims the URL and optionally adds a pagereferer parameter. It then opens http and https links in
 * WebViewActivity and hands any other scheme to the system as an ACTION_VIEW intent.
 */
package com.ixtanix.together.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.ui.WebViewActivity;

public class URLJumpHelper {
	public static void jump(final Context context, final String URL,
			final String ref) {
		jump(context, URL, "", ref);
	}

	public static void jump(final Context context, final String URL,
			final String ref, Bundle bundle) {
		jump(context, URL, "", ref, bundle);
	}

	public static void jump(final Context context, final String URL, String title,
			final String ref) {
		jump(context, URL, title, ref, null);
	}

	public static void jump(final Context context, final String URL, String title,
			final String ref, Bundle bundle) {

		if (!TextUtils.isEmpty(URL)) {
			String tmpURL = URL.trim();
			try {
				if (!TextUtils.isEmpty(ref)) {
					tmpURL = addAnalyzeRef(tmpURL, ref);
				}
				// The bundle is attached only on the ACTION_VIEW path; both paths set NEW_TASK so
				// a non-Activity context can start them.
				if (tmpURL.startsWith("http")) {
					Intent intent = new Intent(context,
							WebViewActivity.class);
					intent.putExtra("web_view_url", tmpURL);
					if (!TextUtils.isEmpty(title)) {
						intent.putExtra("web_view_title", title);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(tmpURL));
					if (bundle != null) {
						intent.putExtras(bundle);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			} catch (Exception e) {
				// Failures such as no app handling the scheme are logged, not rethrown.
				Logger.w(e);
			}
		}
	}

	/**
	 * 添加来源标识
	 * 
	 * @param url
	 * @param ref
	 */
	public static String addAnalyzeRef(String url, String ref) {
		// Example: "a?x=1" with ref "home" becomes "a?x=1&pagereferer=home"; ref is appended as
		// given.
		if (url.contains("?")) {
			url += "&pagereferer=" + ref;
		} else {
			url += "?pagereferer=" + ref;
		}
		return url;
	}
}
