package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.PakCoreMessages;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.filesystems.PlatformConstants;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class NIFRegistry
{
/**
 * Read/parse/return the NIFRegistry file from its default location, using the
 * default NIF Registry file name.
 * 
 * Once an instance of the NIFRegistry exists, any additional call to get
 * the singleton instance will cause the NIF Registry file to be
 * re-read and re-parsed.  There's only one instance of the NIF Registry present
 * in a JVM.
 * 
 * @exception FileNotFoundException If the registry file could not be opened.
 * @exception SecurityException If the SecurityManager will not allow this object to
 *   access the file.
 * @exception IOException If the registry file could not be read
 * @exception ParserConfigurationException For internal errors
 * @exception SAXException For internal errors
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * @return NIF Registry object representing the NIF Registry file
 */
public static NIFRegistry getNIFRegistryInstance() throws FileNotFoundException,
	SecurityException,
	IOException,
	ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	return getNIFRegistryInstance(null, S_NIFREGISTRY_FILE_NAME);
}

	/**
	 * Get instance with related info about the nif registry file
	 * 
	 * @param sUserHomePath If passed in, will be used to create the NIF Registry instance.
	 *   The NIF registry singleton will be created regardless of whether this file exists.
	 * @param sNIFRegistryFileName The name of the NIF Registry file.
	 *   
	 * @return NIF Registry object representing the NIF Registry file
	 * @throws FileNotFoundException Should the file not be found
	 * @throws SecurityException This object is not allowed to access the file specified
	 * @throws IOException If the registry file could not be read
	 * @throws ParserConfigurationException For internal errors
	 * @throws SAXException For internal errors
	 * @throws URISyntaxException mainly for registry URIs being unreachable from current OS
	 */
	public static NIFRegistry getNIFRegistryInstance(String sUserHomePath,
				String sNIFRegistryFileName)
			throws FileNotFoundException,
			SecurityException,
			IOException,
			ParserConfigurationException,
			SAXException,
			URISyntaxException
	{
		m_fileNIFRegistryFile = new File(
				NIFRegistry.getNIFRegistryPath(sUserHomePath,
						sNIFRegistryFileName));
		InputStream inputStreamThis = null;

		// A missing registry file leaves the stream null, and parsing then keeps the current
		// document or creates an empty one with only the nifregistry root element.
		if (m_fileNIFRegistryFile.exists())
		{
			inputStreamThis = new FileInputStream(m_fileNIFRegistryFile);
		}

		// Only one NIFRegistry exists per JVM; later calls re-parse into the same object rather
		// than building a new one, so callers holding the old reference see the new content.
		if (m_nifregSingleton == null)
		{
			m_nifregSingleton = new NIFRegistry(inputStreamThis);
		}
		else
		{
			m_nifregSingleton.parseInputStream(inputStreamThis);
		}

		// This overload opened the stream itself, so it closes it; the InputStream overload leaves
		// closing to its caller.
		if (inputStreamThis != null)
		{
			inputStreamThis.close();
		}

		return m_nifregSingleton;
	}

	/**
	 * Single method to supply the NIF Registry to us.
	 * 
	 * Prereq: the user passing in this InputStream must close it.
	 * 
	 * @param inputstream - The InputStream to get the registry from.
	 * @return NIF Registry object representing the passed in registry content
	 * @throws IOException
	 * @throws URISyntaxException mainly for registry URIs being unreachable from current OS
	 * @throws SAXException Stemming from the parser.
	 * @throws ParserConfigurationException Stemming from the parser.
	 */
	public static NIFRegistry getNIFRegistryInstance(InputStream inputstream)
			throws IOException,
			ParserConfigurationException,
			SAXException,
			URISyntaxException
	{
		// Clearing the file means getNIFRegistryFilePath returns null while the registry comes
		// from a caller's stream.
		m_fileNIFRegistryFile = null;

		if (m_nifregSingleton == null)
		{
			m_nifregSingleton = new NIFRegistry(inputstream);
		}
		else
		{
			m_nifregSingleton.parseInputStream(inputstream);
		}

		return m_nifregSingleton;
	}
/**
 * If applicable, return the NIFRegistry path in the current machine,
 * as passed in to the getInstance method.
 */
public String getNIFRegistryFilePath()
{
	if (m_fileNIFRegistryFile != null)
	{
		return m_fileNIFRegistryFile.getAbsolutePath();
	}
	else
	{
		return null;
	}
}
/**
 * This is a pure search method.  No validation is done to see if the offering exists
 * on the machine.
 * 
 * @param sOffering - the offering to be searched.
 * @return The matched PAK names in String Array
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * 
*/
public String[] getPAKNameArrayByOffering(String sOffering)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	return getPAKNameArrayByOfferingLocationAndOffering(sOffering, null);
}

/**
 * This is a pure search method.  No validation is done to see if the offering location exists
 * on the machine.
 * 
 * @param sOfferingLocation - the offering location to be searched.
 * @return The matched PAK names in String Array
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * 
*/
public String[] getPAKNameArrayByOfferingLocation(String sOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	return getPAKNameArrayByOfferingLocationAndOffering(null, sOfferingLocation);
}

/**
 * This is a pure search method based on the offering ID and/or offering location.  No validation is done to see
 * if these exists on the machine.
 * 
 * @param sOffering - the product ID to be searched.
 * @param sOfferingLocation - the product location to be searched.
 * @return The matched PAK names in String Array, or a 0 size array if no PAK matched this product
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * 
*/
public String[] getPAKNameArrayByOfferingLocationAndOffering(String sOffering, String sOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	String[] asPAKNameReturned = (String[])null;
	NIFRegistryPAKEntry[] anifrpe = (NIFRegistryPAKEntry[])null;
	int nnifrpeReturnedSize = 0;

	// Null fields in the template are expected to act as wildcards, so one lookup serves searches
	// by offering, by location, or by both.
	NIFRegistryOfferingEntry nifroeThis = new NIFRegistryOfferingEntry(sOffering, sOfferingLocation, null, null);

	anifrpe = this.getPAKArrayForThisProduct(nifroeThis);

	nnifrpeReturnedSize = anifrpe.length;

	asPAKNameReturned = new String[nnifrpeReturnedSize];

	for (int i = 0; i < nnifrpeReturnedSize; i++)
	{
		asPAKNameReturned[i] = anifrpe[i].getNIFPackageName();
	}

	return asPAKNameReturned;
}
/**
 * Get an array of Product Location URIs by the offering ID passed in.
 * 
 * @param sCurrentOffering - the offering to be searched.
 * @return Product Locations matched by this offering.
 */
protected URI[] getOfferingLocationURIArrayByOffering(String sCurrentOffering)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	NIFRegistryOfferingEntry[] anifroe = (NIFRegistryOfferingEntry[])null;
	URI[] auriOfferingLocationReturned = (URI[])null;
	Vector vnifroeReturned = new Vector();
	int nnifroeReturnedSize = 0;

	NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(sCurrentOffering, (URI)null, (String)null, (String)null);

	anifroe = this.getAllInstalledProducts();

	for (int i = 0; i < anifroe.length; i++)
	{ 
		if (anifroe[i].doesThisOfferingEntryHasTheseAttributes(nifroeTemp))
		{
			vnifroeReturned.add(anifroe[i]);
		}
	}

	nnifroeReturnedSize = vnifroeReturned.size();

	auriOfferingLocationReturned = new URI[nnifroeReturnedSize];

	for (int i = 0; i < nnifroeReturnedSize; i++)
	{
		auriOfferingLocationReturned[i] = ((NIFRegistryOfferingEntry)vnifroeReturned.elementAt(i)).getOfferingLocationURI();
	}

	return auriOfferingLocationReturned;
}
/**
 * Get an array of Product Location Strings by the offering ID passed in.
 * 
 * @param sCurrentOffering - the offering to be searched.
 * @return Product Locations matched by this offering.
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 */
public String[] getOfferingLocationStringArrayByOffering(String sCurrentOffering)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	URI[] auriOfferingLocationThisOffering = this.getOfferingLocationURIArrayByOffering(sCurrentOffering);
	String[] asOfferingLocation = new String[auriOfferingLocationThisOffering.length];

	for (int i = 0; i < auriOfferingLocationThisOffering.length; i++)
	{
		asOfferingLocation[i] = URIUtils.convertURIPathToPlatformFilePath(auriOfferingLocationThisOffering[i]);
	}

	return asOfferingLocation;
}
/**
 * Get an array of offering ID by the offering location URI passed in.
 * 
 * @param uriOfferingLocation - the URI of the offering location to be searched, which cannot be null
 * @return An String array of offering IDs.  0 size array will be returned if there's no
 *   offering associated with this offering location (based on the URI.)
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 */
public String[] getOfferingArrayByOfferingLocationURI(URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	int nnifroeReturnedSize = 0;
	Vector vnifroeReturned = new Vector();

	NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(null, uriOfferingLocation, null, null);
	NIFRegistryOfferingEntry[] anifroe = this.getAllInstalledProducts();

	for (int i = 0; i < anifroe.length; i++)
	{ 
		if (anifroe[i].doesThisOfferingEntryHasTheseAttributes(nifroeTemp))
		{
			vnifroeReturned.add(anifroe[i]);
		}
	}

	nnifroeReturnedSize = vnifroeReturned.size();

	String[] asOfferingReturned = new String[nnifroeReturnedSize];

	for (int i = 0; i < nnifroeReturnedSize; i++)
	{
		asOfferingReturned[i] = ((NIFRegistryOfferingEntry)vnifroeReturned.elementAt(i)).getOffering();
	}

	return asOfferingReturned;
}
/**
 * Get the WAS Specific offering ID by the offering location URI passed in.
 * 
 * @param uriOfferingLocation - the URI of the offering location to be searched, which cannot be null
 * @return Single offering, or null if nothing is found
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * @exception NIFException if there's more than one matching offering
 */
