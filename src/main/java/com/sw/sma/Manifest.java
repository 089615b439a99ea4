/*
 * Holds custom permission name strings as constants in a nested class for compile-time reference.
 */
package com.sw.sma;

public final class Manifest {
  public static final class permission {
    public static final String bridge = "com.sw.sma.andpermission.bridge";

    public static final String JPUSH_MESSAGE = "com.sw.sma.permission.JPUSH_MESSAGE";
  }
}
