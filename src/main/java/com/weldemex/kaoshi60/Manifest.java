/*
 * Holds the MIPUSH_RECEIVE permission name as a string constant for code references.
 */
package com.weldemex.kaoshi60;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.weldemex.kaoshi60.permission.MIPUSH_RECEIVE";
  }
}
