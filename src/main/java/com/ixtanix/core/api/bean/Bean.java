/*
 * Base for serializable beans parsed from text: parse sends text whose trimmed form starts with
 * '<' to the XML hook and anything else to JSON. The JSON path builds a JSONObject and by default
 * passes it with the bean to ReflectionFactory.fillProperty.
 */
package com.ixtanix.core.api.bean;

import com.ixtanix.core.util.ReflectionFactory;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class Bean implements Serializable {
    private static final long serialVersionUID = 142773296183415022L;

    public void parseJson(String doc) throws Exception {
        JSONObject jsonObj = new JSONObject(doc);
        onParseJson(jsonObj);
    }

    protected void onParseJson(JSONObject result) throws Exception {
        ReflectionFactory.fillProperty(result, this);
    }

    public void parse(String doc) throws Exception {
        // doc needs a non-blank first character, because charAt(0) on an empty trimmed string
        // throws.
        if (doc.trim().charAt(0) == '<') {
            parseXML(doc);
        } else {
            parseJson(doc);
        }
    }

    private void parseXML(String doc) throws Exception {
        onParseXML(doc);
    }

    protected void onParseXML(String xmlDoc) throws Exception {

    }

}
