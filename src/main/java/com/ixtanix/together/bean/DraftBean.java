/*
 * Contract for locally stored drafts: a modify time that can be read and set, a local id, and a
 * local thumbnail image.
 */
package com.ixtanix.together.bean;

public interface DraftBean {
    /**
     * 获得草稿修改时间
     */
    String getModifyTime();

    /**
     * 设置草稿修改时间
     */
    void setModifyTime(String time);

    /**
     * 获得本地ID
     */
    long getLocalId();

    /**
     * 获得本地图片
     */
    String getLocalThumbImage();
}
