/*
 * Shared static values: bundle keys for model, list and position, scale factors from 0.75 to 4.0,
 * and an app token string.
 */
package com.soldaren.reveye.utils;

/**
 * App constants, avoid hard codes
 */
public class AppConstants {

  public static String modelKey = "model";
  public static String listKey = "list";
  public static String positionKey = "position";

  public static float scale075 = 0.75f;
  public static float scale100 = 1.0f;
  public static float scale150 = 1.5f;
  public static float scale200 = 2.0f;
  public static float scale300 = 3.0f;
  public static float scale400 = 4.0f;

  public static String appToken = "YOUR_APP_TOKEN";
}
