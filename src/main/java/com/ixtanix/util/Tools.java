package com.ixtanix.util;

/**
 * The same class as com.ixtanix.core.util.Tools, under the name some callers import.
 */
public class Tools extends com.ixtanix.core.util.Tools {
}
