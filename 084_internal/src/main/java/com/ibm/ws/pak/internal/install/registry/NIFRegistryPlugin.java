package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.filesystems.PlatformConstants;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.product.ProductPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/** Manages the NIFRegistry, which stores data about all of the packages installed on the local machine. This data
    is stored in an XML document. */
public class NIFRegistryPlugin extends NIFPlugin
{
    /** OfferingID for ND product */
    public static final String S_OFFERING_ID_ND = "ND";

    /** OfferingID for WAS Base product */
    public static final String S_OFFERING_ID_BASE = "BASE";

    /** OfferingID for WAS Base trial product */
    public static final String S_OFERING_ID_BASETRIAL = "BASETRIAL";

    /** OfferingID for EXPRESS product */
    public static final String S_OFFERING_ID_EXPRESS = "EXPRESS";

    /** OfferingID for EXPRESS trial product */
    public static final String S_OFFERING_ID_EXPRESSTRIAL = "EXPRESSTRIAL";

    /** OfferingID for embedded express */
    public static final String S_OFFERING_ID_EMBEDDED_EXPRESS = "embeddedEXPRESS";

    /** OfferingID for client product */
    public static final String S_OFFERING_ID_CLIENT = "CLIENT";

    /** OfferingID for plugin product */
    public static final String S_OFFERING_ID_PLUGIN = "PLG";

    /** OfferingID for IHS product */
    public static final String S_OFFERING_ID_IHS = "IHS";

    /** OfferingID for XD product */
    public static final String S_OFFERING_ID_XD = "XD";

    /** OfferingID for PME product */
    public static final String S_OFFERING_ID_PME = "PME";

    /** OfferingID for WBI product */
    public static final String S_OFFERING_ID_WBI = "WBI";

    /** OfferingID for JDK product */
    public static final String S_OFFERING_ID_JDK = "JDK";

    /** Returns the NIFRegistryPlugin singleton. NIFRegistryPlugin controls only one instance of the installRegistry. It uses the first NIFRegistryPlugin found
        in the 'framework/nifregistry.xml' file of the metadata directory.
        @param itb the InstallToolkitBridge of the requesting kit - use <code>getInstallToolkitBridge</code> of your <code>NIFKitExt</code>
        @return the NIFRegistryPlugin singleton
        @throws ClassNotFoundException
        @throws IOException
        @throws IllegalAccessException
        @throws InstantiationException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public static NIFRegistryPlugin getNIFRegistryPlugin(InstallToolkitBridge itb) throws ClassNotFoundException, IOException, IllegalAccessException, InstantiationException, ParserConfigurationException, SAXException, URISyntaxException
    {
        return NIFRegistryPlugin.getNIFRegistryPluginRefByCurrentInstallRoot(itb, false);
    }

    /** This method initializes the NIFRegistryPlugin Singleton and reads the registry file.

        @param itb the InstallToolkitBridge of the requesting kit - use <code>getInstallToolkitBridge</code> of your <code>NIFKitExt</code>
        @param bRefByCurrentProduct true: load the registry path from the property file of the current product. false: use the normal lookup of the registry path.
        @return the NIFRegistryPlugin singleton
        @throws ClassNotFoundException
        @throws IOException
        @throws IllegalAccessException
        @throws InstantiationException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public static NIFRegistryPlugin getNIFRegistryPluginRefByCurrentInstallRoot(InstallToolkitBridge itb, boolean bRefByCurrentProduct) throws ClassNotFoundException, IOException, IllegalAccessException, InstantiationException, ParserConfigurationException, SAXException, URISyntaxException
    {
        // Only the plugin object is cached; the enabled check and the registry read below run on
        // every call, so each call re-reads the registry file from disk.
        if (m_nifrpSingleton == null)
        {
            // The plugin list is read from the metadata directory on the source machine, while the
            // registry itself is later resolved on the target machine.
            FileSystemEntry fseNIFRP = URIUtils.convertPathToDefaultSourceMachineFSE(NIFConstants.getMetadataDirectory() + "/" + "framework/nifregistry.xml", itb);
            SimpleXMLParser sxp = new SimpleXMLParser(fseNIFRP.getInputStream());
            NIFPlugin[] anifp = NIFPlugin.createPlugins(sxp.getDocument(), "nifregistry-plugins/nifregistry", itb);
            // Every configured plugin must be a NIFRegistryPlugin, so the cast of the first entry
            // cannot fail; an empty plugin list would make that index throw
            // ArrayIndexOutOfBoundsException.
            NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(NIFRegistryPlugin.class, anifp);
            m_nifrpSingleton = (NIFRegistryPlugin) anifp[0];

        }
        // Only the literal "false" (in any case) disables the registry; a missing parameter or any
        // other value leaves it enabled. Once disabled, the static flag is never set back here.
        if (S_DISABLE_NIFREGISTRY.equalsIgnoreCase(m_nifrpSingleton.getParamValue(S_ENABLENIFREGISTRY_PARAM)))
        {
            m_fIsNIFRegistryEnabled = false;
        }
        else
        {
            // The order matters: the registry must be loaded first, then merged on Vista, then
            // cleaned up, because the cleanup validates the entries the merge may have added.
            m_nifrpSingleton.readNIFRegistry(bRefByCurrentProduct);
            m_nifrpSingleton.mergeNIFRegistryForVista();
            m_nifrpSingleton.cleanupInvalidInstallLocation();
        }

        return m_nifrpSingleton;
    }

    /** Returns the currently installed PAKs for the given offering
        @param sOffering the offering to look for (e.g. <code>NIFRegistryPlugin.S_OFFERING_ID_BASE</code>)
        @return may be a zero length array
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public String[] getPAKNameArrayByOffering(String sOffering) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        String[] asPAKNameReturned;
        // Each accessor re-reads the registry from disk first, so answers reflect changes made by
        // other processes; when the registry is disabled an empty array is returned instead of
        // null.
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            asPAKNameReturned = m_nifregistrySingleton.getPAKNameArrayByOffering(sOffering);
        }
        else
        {
            asPAKNameReturned = new String[0];
        }
        return asPAKNameReturned;
    }

    /** Returns the currently installed PAKs at a give location
        @param sOfferingLocation the offering location to look for (a full path)
        @return may be a zero length array
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public String[] getPAKNameArrayByOfferingLocation(String sOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        String[] asPAKNameReturned;
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            asPAKNameReturned = m_nifregistrySingleton.getPAKNameArrayByOfferingLocation(sOfferingLocation);
        }
        else
        {
            asPAKNameReturned = new String[0];
        }
        return asPAKNameReturned;
    }

    /** Returns the currently installed PAKs at a give location for a given offering
        @param sOffering the offering (e.g. <code>NIFRegistryPlugin.S_OFFERING_ID_BASE</code>) must not be null
        @param sOfferingLocation the offering location to look for (a full path)
        @return may be a zero length array
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public String[] getPAKNameArrayByOfferingLocationAndOffering(String sOffering, String sOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        String[] asPAKNameReturned;
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            asPAKNameReturned = m_nifregistrySingleton.getPAKNameArrayByOfferingLocationAndOffering(sOffering, sOfferingLocation);
        }
        else
        {
            asPAKNameReturned = new String[0];
        }
        return asPAKNameReturned;
    }

    /** Returns all product installed at a location that is represented by the specified URI
        @param uriInstallLocation the URI of the install location
        @return the offerings, or null if the registry is disabled or the registry file does not exist
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public String[] getOfferingArrayByOfferingLocationURI(URI uriInstallLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        // Unlike most accessors, this returns null rather than an empty array when the registry is
        // disabled or the cached registry URI points to no file.
        if (m_fIsNIFRegistryEnabled && doesNIFRegistryFileExist())
        {
            this.readNIFRegistry();
            return m_nifregistrySingleton.getOfferingArrayByOfferingLocationURI(uriInstallLocation);
        }
        else
        {
            return null;
        }
    }

    /** Returns the currently installed offering locations for the given offering
        @param sCurrentOffering The offerinhg (e.g. <code>NIFRegistryPlugin.S_OFFERING_ID_BASE</code>)
        @return may be a zero length array
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public String[] getOfferingLocatonStringArrayByOffering(String sCurrentOffering) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            return m_nifregistrySingleton.getOfferingLocationStringArrayByOffering(sCurrentOffering);
        }
        else
        {
            String[] asOfferingLocationReturned = new String[0];
            return asOfferingLocationReturned;
        }
    }

    /** Returns the install location by the given offering 
     *  @param sCurrentOffering The offerinhg (e.g. <code>NIFRegistryPlugin.S_OFFERING_ID_BASE</code>)
     *  @return return installation location
     *  @throws IOException
     *  @throws ParserConfigurationException
     *  @throws SAXException
     *  @throws URISyntaxException */
     public String[] getInstallLocatonStringArrayByOffering(String sCurrentOffering) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
     {
         // The existence check relies on the cached URI, so this returns null until
         // getNIFRegistryURI has filled the cache at least once.
         if (this.isNIFRegistryEnabled() && doesNIFRegistryFileExist())
         {
             this.readNIFRegistry();
             return m_nifregistrySingleton.getOfferingLocationStringArrayByOffering(sCurrentOffering);
         }
         else
         {
             return null;
         }
     }
    
