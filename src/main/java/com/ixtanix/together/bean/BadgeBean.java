/*
 * Holds one badge level as a plain serializable bean, with a getter and setter for each of its
 * four fields.
 */
package com.ixtanix.together.bean;

import java.io.Serializable;

/**
 * One badge level: its number, title, the condition to reach it and what it brings.
 */
public class BadgeBean implements Serializable {

    /**
     * A fixed version id lets saved copies be read back after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String cond;
    private String profit;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCond() {
        return cond;
    }

    public void setCond(String cond) {
        this.cond = cond;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }
}
