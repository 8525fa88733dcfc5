package com.ibm.ws.pak.internal;

import com.ibm.ws.pak.internal.utils.CollectionUtils;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Provides a facility to allow any NIFPlugin URI
 *  to request a String parameter name/value pair
 *  override.  This class is NOT used for
 *  plugin creation, instead it is used to determine
 *  if the given parameter set should be altered
 *  before it is given to the plugin constructor. 
 */
public class NIFPluginParamOverridePlugin extends NIFPlugin
{

  ///////////////////////////////////////////////////////////////////////
  // Public methods
  ///////////////////////////////////////////////////////////////////////
  /**
   * Initializes the set of plugin param overrides.
   */
  public static void bootstrapPluginParamOverrides(InstallToolkitBridge itb) 
    throws IOException,
           ParserConfigurationException,
           SAXException,
           InstantiationException,
           IllegalAccessException,
           ClassNotFoundException,
           URISyntaxException
  {
    // Must run before any overrideParamsIfInstructed call. Until then overrides are not applied
    // and callers get their own table back.
    Logr.methodEntry(className, "bootstrapPluginParamOverrides");

    registerPluginParamOverrides(itb);

    Logr.methodExit(className, "bootstrapPluginParamOverrides");
  }

  /**
   * The bootstrapping of plugin param overrides must be complete,
   *  before this method is to be called.  sPluginID is the URI
   *  of the NIFPlugin under consideration, hashtableParams is
   *  the hashtable of parameters.  The
   *  return Hashtable can be added to, but will never have anything 
   *  removed.  If keys/values already exist, they may be replaced.
   *  If bootstrapPluginParamOverrides has NOT been called,
   *  hashtableParams will be returned. 
   */
  public static Hashtable overrideParamsIfInstructed(String sPluginID,
                                                     Hashtable hashtableParams,
                                                     String sCallerCacheId)
  {
    if(!havePluginParamOverridesBeenBootstrapped())
      return hashtableParams;
    // Overrides go into this clone, never into hashtableParams, so the caller's table is left as
    // it was.
    Hashtable hashtableReturn = CollectionUtils.shallowCloneHashtable(hashtableParams);
    for(int i = 0; i < m_anifppop.length; ++i)
    {
      // The registered instances are static and shared, so the caller's id is set on each one
      // again on every call, before its params are read.
      m_anifppop[i].setCallercacheid(sCallerCacheId);
      // new Boolean(String) is true only for "true" in any case. Any other text, or null, leaves
      // the override off.
      if(m_anifppop[i].getParamValue(S_PLUGINID_PARAM).equals(sPluginID) &&
         new Boolean(m_anifppop[i].getParamValue(S_OVERRIDEENGAGED_PARAM)).booleanValue())
      {
        // A new one-element Vector per applied override, so no two keys share a value object.
        Vector vsValue = new Vector();
        String sParamToReplace = m_anifppop[i].getParamValue(S_PARAMNAME_PARAM);
        String sReplacementValue = m_anifppop[i].getParamValue(S_PARAMVALUE_PARAM);
        // Key present: replaced unless noreplace is true. Key absent: added only if docreate is
        // true. For example, docreate=false and the key missing leaves the table unchanged.
        // Entries are applied in file order, so a later override of the same name wins.
        if((hashtableReturn.containsKey(sParamToReplace) ||
            new Boolean(m_anifppop[i].getParamValue(S_DOCREATE_PARAM)).booleanValue()) &&
           (!hashtableReturn.containsKey(sParamToReplace) ||
            !new Boolean(m_anifppop[i].getParamValue(S_NOREPLACE_PARAM)).booleanValue()))
        {
          vsValue.add(sReplacementValue);
          hashtableReturn.put(sParamToReplace, vsValue);
        }
      }
    }
    return hashtableReturn;
  }

