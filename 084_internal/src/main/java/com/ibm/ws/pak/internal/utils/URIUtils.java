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
    return new File(uri.getPath()).getPath();
  }
}
