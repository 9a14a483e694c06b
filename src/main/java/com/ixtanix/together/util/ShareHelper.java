/*
 * Turns configured share texts into the title, comment and body for one action on one channel.
 * getShareText looks up the list for the action's aid in ShareTextsRepository, picks the entry for
 * the channel and passes its three fields through replaceText. replaceText fills %...%
 * placeholders from a RecipeBean and shortens long inserts with interceptString to fit a
 * 140-character budget.
 */
package com.ixtanix.together.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.bean.ActionTextBean;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.bean.ShareTextsBean;
import com.ixtanix.together.respository.ShareTextsRepository;

import java.util.ArrayList;

public class ShareHelper {
	private static final int maxLength = 140;
	/**
	 * Room held back for the %page_url% value, whatever the real URL length.
	 */
	private static final int urlLength = 20;

	public static int ACTION_SHARE_RECIPE = 1;

	public static ActionTextBean getShareText(Context context, int action_id,
											  int channel, Bean obj, String comment) {
		ArrayList<ActionTextBean> action_texts = new ArrayList<ActionTextBean>();

		ShareTextsBean sharingTexts = ShareTextsRepository.getInstance(context)
				.getShareTexts();
		if (sharingTexts != null) {

			// With no matching aid the list stays empty, so the all-empty bean is returned.
			for (int i = 0; i < sharingTexts.stx.size(); i++) {
				ShareTextsBean.ShareTextBean sharingText = sharingTexts.stx
						.get(i);
				if (sharingText.aid == action_id) {
					action_texts = sharingText.at;
					break;
				}
			}
			ActionTextBean actionText = null;
			for (int i = 0; i < action_texts.size(); i++) {
				ActionTextBean text = action_texts.get(i);
				if (text.channel == channel) {
					actionText = text;
					break;
				}
			}

			// The matched bean is filled in place, not copied.
			if (actionText != null) {
				actionText.title = replaceText(actionText.title, channel, obj,
						comment);
				actionText.comment = replaceText(actionText.comment, channel,
						obj, comment);
				actionText.text = replaceText(actionText.text, channel, obj,
						comment);
				return actionText;
			} else {
				actionText = new ActionTextBean();
				actionText.title = "";
				actionText.comment = "";
				actionText.text = "";
				return actionText;
			}

		}

		// Null only when the repository has no share texts.
		return null;

	}

	public static String replaceText(String text, int channel, Bean obj,
									 String comment) {
		// Text without a percent sign, or any obj that is not a RecipeBean, is returned unchanged.
		if (!TextUtils.isEmpty(text) && text.contains("%")) {

			if (obj instanceof RecipeBean) {
				RecipeBean recipe = (RecipeBean) obj;

				// This placeholder is always replaced with an empty string.
				if (text.contains("%author_social_name%")) {
					String social_name = "";
					try {
						text = text.replace("%author_social_name%", social_name);
					} catch (Exception e) {
						Logger.w(e);
					}
				}
				// Each substitution has its own try, so one failure is logged and later
				// placeholders are still filled.
				try {
					text = text.replace("%nickname%", recipe.u.n);
				} catch (Exception e) {
					Logger.w(e);
				}
				try {
					text = text.replace("%recipe_name%", recipe.title);
				} catch (Exception e) {
					Logger.w(e);
				}
				if (text.contains("%ingredients%")) {
					try {
						String ingredientsString = recipe.getMajorJsonString();
						// Room is measured on the text minus this placeholder and %page_url%;
						// other unfilled placeholders still count toward it.
						text = text.replace(
								"%ingredients%",
								interceptString(text
										.replace("%ingredients%", "")
										.replace("%page_url%", "").length(),
										ingredientsString.trim()));
					} catch (Exception e) {
						Logger.w(e);
					}
				}
				if (text.contains("%directions%")) {
					try {
						String stepString = "";
						// Steps become "1.first 2.second ".
						for (int i = 0; i < recipe.steps.size(); i++) {
							stepString = (stepString + (i + 1) + "."
									+ recipe.steps.get(i).de + " ");
						}
						text = text
								.replace(
										"%directions%",
										interceptString(
												text.replace("%directions%", "")
														.replace("%page_url%",
																"").length(),
												stepString));
					} catch (Exception e) {
						Logger.w(e);
					}
				}

				// A null or empty comment leaves %comment% in the text.
				if (text.contains("%comment%") && !TextUtils.isEmpty(comment)) {
					try {
						text = text
								.replace(
										"%comment%",
										interceptString(text
												.replace("%comment%", "")
												.replace("%page_url%", "")
												.length(), comment));
					} catch (Exception e) {
						Logger.w(e);
					}
				}

				String url = "http://m.cookshare.example/cookbook/share/" + recipe.id
						+ ".html";
				try {
					text = text.replace("%page_url%",
							getEndUrl(channel, url));
				} catch (Exception e) {
					Logger.w(e);
				}

			}

		}
		return text;

	}

	/**
	 * Channels 1 and 2 each get their own f value; other channels get the bare URL.
	 */
	private static String getEndUrl(int channel, String url) {
		if (channel == 1)
			return url + "?f=weixin";
		else if (channel == 2)
			return url + "?f=weixinpy";
		return url;
	}

	/**
	 * Example: existedLength 100 leaves 140 - 120 = 20, so a 30-character insert becomes 17
	 * characters plus "..."; with under 3 left, subSequence throws and the caller's catch keeps
	 * the placeholder.
	 */
	private static String interceptString(int existedLength, String toIntercept) {
		int stepLength = maxLength - (existedLength + urlLength);
		if (toIntercept.length() > stepLength) {
			return toIntercept.subSequence(0, stepLength - 3) + "...";
		}
		return toIntercept;
	}

}
