/*
 * Parses a top-level array: every element is read as an object, turned into a Wxarticle and
 * appended to informations in order, and a non-object element makes getJSONObject throw.
 */
package com.ixtanix.together.bean;

import com.ixtanix.bean.DamaiArryBaseBean;
import com.ixtanix.core.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;

public class InformationListBean extends DamaiArryBaseBean{

	public ArrayList<Wxarticle> informations = new ArrayList<Wxarticle>();

	@Override
	protected void onParseJson(JSONArray result) throws Exception {
		super.onParseJson(result);
		Logger.d("information","reuslt: "+result.toString());
		for(int i=0;i<result.length();i++){
			Wxarticle wxarticle = new Wxarticle();
			wxarticle.onParseJson(result.getJSONObject(i));
			informations.add(wxarticle);
		}
	}
}
