package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

/**
 * An install location on disk. An installed product leaves properties/&lt;offering ID&gt;.product
 * (a properties file) under it.
 */
public class NIFRegistryDirectory
{
  public static NIFRegistryDirectory getNIFRegistryDirectoryInstance(URI uriInstallLocation, InstallToolkitBridge itb)
  {
    return new NIFRegistryDirectory(new File(uriInstallLocation));
  }

  /**
   * The product's properties, or null if the product is not installed here.
   */
  public Properties getProductInfo(String sOffering)
  {
    File fileProduct = new File(m_fileInstallLocation, "properties/" + sOffering + ".product");
    if (!fileProduct.isFile())
      return null;
    Properties properties = new Properties();
    try
    {
      InputStream is = new FileInputStream(fileProduct);
      try
      {
        properties.load(is);
      }
      finally
      {
        is.close();
      }
    }
    catch (IOException e)
    {
      return null;
    }
    return properties;
  }

  private NIFRegistryDirectory(File fileInstallLocation)
  {
    m_fileInstallLocation = fileInstallLocation;
  }

  private final File m_fileInstallLocation;
}
