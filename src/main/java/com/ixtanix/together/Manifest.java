/*
 * Exposes the custom JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package com.ixtanix.together;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.ixtanix.together.permission.JPUSH_MESSAGE";
  }
}