public String getWASSpecificOfferingByOfferingLocationURI(URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	NIFRegistryOfferingEntry nifroe = this.getInstalledWASSpecificProductByOfferingLocationURI(uriOfferingLocation);

	if (nifroe != null)
	{
		return nifroe.getOffering();
	}
	else
	{
		return null;
	}
}
/**
 * Get the mutually exclusive offering ID (one of these: ND, BASE, BASETRIAL,
 * EXPRESS, EXPRESSTRIAL, embeddedEXPRESS or NDDMZ) by the offering location URI passed in.
 * 
 * @param uriOfferingLocation - the URI of the offering location to be searched, which cannot be null
 * @return Single offering, or null if nothing is found
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * @exception NIFException if there's more than one matching offering
 */
protected String getMutuallyExclusiveOfferingByOfferingLocationURI(URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	NIFRegistryOfferingEntry nifroe = this.getInstalledMutuallyExclusiveOfferingByOfferingLocationURI(uriOfferingLocation);

	if (nifroe != null)
	{
		return nifroe.getOffering();
	}
	else
	{
		return null;
	}
}
/**
 * Get the last visited dates for the passed in offering location URI.
 * 
 * @param uriOfferingLocation - the URI of the offering location to be searched, which cannot be null
 * @return An String array of last visted dates.  0 size array will be returned if there's no
 *    offering associated with this offering location (based on the URI.)
 *    The returned array may contain a null entry and therefore should be walked through.
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 */
public String[] getLastVisitedArrayByOfferingLocationURI(URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	int nnifroeReturnedSize = 0;
	Vector vnifroeReturned = new Vector();

	NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(null, uriOfferingLocation, null, null);
	NIFRegistryOfferingEntry[] anifroe = this.getAllInstalledProducts();

	for (int i = 0; i < anifroe.length; i++)
	{ 
		if (anifroe[i].doesThisOfferingEntryHasTheseAttributes(nifroeTemp))
		{
			vnifroeReturned.add(anifroe[i]);
		}
	}

	nnifroeReturnedSize = vnifroeReturned.size();

	String[] asLastVisitedReturned = new String[nnifroeReturnedSize];

	for (int i = 0; i < nnifroeReturnedSize; i++)
	{
		asLastVisitedReturned[i] = ((NIFRegistryOfferingEntry)vnifroeReturned.elementAt(i)).getOfferingLastVisited();
	}

	return asLastVisitedReturned;
}
/**
 * Get an String with the last visited date for the passed in offering ID and offering location URI.
 * 
 * @param sOffering - the offering passed in
 * @param uriOfferingLocation - the URI of the offering location to be searched, which cannot be null
 * @return The last visited date of the offering associated with this offering location (based on
 *   the URI) passed in.  null if there is no matching offering.
 * @exception NIFException if there's more than one matching offering at this location
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 */
public String getLastVisitedByOfferingLocationURIAndOffering(String sOffering, URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	int nnifroeReturnedSize = 0;
	Vector vnifroeReturned = new Vector();

	NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(sOffering, uriOfferingLocation, null, null);
	NIFRegistryOfferingEntry[] anifroe = this.getAllInstalledProducts();

	for (int i = 0; i < anifroe.length; i++)
	{ 
		if (anifroe[i].doesThisOfferingEntryHasTheseAttributes(nifroeTemp))
		{
			vnifroeReturned.add(anifroe[i]);
		}
	}

	nnifroeReturnedSize = vnifroeReturned.size();

	if (nnifroeReturnedSize == 0)
	{
		return null;
	}
	else if (nnifroeReturnedSize == 1)
	{
		return ((NIFRegistryOfferingEntry)vnifroeReturned.elementAt(0)).getOfferingLastVisited();
	}
	else
	{
		String[] stringArrayInput = {NIFRegistryHelper.normalizePathFromURI(uriOfferingLocation), sOffering};

		throw new NIFException(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_MORE_THAN_ONE_OFFERING_REGISTERED_UNDER_SAME_OFFERING_LOCATION_AND_OFFERING_ID_ERROR_MSG,
			stringArrayInput));
	}
}
/**
 * Get an array of Strings of versions based on the offering location specified.
 * 
 * @param uriOfferingLocation - the URI of the offering location to be searched, which cannot be null.
 * @return An String array of versions for offerings associated with this offering location (based on
 *   the URI.)  0 size array will be returned if there's no offering associated with this offering
 *   location  The returned array may contain a null entry
 *   and therefore should be walked through. 
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 */
public String[] getVersionArrayByOfferingLocationURI(URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	Vector vnifroeReturned = new Vector();
	int nnifroeReturnedSize = 0;

	NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(null, uriOfferingLocation, null, null);
	NIFRegistryOfferingEntry[] anifroe = this.getAllInstalledProducts();

	for (int i = 0; i < anifroe.length; i++)
	{ 
		if (anifroe[i].doesThisOfferingEntryHasTheseAttributes(nifroeTemp))
		{
			vnifroeReturned.add(anifroe[i]);
		}
	}

	nnifroeReturnedSize = vnifroeReturned.size();

	String[] asVersionReturned = new String[nnifroeReturnedSize];

	for (int i = 0; i < nnifroeReturnedSize; i++)
	{
		asVersionReturned[i] = ((NIFRegistryOfferingEntry)vnifroeReturned.elementAt(i)).getOfferingVersion();
	}

	return asVersionReturned;
}
/**
 * Get the version based on the offering and offering location URI
 * 
 * @param sOffering - the offering passed in
 * @param uriOfferingLocation - the URI of the offering location to be searched, which cannot be null
 * @return The version String from the offering passed in, or null if there is no
 *   matching offering.
 * @exception ParserConfigurationException
 * @exception NIFException if there's more than one matching offering at this location
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 */
public String getVersionByOfferingLocationURIAndOffering(String sOffering, URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	Vector vnifroeReturned = new Vector();
	int nnifroeReturnedSize = 0;

	NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(sOffering, uriOfferingLocation, null, null);
	NIFRegistryOfferingEntry[] anifroe = this.getAllInstalledProducts();

	for (int i = 0; i < anifroe.length; i++)
	{
		if (anifroe[i].doesThisOfferingEntryHasTheseAttributes(nifroeTemp))
		{
			vnifroeReturned.add(anifroe[i]);
		}
	}

	nnifroeReturnedSize = vnifroeReturned.size();

	if (nnifroeReturnedSize == 0)
	{
		return null;
	}
	else if (nnifroeReturnedSize == 1)
	{
		return ((NIFRegistryOfferingEntry)vnifroeReturned.elementAt(0)).getOfferingVersion();
	}
	else
	{
		String[] stringArrayInput = {NIFRegistryHelper.normalizePathFromURI(uriOfferingLocation), sOffering};
		throw new NIFException(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_MORE_THAN_ONE_OFFERING_REGISTERED_UNDER_SAME_OFFERING_LOCATION_AND_OFFERING_ID_ERROR_MSG,
			stringArrayInput));
	}
}
/**
 * Get the version of the WAS Specific offering based on the offering location URI passed in.
 * 
 * @param uriOfferingLocation - the URI of the offering location to be searched, which cannot be null
 * @return The version String of the WAS Specific offering, or null if there's no
 *   WAS Specific offering at the passed in offering location URI.
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * @exception NIFException if there's more than one matching offering
 */
public String getWASSpecificVersionByOfferingLocationURI(URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	NIFRegistryOfferingEntry nifroe = this.getInstalledWASSpecificProductByOfferingLocationURI(uriOfferingLocation);

	if (nifroe != null)
	{
		return nifroe.getOfferingVersion();
	}
	else
	{
		return null;
	}
}
/**
 * Get all installed PAK info from the NIF Registry.
 * 
 * @return A NIFRegistryPAKEntry array of installed Packages
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 */
public NIFRegistryPAKEntry[] getAllInstalledPAKs()
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	NIFRegistryPAKEntry[] anifrpe = (NIFRegistryPAKEntry[])null;
	// The array follows the insertion order of the PAK set, which is the element order of the last
	// parsed document.
	int nNIFRegistryPAKEntrySize = m_linkedhashsetNIFRegistryPAKEntry.size();

	anifrpe = new NIFRegistryPAKEntry[nNIFRegistryPAKEntrySize];

	if (nNIFRegistryPAKEntrySize > 0)
	{
		//LinkedHashSet iteration preserves the insertion order
		int x = 0;
		Iterator itNIFRegistryPAKEntry = m_linkedhashsetNIFRegistryPAKEntry.iterator();
		
		while (itNIFRegistryPAKEntry.hasNext())
		{
			anifrpe[x] = (NIFRegistryPAKEntry)itNIFRegistryPAKEntry.next();
			x++;
		}

		return anifrpe;
	}

	return anifrpe;
}
/**
 * Get all installed Product (in other words, the offering) from the NIF Registry.
 * 
 * @return A NIFRegistryOfferingEntry array of installed products.  0 size array will be returned
 *   if there's nothing in the registry file.
 */
public NIFRegistryOfferingEntry[] getAllInstalledProducts()
{
	NIFRegistryOfferingEntry[] anifroe = (NIFRegistryOfferingEntry[])null;
	int nNIFRegistryOfferingEntrySize = m_linkedhashsetNIFRegistryOfferingEntry.size();

	anifroe = new NIFRegistryOfferingEntry[nNIFRegistryOfferingEntrySize];

	if (nNIFRegistryOfferingEntrySize > 0)
	{
		//LinkedHashSet iteration preserves the insertion order

		int x = 0;
		Iterator itNIFRegistryOfferingEntry = m_linkedhashsetNIFRegistryOfferingEntry.iterator();
		
		while (itNIFRegistryOfferingEntry.hasNext())
		{
			anifroe[x] = (NIFRegistryOfferingEntry)itNIFRegistryOfferingEntry.next();
			x++;
		}

		return anifroe;
	}

	return anifroe;
}
/**
 * Get the installed PAK based on the passed in URI of a PAK location.
 * 
 * @param uriPAKLocation - The URI of the PAK Location.
 * @return The NIFRegistryPAKEntry based on the URI passed in or null if no PAK file is found.
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * @exception NIFException if there's more than one matching PAK file under this URI.
 */
