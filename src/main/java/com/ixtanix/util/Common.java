package com.ixtanix.util;

/**
 * The same class as com.ixtanix.core.util.Common, under the name some callers import.
 */
public class Common extends com.ixtanix.core.util.Common {
}
