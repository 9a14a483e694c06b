/*
 * Callback interface with one method that receives an untyped click value.
 */
package com.ixtanix.together.listener;

public interface OnClickInterface {

	void result(Object clickType);
}