public NIFRegistryPAKEntry getInstalledPAKByPAKLocationURI(URI uriPAKLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	Vector vnifrpeReturned = new Vector();
	NIFRegistryPAKEntry nifrpeTemp = new NIFRegistryPAKEntry((String)null, uriPAKLocation, (String)null, (URI)null);
	NIFRegistryPAKEntry[] nifrpeAllInstalledPAKs = this.getAllInstalledPAKs();

	for (int i = 0; i < nifrpeAllInstalledPAKs.length; i++)
	{
		if (nifrpeAllInstalledPAKs[i].doesThisPAKEntryHasTheseAttributes(nifrpeTemp))
		{
			vnifrpeReturned.add(nifrpeAllInstalledPAKs[i]);
		}
	}

	int nReturnedSize = vnifrpeReturned.size();

	if (nReturnedSize == 0)
	{
		return null;
	}
	else if (nReturnedSize == 1)
	{
		return (NIFRegistryPAKEntry)vnifrpeReturned.elementAt(0);
	}
	else
	{
		throw new NIFException(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_MORE_THAN_ONE_PAK_REGISTERED_UNDER_SAME_PAK_LOCATION_ERROR_MSG,
			NIFRegistryHelper.normalizePathFromURI(uriPAKLocation)));
	}
}
/**
 * Get installed PAKs based on the passed in PAK name and offering location URI,
 * under which this PAK should be installed.
 * 
 * @param sPAKName - The name of the PAK.
 * @param uriOfferingLocation - The URI of the offering location under which this
 *   PAK should be installed
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * @exception NIFException
 * @return The matching PAK entries, or a 0 size array if nothing is matched.
 */
public NIFRegistryPAKEntry[] getInstalledPAKArrayByPAKNameAndOfferingLocationURI(String sPAKName, URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	Vector vnifrpeReturned = new Vector();
	NIFRegistryPAKEntry nifrpeTemp = new NIFRegistryPAKEntry(sPAKName, null, null, uriOfferingLocation);
	NIFRegistryPAKEntry[] nifrpeAllInstalledPAKs = this.getAllInstalledPAKs();

	for (int i = 0; i < nifrpeAllInstalledPAKs.length; i++)
	{
		if (nifrpeAllInstalledPAKs[i].doesThisPAKEntryHasTheseAttributes(nifrpeTemp))
		{
			vnifrpeReturned.add(nifrpeAllInstalledPAKs[i]);
		}
	}

	int nReturnedSize = vnifrpeReturned.size();
	NIFRegistryPAKEntry[] aNIFRPEReturned = new NIFRegistryPAKEntry[nReturnedSize];

	for (int i = 0; i < nReturnedSize; i++)
	{
		aNIFRPEReturned[i] = (NIFRegistryPAKEntry)vnifrpeReturned.elementAt(i);
	}

	return aNIFRPEReturned;
}
/**
 * Get installed PAKs based on the passed in PAK name.
 * 
 * @param sPAKName - The name of the PAK.
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * @return The matching PAK entries, or a 0 size array if nothing is matched.
 */
public NIFRegistryPAKEntry[] getInstalledPAKArrayByPAKName(String sPAKName)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	Vector vnifrpeReturned = new Vector();
	NIFRegistryPAKEntry nifrpeTemp = new NIFRegistryPAKEntry(sPAKName, (URI)null, (String)null, (URI)null);
	NIFRegistryPAKEntry[] nifrpeAllInstalledPAKs = this.getAllInstalledPAKs();

	for (int i = 0; i < nifrpeAllInstalledPAKs.length; i++)
	{
		if (nifrpeAllInstalledPAKs[i].doesThisPAKEntryHasTheseAttributes(nifrpeTemp))
		{
			vnifrpeReturned.add(nifrpeAllInstalledPAKs[i]);
		}
	}

	int nReturnedSize = vnifrpeReturned.size();
	NIFRegistryPAKEntry[] aNIFRPEReturned = new NIFRegistryPAKEntry[nReturnedSize];

	for (int i = 0; i < nReturnedSize; i++)
	{
		aNIFRPEReturned[i] = (NIFRegistryPAKEntry)vnifrpeReturned.elementAt(i);
	}

	return aNIFRPEReturned;
}
/**
 * Get all installed Product based on the passed in URI of an offering location.
 * 
 * @param uriOfferingLocation - The URI of the offering location that the product
 *   to be queried is installed under.
 * @return An Array of NIFRegistryOfferingEntry based on the URI of the offering location.
 *   0 size array will be returned in nothing is matched.
 */
public NIFRegistryOfferingEntry[] getInstalledProductArrayByOfferingLocationURI(URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	Vector vNIFRegistryOfferingEntryReturned = new Vector();
	NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(null, uriOfferingLocation, null, null);
	NIFRegistryOfferingEntry[] nifroeAllInstalledProducts = this.getAllInstalledProducts();

	for (int i = 0; i < nifroeAllInstalledProducts.length; i++)
	{
		if (nifroeAllInstalledProducts[i].doesThisOfferingEntryHasTheseAttributes(nifroeTemp))
		{
			vNIFRegistryOfferingEntryReturned.add(nifroeAllInstalledProducts[i]);
		}
	}

	int nReturnedSize = vNIFRegistryOfferingEntryReturned.size();
	NIFRegistryOfferingEntry[] aNIFROEReturned = new NIFRegistryOfferingEntry[nReturnedSize];

	for (int i = 0; i < nReturnedSize; i++)
	{
		aNIFROEReturned[i] = (NIFRegistryOfferingEntry)vNIFRegistryOfferingEntryReturned.elementAt(i);
	}

	return aNIFROEReturned;
}
/**
 * Get one installed Product based on the passed in URI of an offering
 * location and the offering ID passed in.
 * 
 * @param sOffering - the offering id that should be used to find a match.
 * @param uriOfferingLocation - The URI of the offering location that the product
 *   to be queried is installed under.
 * @return A single NIFRegistryOfferingEntry based on the URI of the offering location
 *   and the offering ID passed in.  null will be returned if no product is matched.
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * @exception NIFException if there's more than one matching offering under the same offering location.
 */
public NIFRegistryOfferingEntry getInstalledProductByOfferingLocationURIAndOffering(String sOffering, URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	Vector vnifroeReturned = new Vector();
	NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(sOffering, uriOfferingLocation, null, null);
	NIFRegistryOfferingEntry[] nifroeAllInstalledProducts = this.getAllInstalledProducts();

	for (int i = 0; i < nifroeAllInstalledProducts.length; i++)
	{
		if (nifroeAllInstalledProducts[i].doesThisOfferingEntryHasTheseAttributes(nifroeTemp))
		{
			vnifroeReturned.add(nifroeAllInstalledProducts[i]);
		}
	}

	int nnifroeReturnedSize = vnifroeReturned.size();

	if (nnifroeReturnedSize == 0)
	{
		return null;
	}
	else if (nnifroeReturnedSize == 1)
	{
		return (NIFRegistryOfferingEntry)vnifroeReturned.elementAt(0);
	}
	else
	{
		String[] stringArrayInput = {NIFRegistryHelper.normalizePathFromURI(uriOfferingLocation), sOffering};
		throw new NIFException(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_MORE_THAN_ONE_OFFERING_REGISTERED_UNDER_SAME_OFFERING_LOCATION_AND_OFFERING_ID_ERROR_MSG,
			stringArrayInput));
	}
}
/**
 * Get the WAS Specific installed Product based on the offering location URI passed in.
 * 
 * @param uriOfferingLocation - the URI of the offering location to be searched, which cannot be null
 * @return The WAS Specific NIFRegistryOfferingEntry from the info passed in, or null
 *   if nothing is matched.
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * @exception NIFException if there's more than one matching offering at the same offering location
 */
public NIFRegistryOfferingEntry getInstalledWASSpecificProductByOfferingLocationURI(URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	NIFRegistryOfferingEntry[] nifroeThisOfferingLocation = this.getInstalledProductArrayByOfferingLocationURI(uriOfferingLocation);
	Vector vnifroeReturned = new Vector();

	for (int i = 0; i < nifroeThisOfferingLocation.length; i++)
	{
		// The WAS offering IDs are checked through NIRegistryHelper, while the mutually exclusive
		// check below uses AS_MUTUALLY_EXCLUSIVE_OFFERING_ID.
		if (NIFRegistryHelper.isWASOfferingID(nifroeThisOfferingLocation[i].getOffering()))
		{
			vnifroeReturned.add(nifroeThisOfferingLocation[i]);
		}
	}

	int nnifroeReturnedSize = vnifroeReturned.size();

	if (nnifroeReturnedSize == 0)
	{
		return null;
	}
	else if (nnifroeReturnedSize == 1)
	{
		return (NIFRegistryOfferingEntry)vnifroeReturned.elementAt(0);
	}
	else
	{
		//Construct the offering ID list for the nls msg

		String sOfferingIDList = "";

		// The offering IDs are joined with ", " and no comma follows the last one, for example
		// "ND, BASE".
		for (int i = 0; i < nnifroeReturnedSize; i++)
		{
			if (i < nnifroeReturnedSize - 1)
			{
				sOfferingIDList = sOfferingIDList + ((NIFRegistryOfferingEntry)vnifroeReturned.elementAt(i)).getOffering() + ", ";
			}
			else
			{
				sOfferingIDList = sOfferingIDList + ((NIFRegistryOfferingEntry)vnifroeReturned.elementAt(i)).getOffering();
			}
		}

		String[] stringArrayInput = {NIFRegistryHelper.normalizePathFromURI(uriOfferingLocation), sOfferingIDList};

		throw new NIFException(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_MORE_THAN_ONE_WAS_INSTANCE_REGISTERED_UNDER_SAME_OFFERING_LOCATION_ERROR_MSG_KEY,
			stringArrayInput));
	}
}
/**
 * Get the mutually exclusive (one of these: ND, BASE, BASETRIAL, EXPRESS,
 * EXPRESSTRIAL, embeddedEXPRESS or NDDMZ) installed Product based on the
 * offering location URI passed in.
 * 
 * @param uriOfferingLocation - the URI of the offering location to be searched, which cannot be null
 * @return The mutually exclusive product offering (as specified above) from the
 *   info passed in, or null if nothing is matched.
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 * @exception NIFException if there's more than one matching offering
 */
