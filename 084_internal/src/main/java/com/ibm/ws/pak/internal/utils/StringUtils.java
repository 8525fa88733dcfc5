package com.ibm.ws.pak.internal.utils;

import java.util.StringTokenizer;
import java.util.Vector;

public class StringUtils
{
  /**
   * Splits s at any of the delimiter characters, dropping empty tokens; null gives an empty array.
   */
  public static String[] convertStringToTokenArray(String s, String sDelimiters)
  {
    Vector v = convertStringToTokenVector(s, sDelimiters);
    return (String[])v.toArray(new String[v.size()]);
  }

  public static Vector convertStringToTokenVector(String s, String sDelimiters)
  {
    Vector v = new Vector();
    if (s == null)
      return v;
    StringTokenizer st = new StringTokenizer(s, sDelimiters);
    while (st.hasMoreTokens())
      v.add(st.nextToken());
    return v;
  }

  /**
   * Joins the tokens with sDelimiter between them.
   */
  public static String convertStringArrayToTokenString(String[] as, String sDelimiter)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < as.length; i++)
    {
      if (i > 0)
        sb.append(sDelimiter);
      sb.append(as[i]);
    }
    return sb.toString();
  }
}
