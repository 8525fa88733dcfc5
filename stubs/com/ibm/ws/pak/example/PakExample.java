/*
 * Does the part of the install engine that is not in this tree: it lays out the metadata
 * (framework/*.xml) that defines the plug-ins, creates each plug-in from it, hands it its
 * parameters and calls it, all under the directory given on the command line.
 * Usage: java -cp ... com.ibm.ws.pak.example.PakExample <dir>
 */
package com.ibm.ws.pak.example;

import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.NIFPluginParamOverridePlugin;
import com.ibm.ws.pak.internal.install.failurerecovery.CleaningPackagesPlugin;
import com.ibm.ws.pak.internal.install.failurerecovery.FailureRecoveryPlugin;
import com.ibm.ws.pak.internal.install.failurerecovery.UpdateStatusEntry;
import com.ibm.ws.pak.internal.install.registry.NIFRegistryPAKEntry;
import com.ibm.ws.pak.internal.install.registry.NIFRegistryPlugin;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.componentactions.UpdateComponentOnPlatform;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.NGIInstallToolkitBridgeImpl;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.UnifiedFileIO;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.macroresolvers.MacroResolver;
import com.ibm.ws.pak.internal.utils.product.ProductPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;

public class PakExample
{
  public static void main(String[] args) throws Exception
  {
    if (args.length != 1)
    {
      System.err.println("usage: PakExample <dir>");
      System.exit(2);
    }
    File dir = new File(args[0]).getAbsoluteFile();
    File fileMeta = new File(dir, "metadata");
    File fileHome = new File(dir, "home");
    File fileInstallRoot = new File(dir, "installroot");
    File fileBackup = new File(dir, "backup");

    // The engine's settings.
    System.setProperty("metadatadirectory", fileMeta.getPath());
    System.setProperty("currentappdirectory", fileMeta.getPath());
    System.setProperty("jnilib", new File(dir, "lib/libNativeFile.so").getPath());
    System.setProperty("com.ibm.was.process.type", "install");
    System.setProperty("installedfeatures", "core");
    // The registry lives under user.home; an existing one there is preferred even by root.
    System.setProperty("user.home", fileHome.getPath());
    write(new File(fileHome, ".ibm/.nif/.nifregistry"), "<nifregistry/>");

    // The macro resolvers, used by failure recovery and below.
    write(new File(fileMeta, "framework/macroresolvers.xml"),
          "<macroresolvers>"
          + "<macroresolver class='com.ibm.ws.pak.internal.utils.macroresolvers.ComparingVersionsMacroResolver'/>"
          + "<macroresolver class='com.ibm.ws.pak.internal.utils.macroresolvers.FormatStringToHTMLBullet'/>"
          + "<macroresolver class='com.ibm.ws.pak.internal.utils.macroresolvers.NIFStackPakDependentMaintenanceNameAndDescriptionMacroResolver'/>"
          + "<macroresolver class='com.ibm.ws.pak.internal.utils.macroresolvers.PathToFileSystemURIMacroResolver'>"
          + param("extensiontoschememapping", "jar;jar://") + "</macroresolver></macroresolvers>");
    // Logging
    Logr.initLogger(dir.getPath());
    System.out.println("log: " + new File(dir, "pakengine.log"));

    InstallToolkitBridge itb = new InstallToolkitBridge(new NGIInstallToolkitBridgeImpl(new Properties()));
    UnifiedFileIO ufio = UnifiedFileIO.getSingleton((NGIInstallToolkitBridgeImpl)itb.getInstallToolkitBridgeImpl());
    String sPartition = ufio.getPartitionName(dir.getPath(), ufio.getPartitionNames());
    System.out.println("file io: " + dir + " is on partition " + sPartition + " with " + ufio.getPartitionFreeSpace(sPartition) + " bytes free");

    // Plug-in parameter override: the registry plug-in is defined with registryname
    // "registry.xml"; an override engaged for it replaces that with ".nifregistry".
    write(new File(fileMeta, "framework/pluginparamoverrides.xml"),
          "<pluginparamoverrides><pluginparamoverride class='com.ibm.ws.pak.internal.NIFPluginParamOverridePlugin'>"
          + param("pluginid", "nifregistry") + param("paramname", "registryname") + param("paramvalue", ".nifregistry")
          + param("docreate", "false") + param("overrideengaged", "true")
          + "</pluginparamoverride></pluginparamoverrides>");
    NIFPluginParamOverridePlugin.bootstrapPluginParamOverrides(itb);
    Hashtable hashtableParams = new Hashtable();
    hashtableParams.put("registryname", new Vector(Arrays.asList(new String[] { "registry.xml" })));
    System.out.println("override: registryname " + hashtableParams.get("registryname") + " -> "
                       + NIFPluginParamOverridePlugin.overrideParamsIfInstructed("nifregistry", hashtableParams, null).get("registryname"));

    // The product being installed, and what it lays down in its install root.
    write(new File(fileMeta, "framework/product.xml"),
          "<products><product class='com.ibm.ws.pak.internal.utils.product.ProductPlugin'>"
          + param("offering", "BASE") + param("installroot", fileInstallRoot.getPath()) + param("version", "6.1.0.0")
          + "</product></products>");
    ProductPlugin.setCurrentProductPlugin((ProductPlugin)NIFPlugin.createPlugins(parse(new File(fileMeta, "framework/product.xml")), "products/product", itb)[0]);
    write(new File(fileInstallRoot, "properties/BASE.product"), "version=6.1.0.0\n");

    // Registry: record a package and the product, then read them back.
    write(new File(fileMeta, "framework/nifregistry.xml"),
          "<nifregistry-plugins><nifregistry id='nifregistry' class='com.ibm.ws.pak.internal.install.registry.NIFRegistryPlugin'>"
          + param("registryname", "registry.xml") + "</nifregistry></nifregistry-plugins>");
    File filePak1 = new File(fileBackup, "pak1.pak");
    write(filePak1, "pak1");
    NIFRegistryPlugin nifrp = NIFRegistryPlugin.getNIFRegistryPlugin(itb);
    nifrp.processThisPAKRegistryEntry("pak1", filePak1.toURI().toString(), false);
    nifrp.processCurrentOfferingRegistryEntry("install");
    NIFRegistryPlugin.resetNIFRegistryPlugin();
    System.out.println("registry: " + nifrp.getNIFRegistryURI());
    NIFRegistryPAKEntry[] anifrpe = nifrp.getInstalledPAKs();
    for (int i = 0; i < anifrpe.length; i++)
      System.out.println("registry: pak " + anifrpe[i].getNIFPackageName() + " of " + anifrpe[i].getOffering() + " at " + anifrpe[i].getOfferingLocationPath());
    System.out.println("registry: products at install root " + Arrays.asList(nifrp.getOfferingArrayByOfferingLocationURI(fileInstallRoot.toURI())));
    System.out.println("registry: saved location " + load(new File(fileInstallRoot, "properties/NIFRegistry.properties")).getProperty("nifregistry_location"));

    // Failure recovery: pak2 failed while installing; its entry says what to clean.
    File filePak2 = new File(fileBackup, "pak2.pak");
    write(filePak2, "pak2");
    write(new File(fileBackup, "NIFStack.xml"),
          "<nifstack><package name='pak1' info='Fix pack 1: base fixes' dependson='was.base:6.1+'/><package name='pak2'/></nifstack>");
    write(new File(fileBackup, "updatestatus.xml"),
          "<updatestatus><package name='pak1'><stage name='install' status='done'/></package>"
          + "<package name='pak2' modified='true' MaintenanceNamesOfPackagesToBeCleaned='pak2' URIsOfPackagesToBeCleaned='" + filePak2.toURI() + "'>"
          + "<stage name='install' status='failed'/></package></updatestatus>");
    write(new File(fileMeta, "framework/failurerecovery.xml"),
          "<failure-recovery-plugins><failure-recovery class='com.ibm.ws.pak.internal.install.failurerecovery.FailureRecoveryPlugin'>"
          + param("enabled", "true") + param("backupRepositoryUri", fileBackup.toURI().toString())
          + "</failure-recovery></failure-recovery-plugins>");
    FailureRecoveryPlugin frp = FailureRecoveryPlugin.getFailureRecoveryPlugin(itb);
    System.out.println("recovery: failure " + frp.hasFailure() + ", failed package " + frp.getPackageNameOfTheLastestFailedOne());
    UpdateStatusEntry use = frp.getUpdateStatusFile().getTheLastestFailedOne();
    String[] asNames = frp.findMaintenanceNamesToBeCleaned(use);
    String[] asURIs = frp.findURIsToBeCleaned(use);
    write(new File(fileMeta, "framework/cleaners.xml"),
          "<cleaners><cleaner class='com.ibm.ws.pak.internal.install.failurerecovery.CleaningStackPlugin'>"
          + param("backupRepositoryUri", fileBackup.toURI().toString()) + param("maintenanceNamesOfPackagesToBeCleaned", join(asNames))
          + "</cleaner><cleaner class='com.ibm.ws.pak.internal.install.failurerecovery.MovingFilesPlugin'>"
          + param("URIsToBeCleaned", join(asURIs)) + param("targetLocationURI", frp.getRecoveryRepository().getURI().toString())
          + "</cleaner></cleaners>");
    write(new File(fileMeta, "framework/failurerecovery.xml"),
          "<failure-recovery-plugins><clean-packages class='com.ibm.ws.pak.internal.install.failurerecovery.CleaningPackagesPlugin'>"
          + param("childpluginsrelativepath", "framework/cleaners.xml") + param("hasFailure", frp.getHasFailure()) + param("enabled", "true")
          + "</clean-packages></failure-recovery-plugins>");
    CleaningPackagesPlugin.getCleaningPackagesPlugin(itb).clean();
    frp.resetMetaData();
    System.out.println("recovery: cleaned " + Arrays.asList(asNames) + ", moved to " + frp.getRecoveryRepository().getAbsolutePath()
                       + ", stack now " + new String(Files.readAllBytes(new File(fileBackup, "NIFStack.xml").toPath())).replaceAll("<\\?.*?\\?>", "")
                       + ", failure " + frp.hasFailure());

    // Macros
    String[] asMacros = { "$NIFCOMPARINGVERSIONS{6.1.0.5,6.1+;7.0}", "$NIFFORMATSTRINGTOHTMLBULLET{first;second}",
                          "$NIFSTACKPAKDEPENTMAINTENANCENAMEANDDESCRIPTION{was.base:6.1.0.5}", "$NIFURI{" + new File(dir, "lib/a.jar") + "}" };
    for (int i = 0; i < asMacros.length; i++)
      System.out.println("macro: " + asMacros[i] + " -> " + MacroResolver.resolveMacro(asMacros[i], itb, null));

    // Component actions
    String sArch = System.getProperty("os.arch").equals("amd64") ? "x86_64" : System.getProperty("os.arch");
    String sOS = System.getProperty("os.name").toLowerCase().startsWith("windows") ? "windows" : System.getProperty("os.name").toLowerCase();
    write(new File(fileMeta, "framework/componentactions.xml"),
          "<componentactions>"
          + "<componentaction id='here' class='com.ibm.ws.pak.internal.utils.componentactions.UpdateComponentOnPlatform'>"
          + param("component", "was.native." + sOS + "." + sArch) + param("featureids", "core") + "</componentaction>"
          + "<componentaction id='elsewhere' class='com.ibm.ws.pak.internal.utils.componentactions.UpdateComponentOnPlatform'>"
          + param("component", "was.native.aix.ppc64") + param("featureids", "core") + "</componentaction>"
          + "</componentactions>");
    NIFPlugin[] anifp = NIFPlugin.createPlugins(parse(new File(fileMeta, "framework/componentactions.xml")), "componentactions/componentaction", itb);
    for (int i = 0; i < anifp.length; i++)
      System.out.println("component action: " + anifp[i].getParamValue("component") + " applies: " + ((UpdateComponentOnPlatform)anifp[i]).isRequiredFeaturePresent());

    System.out.println("log: " + Files.readAllLines(new File(dir, "pakengine.log").toPath()).size() + " lines written");
  }

  private static String param(String sName, String sValue)
  {
    return "<param name='" + sName + "' value='" + sValue.replace("&", "&amp;").replace("'", "&apos;").replace("<", "&lt;") + "'/>";
  }

  private static String join(String[] as)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < as.length; i++)
      sb.append(i > 0 ? ";" : "").append(as[i]);
    return sb.toString();
  }

  private static void write(File file, String s) throws IOException
  {
    file.getParentFile().mkdirs();
    FileWriter fw = new FileWriter(file);
    fw.write(s);
    fw.close();
  }

  private static Document parse(File file) throws Exception
  {
    FileInputStream fis = new FileInputStream(file);
    try
    {
      return new SimpleXMLParser(fis).getDocument();
    }
    finally
    {
      fis.close();
    }
  }

  private static Properties load(File file) throws IOException
  {
    Properties properties = new Properties();
    FileInputStream fis = new FileInputStream(file);
    properties.load(fis);
    fis.close();
    return properties;
  }
}
