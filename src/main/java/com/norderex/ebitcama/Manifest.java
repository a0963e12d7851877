/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.norderex.ebitcama;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.norderex.ebitcama.permission.C2D_MESSAGE";
  }
}
