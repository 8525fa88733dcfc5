package com.ibm.ws.pak.internal.utils;

import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Path to URI conversions. The default file system of both the source and the target machine is
 * the local one.
 */
public class URIUtils
{
  public static URI convertPathToDefaultTargetMachineFSURI(String sPath, InstallToolkitBridge itb)
    throws URISyntaxException
  {
    if (sPath == null)
      throw new URISyntaxException("null", "no path");
    return new File(sPath).getAbsoluteFile().toURI();
  }

  public static FileSystemEntry convertPathToDefaultTargetMachineFSE(String sPath, InstallToolkitBridge itb)
    throws URISyntaxException, IOException
  {
    return new FileSystemEntry(convertPathToDefaultTargetMachineFSURI(sPath, itb), itb);
  }

  public static FileSystemEntry convertPathToDefaultSourceMachineFSE(String sPath, InstallToolkitBridge itb)
    throws URISyntaxException, IOException
  {
    return convertPathToDefaultTargetMachineFSE(sPath, itb);
  }

  /**
   * The platform path of a file URI, without a trailing separator.
   */
  public static String convertURIPathToPlatformFilePath(URI uri)
  {
    String sPath = uri.getPath();
    if (File.separatorChar == '\\' && sPath.length() >= 3 && sPath.charAt(0) == '/' && sPath.charAt(2) == ':')
      sPath = sPath.substring(1);
    return new File(sPath).getPath();
  }
}
