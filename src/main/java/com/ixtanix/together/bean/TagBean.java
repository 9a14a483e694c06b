/*
 * Tag value object with an id, a name, a cid and two flags that both start false.
 */
package com.ixtanix.together.bean;

import com.ixtanix.core.api.bean.Bean;

public class TagBean extends Bean {

	private static final long serialVersionUID = -6780327039231133146L;

    public TagBean(){
    }
    
    /**
     * Sets only the name, so id stays null and cid stays 0.
     */
    public TagBean(String str){
        this.tn = str;
    }

	public String id;
	public String tn; //标签名称
	public int cid;
	public boolean isSelected = false;
    public boolean isOven = false;

}
