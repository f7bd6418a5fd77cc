/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant for code to reference.
 */
package com.melrazo.pulse;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.melrazo.pulse.permission.C2D_MESSAGE";
  }
}
