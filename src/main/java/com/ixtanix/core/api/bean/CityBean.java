/*
 * Serializable bean with two public String fields, filled through Bean's default JSON parsing.
 */
package com.ixtanix.core.api.bean;

public class CityBean extends Bean {

    private static final long serialVersionUID = 5027948567636924062L;


    public String cid;
    public String n;
}
