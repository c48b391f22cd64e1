/*
 * Holds a day/month/year date pattern string.
 */
package com.rentavik.lib.util;

public final class DateFromStringFormat {

  public static final String DD_SLASH_MM_SLASH_YYYY = "dd/MM/yyyy";

  private DateFromStringFormat() {
  }
}
