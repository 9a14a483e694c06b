/*
 * Parses a JSON reply whose result is an object. First msg and errcode are filled by reflection.
 * Errcode "0" passes the result object to onParseJson, errcode "2" logs out the current user
 * without throwing, and any other code raises WebAPIException with errcode and msg. The default
 * onParseJson fills this bean's fields from the result by name, so subclasses that call super get
 * that before their own parsing.
 */
package com.ixtanix.bean;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.util.Logger;
import com.ixtanix.core.util.ReflectionFactory;
import com.ixtanix.user.UserInfoInstance;

import java.io.Serializable;

import org.json.JSONObject;

public class DamaiBaseBean extends Bean implements Serializable {
    private static final long serialVersionUID = -1849635744032584288L;
    public String msg;
    public String errcode;

    @Override
    public void parseJson(String doc) throws Exception {
        JSONObject jsonObj = new JSONObject(doc);
        ReflectionFactory.fillProperty(jsonObj, this);
        Logger.d("result", "result:" + doc);
        if (errcode.equals("0")) {
            try {
                JSONObject object = jsonObj.optJSONObject("result");
                if (object != null) {
                    onParseJson(object);
                }
            } catch (Exception e) {
                Logger.w(e);
                throw new WebAPIException("解析数据失败");
            }
        } else if (errcode.equals("2")) {
            // Nothing is thrown here, so the caller sees a normal return with the result fields
            // left unfilled.
            UserInfoInstance.instance.logout();
        } else {
            throw new WebAPIException(errcode, msg);
        }
    }

    @Override
    protected void onParseJson(JSONObject result) throws Exception {
        ReflectionFactory.fillProperty(result, this);
    }
}
