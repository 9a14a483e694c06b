package com.ixtanix.util;

/**
 * The same class as com.ixtanix.core.util.SharePersistent, under the name some callers import.
 */
public class SharePersistent extends com.ixtanix.core.util.SharePersistent {
}
