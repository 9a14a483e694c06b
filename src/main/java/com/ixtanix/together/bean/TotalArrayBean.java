/*
 * Serializable holder for a TotalBean list; the list stays null until it is assigned.
 */
package com.ixtanix.together.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 续点续传总类
 */
public class TotalArrayBean implements Serializable {

    public ArrayList<TotalBean> totalList;
}
