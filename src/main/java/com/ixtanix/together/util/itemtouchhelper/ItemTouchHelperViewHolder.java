package com.ixtanix.together.util.itemtouchhelper;

/**
 * 拖动监听接口
 */
public interface ItemTouchHelperViewHolder {

    /**
     * 选中状态
     */
    void onItemSelected();

    /**
     * 清除状态
     */
    void onItemClear();
}
