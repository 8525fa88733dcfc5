package com.ibm.ws.pak.internal.utils.product;

import com.ibm.ws.pak.internal.NIFPlugin;

/**
 * Describes the product being installed: params "offering", "installroot" and "version". The
 * engine selects one as the current product; the static getters throw NullPointerException
 * while none is selected.
 */
public class ProductPlugin extends NIFPlugin
{
  public static void setCurrentProductPlugin(ProductPlugin pp)
  {
    m_ppCurrent = pp;
  }

  public static String getCurrentProductOffering()
  {
    return m_ppCurrent.getParamValue(S_OFFERING_PARAM);
  }

  public static String getCurrentProductInstallRoot()
  {
    return m_ppCurrent.getParamValue(S_INSTALLROOT_PARAM);
  }

  public static String getCurrentProductVersion()
  {
    return m_ppCurrent.getParamValue(S_VERSION_PARAM);
  }

  protected String[] getRequiredParams()
  {
    return AS_REQUIRED_PARAMS;
  }

  protected String[] getOptionalParams()
  {
    return new String[0];
  }

  private static ProductPlugin m_ppCurrent = null;

  private static final String S_OFFERING_PARAM = "offering";
  private static final String S_INSTALLROOT_PARAM = "installroot";
  private static final String S_VERSION_PARAM = "version";
  private static final String[] AS_REQUIRED_PARAMS = { S_OFFERING_PARAM, S_INSTALLROOT_PARAM, S_VERSION_PARAM };
}
