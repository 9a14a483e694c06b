/*
 * Holds a user's profile read from a reply's result object. onParseJson first fills fields by name
 * from the result itself, then again from a nested u object when one is present, so values inside
 * u overwrite same-named top-level ones. The token is read directly as a string. Each element of
 * the tags array becomes a Tag filled by name and appended to tags.
 */
package com.ixtanix.bean;

import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.ReflectionFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** 字段按名称由 JSON 反射填充 **/
public class UserDetailBean extends DamaiBaseBean {
	
	private static final long serialVersionUID = 4503865414157896615L;
	
	/** 用户id**/
    public   String id;
    public   String n;
    public   String p;
    public   String c;
    public   String m;
	/**发表美食数量**/
    public   String cookssum;
	/**关注人的美食数量**/
    public   int ifollowedsum;
	/**粉丝数量**/
    public   int f;
    public   int fc;
    public   int fs;
    public   String l;
    public   int lev;
    public   String lv;
    public   String s;
	/**经验值**/
    public   String score;
	/**下次还需经验**/
    public    int gz;
	/**签到数量**/
    public int iv;
    public int group;
	/**元宝数量**/
    public String amount;
	/**群组名字名字**/
    public String groupname;
	/**用户身份**/
    public String role;
	/**标签**/
    public ArrayList<Tag> tags = new ArrayList<Tag>();
    public String  ct;
    public int store;
    public String storename;
    
    
    public String  t;
    public String token;
    public String shareimg;
    public String times;
    
    public String cid;
    

    @Override
    protected void onParseJson(JSONObject result) throws Exception {
    	super.onParseJson(result);
    	Logger.d("group", result.toString());
    	// If u or tags hold the wrong JSON type, the get call throws and parseJson turns that into
    	// the generic parse-failure WebAPIException.
    	if(result.has("u")){
    		ReflectionFactory.fillProperty(result.getJSONObject("u"), this);	
    	}
    	if(result.has("token")){
    		token = result.getString("token");	
    	}
    	if(result.has("tags")){
    		JSONArray f_array = result.getJSONArray("tags");
    		// Entries are appended to the existing list, which starts empty, and keep the array's
    		// order.
    		for ( int i = 0; i < f_array.length(); i++) {
    			Tag tag = new Tag();
    			// Calls onParseJson directly, so no errcode check is applied to each tag object.
    			tag.onParseJson(f_array.getJSONObject(i));
                tags.add(tag);
    		}	
    	}
    }

	 
}
