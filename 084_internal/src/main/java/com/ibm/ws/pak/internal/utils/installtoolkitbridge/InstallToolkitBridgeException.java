/*
 * Wraps a toolkit failure, keeping its message and cause; FileSystemEntry rethrows it as
 * IOException.
 */
package com.ibm.ws.pak.internal.utils.installtoolkitbridge;

public class InstallToolkitBridgeException extends Exception
{
  private static final long serialVersionUID = 1L;

  public InstallToolkitBridgeException(Throwable throwableCause)
  {
    super(throwableCause.getMessage(), throwableCause);
  }
}
