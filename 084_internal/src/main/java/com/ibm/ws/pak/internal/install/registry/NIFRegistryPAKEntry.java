/*
 * Keeps a package's fields as attributes of the base entry, with null fields dropped and the two
 * locations held as URI text. doesThisPAKEntryHasTheseAttributes matches against a package
 * template over all four fields, while isThisPAKEntryAssociatedWithThisOffering ties a package to
 * a product entry by offering ID and install root only, ignoring the product's version and last
 * visited time.
 */
package com.ibm.ws.pak.internal.install.registry;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Node;

/**
 * A registered package: &lt;pak name="..." paklocationuri="..." productid="..."
 * installrooturi="..."/&gt;. Used as a search template too, where a null field matches anything.
 */
public class NIFRegistryPAKEntry extends NIFRegistryObjectEntry
{
  public NIFRegistryPAKEntry(String sPAKName, URI uriBackupPakLocation, String sOffering, URI uriOfferingLocation)
  {
    super(S_ELEMENT);
    setAttribute(S_NAME, sPAKName);
    // A null location leaves the attribute out, so a template matches any backup location.
    setAttribute(S_PAKLOCATIONURI, uriBackupPakLocation == null ? null : uriBackupPakLocation.toString());
    setAttribute(S_PRODUCTID, sOffering);
    setAttribute(S_INSTALLROOTURI, uriOfferingLocation == null ? null : uriOfferingLocation.toString());
  }

  public NIFRegistryPAKEntry(NIFRegistryPAKEntry nifrpe)
  {
    // Both locations go through a URI-to-text round trip, so the copy holds the same text.
    this(nifrpe.getNIFPackageName(), nifrpe.getBackupPakLocationURI(), nifrpe.getOffering(), nifrpe.getOfferingLocationURI());
  }

  public NIFRegistryPAKEntry(Node nodeThis) throws URISyntaxException
  {
    super(nodeThis);
    // Both URIs are built only to check that they parse; bad text throws URISyntaxException here,
    // before URI.create in the getters could fail.
    if (getAttribute(S_PAKLOCATIONURI) != null)
      new URI(getAttribute(S_PAKLOCATIONURI));
    if (getAttribute(S_INSTALLROOTURI) != null)
      new URI(getAttribute(S_INSTALLROOTURI));
  }

  public String getNIFPackageName()
  {
    return getAttribute(S_NAME);
  }

  public URI getBackupPakLocationURI()
  {
    // Rebuilt from the stored text on each call.
    return getAttribute(S_PAKLOCATIONURI) == null ? null : URI.create(getAttribute(S_PAKLOCATIONURI));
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
    // Example: "file:/opt/was/" gives "/opt/was".
    return NIFRegistryHelper.normalizePathFromURI(getOfferingLocationURI());
  }

  public boolean doesThisPAKEntryHasTheseAttributes(NIFRegistryPAKEntry nifrpeTemplate)
  {
    // Name and offering compare exactly, locations by normalized path; a template whose four
    // fields are all null matches every package.
    return NIFRegistryOfferingEntry.matches(nifrpeTemplate.getNIFPackageName(), getNIFPackageName()) &&
           NIFRegistryOfferingEntry.matches(nifrpeTemplate.getOffering(), getOffering()) &&
           (nifrpeTemplate.getBackupPakLocationURI() == null ||
            NIFRegistryHelper.AreTheseURIsPointToSameLocation(nifrpeTemplate.getBackupPakLocationURI(), getBackupPakLocationURI())) &&
           (nifrpeTemplate.getOfferingLocationURI() == null ||
            NIFRegistryHelper.AreTheseURIsPointToSameLocation(nifrpeTemplate.getOfferingLocationURI(), getOfferingLocationURI()));
  }

  /**
   * True if this package was installed for the product's offering ID at the product's location;
   * a null field of the product matches anything.
   */
  public boolean isThisPAKEntryAssociatedWithThisOffering(NIFRegistryOfferingEntry nifroe)
  {
    // Example: a product with offering "BASE" at "file:/opt/was/" matches a package with productid
    // "BASE" at "file:/opt/was". The offering compares exactly, so a "BASETRIAL" product does not
    // match a "BASE" package.
    return NIFRegistryOfferingEntry.matches(nifroe.getOffering(), getOffering()) &&
           (nifroe.getOfferingLocationURI() == null ||
            NIFRegistryHelper.AreTheseURIsPointToSameLocation(nifroe.getOfferingLocationURI(), getOfferingLocationURI()));
  }

  /**
   * Fixed element name; productid and installrooturi share their attribute names with the product
   * entry.
   */
  private static final String S_ELEMENT = "pak";
  private static final String S_NAME = "name";
  private static final String S_PAKLOCATIONURI = "paklocationuri";
  private static final String S_PRODUCTID = "productid";
  private static final String S_INSTALLROOTURI = "installrooturi";
}
