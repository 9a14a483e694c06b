package com.ixtanix.core.util;

/**
 * Empty class with no fields or methods; instances carry no state.
 */
public class Common {

}