    /** Returns a list of all install locations defined in nifreigstry.xml 
        @return return a list of install locations
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public String[] getAllInstallLocationStringArrayAccessible() throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        if (this.isNIFRegistryEnabled() && doesNIFRegistryFileExist())
        {
            // Each URI is turned back into a path; the list is already reduced to distinct
            // locations, so the result holds no equivalent paths.
            URI[] uniqueInstallLocationURIList = getAllInstallLocationURIArrayAccessible();
            if (uniqueInstallLocationURIList != null)
            {
                String[] uniqueOfferingLocationList = new String[uniqueInstallLocationURIList.length];
                for (int i = 0; i < uniqueInstallLocationURIList.length; i++)
                {
                    uniqueOfferingLocationList[i] = NIFRegistryHelper.normalizePathFromURI(uniqueInstallLocationURIList[i]);
                }
                return uniqueOfferingLocationList;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    /** Returns a list of all unique install locations defined in nifreigstry.xml 
        @return return a list of install locations. A unique location is an install location that is not equivalent to the others in the list
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    private URI[] getAllInstallLocationURIArrayAccessible() throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        if (this.isNIFRegistryEnabled() && doesNIFRegistryFileExist())
        {
            Vector uniqueInstallLocationList = new Vector();
            NIFRegistryOfferingEntry[] allInstalledProduct = getInstalledProducts();
            // This is a quadratic de-duplication that keeps the first URI of each group of
            // equivalent locations, in registry order; for example a/ and a/./ would yield one
            // entry if the helper treats them as the same place.
            for (int i = 0; allInstalledProduct != null && i < allInstalledProduct.length; i++)
            {
                URI currentOfferingLocationURI = allInstalledProduct[i].getOfferingLocationURI();
                boolean fFound = false;
                for (int j = 0; j < uniqueInstallLocationList.size() && !fFound; j++)
                {
                    if (NIFRegistryHelper.AreTheseURIsPointToSameLocation(currentOfferingLocationURI, (URI) uniqueInstallLocationList.elementAt(j)))
                    {
                        fFound = true;
                    }
                }
                if (!fFound)
                {
                    uniqueInstallLocationList.add(currentOfferingLocationURI);
                }
            }
            return (URI[]) uniqueInstallLocationList.toArray(new URI[uniqueInstallLocationList.size()]);
        }
        else
        {
            return null;
        }
    }

    /** Returns the WAS specific offering installed at a given location
        @param uriOfferingLocation the URI to the location off the offering
        @return may be null
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException
        @throws NIFException thrown when more than one offering is returned */
    public String getWASSpecificOfferingByOfferingLocationURI(URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            return m_nifregistrySingleton.getWASSpecificOfferingByOfferingLocationURI(uriOfferingLocation);
        }
        else
        {
            return null;
        }
    }

    /** Returns the most recent visited datestamps for all offerings at a given location
        @param uriOfferingLocation the URI to the location off the offering
        @return may be a zero length array
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public String[] getLastVisitedArrayByOfferingLocationURI(URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        String[] asLastVisitedReturned;
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            asLastVisitedReturned = m_nifregistrySingleton.getLastVisitedArrayByOfferingLocationURI(uriOfferingLocation);
        }
        else
        {
            asLastVisitedReturned = new String[0];
        }
        return asLastVisitedReturned;
    }

    /** Returns the most recent visited datestamp for an offering at a given location
        @param sOffering the offering (e.g. <code>NIFRegistryPlugin.S_OFFERING_ID_BASE</code>)
        @param uriOfferingLocation the URI to the location off the offering
        @return may be null
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException
        @throws NIFException thrown when more than one value is found */
    public String getLastVisitedByOfferingLocationURIAndOffering(String sOffering, URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            return m_nifregistrySingleton.getLastVisitedByOfferingLocationURIAndOffering(sOffering, uriOfferingLocation);
        }
        else
        {
            return null;
        }
    }

    /** Returns the version of all offerings at a given location
        @param uriOfferingLocation the URI to the location off the offering
        @return may be a zero length array
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public String[] getVersionArrayByOfferingLocationURI(URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        String[] asVersionReturned;
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            asVersionReturned = m_nifregistrySingleton.getVersionArrayByOfferingLocationURI(uriOfferingLocation);
        }
        else
        {
            asVersionReturned = new String[0];
        }
        return asVersionReturned;
    }

    /** Returns the version of an offerings at a given location
        @param sOffering the offering
        @param uriOfferingLocation the URI to the location off the offering
        @return may be null
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException
        @throws NIFException thrown when more that two offerings are found */
    public String getVersionByOfferingLocationURIAndOffering(String sOffering, URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            return m_nifregistrySingleton.getVersionByOfferingLocationURIAndOffering(sOffering, uriOfferingLocation);
        }
        else
        {
            return null;
        }
    }

    /** Returns the version of the WAS specific offering at a given location
        @param uriOfferingLocation the URI to the location off the offering
        @return may be null
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException
        @throws NIFException thrown when more than one value is found */
    public String getWASSpecificVersionByOfferingLocationURI(URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            return m_nifregistrySingleton.getWASSpecificVersionByOfferingLocationURI(uriOfferingLocation);
        }
        else
        {
            return null;
        }
    }

    /** Returns a set of all of the PAKs in the nif registry that are marked as installed
        @return may be a zero length array
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public NIFRegistryPAKEntry[] getInstalledPAKs() throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        NIFRegistryPAKEntry[] anifrpe;
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            anifrpe = m_nifregistrySingleton.getAllInstalledPAKs();
        }
        else
        {
            anifrpe = new NIFRegistryPAKEntry[0];
        }
        return anifrpe;
    }

    /** Returns a set of all of the installed products from the NIF registry
        @return may be a zero length array
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public NIFRegistryOfferingEntry[] getInstalledProducts() throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        NIFRegistryOfferingEntry[] anifroe;
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            anifroe = m_nifregistrySingleton.getAllInstalledProducts();
        }
        else
        {
            anifroe = new NIFRegistryOfferingEntry[0];
        }
        return anifroe;
    }

    /** Returns the PAK registry entries installed at a given location
        @param uriPAKLocation the location of the PAK
        @return May be null
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException
        @throws NIFException thrown when more than one offering is returned */
    public NIFRegistryPAKEntry getInstalledPAKByPAKLocationURI(URI uriPAKLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            return m_nifregistrySingleton.getInstalledPAKByPAKLocationURI(uriPAKLocation);
        }
        else
        {
            return null;
        }
    }

    /** Returns the PAK registry entries installed with a given name at the requested location
        @param sPAKName The name of the PAK
        @param uriOfferingLocation the location of the PAK's offering
        @return May be null
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException
        @throws NIFException thrown when more than one offering is returned */
    public NIFRegistryPAKEntry[] getInstalledPAKArrayByPAKNameAndOfferingLocationURI(String sPAKName, URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            return m_nifregistrySingleton.getInstalledPAKArrayByPAKNameAndOfferingLocationURI(sPAKName, uriOfferingLocation);
        }
        else
        {
            return null;
        }
    }

    /** Returns the PAK registry entries installed with a given name
        @param sPAKName The name of the PAK
        @return may be zero length array
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public NIFRegistryPAKEntry[] getInstalledPAKArrayByPAKName(String sPAKName) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        NIFRegistryPAKEntry[] anifrpe;
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            anifrpe = m_nifregistrySingleton.getInstalledPAKArrayByPAKName(sPAKName);
        }
        else
        {
            anifrpe = new NIFRegistryPAKEntry[0];
        }
        return anifrpe;
    }

    /** Returns the products installed at the given location
        @param uriOfferingLocation The location of the product offering
        @return may be zero length array
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public NIFRegistryOfferingEntry[] getInstalledProductArrayByOfferingLocationURI(URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        NIFRegistryOfferingEntry[] anifroe;
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            anifroe = m_nifregistrySingleton.getInstalledProductArrayByOfferingLocationURI(uriOfferingLocation);
        }
        else
        {
            anifroe = new NIFRegistryOfferingEntry[0];
        }
        return anifroe;
    }

    /** Returns the registry entries for the requested offering installed at the requested location
        @param sOffering The offering (e.g. <code>NIFRegistryPlugin.S_OFFERING_ID_BASE</code>)
        @param uriOfferingLocation The location of the product offering
        @return may be null
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException
        @throws NIFException thrown when more that one offering is found */
    public NIFRegistryOfferingEntry getInstalledProductByOfferingLocationURIAndOffering(String sOffering, URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            return m_nifregistrySingleton.getInstalledProductByOfferingLocationURIAndOffering(sOffering, uriOfferingLocation);
        }
        else
        {
            return null;
        }
    }

    /** Returns the latest registry entries for the wasSpecific product installed at the requested location
        @param uriOfferingLocation The location of the product offering
        @return may be null
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException
        @throws NIFException thrown when more that one offering is found */
    public NIFRegistryOfferingEntry getInstalledWASSpecificProductByOfferingLocationURI(URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            return m_nifregistrySingleton.getInstalledWASSpecificProductByOfferingLocationURI(uriOfferingLocation);
        }
        else
        {
            return null;
        }
    }

    /** Returns list of installed PAK registry entries that are required by a product
        @param nifroeProduct The install product
        @return may be zero length array
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public NIFRegistryPAKEntry[] getPAKsForThisProduct(NIFRegistryOfferingEntry nifroeProduct) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        NIFRegistryPAKEntry[] anifrpeToBeReturned;
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            anifrpeToBeReturned = m_nifregistrySingleton.getPAKArrayForThisProduct(nifroeProduct);
        }
        else
        {
            anifrpeToBeReturned = new NIFRegistryPAKEntry[0];
        }
        return anifrpeToBeReturned;
    }

    /** Returns the list of installed products that require the given PAK
        @param nifrpePAK The installed pak registry entry
        @return may be zero length array
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    public NIFRegistryOfferingEntry[] getProductsThatHaveThisPAK(NIFRegistryPAKEntry nifrpePAK) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        NIFRegistryOfferingEntry[] anifroeToBeReturned;
        if (m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            anifroeToBeReturned = m_nifregistrySingleton.getProductArrayThatHaveThisPAK(nifrpePAK);
        }
        else
        {
            anifroeToBeReturned = new NIFRegistryOfferingEntry[0];
        }
        return anifroeToBeReturned;
    }

    /** Returns the location of the install registry
        @return the registry location */
    public URI getNIFRegistryURI() throws IOException, URISyntaxException
    {
        return getNIFRegistryURI(false);
    }

    /** Returns the location of the install registry
        @param bLoadRegistryPathFromPropertyFile indicates whether we should load nifregistry path from property file. 'true' will load nifregistry path from property file. 'false' will use the normal lookup of the registry path, except during uninstall where the property file is used.
        @return the registry location
        @throws URISyntaxException
        @throws IOException */
    public URI getNIFRegistryURI(boolean bLoadRegistryPathFromPropertyFile) throws IOException, URISyntaxException
    {
        String sMsg = null;
        // The URI is resolved once and cached; later calls ignore the flag until
        // resetNIFRegistryPlugin or reloadNIFRegistry changes the cache.
        if (m_uriNIFRegistryURICache == null)
        {
            if (!bLoadRegistryPathFromPropertyFile)
            {
                String sInstallType = NIFConstants.getProperty("com.ibm.was.process.type");
                // During uninstall the path saved at install time is used, so the same registry
                // that recorded the product is updated.
                if ("uninstall".equals(sInstallType))
                {
                    m_sNIFRegistryPath = this.loadNIFRegistryLocationPath();
                    sMsg = "Load nifregistry location path when uninstall.";
                    Logr.debug(sMsg);
                }
                else
                {
                    m_sNIFRegistryPath = NIFRegistry.getNIFRegistryPath(null, getParamValue(S_REGISTRYNAME_PARAM));
                    sMsg = "Use normal algorithm to get nifregistry path.";
                    Logr.debug(sMsg);
                }
            }
            else
            {
                m_sNIFRegistryPath = this.loadNIFRegistryLocationPath();
                sMsg = "Load nifregistry location path from property file.";
                Logr.debug(sMsg);
            }

            sMsg = "NIFRegistryPath: " + m_sNIFRegistryPath;
            Logr.debug(sMsg);
            // A null path leaves the cache null, so the next call resolves it again instead of
            // reusing a result.
            if (m_sNIFRegistryPath == null)
            {

                m_uriNIFRegistryURICache = null;
            }
            else
            {
                m_uriNIFRegistryURICache = URIUtils.convertPathToDefaultTargetMachineFSURI(m_sNIFRegistryPath, getInstallToolkitBridge());
            }

            sMsg = "NIFRegistryURI: " + m_uriNIFRegistryURICache;
            Logr.debug(sMsg);
        }

        return m_uriNIFRegistryURICache;
    }

    /** Check if the current process owns the current product, by comparing the registry path saved in the property file of the product with the registry path
        accessible by the current user.

        @return true if current user owns this product. False otherwise.
        @throws URISyntaxException
        @throws IOException */
    public boolean doesCurrentUserOwnCurrentProduct() throws URISyntaxException, IOException
    {
        String sNIFRegistryPathFromPropertiesFile = loadNIFRegistryLocationPath();
        // When no saved path exists, ownership is assumed, so products installed without a
        // properties file are always treated as owned.
        if (sNIFRegistryPathFromPropertiesFile == null)
        {
            String sMsg = "Registry path in the property file is null";
            Logr.debug(sMsg);
            return true;
        }
        String sMsg = "Registry path from property file is: " + sNIFRegistryPathFromPropertiesFile;
        Logr.debug(sMsg);

        String sNIFRegistryPathCurrentUser = NIFRegistry.getNIFRegistryPath(null, getParamValue(S_REGISTRYNAME_PARAM));
        sMsg = "Registry path accessible by the current user is: " + sNIFRegistryPathCurrentUser;
        Logr.debug(sMsg);

        return NIFRegistryHelper.areThesePathsPointToTheSameLocation(sNIFRegistryPathFromPropertiesFile, sNIFRegistryPathCurrentUser, this.getInstallToolkitBridge());
    }

    /** Check if the nifregistry is enabled (or disabled).
        @return true if NIFRegistry is enabled. False otherwise */
    public boolean isNIFRegistryEnabled()
    {
        return m_fIsNIFRegistryEnabled;
    }

    /** This method adds a new offering registry entry to the NIFRegistry file if sInstallType is 'install', 'maintenance' or 'addfeature'.
        When sInstallType is 'uninstall' then this method uninstalls an offering and its paks registry from NIFRegistry file.
        When sInstallType is 'upgrade' then the method upgrades registry entries from old offering nifroeInstalledProductToBeUpgraded to current offering.
        When sInstallType is 'install', 'maintenance' or 'addfeature' and a mutually exclusive offering is already registered at the same location, the entries of the current product are purged and a NIFException is thrown.

        @param sInstallType input parameter can be 'uninstall', 'maintenance', 'addfeature', 'upgrade' or 'install'
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException
        @throws NIFException */
    public void processCurrentOfferingRegistryEntry(String sInstallType) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        this.processCurrentOfferingRegistryEntry(sInstallType, null);
    }

    /** This method adds a new offering registry entry to the NIFRegistry file if sInstallType is 'install', 'maintenance' or 'addfeature'.
        When sInstallType is 'uninstall' then this method uninstalls an offering and its paks registry from NIFRegistry file.
        When sInstallType is 'upgrade' then the method upgrades registry entries from old offering nifroeInstalledProductToBeUpgraded to current offering.
        When sInstallType is 'install', 'maintenance' or 'addfeature' and a mutually exclusive offering is already registered at the same location, the entries of the current product are purged and a NIFException is thrown.
        For 'maintenance' and 'addfeature' the trial and non-trial offering IDs are normalized to the one already registered.

        @param sInstallType input parameter can be 'uninstall', 'maintenance', 'addfeature', 'upgrade' or 'install'
        @param nifroeInstalledProductToBeUpgraded input parameter that defines the old offering in which we upgrade pak registry entries to current offering
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException
        @throws NIFException */
    public void processCurrentOfferingRegistryEntry(String sInstallType, NIFRegistryOfferingEntry nifroeInstalledProductToBeUpgraded) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        if (this.shouldNIFRegistryBeUpdated())
        {
            String sStdOutMsg = null;
            NIFRegistryOfferingEntry nifroeCurrentProduct = this.getNIFRegistryOfferingEntryOfCurrentProduct();
            // Uninstall removes the registry's own copy of the entry when one exists, because it
            // carries the recorded data; otherwise it falls back to the entry built from the
            // product plugin.
            if (sInstallType.equals("uninstall"))
            {
                NIFRegistryOfferingEntry nifroeFromNIFRegistry = nifroeCurrentProduct == null ? null : this.getInstalledProductByOfferingLocationURIAndOffering(nifroeCurrentProduct.getOffering(), nifroeCurrentProduct.getOfferingLocationURI());
                if (nifroeFromNIFRegistry != null)
                {
                    m_nifregistrySingleton.purgeNotExistingRegistryEntriesOfThisProduct(nifroeFromNIFRegistry);
                    sStdOutMsg = S_LOG_MESSAGE_UNINSTALLING_THIS_PRODUCT + "\nOfferingID: " + nifroeFromNIFRegistry.getOffering() + "\nInstallLocationURI: " + nifroeFromNIFRegistry.getOfferingLocationURI();
                }
                else if (nifroeCurrentProduct != null)
                {
                    m_nifregistrySingleton.purgeNotExistingRegistryEntriesOfThisProduct(nifroeCurrentProduct);
                    sStdOutMsg = S_LOG_MESSAGE_UNINSTALLING_THIS_PRODUCT_OFFERING_ENTRY_NOT_EXIST + "\nOfferingID: " + nifroeCurrentProduct.getOffering() + "\nInstallLocationURI: " + nifroeCurrentProduct.getOfferingLocationURI();
                }
                else if (nifroeCurrentProduct == null)
                {
                    sStdOutMsg = "NIFRegistryOfferingEntry is null.";
                }
                else
                {
                    sStdOutMsg = S_LOG_MESSAGE_UNINSTALLING_THIS_PRODUCT_NOT_EXIST + "\nOfferingID: " + nifroeCurrentProduct.getOffering() + "\nInstallLocationURI: " + nifroeCurrentProduct.getOfferingLocationURI();
                }
            }
            else if (sInstallType.equals(S_UPGRADE))
            {
                // In the upgrade path the current product must not be null, since its offering is
                // read right after the call.
                m_nifregistrySingleton.performUpgrade(nifroeCurrentProduct, nifroeInstalledProductToBeUpgraded);
                if (nifroeInstalledProductToBeUpgraded != null)
                {
                    sStdOutMsg = S_LOG_MESSAGE_UPGRADING_THIS_PRODUCT + "\nFrom OfferingID: " + nifroeCurrentProduct.getOffering() + "\nTo OfferingID: " + nifroeInstalledProductToBeUpgraded.getOffering();
                }
                else
                {
                    sStdOutMsg = S_LOG_MESSAGE_UPGRADING_THIS_WAS_PRODUCT + "\nFrom OfferingID: " + nifroeCurrentProduct.getOffering();
                }
            }
            else if (sInstallType.equals("install") || sInstallType.equals("maintenance") || sInstallType.equals(S_ADDFEATURE))
            {

                // For maintenance and addfeature, a trial or non-trial ID switch is done first.
                // The mutual-exclusion check only runs when no switch happened.
                if (!sInstallType.equals("install"))
                {

                    String sNewOffering = this.normalizeTrialNonTrialOfferingID(nifroeCurrentProduct.getOfferingLocationURI());
                    if (!(sNewOffering == null || sNewOffering.equals(nifroeCurrentProduct.getOffering())))
                    {
                        m_nifregistrySingleton.modifyOfferingFromPaksJustInstalled(nifroeCurrentProduct, sNewOffering);
                        sStdOutMsg = S_LOG_MESSAGE_SWITCH_PRODUCT_ID_APPLY_MAINTENANCE_ADD_FEATURE_ON_THIS_PRODUCT + "\nFrom OfferingID: " + nifroeCurrentProduct.getOffering() + "\nTo OfferingID: " + sNewOffering + "\nInstall location: " + nifroeCurrentProduct.getOfferingLocationURI();
                        Logr.debug(sStdOutMsg);

                        // The entry is changed after the PAKs are re-labelled, so the install step
                        // below records the normalized ID.
                        nifroeCurrentProduct.setOffering(sNewOffering);
                    }
                    else
                    {

                        String sWASOfferingID = this.getMutuallyExclusiveOfferingByOfferingLocationURI(nifroeCurrentProduct.getOfferingLocationURI());
                        if (sWASOfferingID != null && (m_nifregistrySingleton.isMutuallyExclusiveOfferingID(nifroeCurrentProduct.getOffering())))
                        {

                            if (!nifroeCurrentProduct.getOffering().equals(sWASOfferingID))
                            { 

                                // The current product's entries are removed and committed before
                                // throwing, so a rejected install leaves no partial registration
                                // behind.
                                this.purgeRegistryEntriesOfCurrentProduct();
                                this.commitNIFRegistry(sInstallType);

                                sStdOutMsg = S_LOG_MESSAGE_APPLY_MAINTENACE_ADD_FEATURE_ON_THIS_PRODUCT + "\nFrom OfferingID: " + nifroeCurrentProduct.getOffering() + "\nTo OfferingID: " + sWASOfferingID + "\nInstall location: " + nifroeCurrentProduct.getOfferingLocationURI();
                                Logr.debug(sStdOutMsg);

                                String[] asParams =
                                    { nifroeCurrentProduct.getOffering(), NIFRegistryHelper.normalizePathFromURI(nifroeCurrentProduct.getOfferingLocationURI()), sWASOfferingID };
                                String sExceptionMessage = PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_ATTEMPT_INSTALL_WAS_INSTANCE_ON_LOCATION_WITH_WAS_INSTALLED_ERROR_MSG_KEY, asParams);
                                throw new NIFException(sExceptionMessage);
                            }
                        }
                    }
                }
                else
                {
                    // a mutually exclusive offering is already registered at this location: purge the entries of the current product and fail
                    if (m_nifregistrySingleton.isMutuallyExclusiveOfferingID(nifroeCurrentProduct.getOffering()) && this.getMutuallyExclusiveOfferingByOfferingLocationURI(nifroeCurrentProduct.getOfferingLocationURI()) != null && !nifroeCurrentProduct.getOffering().equals(this.getMutuallyExclusiveOfferingByOfferingLocationURI(nifroeCurrentProduct.getOfferingLocationURI())))
                    {
                        this.purgeRegistryEntriesOfCurrentProduct();
                        this.commitNIFRegistry(sInstallType);
                        sStdOutMsg = S_LOG_MESSAGE_INSTALLING_THIS_PRODUCT + "\nFrom OfferingID: " + nifroeCurrentProduct.getOffering() + "\nTo OfferingID: " + this.getMutuallyExclusiveOfferingByOfferingLocationURI(nifroeCurrentProduct.getOfferingLocationURI()) + "\nInstall location: " + nifroeCurrentProduct.getOfferingLocationURI();
                        Logr.debug(sStdOutMsg);

                        String[] asParams =
                            { nifroeCurrentProduct.getOffering(), NIFRegistryHelper.normalizePathFromURI(nifroeCurrentProduct.getOfferingLocationURI()), this.getMutuallyExclusiveOfferingByOfferingLocationURI(nifroeCurrentProduct.getOfferingLocationURI())};
                        String sExceptionMessage = PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_ATTEMPT_INSTALL_WAS_INSTANCE_ON_LOCATION_WITH_WAS_INSTALLED_ERROR_MSG_KEY, asParams);
                        throw new NIFException(sExceptionMessage);
                    }

                    // An existing entry only produces a warning;
                    // performInstallMaintenanceAddFeature is still called for it.
                    if ((this.getInstalledProductByOfferingLocationURIAndOffering(nifroeCurrentProduct.getOffering(), nifroeCurrentProduct.getOfferingLocationURI())) != null)
                    {
                        sStdOutMsg = S_LOG_WARNING_MESSAGE_PROCESSING_THIS_PRODUCT_EXISTS_IN_REGISTRY + "\nOfferingID: " + nifroeCurrentProduct.getOffering() + "\nInstall location: " + nifroeCurrentProduct.getOfferingLocationURI() + "\nIf this method call is by SettleNIFRegistryAction bean then this warning message can be ignored.";
                        Logr.debug(sStdOutMsg);
                    }
                }
                m_nifregistrySingleton.performInstallMaintenanceAddFeature(nifroeCurrentProduct);
                sStdOutMsg = S_LOG_MESSAGE_INSTALLING_APPLY_MAINTENANCE_ADD_FEATURE_THIS_PRODUCT + "\nOfferingID: " + nifroeCurrentProduct.getOffering() + "\nInstallLocationURI: " + nifroeCurrentProduct.getOfferingLocationURI();
            }

            if (sStdOutMsg != null)
            {
                Logr.debug(sStdOutMsg);
            }
            // The commit runs for every install type, including unknown ones that made no changes;
            // the commit does nothing when nothing changed.
            this.commitNIFRegistry(sInstallType);
        }
    }

    /** This method adds a new pak registry entry to the NIFRegistry file if bIsUnInstall is false, if bIsUnInstall is true then this method uninstalls a pak from NIFRegistry file.

        @param bIsUnInstall input parameter tells whether to uninstall this pak (true) or install it (false)
        @param sPAKName the name of the pak
        @param sBackupPakLocationURI the URI (as a string) to where the pak lives on the system
        @throws ParserConfigurationException
        @throws IOException
        @throws NIFException
        @throws URISyntaxException
        @throws SAXException */
    public void processThisPAKRegistryEntry(String sPAKName, String sBackupPakLocationURI, boolean bIsUnInstall) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        if (this.shouldNIFRegistryBeUpdated())
        {
            Logr.debug("Received current pak uri: " + sBackupPakLocationURI);
            URI uriCurrentBackupPakLocation = new URI(sBackupPakLocationURI);
            NIFRegistryPAKEntry nifrpeCurrentPAK = null;
            String sStdOutMsg = null;

            // Any existing entry at the same backup location is removed first, even for install,
            // so reinstalling a PAK replaces its entry rather than duplicating it.
            NIFRegistryPAKEntry nifrpeFromNIFRegistry = this.getInstalledPAKByPAKLocationURI(uriCurrentBackupPakLocation);
            if (nifrpeFromNIFRegistry != null)
            {

                m_nifregistrySingleton.removeRegistryEntryFromNIFRegistry(nifrpeFromNIFRegistry);
                sStdOutMsg = S_LOG_MESSAGE_UNINSTALLING_THIS_PAK + "\nPAK Name: " + nifrpeFromNIFRegistry.getNIFPackageName() + "\nBackupPakLocationURI: " + nifrpeFromNIFRegistry.getBackupPakLocationURI() + "\nOfferingID: " + nifrpeFromNIFRegistry.getOffering();
            }
            else
            {
                Logr.debug("The Pak is null.");
                sStdOutMsg = S_LOG_MESSAGE_UNINSTALLING_THIS_PAK + "The PAK does not exist in the registry.";
            }
            Logr.debug(sStdOutMsg);

            if (!bIsUnInstall)
            {
                // The product ID override also applies to PAK entries, so PAKs and their offering
                // entry carry the same ID.
                String sOffering = this.getProductOfferingOverride();
                String sCurrentOfferingLocation = ProductPlugin.getCurrentProductInstallRoot();
                Logr.debug("Received current install root: " + sCurrentOfferingLocation);
                URI uriCurrentOfferingLocation = URIUtils.convertPathToDefaultTargetMachineFSURI(sCurrentOfferingLocation, this.getInstallToolkitBridge());
                Logr.debug("Converted URI: " + uriCurrentOfferingLocation);
                nifrpeCurrentPAK = new NIFRegistryPAKEntry(sPAKName, uriCurrentBackupPakLocation, sOffering, uriCurrentOfferingLocation);
                Logr.debug("processThisPAKRegistryEntry: Add pak with Offering: " + nifrpeCurrentPAK.getOffering());
                Logr.debug("processThisPAKRegistryEntry: Add pak with install location: " + nifrpeCurrentPAK.getOfferingLocationPath());

                m_nifregistrySingleton.addRegistryEntryToNIFRegistry(nifrpeCurrentPAK);
                sStdOutMsg = S_LOG_MESSAGE_INSTALLING_THIS_PAK + "\nPAK Name: " + nifrpeCurrentPAK.getNIFPackageName() + "\nBackupPakLocationURI: " + nifrpeCurrentPAK.getBackupPakLocationURI() + "\nOfferingID: " + nifrpeCurrentPAK.getOffering();
                Logr.debug(sStdOutMsg);

            }
            this.commitNIFRegistryChanges();
        } // if (this.shouldNIFRegistryBeUpdated())
    }

    /** This method remove all the registry entries of the current product. Current product is defined through the product plugin.
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException
        @throws NIFException */
    public void purgeRegistryEntriesOfCurrentProduct() throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        if (m_fIsNIFRegistryEnabled)
        {
            NIFRegistryOfferingEntry nifroeCurrentProduct = this.getNIFRegistryOfferingEntryOfCurrentProduct();
            this.purgeRegistryEntriesOfThisProduct(nifroeCurrentProduct);
        }
    }

    /** This method remove all the registry entries of the given product. 
     *
     *  @param nifroeThis The NIFRegistryOfferingEntry. 
     *  @throws IOException
     *  @throws ParserConfigurationException
     *  @throws SAXException
     *  @throws URISyntaxException */ 
    public void purgeRegistryEntriesOfThisProduct(NIFRegistryOfferingEntry nifroeThis) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        // The purge runs only while the 'enablenifregistry' parameter leaves the registry enabled.
        if (m_fIsNIFRegistryEnabled != false)
        {
            m_nifregistrySingleton.purgeRegistryEntriesOfThisProduct(nifroeThis);
        }
    }
    /** Attempts to persist the changes to the registry.

        @param sInstallType when it is 'install', the registry location is also saved in the property file of the current product */
    public void commitNIFRegistry(String sInstallType)
    {
        // The commit runs only while the 'enablenifregistry' parameter leaves the registry enabled.
        if (m_fIsNIFRegistryEnabled != false)
        {
            if (m_nifregistrySingleton.hasRegistryChangedSinceLastCommit())
            {
                try
                {
                    commitNIFRegistryChanges();
                }
                catch (Exception e)
                {
                	Logr.warn(className, "commitNIFRegistry", e.getMessage(), e);
                    // If the registry write fails, the location file is not saved, so the
                    // properties file never points to a registry that was not written.
                    return;
                }
                // The registry path is saved only for a full install, so maintenance or addfeature
                // run by a different user does not move the recorded location.
                if (sInstallType.equals("install"))
                {
                    // as soon as we finish committing NIFRegistry, we save nifregistry path in a special file ...
                    // we don't want to save registry location for maintenance, add feature or other scenario
                    try
                    {
                        this.saveNIFRegistryLocationPath(m_sNIFRegistryPath);
                        String sStdOutMsg = "Save registry location because of full install.";
                        Logr.debug(sStdOutMsg);
                    }
                    catch (Exception e)
                    {
                    	Logr.warn(className, "commitNIFRegistry", e.getMessage(), e);
                    }
                }
            }
        }
    }

    /** Persists the NIFRegistry to disk
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    private void commitNIFRegistryChanges() throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        // The flag is forced to true first, so the registry is written out whenever it has
        // uncommitted changes, whatever the plugin parameters said.
        m_fIsNIFRegistryEnabled = true;
        String sStdOutMsg;
        if (m_fIsNIFRegistryEnabled != false)
        {
            if (m_nifregistrySingleton.hasRegistryChangedSinceLastCommit())
            {
                sStdOutMsg = "Commit registry changes.";
                // Reading the registry again creates a fresh NIFRegistry instance, and the commit
                // and write that follow act on that instance rather than the one that held the
                // changes checked just above.
                this.readNIFRegistry();
                m_nifregistrySingleton.commitNIFRegistry();
                this.writeNIFRegistryDocument(m_nifregistrySingleton.getNIFRegistryDocument());
                Logr.debug(sStdOutMsg);
            }
        }
    }

    /** If the user overrides the product offering ID, that override value should be used
        vs. the offering ID returned by the plugin. Use the override value if present
        else use the offering ID from the product plugin. */
    private String getProductOfferingOverride()
    {
        String sProductOfferingOverride = getParamValue(S_PRODUCTIDOVERRIDE_PARAM);
        // A missing value, an empty value, or the text "null" in any case all fall back to the
        // product plugin's offering ID.
        if (sProductOfferingOverride == null || sProductOfferingOverride.equalsIgnoreCase(S_NULL_STRING) || sProductOfferingOverride.equals(""))
        {
            return ProductPlugin.getCurrentProductOffering();
        }
        else
        {
            return sProductOfferingOverride;
        }
    }
    
    /** Returns the offeringID based on the offeringID that currently recorded in the registry.
     *  1. If the current ID is BASE or BASETRIAL and the registry already records BASE or BASETRIAL at the location, return the recorded ID.
     *  2. Otherwise return the offeringID that is recorded in the product plugin file.
     *  The similar approach applies for the case to the EXPRESS products.
     *
     *  @param uriInstallRoot the install location of the product
     *  @return The offering ID
     *  @throws NIFException if the getWASSpecificOfferingByOfferingLocationURI throws NIFException because more than 1 entry found for the location */
    private String normalizeTrialNonTrialOfferingID(URI uriInstallRoot) throws NIFException
    {
        // use offering ID from Product plugin since it is defined by WAS kit.
        String sCurrentOfferingID = ProductPlugin.getCurrentProductOffering();
        Logr.debug("Current offering ID: "+sCurrentOfferingID);
        String sExistingWASOfferingID = null;
        String sStdOutMsg = null;
        try
        {
            sExistingWASOfferingID = this.getWASSpecificOfferingByOfferingLocationURI(uriInstallRoot);
            Logr.debug("Existing WAS offering ID: "+sExistingWASOfferingID);
        }
        catch (NIFException nife)
        {
        	// Ambiguous registry data (more than one WAS entry at the location) is rethrown. Any
        	// other failure is swallowed and treated as "nothing recorded".
        	Logr.warn(className, "normalizeTrialNonTrialOfferingID", nife.getMessage(), nife);
            throw nife;
        }
        catch (Exception e)
        {
        }

        if (sExistingWASOfferingID != null && NIFRegistryHelper.isWASOfferingID(sCurrentOfferingID))
        {

            // Example: the registry has BASETRIAL and the kit says BASE, so BASETRIAL is returned
            // and the recorded ID is kept; BASE against EXPRESS keeps the kit's ID.
            if ((sExistingWASOfferingID.equals(NIFRegistryPlugin.S_OFFERING_ID_BASE) || sExistingWASOfferingID.equals(NIFRegistryPlugin.S_OFERING_ID_BASETRIAL)) && (sCurrentOfferingID.equals(NIFRegistryPlugin.S_OFFERING_ID_BASE) || sCurrentOfferingID.equals(NIFRegistryPlugin.S_OFERING_ID_BASETRIAL)))
            {
                sStdOutMsg = S_LOG_MESSAGE_NORMALIZE_PRODUCT_ID + "from: " + sCurrentOfferingID + " to: " + sExistingWASOfferingID;
                Logr.debug(sStdOutMsg);
                return sExistingWASOfferingID;
            }
            if ((sExistingWASOfferingID.equals(NIFRegistryPlugin.S_OFFERING_ID_EXPRESS) || sExistingWASOfferingID.equals(NIFRegistryPlugin.S_OFFERING_ID_EXPRESSTRIAL)) && (sCurrentOfferingID.equals(NIFRegistryPlugin.S_OFFERING_ID_EXPRESS) || sCurrentOfferingID.equals(NIFRegistryPlugin.S_OFFERING_ID_EXPRESSTRIAL)))
            {
                sStdOutMsg = S_LOG_MESSAGE_NORMALIZE_PRODUCT_ID + "from: " + sCurrentOfferingID + " to: " + sExistingWASOfferingID;
                Logr.debug(sStdOutMsg);
                return sExistingWASOfferingID;
            }
        }

        return sCurrentOfferingID;
    }
    
    /** Determine whehter the NIFRegistry file exists or not based on its location URI cached in memory.
     * @return true if the file exists. False otherwise. */
    private boolean doesNIFRegistryFileExist()
    {
        String sStdOutMsg = null;
        // Existence is checked only against the cached URI; a cache that was never filled reports
        // false without resolving a path.
        if(m_uriNIFRegistryURICache != null)
        {
            try
            {
                FileSystemEntry fseNIFRegistry = new FileSystemEntry(m_uriNIFRegistryURICache, this.getInstallToolkitBridge());
                if (fseNIFRegistry.exists() && !fseNIFRegistry.isDirectory())
                {
                    sStdOutMsg = S_LOG_MESSAGE_REGISTRY_FILE_EXISTS_UNDER_LOCATION_URI + m_uriNIFRegistryURICache;
                    Logr.debug(sStdOutMsg);
                    return true;
                }
                else
                {
                    sStdOutMsg = S_LOG_MESSAGE_REGISTRY_FILE_DOES_NOT_EXISTS_UNDER_LOCATION_URI + m_uriNIFRegistryURICache;
                    Logr.debug(sStdOutMsg);
                    return false;
                }
            }
            catch(Exception e)
            {
                sStdOutMsg = S_LOG_MESSAGE_CHECK_REGISTRY_FILE_EXISTENCE_ERROR_UNDER_LOCATION_URI + m_uriNIFRegistryURICache + "\nDue to: "+e.getMessage();
                Logr.debug(sStdOutMsg);
                return false;
            }
        }
        else
        {
            sStdOutMsg = S_LOG_MESSAGE_NULL_REGISTRY_URI;
            Logr.debug(sStdOutMsg);
            return false;
        }
    }
    /** Verify if the registry entry is pointing to a valid install location. In other words, the offering entry must corresponds to an actually install location on disk.
     * 
     * @param thisOfferingEntry The registry entry to verify
     * @return true if it is valid. False if it is invalid. */
    private boolean isThisOfferingEntryValid(NIFRegistryOfferingEntry thisOfferingEntry)
    {
        URI thisInstallLocationURI = null;
        try
        {
            thisInstallLocationURI = URIUtils.convertPathToDefaultTargetMachineFSURI(thisOfferingEntry.getOfferingLocationPath(), this.getInstallToolkitBridge());
        }
        catch (URISyntaxException e)
        {
            String sStdOutMsg = "Invalid offering location: " + thisOfferingEntry.getOfferingLocationPath() + " with offering ID: " + thisOfferingEntry.getOffering() + " that causes URISyntaxException.";
            Logr.debug(sStdOutMsg);
            return false;
        }
        NIFRegistryDirectory thisNIFRegistryDirInstance = NIFRegistryDirectory.getNIFRegistryDirectoryInstance(thisInstallLocationURI, this.getInstallToolkitBridge());
        // The trial ID is mapped to its non-trial form before the lookup, so a BASETRIAL entry is
        // validated against BASE product information on disk.
        if (thisNIFRegistryDirInstance.getProductInfo(NIFRegistryHelper.normalizedTrialToNonTrialProductID((thisOfferingEntry.getOffering()))) == null)
        {
            String sStdOutMsg = "Invalid offering entry to be cleanup: offering ID: " + thisOfferingEntry.getOffering() + " install location: " + thisOfferingEntry.getOfferingLocationPath();
            Logr.debug(sStdOutMsg);
            return false;
        }
        return true;
    }
    
    /** Cleanup the offering entries in NIFRegistry that points to the invalid install location. In other words, the offering entry must corresponds to an actually install location on disk. 
     *  @throws IOException
     *  @throws ParserConfigurationException
     *  @throws SAXException
     *  @throws URISyntaxException */
    private void cleanupInvalidInstallLocation() throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        // The cleanup runs once per process; this static flag stays set even after
        // resetNIFRegistryPlugin.
        if(m_fCleanupInvalidLocationCalledBefore)
        {
            return;
        }
        
        // Invalid entries are collected first and purged afterwards, so the array being scanned is
        // not changed during the scan.
        Vector listOfInvalidOffering = new Vector();
        NIFRegistryOfferingEntry[] allOfferingEntries = this.getInstalledProducts();
        for(int i = 0; allOfferingEntries != null && i < allOfferingEntries.length; i++)
        {
            if(!this.isThisOfferingEntryValid(allOfferingEntries[i]))
            {
                listOfInvalidOffering.add(allOfferingEntries[i]);
            }
        }
        
        for(int i = 0; i < listOfInvalidOffering.size(); i++)
        {
            m_nifrpSingleton.purgeRegistryEntriesOfThisProduct((NIFRegistryOfferingEntry) listOfInvalidOffering.elementAt(i));        
        }
        this.commitNIFRegistryChanges();
        
        m_fCleanupInvalidLocationCalledBefore = true;
        
    }
    
    /** This method may be called if stand-alone processes are running and need to take into account changes made to the NIFRegistry */
    public static void resetNIFRegistryPlugin()
    {
        if(m_nifrpSingleton != null)
        {
            // Only the cached URI and the registry contents are reset; the enabled flag and the
            // run-once flags keep their values.
            m_nifrpSingleton.m_uriNIFRegistryURICache = null;
            m_nifregistrySingleton.resetNIFRegistry();
        }
    }

    /** Creates an exception message based on an object passed in. The object can be a NIFRegistryOfferingEntry or NIFRegistryPAKEntry
        @param nifre the object to create the exception from is the <code>NIFRegistryOfferingEntry</code> or a <code>NIFRegistryPAKEntry</code>
        @return a string containting the exception message */
    protected String createExceptionMessage(Object nifre)
    {
        String sReturned = "";
        // Compares exact runtime classes by name, so a subclass of NIFRegistryOfferingEntry falls
        // to the PAK branch and its cast there fails; any object that is neither type also ends in
        // a ClassCastException, and a null argument throws before either branch.
        if (nifre.getClass().toString().equals(NIFRegistryOfferingEntry.class.toString()))
        {
            NIFRegistryOfferingEntry nifroe = (NIFRegistryOfferingEntry) nifre;
            sReturned = "productid" + S_EQUALS + nifroe.getOffering() + S_ATTRIBUTE_SEPARATOR + "installrooturi" + S_EQUALS + nifroe.getOfferingLocationURI().toString() + S_ATTRIBUTE_SEPARATOR + "version" + S_EQUALS + nifroe.getOfferingVersion();
        }
        else
        {
            NIFRegistryPAKEntry nifrpe = (NIFRegistryPAKEntry) nifre;
            sReturned = "name" + S_EQUALS + nifrpe.getNIFPackageName() + S_ATTRIBUTE_SEPARATOR + "paklocationuri" + S_EQUALS + nifrpe.getBackupPakLocationURI().toString() + S_ATTRIBUTE_SEPARATOR + "installrooturi" + S_EQUALS + nifrpe.getOfferingLocationURI().toString();
        }
        return sReturned;
    }

    /** For the current product and current install root, return the corresponding NIFRegistryOfferingEntry. All information comes from the product plugin.

        @return the product offering entry, or null if the product plugin is not valid
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    protected NIFRegistryOfferingEntry getNIFRegistryOfferingEntryOfCurrentProduct() throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        if (this.isCurrentProductPluginValid())
        {
            String sCurrentOfferingLocation = ProductPlugin.getCurrentProductInstallRoot();
            URI uriCurrentOfferingLocation = URIUtils.convertPathToDefaultTargetMachineFSURI(sCurrentOfferingLocation, this.getInstallToolkitBridge());
            String sCurrentOffering = this.getProductOfferingOverride();
            String sCurrentOfferingLastVisited = NIFConstants.getCurrentTimestamp();
            String sCurrentOfferingVersion = ProductPlugin.getCurrentProductVersion();

            NIFRegistryOfferingEntry nifroeCurrentProduct = new NIFRegistryOfferingEntry(sCurrentOffering, uriCurrentOfferingLocation, sCurrentOfferingLastVisited, sCurrentOfferingVersion);
            return nifroeCurrentProduct;
        }
        String sStdOutMsg = "Product plugin is not valid.";
        Logr.debug(sStdOutMsg);
        return null;
    }

    /** Returns the mutually exclusive product offering from installRegistry that has the given location.
     *
     *  @param uriOfferingLocation the location of the offering 
     *  @return may be null
     *  @throws IOException
     *  @throws ParserConfigurationException
     *  @throws SAXException
     *  @throws URISyntaxException
     *  @throws NIFException */ 
    private String getMutuallyExclusiveOfferingByOfferingLocationURI(URI uriOfferingLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        if( m_fIsNIFRegistryEnabled)
        {
            this.readNIFRegistry();
            return m_nifregistrySingleton.getMutuallyExclusiveOfferingByOfferingLocationURI(uriOfferingLocation);
        }
        else 
        {
            return null;
        }
    }
    
    /** Wrapper method to load the installRegistry from disk.
        @throws IOException
        @throws ParserConfigurationException
        @throws SAXException
        @throws URISyntaxException */
    protected void readNIFRegistry() throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        readNIFRegistry(false);
    }

    /** Wrapper method to load the installRegistry from disk. A registry file that cannot be parsed is renamed with the '.corrupted' extension and an empty registry is used.
     * 
     * @param bLoadRegistryPathFromPropertyFile indicates whether we should load nifregistry path from property file. 'true' will load nifregistry path from property file. 'false' will use the normal lookup of the registry path.
     * @throws IOException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws URISyntaxException */
    protected void readNIFRegistry(boolean bLoadRegistryPathFromPropertyFile) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        Logr.debug("readNIFRegistry: entry");

        URI uriCurrentNIFRegistryURI = this.getNIFRegistryURI(bLoadRegistryPathFromPropertyFile);
        Logr.debug("Current NIFRegistry URI: " + uriCurrentNIFRegistryURI);
        if (uriCurrentNIFRegistryURI != null)
        {
            FileSystemEntry fseNIFRegistry = new FileSystemEntry(uriCurrentNIFRegistryURI, this.getInstallToolkitBridge());
            if (fseNIFRegistry.exists() && !fseNIFRegistry.isDirectory())
            {
                Logr.debug("ReadNIFRegistryURI: NIFRegistry URI is: " + uriCurrentNIFRegistryURI);
                InputStream fileinputstreamNIFRegistryFile = fseNIFRegistry.getInputStream();
                try
                {
                    // The stream is closed on success and on SAXException only; an IOException
                    // from the parse leaves it open.
                    m_nifregistrySingleton = NIFRegistry.getNIFRegistryInstance(fileinputstreamNIFRegistryFile);
                    fileinputstreamNIFRegistryFile.close();
                }
                catch (SAXException e)
                {
                    fileinputstreamNIFRegistryFile.close();
                    // A registry that cannot be parsed is moved to the same URI with ".corrupted"
                    // appended, replacing any earlier corrupted copy, and the process continues
                    // with an empty registry.
                    URI uriCorruptNIFRegistry = new URI(uriCurrentNIFRegistryURI + S_CORRUPT_NIFREGISTRY_EXTENSION);
                    Logr.debug("ReadNIFRegistryURI: Corrupted NIFRegistry URI is: " + uriCorruptNIFRegistry);
                    FileSystemEntry fileCorruptedNIFRegistry = new FileSystemEntry(uriCorruptNIFRegistry, this.getInstallToolkitBridge());
                    
                    try
                    {
                        if(fileCorruptedNIFRegistry.exists())
                        {
                            fileCorruptedNIFRegistry.delete();
                        }
                        fseNIFRegistry.moveTo(fileCorruptedNIFRegistry);
                        Logr.debug("Rename by FSE is successful");
                    }
                    catch (Exception e1)
                    {
                    	Logr.warn(className, "readNIFRegistry", e1.getMessage(), e1);
                    }
                    // The empty registry is committed over the original path on the next write, so
                    // the corrupted data survives only in the renamed copy.
                    m_nifregistrySingleton = NIFRegistry.getNIFRegistryInstance(null);
                }
            }
            else
            {
                Logr.debug("ReadNIFRegistryURI: NIFRegistry does not exists but URI is not null.");
                m_nifregistrySingleton = NIFRegistry.getNIFRegistryInstance(null);
            }
        }
        else
        {
            Logr.debug("ReadNIFRegistryURI: NIFRegistryURI is null.");
            m_nifregistrySingleton = NIFRegistry.getNIFRegistryInstance(null);
        }
    }

    /** Write out the install registry to disk
        @param documentRegistry */
    protected void writeNIFRegistryDocument(Document documentRegistry)
    {
        String sStdOutMsg;
        URI uriNIFRegistryLocationURI = null;
        try
        {
            // A URI lookup failure is only logged; an IOException on save is rethrown unchecked,
            // so callers can tell that the registry did not reach the disk.
            uriNIFRegistryLocationURI = this.getNIFRegistryURI();
        }
        catch (Exception e)
        {
            sStdOutMsg = "Can not get NIFRegistry URI location when trying to update/write install registry file due to the following" + " reason:" + "\n";
            Logr.debug(sStdOutMsg);
        }

        if (uriNIFRegistryLocationURI != null)
        {
            try
            {
                FileSystemEntry fseNIFRegistry = new FileSystemEntry(uriNIFRegistryLocationURI, this.getInstallToolkitBridge());
                XMLUtils.saveDocument(documentRegistry, fseNIFRegistry);
            }
            catch (IOException e)
            {
                sStdOutMsg = "Can not update install registry file under: " + uriNIFRegistryLocationURI.getPath() + "due to the following" + " reason:" + "\n";
                Logr.debug(sStdOutMsg);
                throw new RuntimeException(e);
            }
        }
    }

    
    /** Load nifregistry path from a specific property file. The file format shall be */
    /** [CR]nifregistry_location=/somepath/[CR]            */
    protected String loadNIFRegistryLocationPath() throws IOException,URISyntaxException
    {
    	String sInstallRoot = ProductPlugin.getCurrentProductInstallRoot();
    	String sNIFRegistryLocationPath = sInstallRoot 
    	                                  + "/properties/" + S_NIFREGISTRY_PROPERTY_FILE_NAME;
    	
    	FileSystemEntry fseFilePath = URIUtils.convertPathToDefaultTargetMachineFSE(sNIFRegistryLocationPath, this.getInstallToolkitBridge());
    	// A properties file that is missing or unreadable yields null, which callers treat as "no
    	// saved registry location".
    	if(fseFilePath.exists()&&fseFilePath.readable())
    	{
    		InputStream propFileInputStream = fseFilePath.getInputStream();
    		Properties nifregistryProps = new Properties();
    		nifregistryProps.load(propFileInputStream);
    		propFileInputStream.close();
    		
    		Logr.debug("Loaded nifregistry path from: " + sNIFRegistryLocationPath);
    		return nifregistryProps.getProperty(S_NIFREGISTRY_LOCATION_PROPERTY_NAME);
    	}
    	else
    	{
    		return null;
    	}
    }
    
    /** Save nifregistry path to a specific property file. The file format shall look like*/
    /** [CR]nifregistry_location=/somepath/[CR].                                      */
    protected void saveNIFRegistryLocationPath(String sInstallRoot, String sNIFRegistryPath) throws IOException, URISyntaxException, NIFException
    {
        String sNIFRegistryPropertyFilePath = sInstallRoot 
                                              + "/properties/" + S_NIFREGISTRY_PROPERTY_FILE_NAME;
        
        FileSystemEntry fseFilePath = URIUtils.convertPathToDefaultTargetMachineFSE(sNIFRegistryPropertyFilePath, this.getInstallToolkitBridge());
        
        //before write, we need to ensure the directory exists, ${install.root}/properties
        FileSystemEntry fseFileParent = fseFilePath.getParent();
        // The properties directory under the install root may not exist yet, so it is created
        // before the file is opened.
        if(!fseFileParent.exists())
        {
        	fseFileParent.mkdirs();
        }
        
        OutputStream propFileOutputStream = fseFilePath.getOutputStream();
        
        Properties nifregistryProps = new Properties();
        nifregistryProps.setProperty(S_NIFREGISTRY_LOCATION_PROPERTY_NAME, sNIFRegistryPath);
        nifregistryProps.store(propFileOutputStream, S_NIFREGISTRY_PROPERTY_FILE_DESC);
        propFileOutputStream.close();

        // On OS/400 the file is written first and the exception is thrown afterwards, so the saved
        // path remains on disk even though the call fails.
        if(PlatformConstants.isOS400Install())
        {
            throw new NIFException(new Exception(PakCoreMessages.PAK_CORE_S_OS400_IS_NOT_SUPPORTED));
        }
        else
        {
            // The value 700 is a decimal int passed as given; how it maps to permission bits
            // depends on FileSystemEntry.setPermissions.
            fseFilePath.setPermissions(N_FILE_AUTHORITIES);
        }
   
        String sMsg = "Saved nifregistry path at location: " + sInstallRoot + " to: " + sNIFRegistryPropertyFilePath;
        Logr.debug(sMsg);
    }
    
    /** Save nifregistry path to a specific property file. The file format shall look like*/
    /** [CR]nifregistry_location=/somepath/[CR].                                      */
    protected void saveNIFRegistryLocationPath(String sNIFRegistryPath) throws IOException, URISyntaxException, NIFException
    {
    	String sInstallRoot = ProductPlugin.getCurrentProductInstallRoot();
    	this.saveNIFRegistryLocationPath(sInstallRoot, sNIFRegistryPath);
    }

    /** Tests whether this product is valid. It does this by checking to see if the ProductPlugin is null or not. A <code>false</code> return indicates the plugin may be null or
        another state that will cause a NullPointerException.
        @return boolean <code>true</code> is valid; else <code>false</code> */
    protected boolean isCurrentProductPluginValid()
    {
        boolean fValid = true;
        try
        {
            // Validity is tested by calling the plugin and catching NullPointerException; any
            // other exception propagates to the caller.
            ProductPlugin.getCurrentProductInstallRoot();
        }
        catch (NullPointerException npe)
        {
        	Logr.warn(className, "isCurrentProductPluginValid", npe.getMessage(), npe);
            fValid = false;
        }

        return fValid;
    }

    /** Tests whether this method should update/modify the NIFRegistry file. This method requires a valid ProductPlugin. It should be used before each attempt to update the NIFRegistry file
        @return boolean <code>true</code> if proceed; else <code>false</code> */
    protected boolean shouldNIFRegistryBeUpdated()
    {
        if (!m_fIsNIFRegistryEnabled)
        {
            return false;
        }
        
        String sInstallType = NIFConstants.getProperty("com.ibm.was.process.type");        
        // On OS/400 maintenance, a missing product plugin or an install root under the v6 product
        // path (compared in lower case) suppresses every registry update.
        if (PlatformConstants.isOS400Install() && sInstallType != null && sInstallType.equals("maintenance"))
        {
            // return false if it is v6.0 fixpack or interm fixpack installation under OS/400
            if (!isCurrentProductPluginValid())
            {
                return false;
            }
            String sCurrentOfferingLocation = ProductPlugin.getCurrentProductInstallRoot();
            if (sCurrentOfferingLocation != null && sCurrentOfferingLocation.toLowerCase().startsWith(S_OS400_V6_PRODUCTLOCATION_ROOT))
            {
                Logr.debug("Current offering location: " + sCurrentOfferingLocation);
                Logr.debug(S_LOG_MESSAGE_SKIP_UPDATE_REGISTRY_V6_OS400_MAINTENANCE);
                return false;
            }
        }
        
        
        return true;
    }
    
    /** This method will merge user's home install registry to the install registry in vista's VFS folder.
     * Common duplicated entries between root's NIF regsitry and VFS NIF registry will not be added to merged NIF registry.
     */
    protected void mergeNIFRegistryForVista()
    {
        String sInstallType = NIFConstants.getProperty("com.ibm.was.process.type");
        String sNIFRegistryFileName = getParamValue(S_REGISTRYNAME_PARAM);
        String sStdOutMsg = null;
        // The merge runs only once per process, and only for a non-uninstall on Vista by a user
        // who cannot reach the root registry, and not for an OS/400 remote install. The flag is
        // set before the merge is tried, so a failed merge is not retried.
        if(!"uninstall".equals(sInstallType) && !PlatformConstants.isOS400RemoteInstall() && PlatformConstants.isCurrentPlatformWindowsVista() && !NIFRegistry.canCurrentUserAccessRootNIFRegistry(sNIFRegistryFileName)&&!m_fMergeRegistryCalledBefore)
        {
            m_fMergeRegistryCalledBefore = true;
            sStdOutMsg = S_LOG_MESSAGE_NON_ADMIN_INSTALL_APPLY_MAINTENANCE_UPGRADE_VISTA;
            Logr.debug(sStdOutMsg);
            String sVistaVFSNIFRegistryPath = NIFRegistry.getVistaVFSWindowsPath() + "/" + sNIFRegistryFileName;
            String sRootNIFRegistryPath = NIFRegistry.getNIFRegistryPathForRootUser(sNIFRegistryFileName);
            
            try
            {
                FileSystemEntry fseVistaNIFRegistry = URIUtils.convertPathToDefaultTargetMachineFSE(sVistaVFSNIFRegistryPath, this.getInstallToolkitBridge());
                FileSystemEntry fseRootNIFRegistry = URIUtils.convertPathToDefaultTargetMachineFSE(sRootNIFRegistryPath, this.getInstallToolkitBridge());
                
                if(fseVistaNIFRegistry.exists())
                {
                    // The user-home URI is saved before the cache is pointed at other files, so
                    // the merge result can be written back to it.
                    URI uriNIFRegistryNonRoot = m_uriNIFRegistryURICache;
                    //Create our hashmap for delta comparisin based on <offeringEntry,Paks[]> 
                    //from the currently loaded registry, i.e. the registry for non-root user
                    NIFRegistryOfferingEntry[] anifroeFromUserHomeRegistry = m_nifregistrySingleton.getAllInstalledProducts();
                    LinkedHashMap lhmEntriesFromUserHomeReg = this.createNIFRegistryEntriesHashMap(anifroeFromUserHomeRegistry);
                    
                    // switch to the registry in the Vista VFS folder
                    this.reloadNIFRegistry(fseVistaNIFRegistry.getURI());
                    sStdOutMsg = S_LOG_MESSAGE_REFRESH_REGISTRY_VFS + sVistaVFSNIFRegistryPath;
                    Logr.debug(sStdOutMsg);
                    NIFRegistryOfferingEntry[] anifroeFromVFS = m_nifregistrySingleton.getAllInstalledProducts();
                    LinkedHashMap lhmEntriesFromVFSReg = this.createNIFRegistryEntriesHashMap(anifroeFromVFS);
                    
                    //Move the VFS copy aside while the merge runs
                    String sVistaVFSNIFRegistryTempPath = sVistaVFSNIFRegistryPath+".temp";
                    FileSystemEntry fseVistaNIFRegistryTemp = URIUtils.convertPathToDefaultTargetMachineFSE(sVistaVFSNIFRegistryTempPath, this.getInstallToolkitBridge());
                    if(fseVistaNIFRegistryTemp.exists())
                    {
                        fseVistaNIFRegistryTemp.delete();
                    }
                    // The VFS copy is renamed aside so it is not merged again. If the merge
                    // throws, it stays at the ".temp" path and the next run's delete of that path
                    // discards it.
                    fseVistaNIFRegistry.renameTo(fseVistaNIFRegistryTemp);
                    
                    // import the root install registry into a hashmap
                    // check if root registry exists
                    if(fseRootNIFRegistry.exists())
                    {
                        // drop the currently loaded registry to root reg
                        this.reloadNIFRegistry(fseRootNIFRegistry.getURI());
                        sStdOutMsg = S_LOG_MESSAGE_REFRESH_REGISTRY_ROOT + sRootNIFRegistryPath;
                        Logr.debug(sStdOutMsg);
                        NIFRegistryOfferingEntry[] anifroeFromRoot = m_nifregistrySingleton.getAllInstalledProducts();
                        LinkedHashMap lhmEntriesFromRootReg = this.createNIFRegistryEntriesHashMap(anifroeFromRoot);

                        // remove the VFS entries that duplicate the root registry
                        NIFRegistryMergerRemoveDuplicates nifrmrdThis = new NIFRegistryMergerRemoveDuplicates(lhmEntriesFromVFSReg,lhmEntriesFromRootReg, this.getInstallToolkitBridge());
                        lhmEntriesFromVFSReg = nifrmrdThis.getMergedRegistry();
                    }
                    NIFRegistryMergerDelta nifrmThis = new NIFRegistryMergerDelta(lhmEntriesFromUserHomeReg, lhmEntriesFromVFSReg, this.getInstallToolkitBridge());
                    // Switch back to the non-root registry so the merged entries are written there
                    this.reloadNIFRegistry(uriNIFRegistryNonRoot);
                    sStdOutMsg = S_LOG_MESSAGE_REFRESH_REGISTRY_NONROOT+uriNIFRegistryNonRoot.getPath();
                    Logr.debug(sStdOutMsg);
                    //update non-root registry
                    this.updateUserHomeRegistry(nifrmThis);
                    
                    // After the merge, every install location in the merged set gets its
                    // properties file pointed at the user-home registry path.
                    this.updateNIFRegistryPropertiesAfterMerge(nifrmThis, m_sNIFRegistryPath);
                    
                    fseVistaNIFRegistryTemp.delete();
                }
            }
            catch (Exception e)
            {
            	Logr.warn(className, "mergeNIFRegistryForVista", e.getMessage(), e);
            }
        }
    }

    /** This method will just update the NIFRegistryPath in memory with sRegistryLocationURI, destroy the existing instance of installRegistry and reload a new one from this 
     *  path in memory which means loading if from the new location.
     *
     *  @param uriRegistryLocation the location of the registry
     *  @throws IOException
     *  @throws ParserConfigurationException
     *  @throws SAXException
     *  @throws URISyntaxException */ 
    protected void reloadNIFRegistry(URI  uriRegistryLocation) throws IOException, ParserConfigurationException, SAXException, URISyntaxException
    {
        m_uriNIFRegistryURICache = uriRegistryLocation;
        // The old instance is reset before reading, so nothing from the previous file is carried
        // into the reload.
        m_nifregistrySingleton.resetNIFRegistry();
        this.readNIFRegistry();
    }

    /** Creates the HashMap from the current loaded registry. It construsts the hashmap that relates each offering entry with its PAKs dependencies.
     *
     *  @param anifroe  list of NIFRegistryOfferingEntrys
     *  @return the hashmap relating the offering to its PAKs */ 
    protected LinkedHashMap createNIFRegistryEntriesHashMap(NIFRegistryOfferingEntry[] anifroe)
    {
        LinkedHashMap lhmReturn = new LinkedHashMap();
        try
        {
            // On any error the map built so far is returned partly filled; for example, a failure
            // on the third offering yields a map with only the first two.
            for(int i=0; i < anifroe.length; i++)
            {
                NIFRegistryPAKEntry[] anirpeFromUserHomeReg = m_nifregistrySingleton.getPAKArrayForThisProduct(anifroe[i]);
                Vector vnifrpeFromUserReg = new Vector();
                for(int j=0; j < anirpeFromUserHomeReg.length; j++)
                {
                    vnifrpeFromUserReg.add(anirpeFromUserHomeReg[j]);
                }
                // Offering entries are used as map keys, so duplicate detection depends on how
                // NIFRegistryOfferingEntry defines equality; LinkedHashMap keeps registry order.
                lhmReturn.put(anifroe[i],vnifrpeFromUserReg);
            }
            return lhmReturn;
        }
        catch(Exception e)
        {
        	Logr.warn(className, "createNIFRegistryEntriesHashMap", e.getMessage(), e);
        }
        return lhmReturn;
    }
    
    /** Updates the registry by comparing current one to the one with merges (delta based). 
     *
     *  @param nifrmThis the NIFRegistryMerger object
     *  @throws ParserConfigurationException
     *  @throws SAXException
     *  @throws URISyntaxException
     *  @throws NIFException
     *  @throws IOException */ 
    protected void updateUserHomeRegistry(NIFRegistryMergerDelta nifrmThis) throws IOException, ParserConfigurationException, SAXException, URISyntaxException, NIFException
    {
        Vector vnifroeAddToUserHomeReg = nifrmThis.getRegistryObjectVectorAddToCorrectRegistry();
        for(int i=0; i<vnifroeAddToUserHomeReg.size(); i++)
        {
            m_nifregistrySingleton.addRegistryEntryToNIFRegistry(vnifroeAddToUserHomeReg.get(i));
        }
        Vector vnifroeRemoveFromUserHomeReg = nifrmThis.getRegistryObjectVectorRemoveFromCorrectRegistry();
        for(int i=0; i<vnifroeRemoveFromUserHomeReg.size(); i++)
        {
            m_nifregistrySingleton.removeRegistryEntryFromNIFRegistry(vnifroeRemoveFromUserHomeReg.get(i));
        }
        String sStdOutMsg = "Commit registry changes in updateUserHomeRegistry().";
        // The write here goes straight to the document and skips commitNIFRegistryChanges, so it
        // is not affected by the changed-since-last-commit check.
        m_nifregistrySingleton.commitNIFRegistry();
        this.writeNIFRegistryDocument(m_nifregistrySingleton.getNIFRegistryDocument());
        Logr.debug(sStdOutMsg);

    }
    /** We need update the nifregistry path in the property file located in the properties folder of each product installRoot in the merged registry.
     *  The property file (NIFRegistry.properties) remembers where the nifregistry.xml is located. 
     *
     *  @param sNIFRegistryPath the full path for the nifregistry
     *  @param nifrmThis the NIFRegistryMerger after calling it for delta 
     *  @throws NIFException */
    protected void updateNIFRegistryPropertiesAfterMerge(NIFRegistryMergerDelta nifrmThis, String sNIFRegistryPath) throws NIFException
    {
        String sMsg=null;        
        // Create a HashSet from the merged registry added list to update each install location from the entire entries one by one
        // That means we have to ensure we set the property file for every unique location
        Set setInstallLocations = new HashSet();
        LinkedHashMap lhmMergedRegistry = nifrmThis.getMergedRegistry();
        Vector vOfferingList = new Vector(lhmMergedRegistry.keySet());
        for(int i=0; i<vOfferingList.size(); i++)
        {
            NIFRegistryOfferingEntry nifroeThis = (NIFRegistryOfferingEntry)vOfferingList.get(i);
            // The set already removes duplicates; this check only makes sure each location is
            // logged once. Locations are compared by path string, so equivalent paths written
            // differently each get a save.
            if(!setInstallLocations.contains(nifroeThis.getOfferingLocationPath()))
            {
                sMsg = "The nifregistry property file under this location will be modified: "+nifroeThis.getOfferingLocationPath()+" and the new registry property is: "+m_sNIFRegistryPath;
                Logr.debug(sMsg);
                setInstallLocations.add(nifroeThis.getOfferingLocationPath());
            }
        }
        // Now update the NIFRegistry property file for each install location
        Iterator itInstallLocations = setInstallLocations.iterator();
        while(itInstallLocations.hasNext())
        {
            String sInstallRoot = (String) itInstallLocations.next();
            try
            {
                this.saveNIFRegistryLocationPath(sInstallRoot,m_sNIFRegistryPath);
            }
            catch (URISyntaxException e)
            {
                sMsg = "Cannot save registry location: "+sInstallRoot;
                Logr.debug(sMsg);
            }
            catch (IOException e)
            {
                sMsg = "Cannot modify the property file in this location:" + sInstallRoot;
                Logr.debug(sMsg);
            }
        }
    }

    /** Returns an array of strings containing the required parameters for the plugin. For this plugin, the requires param is
        "registryname". This is name of the XML file used to store nif data */
    @Override
    protected String[] getRequiredParams()
    {
        return AS_REQUIRED_PARAMS;
    }

    /** This method defines the optional parameters that this plugin can use: "enablenifregistry", which can be set to 'false'
     * to disable NIFRegistry, and "productidoverride".
     */
    @Override
    protected String[] getOptionalParams()
    {
        return AS_OPTIONAL_PARAMS;
    }

    protected static NIFRegistryPlugin m_nifrpSingleton = null;

    //-----flag to indicate whether nifregistry is enabled or disabled (enabled by default) by reading value from enablenifregistry parameter ------
    protected static boolean m_fIsNIFRegistryEnabled = true;
    
    /** The NIFRegistry instance loaded in memory. It is recreated each time the registry is read, and switched between
     * registry locations by mergeNIFRegistryForVista().
     */
    protected static NIFRegistry m_nifregistrySingleton = null;
    
    /** To store the nifregistry path */
    protected String m_sNIFRegistryPath = null;

    /** To store NIFRegistry URI cache. */
    protected URI m_uriNIFRegistryURICache = null;
    
    /** Store a boolean flag that won't execute the mergeNIFRegistryForVista() method again for Windows Vista if this method was called before **/
    protected static boolean m_fMergeRegistryCalledBefore = false;
    
    /** Store a boolean flag that won't execute the cleanupInvalidInstallLocation() method if it was executed before **/
    protected static boolean m_fCleanupInvalidLocationCalledBefore = false;

    /** Holds the value of the <code>registryname</code> parameter */
    protected final static String S_REGISTRYNAME_PARAM = "registryname";

    /** Holds the value of the optional parameter: <code>enablenifregistry</code> */
    protected final static String S_ENABLENIFREGISTRY_PARAM = "enablenifregistry";
    
    /** Holds the value of the optional parameter: <code>productidoverride</code> */
    protected final static String S_PRODUCTIDOVERRIDE_PARAM = "productidoverride";
    
    /** List of required parameters for this plugin */
    protected final static String[] AS_REQUIRED_PARAMS =
        { S_REGISTRYNAME_PARAM };
    
    /** List of optional parameters for this plugin */
    protected final static String[] AS_OPTIONAL_PARAMS =
        { S_ENABLENIFREGISTRY_PARAM, S_PRODUCTIDOVERRIDE_PARAM };

    protected final static String S_EQUALS = "=";

    protected final static String S_ATTRIBUTE_SEPARATOR = "; ";
    
    protected final static String S_DISABLE_NIFREGISTRY = "false";
    
    protected final static String S_UPGRADE = "upgrade";
    
    protected final static String S_ADDFEATURE = "addfeature";
    
    // Values used to back up the corrupted NIFRegistry file
    protected final static String S_CORRUPT_NIFREGISTRY_EXTENSION = ".corrupted";
    protected final static String S_NULL_STRING = "null";
    
    // nifregistry path needs to be saved after install is finished
    protected final static String S_NIFREGISTRY_PROPERTY_FILE_NAME = "NIFRegistry.properties";
    protected final static String S_NIFREGISTRY_LOCATION_PROPERTY_NAME = "nifregistry_location";
    protected final static String S_NIFREGISTRY_PROPERTY_FILE_DESC = "NIFREGISTRY Location";
    
    /** file authrorities for nifregistry property file */
    protected final static int N_FILE_AUTHORITIES = 700;
    
    private static final String S_LOG_MESSAGE_INSTALLING_THIS_PAK = "Installing this PAK:";
    private static final String S_LOG_MESSAGE_UNINSTALLING_THIS_PAK = "Uninstalling this PAK:";
    private static final String S_LOG_MESSAGE_INSTALLING_THIS_PRODUCT = "Installing this PRODUCT:";
    private static final String S_LOG_MESSAGE_UNINSTALLING_THIS_PRODUCT = "Uninstalling this PRODUCT:";
    private static final String S_LOG_MESSAGE_UNINSTALLING_THIS_PRODUCT_OFFERING_ENTRY_NOT_EXIST = "Uninstalling this PRODUCT although the offering entry does not exist in the registry file:";
    private static final String S_LOG_MESSAGE_UNINSTALLING_THIS_PRODUCT_NOT_EXIST = "Uninstalling this PRODUCT does not exist:";
    private static final String S_LOG_MESSAGE_UPGRADING_THIS_PRODUCT = "Upgrading this product:";
    private static final String S_LOG_MESSAGE_UPGRADING_THIS_WAS_PRODUCT = "Upgrading this WAS product:";
    private static final String S_LOG_MESSAGE_SKIP_UPDATE_REGISTRY_V6_OS400_MAINTENANCE = "Skipped registry update because WAS v6.0 maintenance is being applied on os/400.";
    private static final String S_LOG_MESSAGE_NON_ADMIN_INSTALL_APPLY_MAINTENANCE_UPGRADE_VISTA = "A non-admin user is doing install, apply maintenance or upgrade on Windows Vista.";
    private static final String S_LOG_MESSAGE_REFRESH_REGISTRY_VFS = "Switch the registry location to Vista VFS with path: ";
    private static final String S_LOG_MESSAGE_REFRESH_REGISTRY_NONROOT = "Switch the registry location to non-root one with path: ";
    private static final String S_LOG_MESSAGE_REFRESH_REGISTRY_ROOT = "Switch the registry location to root one with path: ";
    private static final String S_LOG_MESSAGE_INSTALLING_APPLY_MAINTENANCE_ADD_FEATURE_THIS_PRODUCT = "Installing, adding feature, or doing maintenance to this PRODUCT:";
    private static final String S_LOG_MESSAGE_APPLY_MAINTENACE_ADD_FEATURE_ON_THIS_PRODUCT = "Applying maintenance or adding feature or doing slip install to this PRODUCT: ";
    private static final String S_LOG_MESSAGE_NORMALIZE_PRODUCT_ID = "Normalize product ID ";
    private static final String S_LOG_MESSAGE_SWITCH_PRODUCT_ID_APPLY_MAINTENANCE_ADD_FEATURE_ON_THIS_PRODUCT = "Switched the product ID of the pak and the offering entry of this PRODUCT when applying maintenance or adding feature: ";
    private static final String S_LOG_MESSAGE_REGISTRY_FILE_EXISTS_UNDER_LOCATION_URI = "NIFRegistry file exists under location: ";
    private static final String S_LOG_MESSAGE_REGISTRY_FILE_DOES_NOT_EXISTS_UNDER_LOCATION_URI = "NIFRegistry file does not exist under location: ";
    private static final String S_LOG_MESSAGE_CHECK_REGISTRY_FILE_EXISTENCE_ERROR_UNDER_LOCATION_URI = "Can not check existence of nifregistry file under location: ";
    private static final String S_LOG_MESSAGE_NULL_REGISTRY_URI = "NIFRegistry location URI is null.";
    private static final String S_LOG_WARNING_MESSAGE_PROCESSING_THIS_PRODUCT_EXISTS_IN_REGISTRY = "Warning: this offering being processed exists in the install registry file already: ";
    private static final String S_OS400_V6_PRODUCTLOCATION_ROOT = "/qibm/proddata/websphere/appserver/v6/";
    private final String className = "NIFRegistryPlugin";
}
