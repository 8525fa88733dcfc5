package com.ibm.ws.pak.internal.utils.filesystems;

import com.ibm.ws.pak.internal.NIFConstants;

/**
 * Facts about the running platform and the install target.
 */
public class PlatformConstants
{
  public static boolean isCurrentPlatformWindows()
  {
    return osName().startsWith("windows");
  }

  public static boolean isCurrentPlatformWindowsVista()
  {
    return osName().equals("windows vista");
  }

  public static boolean isCurrentPlatformOS400()
  {
    return osName().equals("os/400") || osName().equals("os400");
  }

  /**
   * An install whose target default file system is a remote OS/400 one ("i5osrf://").
   */
  public static boolean isOS400RemoteInstall()
  {
    return S_OS400_REMOTE_SCHEME.equals(NIFConstants.getProperty("targetdeffstype"));
  }

  public static boolean isOS400Install()
  {
    return isCurrentPlatformOS400() || isOS400RemoteInstall();
  }

  /**
   * 0 Windows, 1 AIX, 2 Linux, 3 Solaris, 4 HP-UX, 5 z/OS, 6 OS/400, 7 any other.
   */
  public static int getCurrentPlatform()
  {
    String s = osName();
    if (isCurrentPlatformWindows())
      return 0;
    if (s.equals("aix"))
      return 1;
    if (s.equals("linux"))
      return 2;
    if (s.equals("sunos") || s.equals("solaris"))
      return 3;
    if (s.equals("hp-ux"))
      return 4;
    if (s.equals("z/os") || s.equals("os/390"))
      return 5;
    if (isCurrentPlatformOS400())
      return 6;
    return 7;
  }

  private static String osName()
  {
    return System.getProperty("os.name").toLowerCase();
  }

  private static final String S_OS400_REMOTE_SCHEME = "i5osrf://";
}