protected NIFRegistryOfferingEntry getInstalledMutuallyExclusiveOfferingByOfferingLocationURI(URI uriOfferingLocation)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	NIFRegistryOfferingEntry[] nifroeThisOfferingLocation = this.getInstalledProductArrayByOfferingLocationURI(uriOfferingLocation);
	Vector vnifroeReturned = new Vector();

	for (int i = 0; i < nifroeThisOfferingLocation.length; i++)
	{
		if (isMutuallyExclusiveOfferingID(nifroeThisOfferingLocation[i].getOffering()))
		{
			vnifroeReturned.add(nifroeThisOfferingLocation[i]);
		}
	}

	int nnifroeReturnedSize = vnifroeReturned.size();

	if (nnifroeReturnedSize == 0)
	{
		return null;
	}
	else if (nnifroeReturnedSize == 1)
	{
		return (NIFRegistryOfferingEntry)vnifroeReturned.elementAt(0);
	}
	else
	{
		//Construct the offering ID list for the nls message.

		String sOfferingIDList = "";

		for (int i = 0; i < nnifroeReturnedSize; i++)
		{
			if (i < nnifroeReturnedSize - 1)
			{
				sOfferingIDList = sOfferingIDList + ((NIFRegistryOfferingEntry)vnifroeReturned.elementAt(i)).getOffering() + ", ";
			}
			else
			{
				sOfferingIDList = sOfferingIDList + ((NIFRegistryOfferingEntry)vnifroeReturned.elementAt(i)).getOffering();
			}
		}

		String[] stringArrayInput = {NIFRegistryHelper.normalizePathFromURI(uriOfferingLocation), sOfferingIDList};

		throw new NIFException(PakCoreMessages.bind(PakCoreMessages.PAK_CORE_S_MORE_THAN_ONE_WAS_INSTANCE_REGISTERED_UNDER_SAME_OFFERING_LOCATION_ERROR_MSG_KEY,
			stringArrayInput));
	}
}
/**
 * Get the PAKs installed for this Product
 * 
 * @exception ParserConfigurationException
 * @exception SAXException
 * @exception URISyntaxException mainly for registry URIs being unreachable from current OS
 */
public NIFRegistryPAKEntry[] getPAKArrayForThisProduct(NIFRegistryOfferingEntry nifroeProduct)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	NIFRegistryPAKEntry[] anifrpeInstalledPAKS = this.getAllInstalledPAKs();
	Vector vnifrpeToBeReturned = new Vector();
	int nnifrpeToBeReturnedSize = 0;

	// This dereferences nifroeProduct, so a null product throws NullPointerException.
	Logr.debug("getPAKArrayForThisProduct: offering: " + nifroeProduct.getOffering());

	for (int i = 0; i < anifrpeInstalledPAKS.length; i++)
	{
		if (anifrpeInstalledPAKS[i].isThisPAKEntryAssociatedWithThisOffering(nifroeProduct))
		{
			vnifrpeToBeReturned.add(anifrpeInstalledPAKS[i]);
		}
	}

	nnifrpeToBeReturnedSize = vnifrpeToBeReturned.size();

	NIFRegistryPAKEntry[] anifrpeToBeReturned = new NIFRegistryPAKEntry[nnifrpeToBeReturnedSize];

	for (int i = 0; i < nnifrpeToBeReturnedSize; i++)
	{
		anifrpeToBeReturned[i] = (NIFRegistryPAKEntry)vnifrpeToBeReturned.elementAt(i);
	}

	return anifrpeToBeReturned;
}
/**
 * Method to return all the Products associated with a given PAK.
 */
public NIFRegistryOfferingEntry[] getProductArrayThatHaveThisPAK(NIFRegistryPAKEntry nifrpePAK)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	NIFRegistryOfferingEntry[] anifroeInstalledProducts = (NIFRegistryOfferingEntry[])null;
	HashSet hashsetnifroeMatched = new HashSet();
	int nnifroeToBeReturnedSize = 0;

	NIFRegistryPAKEntry[] anifrpeInstalledPAKs = this.getAllInstalledPAKs();
	anifroeInstalledProducts = this.getAllInstalledProducts();

	for (int i = 0; i < anifrpeInstalledPAKs.length; i++)
	{
		if (anifrpeInstalledPAKs[i].doesThisPAKEntryHasTheseAttributes(nifrpePAK))
		{
			for (int j = 0; j < anifroeInstalledProducts.length; j++)
			{
				// Products are matched by the pak's offering ID and location; break keeps the
				// first match, and the HashSet merges products shared by several paks, so the
				// result order is not defined.
				NIFRegistryOfferingEntry nifroeTemp = new NIFRegistryOfferingEntry(anifrpeInstalledPAKs[i].getOffering(), anifrpeInstalledPAKs[i].getOfferingLocationURI(), null, null);

				if (anifroeInstalledProducts[j].doesThisOfferingEntryHasTheseAttributes(nifroeTemp))
				{
					hashsetnifroeMatched.add(anifroeInstalledProducts[j]);
					break;
				}
			}
		}
	}

	nnifroeToBeReturnedSize = hashsetnifroeMatched.size();

	NIFRegistryOfferingEntry[] anifroeToBeReturned = new NIFRegistryOfferingEntry[nnifroeToBeReturnedSize];

	Iterator iteratornifroeMatched = hashsetnifroeMatched.iterator();
	int nIndex = 0;

	while (iteratornifroeMatched.hasNext())
	{
		anifroeToBeReturned[nIndex] = (NIFRegistryOfferingEntry)iteratornifroeMatched.next();
		nIndex++;
	}

	return anifroeToBeReturned;
}
public Document getNIFRegistryDocument()
{
	return m_documentSingleton;
}

/**
 * Method to queue a NIFRegistryObjectEntry to be added to the NIFRegistry on the next commit.
 * It is recommended that a subclass of NIFRegistryObjectEntry be used, as the
 * subclasses have getters and setters for each piece of the registry entry
 */
public void addRegistryEntryToNIFRegistry(Object nifregEntry)
{
	// Null is ignored. The set drops entries that are equal to one already queued, so queuing the
	// same entry twice adds it once.
	if (nifregEntry != null)
	{
		m_linkedhashsetNIFRegistryAllEntryToBeAdded.add(nifregEntry);
	}
}
/**
 * Method to queue a NIFRegistryObjectEntry to be removed from the NIFRegistry on the next commit.
 * It is recommended that a subclass of NIFRegistryObjectEntry be passed in because
 * they have the attributes needed for proper equality checks in the set.
 */
public void removeRegistryEntryFromNIFRegistry(Object nifregEntry)
{
	if (nifregEntry != null)
	{
		m_linkedhashsetNIFRegistryAllEntryToBeRemoved.add(nifregEntry);
	}
}
/**
 * This method adds/re-adds a product to the nifregistry in an install-maintenance scenario.
 * This method doesn't touch the PAK entries of this product.
 * If the product is already registered under the same offering location and offering ID,
 * the registered entry is replaced.  Nothing is done if the offering version is null.
 * @param nifroeCurrent
 * @throws ParserConfigurationException
 * @throws SAXException
 * @throws URISyntaxException mainly for registry URIs being unreachable from current OS
 * @throws NIFException if there's more than one matching offering registered under the passed in offering location and offering ID.
 */
public void performInstallMaintenanceAddFeature(NIFRegistryOfferingEntry nifroeCurrent)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	// An offering with no version is neither added nor replaced.
	if (nifroeCurrent.getOfferingVersion() == null)
	{
		Logr.debug("Skip performInstallMaintenanceAddFeature.  Offering version is null.");
		return;
	}
    
    // This throws NIFException when more than one product is registered under the same location
    // and offering ID, and then nothing is queued.
    NIFRegistryOfferingEntry nifroeFromNIFRegistry = this.getInstalledProductByOfferingLocationURIAndOffering(nifroeCurrent.getOffering(), nifroeCurrent.getOfferingLocationURI());
    
    if (nifroeFromNIFRegistry != null)
    {
    	this.removeRegistryEntryFromNIFRegistry(nifroeFromNIFRegistry);
    }

	this.addRegistryEntryToNIFRegistry(nifroeCurrent);
	
}
/**
 * Change the product ID of the paks associated with the passed in offering.
 * The changes will be picked up by commit.
 * 
 * Paks pending to be added are replaced by copies carrying the new product ID.
 * Registered paks of the owning offering that are not already pending removal
 * are queued for removal and re-added with the new product ID.
 * 
 * @param owningOffering NIFRegistryOfferingEntry
 * @param sNewOfferingID
 * @throws URISyntaxException mainly for registry URIs being unreachable from current OS
 * @throws SAXException
 * @throws ParserConfigurationException
 */
