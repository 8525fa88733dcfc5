/*
 * Implemented by the install toolkit and held by InstallToolkitBridge. Every method except log and
 * resolveMacro reports failure as InstallToolkitBridgeException. FileSystemEntry hands the
 * implementation to UnifiedFileIO to set permissions.
 */
package com.ibm.ws.pak.internal.utils.installtoolkitbridge;

import org.w3c.dom.Document;

/**
 * What an install toolkit provides to the engine: partitions, permissions, logging and its
 * macros.
 */
public interface InstallToolkitBridgeImpl
{
  long getPartitionFreeSpace(String sPartitionName) throws InstallToolkitBridgeException;

  String getPartitionName(String sAbsolutePath, String[] aPartitionNames) throws InstallToolkitBridgeException;

  String[] getPartitionNames() throws InstallToolkitBridgeException;

  void setPermissions(String sFilePath, int nPermissions) throws InstallToolkitBridgeException;

  int getPermissions(String sFilePath) throws InstallToolkitBridgeException;

  void log(int nLevel, String sMessage);

  String resolveMacro(String sMacroID, String sMacroText, Document documentPluginDefinitions);
}
