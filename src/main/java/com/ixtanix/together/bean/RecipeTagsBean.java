/*
 * Plain holder with no parse override: tags maps a string key to a TagBean and tagBeans lists
 * TagBean entries, both starting empty.
 */
package com.ixtanix.together.bean;

import com.ixtanix.core.api.bean.Bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecipeTagsBean extends Bean {

    private static final long serialVersionUID = 7194470288028306201L;
    public String time;

    public String difficult;

    public Map<String, TagBean> tags = new HashMap<String, TagBean>();

    public ArrayList<TagBean> tagBeans = new ArrayList<TagBean>();


}
