package com.zalnelor.mall;

/**
 * Manifest is a class that provides compile-time constants for
 * each android manifest xml file.
 */
public final class Manifest {
  public static final class permission {
    /**
     * The permission name is the app package followed by the C2D_MESSAGE suffix.
     */
    public static final String C2D_MESSAGE = "com.zalnelor.mall.permission.C2D_MESSAGE";
  }
}
