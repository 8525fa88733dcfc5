package com.ibm.ws.pak.internal.utils;

/**
 * Dotted versions ("6.1.0.3") compare numerically part by part, a missing part counting as 0.
 * A version param is a version ("6.1", that version only) or a version followed by "+"
 * ("6.1+", that version or later).
 */
public class VersionUtils
{
  public static boolean isVersionAcceptableToTheseVersionParams(String sVersion, String sVersionParams)
  {
    String sParams = sVersionParams.trim();
    if (sParams.endsWith("+"))
      return compareVersions(sVersion, sParams.substring(0, sParams.length() - 1)) >= 0;
    return compareVersions(sVersion, sParams) == 0;
  }

  /**
   * Negative, zero or positive as s1 is lower than, equal to or higher than s2.
   */
  public static int compareVersions(String s1, String s2)
  {
    String[] as1 = StringUtils.convertStringToTokenArray(s1.trim(), ".");
    String[] as2 = StringUtils.convertStringToTokenArray(s2.trim(), ".");
    for (int i = 0; i < Math.max(as1.length, as2.length); i++)
    {
      String sPart1 = i < as1.length ? as1[i] : "0";
      String sPart2 = i < as2.length ? as2[i] : "0";
      int n;
      try
      {
        n = Long.valueOf(sPart1).compareTo(Long.valueOf(sPart2));
      }
      catch (NumberFormatException e)
      {
        n = sPart1.compareTo(sPart2);
      }
      if (n != 0)
        return n;
    }
    return 0;
  }
}
