/*
 * Callback with one method that receives a click value typed as Object.
 */
package com.ixtanix.together.listener;

public interface OnClickInterface2 {

	void result(Object clickType);
}
