package com.ibm.ws.pak.internal.utils;

/**
 * A depends-on pair is "payloadid:versionparams", for example "cc.a:6.1+" (see VersionUtils).
 */
public class DependsOnUtils
{
  public static String getPayloadid(String sDependsOn)
  {
    int n = sDependsOn.indexOf(':');
    return (n < 0 ? sDependsOn : sDependsOn.substring(0, n)).trim();
  }

  /**
   * The version params after the ":", or "" if there are none.
   */
  public static String getComparingString(String sDependsOn)
  {
    int n = sDependsOn.indexOf(':');
    return n < 0 ? "" : sDependsOn.substring(n + 1).trim();
  }

  /**
   * The version of version params, without the "+".
   */
  public static String getBaseVersion(String sComparingString)
  {
    String s = sComparingString.trim();
    return s.endsWith("+") ? s.substring(0, s.length() - 1) : s;
  }
}