protected void modifyOfferingFromPaksJustInstalled(NIFRegistryOfferingEntry owningOffering, String sNewOfferingID)
	throws URISyntaxException,
	ParserConfigurationException,
	SAXException
{
	// iterate over a copy because the set is modified inside the loop
	Iterator itEntriesJustInstalled = ((LinkedHashSet)m_linkedhashsetNIFRegistryAllEntryToBeAdded.clone()).iterator();
	// Every pending pak is swapped for a copy that carries the new offering ID; pending product
	// entries are left as they are.
	while (itEntriesJustInstalled.hasNext())
	{
		NIFRegistryObjectEntry currentObjectEntry = (NIFRegistryObjectEntry)itEntriesJustInstalled.next();
		
		if (currentObjectEntry.getNIFRegistryObjectName().equals("pak"))
		{
		    m_linkedhashsetNIFRegistryAllEntryToBeAdded.remove(currentObjectEntry);

			NIFRegistryPAKEntry nifrpeNew = new NIFRegistryPAKEntry((NIFRegistryPAKEntry)currentObjectEntry);
			nifrpeNew.setOffering(sNewOfferingID);
			
		    m_linkedhashsetNIFRegistryAllEntryToBeAdded.add(nifrpeNew);
		    
		    Logr.debug("modifyOfferingFromPaksJustInstalled: replace just installed pak with PAKURI: " + nifrpeNew.getBackupPakLocationURI());
		    Logr.debug("modifyOfferingFromPaksJustInstalled: replace just installed pak with Offering: " + nifrpeNew.getOffering());
		    Logr.debug("modifyOfferingFromPaksJustInstalled: replace just installed pak with install location: " + nifrpeNew.getOfferingLocationPath());
		}
	}
	
	LinkedHashSet linkedhashsetClone = null;
	
	// The pending additions are put aside and restored after the loop, so the new pak copies from
	// the loop are queued ahead of them.
	if (!m_linkedhashsetNIFRegistryAllEntryToBeAdded.isEmpty())
	{
		linkedhashsetClone = (LinkedHashSet)m_linkedhashsetNIFRegistryAllEntryToBeAdded.clone();
		m_linkedhashsetNIFRegistryAllEntryToBeAdded.clear();
	}
	
	// This reads the PAK set from the last parse, not the pending additions, so only registered
	// paks are re-keyed here.
	NIFRegistryPAKEntry[] anifrpeThisProduct = this.getPAKArrayForThisProduct(owningOffering);
	
	for (int i = 0; i < anifrpeThisProduct.length; i++)
	{
		// Paks already queued for removal are skipped, so a pak that is being removed is not
		// re-added under the new offering ID.
		if(this.m_linkedhashsetNIFRegistryAllEntryToBeRemoved.contains(anifrpeThisProduct[i]))
		{
			continue;
		}
		
		this.removeRegistryEntryFromNIFRegistry(anifrpeThisProduct[i]);
		
  	    Logr.debug("modifyOfferingFromPaksJustInstalled: Remove pak with PAKURI: " + anifrpeThisProduct[i].getBackupPakLocationURI());
		Logr.debug("modifyOfferingFromPaksJustInstalled: Remove pak with Offering: " + anifrpeThisProduct[i].getOffering());
		Logr.debug("modifyOfferingFromPaksJustInstalled: Remove pak with install location: " + anifrpeThisProduct[i].getOfferingLocationPath());

		NIFRegistryPAKEntry nifrpeNew = new NIFRegistryPAKEntry(anifrpeThisProduct[i]);
		nifrpeNew.setOffering(sNewOfferingID);
		this.addRegistryEntryToNIFRegistry(nifrpeNew);
		
		Logr.debug("modifyOfferingFromPaksJustInstalled: Add pak with PAKURI: " + nifrpeNew.getBackupPakLocationURI());
		Logr.debug("modifyOfferingFromPaksJustInstalled: Add pak with Offering: " + nifrpeNew.getOffering());
		Logr.debug("modifyOfferingFromPaksJustInstalled: Add pak with install location: " + nifrpeNew.getOfferingLocationPath());
	}
	
	if (linkedhashsetClone != null && !linkedhashsetClone.isEmpty())
	{
		m_linkedhashsetNIFRegistryAllEntryToBeAdded.addAll(linkedhashsetClone);
	}
	
}
/**
 * This is a wrapper method for performUpgrade(NIFRegistryOfferingEntry, NIFRegistryOfferingEntry)
 * with the null object as the second parameter, so the WAS Specific product registered
 * under the offering location of nifroeCurrent is the one upgraded.
 * 
 * @param nifroeCurrent
 * @throws ParserConfigurationException
 * @throws SAXException
 * @throws URISyntaxException mainly for registry URIs being unreachable from current OS
 * @throws NIFException if there's more than one matching offering registered under the passed in offering location.
 */
public void performUpgrade(NIFRegistryOfferingEntry nifroeCurrent)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	this.performUpgrade(nifroeCurrent, null);
}
/**
 * Re-registers an installed product and its paks under the offering ID of nifroeCurrent.
 * 
 * The paks are treated first, and the products after.
 * 
 * If nifroeInstalled is passed in, the product registered under its offering ID and
 * offering location is upgraded; otherwise the WAS Specific product registered under
 * the offering location of nifroeCurrent is used.  If no registered product is found,
 * nifroeCurrent itself is added.
 * 
 * @param nifroeCurrent
 * @param nifroeInstalled The installed offering that got upgraded, or null.
 * @throws ParserConfigurationException
 * @throws SAXException
 * @throws NIFException if there's more than one matching offering registered under the passed in offering location and offering ID.
 * @throws URISyntaxException mainly for registry URIs being unreachable from current OS
 */
public void performUpgrade(NIFRegistryOfferingEntry nifroeCurrent, 
						   NIFRegistryOfferingEntry nifroeInstalled)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException,
	NIFException
{
	/*
	 * Piece of logic is repeated in Upgrade code and modifyOfferingFromPaksJustInstalled
	 */
	
	NIFRegistryOfferingEntry nifroeInstalledAndRegistered = null;
	
	// When nifroeInstalled has no registered match, the result is null and the debug lines below
	// are skipped.
	if (nifroeInstalled != null)
	{
		nifroeInstalledAndRegistered = this.getInstalledProductByOfferingLocationURIAndOffering(nifroeInstalled.getOffering(), nifroeInstalled.getOfferingLocationURI());
		
		if (nifroeInstalledAndRegistered != null)
		{
			Logr.debug("performUpgrade: nifroeInstalledAndRegistered.offering: " + nifroeInstalledAndRegistered.getOffering());
			Logr.debug("performUpgrade: nifroeInstalledAndRegistered.version: " + nifroeInstalledAndRegistered.getOfferingVersion());
			Logr.debug("performUpgrade: nifroeInstalledAndRegistered.offeringlocation: " + nifroeInstalledAndRegistered.getOfferingLocationPath());
		}
	}
	else
	{
	    // This throws NIFException when more than one WAS offering is registered at the location.
	    nifroeInstalledAndRegistered = this.getInstalledWASSpecificProductByOfferingLocationURI(nifroeCurrent.getOfferingLocationURI());
	}
	
	LinkedHashSet linkedhashsetClone = null;
	
	if (!m_linkedhashsetNIFRegistryAllEntryToBeAdded.isEmpty())
	{
		linkedhashsetClone = (LinkedHashSet)m_linkedhashsetNIFRegistryAllEntryToBeAdded.clone();
		m_linkedhashsetNIFRegistryAllEntryToBeAdded.clear();
	}
	
	// A null nifroeInstalledAndRegistered has no registered paks, so an empty array is used.
	NIFRegistryPAKEntry[] anifrpeThisProduct = (nifroeInstalledAndRegistered != null)
		? this.getPAKArrayForThisProduct(nifroeInstalledAndRegistered)
		: new NIFRegistryPAKEntry[0];
	
	for (int i = 0; i < anifrpeThisProduct.length; i++)
	{
		if(this.m_linkedhashsetNIFRegistryAllEntryToBeRemoved.contains(anifrpeThisProduct[i]))
		{
			continue;
		}
		
		this.removeRegistryEntryFromNIFRegistry(anifrpeThisProduct[i]);
		
		Logr.debug("performUpgrade: Remove pak with Offering: " + anifrpeThisProduct[i].getOffering());
		Logr.debug("performUpgrade: Remove pak with install location: " + anifrpeThisProduct[i].getOfferingLocationPath());

		NIFRegistryPAKEntry nifrpeThis = new NIFRegistryPAKEntry(anifrpeThisProduct[i]);
		nifrpeThis.setOffering(nifroeCurrent.getOffering());
		this.addRegistryEntryToNIFRegistry(nifrpeThis);
		
		Logr.debug("performUpgrade: Add pak with Offering: " + nifrpeThis.getOffering());
		Logr.debug("performUpgrade: Add pak with install location: " + nifrpeThis.getOfferingLocationPath());
	}
	
	if (linkedhashsetClone != null && !linkedhashsetClone.isEmpty())
	{
		m_linkedhashsetNIFRegistryAllEntryToBeAdded.addAll(linkedhashsetClone);
	}
	
	NIFRegistryOfferingEntry nifroeUpgraded = null;
	
	// The registered product is copied, given the new offering ID and queued, while the old entry
	// is queued for removal; both changes take effect at the next commit.
	if (nifroeInstalledAndRegistered != null)
	{
		nifroeUpgraded = new NIFRegistryOfferingEntry(nifroeInstalledAndRegistered);
		nifroeUpgraded.setOffering(nifroeCurrent.getOffering());
		this.removeRegistryEntryFromNIFRegistry(nifroeInstalledAndRegistered);
		
		Logr.debug("performUpgrade: Remove product with Offering: " + nifroeInstalledAndRegistered.getOffering());
		Logr.debug("performUpgrade: Remove product with install location: " + nifroeInstalledAndRegistered.getOfferingLocationPath());
	}
	else 
	{
		nifroeUpgraded = nifroeCurrent;
	}
	
    this.addRegistryEntryToNIFRegistry(nifroeUpgraded);
	
    Logr.debug("performUpgrade: Add product with Offering: " + nifroeUpgraded.getOffering());
    Logr.debug("performUpgrade: Add product with install location: " + nifroeUpgraded.getOfferingLocationPath());

}
/**
 * Completely remove all registered paks and the product entry of this offering.
 * 
 * @param nifroeThis
 * @throws ParserConfigurationException
 * @throws SAXException
 * @throws URISyntaxException mainly for registry URIs being unreachable from current OS
 */
public void purgeRegistryEntriesOfThisProduct(NIFRegistryOfferingEntry nifroeThis)
	throws ParserConfigurationException, 
	   SAXException,
	   URISyntaxException
{
	if (nifroeThis == null) 
	{
		return;
	}
	
	NIFRegistryPAKEntry[] nifrpeOfThisProduct = this.getPAKArrayForThisProduct(nifroeThis);
	
	for (int i = 0; i < nifrpeOfThisProduct.length; i++)
	{
		this.removeRegistryEntryFromNIFRegistry(nifrpeOfThisProduct[i]);
	}
	
	this.removeRegistryEntryFromNIFRegistry(nifroeThis);
}
/**
 * Removes the registered paks of this product whose backup pak no longer exists,
 * and the product entry itself if none of its paks remain.
 */
