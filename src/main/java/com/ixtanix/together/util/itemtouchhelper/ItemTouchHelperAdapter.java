/*
 * Receives drag moves and swipe dismissals as adapter positions.
 */
package com.ixtanix.together.util.itemtouchhelper;

//接口是把数据交回ADAPTER
public interface ItemTouchHelperAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
