/*
 * Holds the custom permission name string used for cloud-to-device messages.
 */
package com.rs.waterdrinking;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.rs.waterdrinking.permission.C2D_MESSAGE";
  }
}