public void purgeNotExistingRegistryEntriesOfThisProduct(NIFRegistryOfferingEntry nifroeThis)
	throws ParserConfigurationException, 
	   SAXException,
	   URISyntaxException
{
	if (nifroeThis == null) 
	{
		return;
	}
	
	NIFRegistryPAKEntry[] nifrpeOfThisProduct = this.getPAKArrayForThisProduct(nifroeThis);
	// The count starts at the number of paks and goes down by one for each pak whose backup file
	// is missing; when it reaches zero, the product itself is removed too.
	int numOfEntries = nifrpeOfThisProduct.length;
	
	for (int i = 0; i < nifrpeOfThisProduct.length; i ++)
	{
		try 
		{
            FileSystemEntry fsePak = new FileSystemEntry(nifrpeOfThisProduct[i].getBackupPakLocationURI(), null);
            
            if (!fsePak.exists())
            {
            	this.removeRegistryEntryFromNIFRegistry(nifrpeOfThisProduct[i]);
            	numOfEntries --;
            }
        } 
		catch (IOException e) 
		{ 
			Logr.debug(e.getMessage());
			// On an IOException the method returns at once, so removals already queued stay queued
			// and the product entry is kept.
			return;
		}
	}
    if (numOfEntries == 0)
    {
		this.removeRegistryEntryFromNIFRegistry(nifroeThis);
    }
}
/**
 * Method to apply the pending removals and additions to the NIFRegistry Document.
 */
public void commitNIFRegistry()
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	//Remove entries from the NIFRegistry document

	Iterator iteratorThis = m_linkedhashsetNIFRegistryAllEntryToBeRemoved.iterator();

	while (iteratorThis.hasNext())
	{
		this.removeRegistryEntryFromDocument((NIFRegistryObjectEntry)iteratorThis.next());
	}

	//Add entries to the NIFRegistry
	iteratorThis = m_linkedhashsetNIFRegistryAllEntryToBeAdded.iterator();

	while (iteratorThis.hasNext())
	{
		this.addRegistryEntryToDocument((NIFRegistryObjectEntry)iteratorThis.next());
	}

	//Clear the add/remove sets
	m_linkedhashsetNIFRegistryAllEntryToBeAdded.clear();
	m_linkedhashsetNIFRegistryAllEntryToBeRemoved.clear(); 
}
/**
 * Method to check if the NIFRegistry was modified since the last
 * call to commitNIFRegistry.
 * 
 * @return true if anything is pending to be added to or removed from the NIFregistry document.
 */
public boolean hasRegistryChangedSinceLastCommit()
{
	if (m_linkedhashsetNIFRegistryAllEntryToBeRemoved.isEmpty() 
	 && m_linkedhashsetNIFRegistryAllEntryToBeAdded.isEmpty())
	{
		return false;
	}
	else
	{
		return true;
	}
}
/**
 * Method to destroy the NIFRegistry document and discard all loaded and pending entries.
 */
public void resetNIFRegistry()
{
	//destroy the document
	this.resetNIFRegistryDocument();

	//destroy the linkedhashsets
	m_linkedhashsetNIFRegistryAllEntry.clear();
	m_linkedhashsetNIFRegistryAllEntryToBeAdded.clear();
	m_linkedhashsetNIFRegistryAllEntryToBeRemoved.clear();
	m_linkedhashsetNIFRegistryOfferingEntry.clear();
	m_linkedhashsetNIFRegistryPAKEntry.clear();
}
public void resetNIFRegistryDocument()
{
	//Set the NIF Registry document to null, which will cause a new one
	//to be created if no input stream is parsed next

	m_documentSingleton = null;
}
/**
 * NIFRegistry Constructor is protected so that this object is a singleton
 * obtained through the getNIFRegistryInstance methods
 * 
 */
protected NIFRegistry(InputStream inputstreamNIFRegistry)
	throws	IOException,
	ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	parseInputStream(inputstreamNIFRegistry);
}
// parses the inputstream and maintains a static instance of the document
protected void parseInputStream(InputStream inputstream)
	throws	IOException,
	ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	// A null stream keeps an already loaded document unchanged; a new empty document is built only
	// when none exists yet.
	if (inputstream != null)
	{
		SimpleXMLParser sxpNIFRegistryFile = new SimpleXMLParser(inputstream, false);
		m_documentSingleton = sxpNIFRegistryFile.getDocument();
	}
	else if (m_documentSingleton == null)
	{
		m_documentSingleton = SimpleXMLParser.createNewDocument();

		//Create the root element
		SimpleXMLParser.addNestedElement("nifregistry", null, null, m_documentSingleton);
		//Create the comment
		Comment commentThis = m_documentSingleton.createComment("NIFRegistry - Do not delete!");
		// The root element is the document's only child at this point, so the comment is placed
		// just before it, ahead of the nifregistry element.
		m_documentSingleton.insertBefore(commentThis, m_documentSingleton.getLastChild());

	}

	//take the nifregistry document and fill up the sets
	if ((m_documentSingleton.getDocumentElement()).hasChildNodes())
	{
		updateRegistryEntriesLinkedHashSetFromDocument();
	}
}
// add an entry into the XML document
protected void addRegistryEntryToDocument(NIFRegistryObjectEntry nifregEntry)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	//NIFRegistry Document got created already
	Node nodeNIFRegistryRoot = m_documentSingleton.getDocumentElement();

	nifregEntry.addThisNIFRegistryEntryToThisDocument(nodeNIFRegistryRoot);
}

// returns the corresponding matching node from this registry entry
protected Node getNodeFromThisRegistryEntry(NIFRegistryObjectEntry nifre)
	throws URISyntaxException
{
	Node nodeNIFRegistryRoot = m_documentSingleton.getDocumentElement();
	String sRegistryElementName = nifre.getNIFRegistryObjectName();
	Vector vnodeRegistryEntry = SimpleXMLParser.getAllNamedChildNodes(nodeNIFRegistryRoot, sRegistryElementName);

	Iterator iteratorRegistryEntry = vnodeRegistryEntry.iterator();


	while (iteratorRegistryEntry.hasNext())
	{
		Node nodeRegistryEntry = (Node)iteratorRegistryEntry.next();

		// Only the first matching node is returned, so if two nodes match one entry, a single
		// commit removes only one of them.
		if (nifre.doesThisNodeRepresentThisRegistryEntry(nodeRegistryEntry))
		{
            return nodeRegistryEntry;
		}
	}

	return null;
}
// remove the entry from the XML document
protected void removeRegistryEntryFromDocument(NIFRegistryObjectEntry nifregEntry)
	throws ParserConfigurationException,
	SAXException,
	URISyntaxException
{
	//NIFRegistry Document got created already
	Node nodeNIFRegistryRoot = m_documentSingleton.getDocumentElement();

	if ((nodeNIFRegistryRoot != null) &&
		(nodeNIFRegistryRoot.hasChildNodes()))
	{
		Node nodesToBeRemoved = getNodeFromThisRegistryEntry(nifregEntry);
		if (nodesToBeRemoved != null)
		{
		    Node nodeTextNode = nodesToBeRemoved.getPreviousSibling();
		    // The previous sibling is captured before removal, because once the node is detached
		    // its sibling link is gone.
		    nodeNIFRegistryRoot.removeChild(nodesToBeRemoved);
		    //also remove the whitespace text preceding the entry
		    if (nodeTextNode != null && nodeTextNode.getNodeType() == Node.TEXT_NODE)
		    {
		    	nodeNIFRegistryRoot.removeChild(nodeTextNode);
		    }
		}
	}
}
// walking the xml file and add an entry into the correct set
protected void updateRegistryEntriesLinkedHashSetFromDocument()
	throws URISyntaxException
{
	// The sets are rebuilt from the document in element order, and LinkedHashSet keeps that order
	// for the getAll methods.
	Vector vnodesEntries = new Vector();
	Element elementNIFRegistryRoot = m_documentSingleton.getDocumentElement();

	vnodesEntries.addAll(SimpleXMLParser.getChildElements(elementNIFRegistryRoot));

	//Clear the stuff in the sets
	m_linkedhashsetNIFRegistryAllEntry.clear();
	m_linkedhashsetNIFRegistryPAKEntry.clear();
	m_linkedhashsetNIFRegistryOfferingEntry.clear();

	//put portions of document into correct linked hash set
	Iterator iteratorNIFREgistryEntries = vnodesEntries.iterator();

	while (iteratorNIFREgistryEntries.hasNext())
	{
		Node nodeThis = (Node)iteratorNIFREgistryEntries.next();

		// Elements named pak go to the PAK set and product elements to the offering set; both also
		// go into the all-entries set, and any other element goes only there.
		if (nodeThis.getNodeName().equals("pak"))
		{
			// put the pak entry here
			NIFRegistryPAKEntry nifrpe = new NIFRegistryPAKEntry(nodeThis);
			
			m_linkedhashsetNIFRegistryPAKEntry.add(nifrpe);
			m_linkedhashsetNIFRegistryAllEntry.add(nifrpe);
			
		    Logr.debug("name: "+
		    		nifrpe.getNIFPackageName() + "\n" +
		    		"paklocationuri" + ": " + nifrpe.getBackupPakLocationURI() + "\n" +
		    		"productid" + ": " + nifrpe.getOffering() + "\n" +
		    		"installrooturi" + ": " + nifrpe.getOfferingLocationURI());
		    
		}
		else if (nodeThis.getNodeName().equals("product"))
		{
			// put the productid/root entry pair here
			NIFRegistryOfferingEntry nifroe = new NIFRegistryOfferingEntry(nodeThis);
			
			m_linkedhashsetNIFRegistryOfferingEntry.add(nifroe);
			m_linkedhashsetNIFRegistryAllEntry.add(nifroe);
			
		    Logr.debug("productid" + ": " + nifroe.getOffering() + "\n" +
		    		"installrooturi" + ": " + nifroe.getOfferingLocationURI() + "\n" +
		    		"lastvisited" + ": " + nifroe.getOfferingLastVisited() + "\n" +
		    		"version" + ": " + nifroe.getOfferingVersion());
			
		}
		else
		{
			// Just put other NIFRegistry elements in the base NIFRegistryObject
			NIFRegistryObjectEntry nifre = new NIFRegistryObjectEntry(nodeThis);
			m_linkedhashsetNIFRegistryAllEntry.add(nifre);
		}
	}
}
/**
 * Returns true or false if this offering ID is a mutually exclusive license ProductID
 */
