/*
 * Keeps a product's fields as attributes of the base entry, so equality, hashing and writing to
 * the registry document come from NIFRegistryObjectEntry. A null field is dropped from the
 * attribute map, which is what lets an entry with nulls serve as a template in
 * doesThisOfferingEntryHasTheseAttributes. The location is held as URI text and rebuilt as a URI
 * on every read.
 */
package com.ibm.ws.pak.internal.install.registry;

import com.ibm.ws.pak.internal.utils.URIUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

/**
 * A registered product: &lt;product productid="..." installrooturi="..." lastvisited="..."
 * version="..."/&gt;. Used as a search template too, where a null field matches anything.
 */
public class NIFRegistryOfferingEntry extends NIFRegistryObjectEntry
{
  public NIFRegistryOfferingEntry(String sOffering, URI uriOfferingLocation, String sLastVisited, String sVersion)
  {
    // A fixed element name lets a built entry equal one read from a product node with the same
    // attributes.
    super(S_ELEMENT);
    setAttribute(S_PRODUCTID, sOffering);
    // A null location leaves the attribute out, so a template built this way matches any location.
    setAttribute(S_INSTALLROOTURI, uriOfferingLocation == null ? null : uriOfferingLocation.toString());
    setAttribute(S_LASTVISITED, sLastVisited);
    setAttribute(S_VERSION, sVersion);
  }

  /**
   * sOfferingLocation is a path on the target machine, or null.
   */
  public NIFRegistryOfferingEntry(String sOffering, String sOfferingLocation, String sLastVisited, String sVersion)
    throws URISyntaxException
  {
    this(sOffering, sOfferingLocation == null ? null : URIUtils.convertPathToDefaultTargetMachineFSURI(sOfferingLocation, null), sLastVisited, sVersion);
  }

  public NIFRegistryOfferingEntry(NIFRegistryOfferingEntry nifroe)
  {
    // The location goes through a URI-to-text round trip, so the copy holds the same text.
    this(nifroe.getOffering(), nifroe.getOfferingLocationURI(), nifroe.getOfferingLastVisited(), nifroe.getOfferingVersion());
  }

  public NIFRegistryOfferingEntry(Node nodeThis) throws URISyntaxException
  {
    super(nodeThis);
    // The URI is built only to check that the text parses, so a bad installrooturi throws
    // URISyntaxException here instead of failing later in URI.create.
    if (getAttribute(S_INSTALLROOTURI) != null)
      new URI(getAttribute(S_INSTALLROOTURI));
  }

  public String getOffering()
  {
    return getAttribute(S_PRODUCTID);
  }

  public void setOffering(String sOffering)
  {
    setAttribute(S_PRODUCTID, sOffering);
  }

  public URI getOfferingLocationURI()
  {
    return getAttribute(S_INSTALLROOTURI) == null ? null : URI.create(getAttribute(S_INSTALLROOTURI));
  }

  public String getOfferingLocationPath()
  {
    // Example: installrooturi "file:/opt/was/./" normalizes to path "/opt/was/", then the ending
    // slash is trimmed to "/opt/was".
    return NIFRegistryHelper.normalizePathFromURI(getOfferingLocationURI());
  }

  public String getOfferingLastVisited()
  {
    return getAttribute(S_LASTVISITED);
  }

  public String getOfferingVersion()
  {
    return getAttribute(S_VERSION);
  }

  /**
   * True if every non-null field of the template matches this entry; locations match when they
   * point to the same place.
   */
  public boolean doesThisOfferingEntryHasTheseAttributes(NIFRegistryOfferingEntry nifroeTemplate)
  {
    // Offering, lastvisited and version compare exactly; the location compares by normalized path,
    // so template "file:/opt/was" matches "file:/opt/was/", ignoring case on Windows.
    return matches(nifroeTemplate.getOffering(), getOffering()) &&
           matches(nifroeTemplate.getOfferingLastVisited(), getOfferingLastVisited()) &&
           matches(nifroeTemplate.getOfferingVersion(), getOfferingVersion()) &&
           (nifroeTemplate.getOfferingLocationURI() == null ||
            NIFRegistryHelper.AreTheseURIsPointToSameLocation(nifroeTemplate.getOfferingLocationURI(), getOfferingLocationURI()));
  }

  static boolean matches(String sTemplate, String sValue)
  {
    // A null template matches any value, null included; a non-null template never matches a null
    // value.
    return sTemplate == null || sTemplate.equals(sValue);
  }

  private static final String S_ELEMENT = "product";
  private static final String S_PRODUCTID = "productid";
  private static final String S_INSTALLROOTURI = "installrooturi";
  private static final String S_LASTVISITED = "lastvisited";
  private static final String S_VERSION = "version";
}
