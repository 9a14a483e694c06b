package com.ixtanix.together.widget.swipemenulistview;

/**
 * Fills the menu that a row of a SwipeMenuListView shows when swiped left.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
