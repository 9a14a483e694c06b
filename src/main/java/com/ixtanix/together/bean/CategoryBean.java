/*
 * Holds id, n and iu, filled through the inherited Bean parsing, plus a flag for whether the entry
 * is selected.
 */
package com.ixtanix.together.bean;

import com.ixtanix.core.api.bean.Bean;

import org.json.JSONObject;

public class CategoryBean extends Bean {
	private static final long serialVersionUID = -7248936744867033888L;

	public String id;
    public String n;
    public String iu;
    
    /**
     * Defaults to false, and this class never assigns it.
     */
    public boolean isSelected;
    
    @Override
    protected void onParseJson(final JSONObject json) throws Exception {
        super.onParseJson(json);
    }
}