protected boolean isMutuallyExclusiveOfferingID(String sID)
{
	boolean bFound = false;

	// The match ignores case, so "nd" counts as ND. A null ID never matches, because
	// equalsIgnoreCase returns false for null.
	for (int i = 0; (i < AS_MUTUALLY_EXCLUSIVE_OFFERING_ID.length) && !bFound; i++)
	{
		if (AS_MUTUALLY_EXCLUSIVE_OFFERING_ID[i].equalsIgnoreCase(sID))
		{
            bFound = true;
		}
	}

	return bFound;
}
// convenience method that identifies if the current user can write the root nifregistry
public static boolean canCurrentUserAccessRootNIFRegistry(String sNIFRegistryFileName)
{
	String sNIFRegistryPathForRootUser = NIFRegistry.getNIFRegistryPathForRootUser(sNIFRegistryFileName);
	   
    try
    {
        Logr.debug("RegistryPathForRoot: " + sNIFRegistryPathForRootUser);
	    File fileNIFRegistryPathForRootUser = new File(sNIFRegistryPathForRootUser);
	    boolean fIsWriteable = NIFRegistry.isThisFileWriteable(fileNIFRegistryPathForRootUser);
	    // The result of this probe decides between the root registry path and the one under
	    // user.home.
	    String string = " : ";
	    Logr.debug("This user has writeable access to file: " + fileNIFRegistryPathForRootUser.getAbsolutePath() + string + fIsWriteable);
	    return fIsWriteable;  
    }
    catch (Exception e)
    {
    	return false;
    }
}
// returns NIF Registry path in the user home on the current machine
public static String getNIFRegistryPathForNonRootUser(String sNIFRegistyFileName)
{
	String sUserHome = NIFRegistryHelper.normalizePathNoEndingSlash(System.getProperty(S_USER_HOME));
	String sNIFRegistryParent = sUserHome + S_NIFREGISTRY_RELATIVEPATH;
	Logr.debug("Non-root NIFRegistry parent: " + sNIFRegistryParent);
	return sNIFRegistryParent + "/" + sNIFRegistyFileName;
}
// returns the root user's NIF Registry path for the current platform
public static String getNIFRegistryPathForRootUser(String sNIFRegistryFileName)
{
	String sNIFRegistryParent = null;

	if (PlatformConstants.isCurrentPlatformWindows())
	{
		sNIFRegistryParent = NIFRegistry.getSystemRootOnWindows();
	}
	else if (PlatformConstants.getCurrentPlatform() == 1)
	{
		// Platform code 1 takes the /usr parent; every other platform that is not Windows takes
		// /opt.
		sNIFRegistryParent = S_NIFREGISTRY_PARENT_AIX_FORROOT + S_NIFREGISTRY_RELATIVEPATH;
	}
	else
	{
		//all other platforms
		sNIFRegistryParent = S_NIFREGISTRY_PARENT_UNIX_FORROOT + S_NIFREGISTRY_RELATIVEPATH;
	}

	Logr.debug("Root NIFRegistry parent: " + sNIFRegistryParent);
	String sReturn = sNIFRegistryParent + "/" + sNIFRegistryFileName;
	return sReturn;
	
}
// returns the correct nif registry path based on users
// a user home passed in is used right away
public static String getNIFRegistryPath(String sUserHome, String sNIFRegistryFileName)
{
	// OS/400 always uses a fixed registry location and ignores both the user home and root access.
	if (PlatformConstants.isCurrentPlatformOS400() || PlatformConstants.isOS400Install())
	{
		//Returns "/QIBM/WAS/.ibm/.nif/NIFRegistryFileName"
		return S_NIFREGISTRY_PARENT_OS400 + "/" + sNIFRegistryFileName;
	}
	else
	{
		// An explicit user home always wins and skips the writeability probe below.
		if (sUserHome != null)
		{
			//normalize the default value that was passed
			sUserHome = NIFRegistryHelper.normalizePathNoEndingSlash(sUserHome);
			return sUserHome + S_NIFREGISTRY_RELATIVEPATH + "/" + sNIFRegistryFileName;
		}
		else if (canCurrentUserAccessRootNIFRegistry(sNIFRegistryFileName))
		{
		    //root user prefers an existing non-root nifregistry
			Logr.debug("root user");
		
			String sNIFRegistryPathForNonRootUser = NIFRegistry.getNIFRegistryPathForNonRootUser(sNIFRegistryFileName);

			try
			{
				File fileNIFRegistry = new File(sNIFRegistryPathForNonRootUser);
				
				// A user who can write the root registry still uses the one under user.home if
				// that file already exists.
				if (fileNIFRegistry.exists())
				{
					Logr.debug("Use the non-root nifregistry.");
					return sNIFRegistryPathForNonRootUser;
				}
				else
				{
					Logr.debug("Use the root nifregistry.");
					return NIFRegistry.getNIFRegistryPathForRootUser(sNIFRegistryFileName);	
				}
			}
			catch (Exception e)
			{
				Logr.debug("Use the root nifregistry due to exception.");
				return NIFRegistry.getNIFRegistryPathForRootUser(sNIFRegistryFileName);
			}
		}
		else
		{
			return NIFRegistry.getNIFRegistryPathForNonRootUser(sNIFRegistryFileName); 
		}
	}
}
// convenience method that returns the windows virtual store directory for this user
public static String getVistaVFSWindowsPath()
{
	String sSystemDrive = NIFRegistry.getWindowsSystemEnv(S_SYSTEM_DRIVE);
	String sSystemRoot = NIFRegistry.getWindowsSystemEnv(S_SYSTEM_ROOT);
	String sSystemLocalAppData = NIFRegistry.getWindowsSystemEnv(S_LOCALAPPDATA);

	if ((sSystemDrive == null) || (sSystemRoot == null) || (sSystemLocalAppData == null))
	{
		return null;
	}
	else
	{
		// SYSTEMROOT is taken with the drive and one separator removed; for example, with drive
		// "C:" and root "C:\Windows", this gives "Windows" for the VirtualStore path.
		String sWindowsDirName = sSystemRoot.substring(sSystemDrive.length() + 1);
		return NIFRegistryHelper.normalizePathNoEndingSlash(sSystemLocalAppData + "/"
				 + S_VIRTUAL_STORE + "/"
				 + sWindowsDirName);
	}
}
/**
 * Helper method that returns the first file system root that does not
 * start with drive A or B.
 */
protected static String getFirstAvailableSystemDriveRootDirectory()
{
	File[] aFileRoots = File.listRoots();
	
	String sRootAbsolutePath = null;
	
	// If every root starts with A or B, the loop ends and the last root is used anyway; with no
	// roots at all, null is passed on.
	for (int i = 0; i < aFileRoots.length; i++)
	{
		sRootAbsolutePath = aFileRoots[i].getAbsolutePath();
		
		if (!sRootAbsolutePath.startsWith(S_DRIVE_A) &&
			!sRootAbsolutePath.startsWith(S_DRIVE_B))
		{
            break;
		}
	}
	
	return NIFRegistryHelper.normalizePathNoEndingSlash(sRootAbsolutePath);
}
/**
 * Convenience method that returns the SYSTEMROOT on a Windows machine.
 * The value is cached after the first lookup; the first available drive root
 * is used if SYSTEMROOT cannot be determined.
 */
protected static String getSystemRootOnWindows()
{
	// The first value found is cached for the JVM's lifetime; when SYSTEMROOT cannot be read, the
	// first drive root other than A or B is used.
	if (m_sSystemRootOnWindows == null)
	{
		m_sSystemRootOnWindows = NIFRegistry.getWindowsSystemEnv(S_SYSTEM_ROOT);
		
		if (m_sSystemRootOnWindows == null)
		{
			m_sSystemRootOnWindows = NIFRegistry.getFirstAvailableSystemDriveRootDirectory();
		}
	}
	
	return NIFRegistryHelper.normalizePathNoEndingSlash(m_sSystemRootOnWindows);
}
/**
 * Convenience method that returns a System env value in Windows,
 * falling back to a Cygwin style echo if cmd cannot be run
 */
protected static String getWindowsSystemEnv(String sEnvName)
{ 
	String sSystemEnv = null;

	String cmdWindows = "cmd /c echo ";
	String cmdCygWin = "echo ";
	String macroWindows = "%";
	String macroCynWin = "$";
    
    String cmdInputParams = macroWindows + sEnvName + macroWindows ;
	String cmdToBeExecuted = cmdWindows + cmdInputParams;

	Logr.debug("command is: " + cmdToBeExecuted);

	String line = null;
	Process p = null;
	InputStreamReader isr = null;
	
	    try 
        { 
    		try
    		{
	            // When cmd cannot start, the IOException sends the call to a POSIX-style echo of
	            // $NAME, as in a Cygwin shell.
	            p = Runtime.getRuntime().exec(cmdToBeExecuted);
    		}
    		catch (IOException e)
    		{
    			cmdInputParams = macroCynWin + sEnvName ;
    			cmdToBeExecuted = cmdCygWin + cmdInputParams;

                Logr.debug("command is: " + cmdToBeExecuted);
                try
                {
    	            p = Runtime.getRuntime().exec(cmdToBeExecuted);
    	    		isr = new InputStreamReader(p.getInputStream());
    	    		
    	    		BufferedReader brCommandResult = new BufferedReader(isr);

    	    		// An empty line, or one that repeats the request unexpanded, means the
    	    		// variable is not set, and null is returned.
    	    		if (((line = brCommandResult.readLine()) == null) ||
    					line.equals("") ||
    					line.equals(cmdInputParams))
                    {
    	    			isr.close();
                    	return null;
                    }

    	    		isr.close();       	
                    sSystemEnv = line;
                } 
                catch (IOException e3)
        		{
        			return null;
        		}
    		}
    		    		
    		// sSystemEnv is still null only when the cmd attempt succeeded, so this block reads
    		// the output of that process.
    		if (sSystemEnv == null)
    		{
	    		//Read the output of the cmd command
    			isr = new InputStreamReader(p.getInputStream());		
	    		BufferedReader brCommandResult = new BufferedReader(isr);
	    		// cmd prints %NAME% unchanged when the variable is not defined, so that echo
	    		// counts as no value.
	    		if (((line = brCommandResult.readLine()) != null) &&
 					!line.equals("") &&
 					!line.equals(cmdInputParams))
	    		{
	    			sSystemEnv = line;
	    		}
    		}
    		
    		Logr.debug("Value of system env variable: " + sEnvName + " is: " + sSystemEnv);
    		// If the output was read in the Cygwin branch, isr is already closed here, and closing
    		// it again has no effect.
    		isr.close();
    	}
        catch (IOException e) 
        {
        	return null;
        }
    

	//Strip any ending slash and return
	return NIFRegistryHelper.normalizePathNoEndingSlash(sSystemEnv);
}
/**
 * Returns the current local timestamp as a string for use in creating
 * a test file for writeability
 */
