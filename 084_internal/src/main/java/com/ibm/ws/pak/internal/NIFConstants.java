/*
 * Reads engine settings from system properties, turns the directory settings into absolute file
 * URIs, and formats the current time. Each call reads the property afresh, so a changed property
 * takes effect on the next call.
 */
package com.ibm.ws.pak.internal;

import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Engine-wide settings. The engine passes them as system properties:
 * "metadatadirectory" (plug-in metadata, holds framework/*.xml), "currentappdirectory"
 * (defaults to user.dir) and "jnilib" (native file library).
 */
public class NIFConstants
{
  public static String getProperty(String sName)
  {
    return System.getProperty(sName);
  }

  public static String getMetadataDirectory()
  {
    return getProperty(S_METADATADIRECTORY);
  }

  public static URI getMetadataDirectoryURI(InstallToolkitBridge itb)
  {
    // A missing metadatadirectory property gives a null path, and new File then throws
    // NullPointerException; a relative path is resolved against the working directory.
    return new File(getMetadataDirectory()).getAbsoluteFile().toURI();
  }

  public static URI getCurrentAppDirectoryURI(InstallToolkitBridge itb)
  {
    String sDir = getProperty(S_CURRENTAPPDIRECTORY);
    // Falls back to user.dir; e.g. with no currentappdirectory and user.dir /opt/app, the result
    // is file:/opt/app, with a trailing slash when that directory exists.
    if (sDir == null)
      sDir = System.getProperty("user.dir");
    return new File(sDir).getAbsoluteFile().toURI();
  }

  public static String getJNILib()
  {
    return getProperty(S_JNILIB);
  }

  public static String getCurrentTimestamp()
  {
    // Formatted in the default time zone; a new SimpleDateFormat on each call means no formatter
    // is shared across threads.
    return new SimpleDateFormat(S_TIMESTAMP_FORMAT).format(new Date());
  }

  private static final String S_METADATADIRECTORY = "metadatadirectory";
  private static final String S_CURRENTAPPDIRECTORY = "currentappdirectory";
  private static final String S_JNILIB = "jnilib";
  private static final String S_TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
