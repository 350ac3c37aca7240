/*
 * Reports whether the default locale's country code equals that of Locale.CHINA.
 */
package com.ixvitro.appkiller;

import java.util.Locale;

public class LocaleUtil
{
  public static boolean isChina()
  {
    return Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry());
  }
}