protected static String getTimeStamp()
{
	return Long.toString(System.currentTimeMillis());	
}
/** can this user create directories at the specified path */
private static boolean canMakeDirsInThisPath(File dir)
{
    try
    {
    	// The timestamp suffix makes the probe directory name unlikely to clash with an existing
    	// entry beside the target.
    	String sDirName = dir.getName() + S_UNDERSCORE + getTimeStamp(); 
   	    String sTestDirPath = dir.getParent() + File.separator + sDirName;
   	    
   	    Logr.debug("Dir Orig Path: " + sTestDirPath);
   	    
   	    File testDir = new File(sTestDirPath);
   	    
   	    if (testDir.mkdirs())
   	    {
   	    	if (PlatformConstants.isCurrentPlatformWindowsVista())
   	    	{
   	            String sVistaVFSFilePath = NIFRegistry.getVistaVFSWindowsPath();
   	   
   	            //check whether the new dir was redirected to the virtual store
   		        String sDirResultPath = sVistaVFSFilePath + File.separator + sDirName;
   		        File fileNewDir = new File(sDirResultPath);
   		        Logr.debug("Dir Result Path: " + sDirResultPath);
   		        
   	    	    // On Vista with UAC, a write by a user without admin rights is redirected to the
   	    	    // VirtualStore; finding the directory there means the real path is not writable.
   	    	    if (fileNewDir.exists())
   			    {
   	    	    	Logr.debug("This is a non-root user with UAC on.");
	                // Only the probe directory is deleted here; the copy redirected to the
	                // VirtualStore stays in place.
	                NIFRegistry.deleteIfItIsAnEmptyDir(testDir);
	                return false;
   			    }
   	    		else
   	    		{
   	    	    	Logr.debug("This is a root user.");
   	    			// go ahead and remove this empty dir as we can write to this path
   	   	            NIFRegistry.deleteIfItIsAnEmptyDir(testDir);
   			        return true;
   	    		}
   	    	}
   	    	else
   	    	{	
   	    		Logr.debug("CanMakeDirsInThisPath returns true on NON-VISTA.");
   		        // go ahead and remove this empty dir as we can write to this path
   	    		NIFRegistry.deleteIfItIsAnEmptyDir(testDir);
   		        return true;
   	    	}	
   	    }
   	    else
   	    {
   	    	Logr.debug("CanMakeDirsInThisPath returns false.");
   	    	return false;
   	    }
    }
    catch (SecurityException se)
    {
 	    return false;
    }
}
// if the passed in dir is empty, deletes it and all its empty parents up to the first non-empty one
private static void deleteIfItIsAnEmptyDir(File fileCurrentDir)
{
	// listFiles returns null for a path that is not a directory or cannot be read, which ends the
	// walk up the tree.
	File[] children = fileCurrentDir.listFiles();

	if ((children != null) && (children.length == 0))
	{
		fileCurrentDir.delete();
		
		//now check its parent
		NIFRegistry.deleteIfItIsAnEmptyDir(fileCurrentDir.getParentFile());
	}
}
/** 
 * Checks whether a temporary file can be created in the given directory.
 */
private static boolean isThisPathWritable(File dir)
{
   	try
    {
		File fTemp = File.createTempFile("_write_", "_test_", dir);
		fTemp.delete();
		
	   	return true;
   	}
   	catch (IOException e)
   	{
   		return false;
   	}
   	catch (SecurityException e)
   	{
   		return false;
   	}
   	
}
/** checks if the current user can write this file
 * 
 */
private static boolean isThisFileWriteable(File testFile)
{
	Logr.debug("isThisFileWriteable.entry: testFilePath: " + testFile.getAbsolutePath());

	try
	{
		//On Windows a missing file is tested by trying to create a directory beside it
		if (PlatformConstants.isCurrentPlatformWindows() && !testFile.exists())
		{
			return NIFRegistry.canMakeDirsInThisPath(testFile);	
		}
		else
		{
		    //test the parent File if this one doesn't exist
		    while(!testFile.exists())
		    {
			    testFile = testFile.getParentFile();
		    }

		   //If testFile is a directory, just treat the directory's writability
		   //as the file's writability		
		
		   //If testFile is not a directory, write to the file.
		
		   if(testFile.isDirectory())
		   {
				return NIFRegistry.isThisPathWritable(testFile);
		   }	
		   else
		   { 
			   if (PlatformConstants.isCurrentPlatformWindows())
			   {
                  if (!PlatformConstants.isCurrentPlatformWindowsVista())
                  {
                      // non-Vista system: try opening the file for append
                	  
                	  try
                	  {              		 
                    	  // Opening the file in append mode tests write access without changing
                    	  // what it holds.
                    	  FileOutputStream fileoutputstreamThisFile = new FileOutputStream(testFile, true);
                    	  fileoutputstreamThisFile.close();	
                    	  return true;
                	  }
                	  catch (FileNotFoundException fnfe)
                	  {
                      	  return false;
                	  }
                	  catch (IOException ioe)
                	  {
                      	  return false;
                	  }

                  }
                  else
                  {
	   	             // On Vista, writes to protected directories may be redirected
                	 // to the user's VirtualStore.  Create a test file next to the
                	 // file and check whether it shows up in the VirtualStore.
                	  
                	 String sTestFilePathRealRoot = testFile.getAbsolutePath();
                	 sTestFilePathRealRoot += '_' + NIFRegistry.getTimeStamp();

                	 Logr.debug("File Path to test if it's a real root user: "+ sTestFilePathRealRoot);
                	 File fileTestFileRealRoot = new File(sTestFilePathRealRoot);
                	 String sMsg = null;
                	 
                	 try
                	 {
	                	 // createNewFile returns false when the test name already exists, and that
	                	 // case also gives false.
	                	 if (fileTestFileRealRoot.createNewFile())
	                	 {
	                		 String sTestFileNameRealRoot = fileTestFileRealRoot.getName();	 
	                		 
	                		
	                		 String sWindowsVFSWindowsPath = getVistaVFSWindowsPath();	 
	                		 String sWindowsVFSTestFilePath = sWindowsVFSWindowsPath + File.separator + sTestFileNameRealRoot;			                        		 
	                		 File fileVFSFile = new File(sWindowsVFSTestFilePath);
	                		
	                		 if (!fileVFSFile.exists()) // not redirected: the current user is a real root user
	                		 {
	                			 sMsg = "This is a real root user because the test file: " + sWindowsVFSTestFilePath + " doesn't exist in VFS.";
	                			 Logr.debug(sMsg);
	                			 fileTestFileRealRoot.delete();
	                			 return true;
	                		 }
	                		 else  //non-root user and UAC ON
	                		 {
	                			 sMsg = "This is a non-root user with UAC on because the test file exists in VFS.";
	                			 Logr.debug(sMsg);
	                			 fileVFSFile.delete();
	                			 return false;
	                		 }                		
	                	 } 
	                	 else
	                	 {
	                		 sMsg = "createNewFile method returns false. This is a non-root user with UAC off.";
	                		 Logr.debug(sMsg);
	                		 return false;
	                	 }
                	 }
                	 catch (Exception e)
                	 {
                		 sMsg = "Can not create file. This is a non-root user with UAC off.";
                		 Logr.debug(sMsg);
                		 return false;
                	 }		
                  }
			 }
		     else
		     {
		   	   //Straight up file.canWrite call for non-Windows platforms.
		   	   return testFile.canWrite();
		     }
		   }
		 }
	}
    catch (SecurityException e)
    {
      return false;
    }
} 

/**
 * The registry object and its document are static and shared by the whole JVM; the entry sets are
 * per instance, and only one instance is created.
 */
protected static NIFRegistry m_nifregSingleton = null;
protected static Document m_documentSingleton = null; 
protected static File m_fileNIFRegistryFile = null;

protected static String m_sSystemRootOnWindows = null;

protected LinkedHashSet m_linkedhashsetNIFRegistryPAKEntry = new LinkedHashSet();
protected LinkedHashSet m_linkedhashsetNIFRegistryOfferingEntry = new LinkedHashSet();
protected LinkedHashSet m_linkedhashsetNIFRegistryAllEntry = new LinkedHashSet();
/**
 * The pending sets hold entries until commitNIFRegistry applies them and clears them;
 * resetNIFRegistry discards them.
 */
protected LinkedHashSet m_linkedhashsetNIFRegistryAllEntryToBeAdded = new LinkedHashSet();
protected LinkedHashSet m_linkedhashsetNIFRegistryAllEntryToBeRemoved = new LinkedHashSet();

protected final static String [] AS_MUTUALLY_EXCLUSIVE_OFFERING_ID = {"ND",
																		"BASE",
																		"BASETRIAL",
																	    "EXPRESS",
																	    "EXPRESSTRIAL",
																	    "embeddedEXPRESS",
																	    "NDDMZ"};

/**
 *  NIF Registry file name and locations
 */
protected final static String S_NIFREGISTRY_COMMENT = "NIFRegistry.doNotDeleteThisFileComment";
protected final static String S_NIFREGISTRY_FILE_NAME = ".nifregistry";    
protected final static String S_NIFREGISTRY_PARENT_OS400 = "/QIBM/WAS/.ibm/.nif";  
protected final static String S_NIFREGISTRY_RELATIVEPATH = "/.ibm/.nif";   
protected final static String S_NIFREGISTRY_PARENT_UNIX_FORROOT = "/opt";
protected final static String S_NIFREGISTRY_PARENT_AIX_FORROOT = "/usr";

private static final String S_USER_HOME = "user.home";

private static final String S_UNDERSCORE = "_";
private static final String S_DRIVE_A = "A";
private static final String S_DRIVE_B = "B";
private static final String S_SYSTEM_ROOT = "SYSTEMROOT";
private static final String S_SYSTEM_DRIVE = "SYSTEMDRIVE";
private static final String S_LOCALAPPDATA = "LOCALAPPDATA";
private static final String S_VIRTUAL_STORE = "VirtualStore";

}
