package com.ibm.ws.pak.internal.utils.installtoolkitbridge;

/**
 * Handed by the engine to every plug-in; gives access to the toolkit's implementation.
 */
public class InstallToolkitBridge
{
  public InstallToolkitBridge(InstallToolkitBridgeImpl itbi)
  {
    m_itbi = itbi;
  }

  public InstallToolkitBridgeImpl getInstallToolkitBridgeImpl()
  {
    return m_itbi;
  }

  private final InstallToolkitBridgeImpl m_itbi;
}
