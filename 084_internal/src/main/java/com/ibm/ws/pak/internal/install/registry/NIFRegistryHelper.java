package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.filesystems.PlatformConstants;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.File;
import java.io.IOException;
import java.net.URI;

/**
 * Path and offering ID helpers of the registry.
 */
public class NIFRegistryHelper
{
  /**
   * Forward slashes and no ending slash (a lone "/" stays); null stays null.
   */
  public static String normalizePathNoEndingSlash(String sPath)
  {
    if (sPath == null)
      return null;
    String s = sPath.replace('\\', '/');
    while (s.length() > 1 && s.endsWith("/"))
      s = s.substring(0, s.length() - 1);
    return s;
  }

  public static String normalizePathFromURI(URI uri)
  {
    return uri == null ? null : normalizePathNoEndingSlash(uri.normalize().getPath());
  }

  /**
   * True if both URIs name the same path, ignoring "." and ".." steps and an ending slash (and
   * case on Windows).
   */
  public static boolean AreTheseURIsPointToSameLocation(URI uri1, URI uri2)
  {
    if (uri1 == null || uri2 == null)
      return uri1 == uri2;
    String s1 = normalizePathFromURI(uri1);
    String s2 = normalizePathFromURI(uri2);
    if (s1 == null || s2 == null)
      return uri1.equals(uri2);
    return PlatformConstants.isCurrentPlatformWindows() ? s1.equalsIgnoreCase(s2) : s1.equals(s2);
  }

  /**
   * True if both paths resolve to the same canonical file.
   */
  public static boolean areThesePathsPointToTheSameLocation(String sPath1, String sPath2, InstallToolkitBridge itb)
    throws IOException
  {
    if (sPath1 == null || sPath2 == null)
      return sPath1 == sPath2;
    return new File(sPath1).getCanonicalFile().equals(new File(sPath2).getCanonicalFile());
  }

  public static boolean isWASOfferingID(String sOffering)
  {
    for (int i = 0; i < AS_WAS_OFFERING_ID.length; i++)
    {
      if (AS_WAS_OFFERING_ID[i].equals(sOffering))
        return true;
    }
    return false;
  }

  /**
   * BASETRIAL gives BASE and EXPRESSTRIAL gives EXPRESS; other IDs are returned as they are.
   */
  public static String normalizedTrialToNonTrialProductID(String sOffering)
  {
    if (NIFRegistryPlugin.S_OFERING_ID_BASETRIAL.equals(sOffering))
      return NIFRegistryPlugin.S_OFFERING_ID_BASE;
    if (NIFRegistryPlugin.S_OFFERING_ID_EXPRESSTRIAL.equals(sOffering))
      return NIFRegistryPlugin.S_OFFERING_ID_EXPRESS;
    return sOffering;
  }

  private static final String[] AS_WAS_OFFERING_ID = {
    NIFRegistryPlugin.S_OFFERING_ID_ND,
    NIFRegistryPlugin.S_OFFERING_ID_BASE,
    NIFRegistryPlugin.S_OFERING_ID_BASETRIAL,
    NIFRegistryPlugin.S_OFFERING_ID_EXPRESS,
    NIFRegistryPlugin.S_OFFERING_ID_EXPRESSTRIAL,
    NIFRegistryPlugin.S_OFFERING_ID_EMBEDDED_EXPRESS };
}
