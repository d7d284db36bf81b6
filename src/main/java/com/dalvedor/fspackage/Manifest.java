/*
 * Groups permission name strings as constants, used by field instead of by literal.
 */
package com.dalvedor.fspackage;

public final class Manifest {
  public static final class permission {
    public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    public static final String JPUSH_MESSAGE="com.dalvedor.fspackage.permission.JPUSH_MESSAGE";
  }
}