  ///////////////////////////////////////////////////////////////////////
  // Protected methods
  ///////////////////////////////////////////////////////////////////////
  /**
   * Subclasses provide a String array of required Metadata parameter names
   */
  protected String[] getRequiredParams()
  {
    return AS_REQUIRED_PARAMS;
  }
  /**
   * Subclasses provide a String array of optional Metadata parameter names
   */
  protected String[] getOptionalParams()
  {
    return AS_OPTIONAL_PARAMS;
  }

  ///////////////////////////////////////////////////////////////////////
  // Private methods
  ///////////////////////////////////////////////////////////////////////
  /**
   * Indicates whether registerPluginParamOverrides method below has
   *  already been called.
   */
  private static boolean havePluginParamOverridesBeenBootstrapped()
  {
    // Only null counts as not bootstrapped. An empty array from a file with no entries still
    // counts as done.
    if(m_anifppop == null)
      return false;
    return true;
  }

  /**
   * Called to initialize the registry of plugin param overrides.
   */
  private static void registerPluginParamOverrides(InstallToolkitBridge itb) 
      throws IOException,
             ParserConfigurationException,
             SAXException,
             InstantiationException,
             IllegalAccessException,
             ClassNotFoundException,
             URISyntaxException
  {
    Logr.methodEntry(className, "registerPluginParamOverrides");

    // Repeat calls return here without reading the file again.
    if(havePluginParamOverridesBeenBootstrapped())
      return;

    // The registry file is read from the current application directory.
    FileSystemEntry fsePluginImplOverridesDB =
      new FileSystemEntry(NIFConstants.getCurrentAppDirectoryURI(itb),
                          "framework/pluginparamoverrides.xml",
                          itb);
    SimpleXMLParser sxp = XMLUtils.getSimpleXMLParserFromFileSystemEntry(fsePluginImplOverridesDB);
    NIFPlugin[] anifp = createPlugins(sxp.getDocument(), 
                                      "pluginparamoverrides/pluginparamoverride",
                                      itb);
    // Checked up front so the cast below cannot throw ClassCastException.
    NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(NIFPluginParamOverridePlugin.class,
                                                                 anifp);
    // Assigned only after the file parsed and every entry passed the check. If an earlier step
    // throws, the field stays null and the next bootstrap tries again.
    m_anifppop = new NIFPluginParamOverridePlugin[anifp.length];
    for(int i = 0; i < anifp.length; ++i)
      m_anifppop[i] = (NIFPluginParamOverridePlugin)anifp[i];

    Logr.methodExit(className, "registerPluginParamOverrides");
  }

  public void setCallercacheid(String cacheid)
  {
	  m_sCallerCacheID = cacheid;
  }
  public String getCallercacheid()
  {
	  return m_sCallerCacheID;
  }

  ///////////////////////////////////////////////////////////////////////
  // Data
  ///////////////////////////////////////////////////////////////////////
  private String m_sCallerCacheID = null;
  private static NIFPluginParamOverridePlugin[] m_anifppop = null;

  private static final String className = "NIFPluginParamOverridePlugin";

  private static final String S_PLUGINID_PARAM = "pluginid";
  private static final String S_PARAMNAME_PARAM = "paramname";
  private static final String S_PARAMVALUE_PARAM = "paramvalue";
  private static final String S_OVERRIDEENGAGED_PARAM = "overrideengaged";
  private static final String S_DOCREATE_PARAM = "docreate";
  private static final String S_NOREPLACE_PARAM = "noreplace";
  /**
   * Every entry must supply these five. noreplace may be left out, and then existing keys can be
   * replaced.
   */
  private static final String [] AS_REQUIRED_PARAMS = {S_PLUGINID_PARAM,
                                                       S_PARAMNAME_PARAM,
                                                       S_PARAMVALUE_PARAM,
                                                       S_DOCREATE_PARAM,
                                                       S_OVERRIDEENGAGED_PARAM};
  private static final String [] AS_OPTIONAL_PARAMS = {S_NOREPLACE_PARAM};
}
