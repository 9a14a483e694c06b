package com.ixtanix.together.util;

/**
 * Hands a value picked in a dialog back to the screen that opened it.
 */
public interface DialogListener {

    void refreshActivity(Object o);
}
