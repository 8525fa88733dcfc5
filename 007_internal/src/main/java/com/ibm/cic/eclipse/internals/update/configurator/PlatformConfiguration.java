/*
 * Reads, holds and writes a platform.xml configuration. The constructor runs load, which turns
 * each site element into a SiteEntry with its policy and FeatureEntry children and registers it
 * through configureSite. The sites map is the shared state: feature lookup, change stamps, the
 * plug-in path and save all walk it in insertion order. save rebuilds the whole file from each
 * site's toXML. platform:/base/ URLs are kept as written and are resolved against the install URL
 * only when a site reads the disk.
 */
package com.ibm.cic.eclipse.internals.update.configurator;

import com.ibm.cic.common.core.utils.XMLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.update.configurator.IPlatformConfiguration;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The platform.xml of an Eclipse configuration that need not be the running one: its sites with
 * their policies and features, read from and written to the file given. platform:/base/ stands
 * for the install location given.
 */
public class PlatformConfiguration implements IPlatformConfiguration {

	/**
	 * Folder names under a site: SiteEntry scans PLUGINS, and FeatureEntry uses FEATURES for its
	 * default url.
	 */
	static final String PLUGINS = "plugins"; //$NON-NLS-1$
	static final String FEATURES = "features"; //$NON-NLS-1$
	/**
	 * resolve cuts exactly this many characters, so the trailing slash is part of the match.
	 */
	private static final String PLATFORM_BASE = "platform:/base/"; //$NON-NLS-1$

	/** Lets platform: URLs be made where no handler for them is installed. */
	private static final URLStreamHandler PLATFORM_HANDLER = new URLStreamHandler() {
		protected URLConnection openConnection(URL u) throws IOException {
			// A URL made with this handler can only serve as a name; any attempt to open it fails
			// with IOException.
			throw new IOException(u.toExternalForm());
		}
	};

	private final URL configLocation;
	/**
	 * May be null; resolve then leaves every URL unchanged.
	 */
	private final URL installURL;
	/** Site URL in external form to SiteEntry, in file order. */
	private final Map sites = new LinkedHashMap();
	/**
	 * load overwrites this from the file's transient attribute, so the constructor argument only
	 * counts when no file was read.
	 */
	private boolean isTransient;

	/**
	 * @param configLocation the platform.xml file
	 * @param installURL the install location, for platform:/base/
	 * @param createIfMissing whether a missing platform.xml gives an empty configuration instead
	 * of an error
	 * @param isTransient the transient flag written to platform.xml
	 */
	public PlatformConfiguration(URL configLocation, URL installURL, boolean createIfMissing, boolean isTransient) throws Exception {
		this.configLocation = configLocation;
		this.installURL = installURL;
		this.isTransient = isTransient;
		// Only the path part of the URL is used, as a local file path.
		File file = new File(configLocation.getFile());
		// An existing file is loaded. A missing file gives an empty configuration when
		// createIfMissing is true; otherwise load fails in the parser and the exception leaves the
		// constructor.
		if (file.exists() || !createIfMissing)
			load(file);
	}

	private void load(File file) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		// getElementsByTagName searches all descendants, not only direct children.
		NodeList siteNodes = doc.getDocumentElement().getElementsByTagName("site"); //$NON-NLS-1$
		for (int i = 0; i < siteNodes.getLength(); i++) {
			Element siteElement = (Element) siteNodes.item(i);
			String list = siteElement.getAttribute("list"); //$NON-NLS-1$
			// getAttribute returns "" for a missing attribute, so both missing and empty lists
			// give no entries; "a,b" gives two entries, and spaces are not trimmed.
			ISitePolicy policy = createSitePolicy(SiteEntry.SitePolicy.toType(siteElement.getAttribute("policy")), //$NON-NLS-1$
					list.length() == 0 ? new String[0] : list.split(",")); //$NON-NLS-1$
			// A site without a url attribute gives "", which is not a platform: spec, so the
			// MalformedURLException ends the load.
			SiteEntry site = (SiteEntry) createSiteEntry(toURL(siteElement.getAttribute("url")), policy); //$NON-NLS-1$
			// Both flags default to true; only the exact text "false" turns them off.
			site.setUpdateable(!"false".equals(siteElement.getAttribute("updateable"))); //$NON-NLS-1$ //$NON-NLS-2$
			site.setEnabled(!"false".equals(siteElement.getAttribute("enabled"))); //$NON-NLS-1$ //$NON-NLS-2$
			if (siteElement.hasAttribute("linkfile")) //$NON-NLS-1$
				site.setLinkFileName(siteElement.getAttribute("linkfile")); //$NON-NLS-1$
			NodeList featureNodes = siteElement.getElementsByTagName("feature"); //$NON-NLS-1$
			for (int j = 0; j < featureNodes.getLength(); j++) {
				Element f = (Element) featureNodes.item(j);
				List roots = new ArrayList();
				NodeList rootNodes = f.getElementsByTagName("root"); //$NON-NLS-1$
				// The site element's descendants are searched, and the text of each root element,
				// trimmed, becomes one URL.
				for (int k = 0; k < rootNodes.getLength(); k++)
					roots.add(toURL(rootNodes.item(k).getTextContent().trim()));
				// value keeps missing attributes as null, so toXML omits them again; primary is
				// set only by the exact text "true".
				FeatureEntry feature = new FeatureEntry(value(f, "id"), value(f, "version"), value(f, "plugin-identifier"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						value(f, "plugin-version"), "true".equals(f.getAttribute("primary")), value(f, "application"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						(URL[]) roots.toArray(new URL[roots.size()]));
				// A missing url stays null, so getURL later supplies the default.
				feature.setURL(value(f, "url")); //$NON-NLS-1$
				// addFeatureEntry first removes matching entries, so when a site lists the same
				// feature twice, the last one is kept.
				site.addFeatureEntry(feature);
			}
			// replace is true, so a later site with the same URL replaces the earlier entry;
			// LinkedHashMap keeps the first entry's position.
			configureSite(site, true);
		}
		// A missing attribute gives false.
		isTransient = "true".equals(doc.getDocumentElement().getAttribute("transient")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Keeps an absent attribute (null) apart from an empty one ("").
	 */
	private static String value(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * A normal URL is tried first; only platform: specs with no installed handler fall back to
	 * PLATFORM_HANDLER, and any other malformed spec is rethrown.
	 */
	static URL toURL(String spec) throws MalformedURLException {
		try {
			return new URL(spec);
		} catch (MalformedURLException e) {
			if (!spec.startsWith("platform:")) //$NON-NLS-1$
				throw e;
			return new URL(null, spec, PLATFORM_HANDLER);
		}
	}

	/**
	 * platform:/base/... resolved against the install location; other URLs unchanged.
	 */
	URL resolve(URL url) {
		String spec = url.toExternalForm();
		// Example: install URL file:/opt/app/ and platform:/base/dropins/ give
		// file:/opt/app/dropins/. Without the trailing slash, file:/opt/app would give
		// file:/opt/dropins/.
		if (installURL == null || !spec.startsWith(PLATFORM_BASE))
			return url;
		try {
			return new URL(installURL, spec.substring(PLATFORM_BASE.length()));
		} catch (MalformedURLException e) {
			return url;
		}
	}

	public ISiteEntry createSiteEntry(URL url, ISitePolicy policy) {
		SiteEntry site = new SiteEntry(url, policy);
		// The back reference lets getResolvedURL resolve platform:/base/.
		site.setConfig(this);
		return site;
	}

	public ISitePolicy createSitePolicy(int type, String[] list) {
		return new SiteEntry.SitePolicy(type, list);
	}

	public IFeatureEntry createFeatureEntry(String id, String version, String pluginVersion, boolean primary, String application, URL[] root) {
		// This overload uses the feature id as the plug-in identifier.
		return new FeatureEntry(id, version, id, pluginVersion, primary, application, root);
	}

	public IFeatureEntry createFeatureEntry(String id, String version, String pluginIdentifier, String pluginVersion, boolean primary, String application, URL[] root) {
		return new FeatureEntry(id, version, pluginIdentifier, pluginVersion, primary, application, root);
	}

	public void configureSite(ISiteEntry entry) {
		// Does not replace a site already registered under the same URL.
		configureSite(entry, false);
	}

	public synchronized void configureSite(ISiteEntry entry, boolean replace) {
		if (entry == null)
			return;
		// Keys are external forms, so URLs spelled differently, for example with and without a
		// trailing slash, count as different sites.
		String key = entry.getURL().toExternalForm();
		if (replace || !sites.containsKey(key)) {
			((SiteEntry) entry).setConfig(this);
			sites.put(key, entry);
		}
	}

	public synchronized void unconfigureSite(ISiteEntry entry) {
		if (entry != null)
			sites.remove(entry.getURL().toExternalForm());
	}

	public ISiteEntry[] getConfiguredSites() {
		return (ISiteEntry[]) sites.values().toArray(new SiteEntry[sites.size()]);
	}

	public ISiteEntry findConfiguredSite(URL url) {
		if (url == null)
			return null;
		return (ISiteEntry) sites.get(url.toExternalForm());
	}

	/**
	 * Configures the feature in the first site whose directory holds its url (by default
	 * features/id_version/).
	 */
	public synchronized void configureFeatureEntry(IFeatureEntry entry) {
		// Features without an id are ignored.
		if (entry == null || entry.getFeatureIdentifier() == null)
			return;
		String url = ((FeatureEntry) entry).getURL();
		for (Iterator i = sites.values().iterator(); i.hasNext();) {
			SiteEntry site = (SiteEntry) i.next();
			// Example: site file:/opt/app/ with url features/org.x_1.0.0/ checks
			// /opt/app/features/org.x_1.0.0. Only the first site in map order with that directory
			// gets the feature; if none has it, nothing is added.
			if (new File(site.getResolvedURL().getFile(), url).exists()) {
				site.addFeatureEntry(entry);
				return;
			}
		}
	}

	public synchronized void unconfigureFeatureEntry(IFeatureEntry entry) {
		// Removes matching entries, as judged by FeatureEntry.matches, from every site.
		for (Iterator i = sites.values().iterator(); i.hasNext();)
			((SiteEntry) i.next()).unconfigureFeatureEntry(entry);
	}

	public IFeatureEntry[] getConfiguredFeatureEntries() {
		List result = new ArrayList();
		for (Iterator i = sites.values().iterator(); i.hasNext();) {
			FeatureEntry[] features = ((SiteEntry) i.next()).getFeatureEntries();
			for (int j = 0; j < features.length; j++)
				result.add(features[j]);
		}
		return (IFeatureEntry[]) result.toArray(new IFeatureEntry[result.size()]);
	}

	public IFeatureEntry findConfiguredFeatureEntry(String id) {
		IFeatureEntry[] features = getConfiguredFeatureEntries();
		// Sites are searched in map order and features in site order; the id comparison is exact.
		for (int i = 0; i < features.length; i++)
			if (features[i].getFeatureIdentifier().equals(id))
				return features[i];
		return null;
	}

	public URL getConfigurationLocation() {
		return configLocation;
	}

	public long getChangeStamp() {
		// Example: a features stamp of 5 and a plug-ins stamp of 7 give 5*31+7=162; long overflow
		// wraps silently.
		return getFeaturesChangeStamp() * 31 + getPluginsChangeStamp();
	}

	public long getFeaturesChangeStamp() {
		long stamp = 0;
		// The fold depends on order, so reordering the same sites changes the stamp.
		for (Iterator i = sites.values().iterator(); i.hasNext();)
			stamp = stamp * 31 + ((SiteEntry) i.next()).getFeaturesChangeStamp();
		return stamp;
	}

	public long getPluginsChangeStamp() {
		long stamp = 0;
		// Each site's stamp scans its plugins folder on disk, so every call lists one directory
		// per site.
		for (Iterator i = sites.values().iterator(); i.hasNext();)
			stamp = stamp * 31 + ((SiteEntry) i.next()).getPluginsChangeStamp();
		return stamp;
	}

	/**
	 * The first feature marked primary, or null.
	 */
	public String getPrimaryFeatureIdentifier() {
		// Site order first, then feature order within a site.
		IFeatureEntry[] features = getConfiguredFeatureEntries();
		for (int i = 0; i < features.length; i++)
			if (features[i].canBePrimary())
				return features[i].getFeatureIdentifier();
		return null;
	}

	/**
	 * Absolute URLs of the plug-ins of all sites, after each site's policy.
	 */
	public URL[] getPluginPath() {
		List result = new ArrayList();
		for (Iterator i = sites.values().iterator(); i.hasNext();) {
			URL[] urls = ((SiteEntry) i.next()).getPluginURLs();
			for (int j = 0; j < urls.length; j++)
				result.add(urls[j]);
		}
		return (URL[]) result.toArray(new URL[result.size()]);
	}

	/**
	 * platform.xml of format 3.0 holds no bootstrap entries.
	 */
	public String[] getBootstrapPluginIdentifiers() {
		return new String[0];
	}

	/**
	 * platform.xml of format 3.0 holds no bootstrap entries, so there is nothing to set.
	 */
	public void setBootstrapPluginLocation(String id, URL location) {
	}

	/**
	 * A missing file counts as updateable because save can create it; for an existing file, only
	 * its own write permission is checked.
	 */
	public boolean isUpdateable() {
		File file = new File(configLocation.getFile());
		return file.exists() ? file.canWrite() : true;
	}

	public boolean isTransient() {
		return isTransient;
	}

	/**
	 * Setter, despite the name.
	 */
	public void isTransient(boolean value) {
		isTransient = value;
	}

	public synchronized void refresh() {
		// SiteEntry.refresh drops the cached scan only for sites not marked initialized.
		for (Iterator i = sites.values().iterator(); i.hasNext();)
			((SiteEntry) i.next()).refresh();
	}

	public void save() throws IOException {
		save(configLocation);
	}

	public synchronized void save(URL url) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config"); //$NON-NLS-1$
		// The current time in milliseconds, so two saves of the same content differ; load ignores
		// this attribute.
		attribute(sb, "date", String.valueOf(System.currentTimeMillis())); //$NON-NLS-1$
		attribute(sb, "transient", String.valueOf(isTransient)); //$NON-NLS-1$
		attribute(sb, "version", "3.0"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(">\n"); //$NON-NLS-1$
		// Sites are written in map order, so the order read is the order saved.
		for (Iterator i = sites.values().iterator(); i.hasNext();)
			((SiteEntry) i.next()).toXML(sb);
		sb.append("</config>\n"); //$NON-NLS-1$
		// The URL's path part is used as a local file; missing parent folders are created first.
		File file = new File(url.getFile());
		file.getParentFile().mkdirs();
		// Overwrites any existing file; the finally block closes the stream even when the write
		// fails.
		OutputStream out = new FileOutputStream(file);
		try {
			// Encoded as UTF-8 to match the XML declaration above.
			out.write(sb.toString().getBytes("UTF-8")); //$NON-NLS-1$
		} finally {
			out.close();
		}
	}

	public String toString() {
		// Only the site elements, with no XML header or config wrapper.
		StringBuffer sb = new StringBuffer();
		for (Iterator i = sites.values().iterator(); i.hasNext();)
			((SiteEntry) i.next()).toXML(sb);
		return sb.toString();
	}

	static void attribute(StringBuffer sb, String name, String value) {
		// A null value leaves the attribute out entirely; an empty string is written as name="".
		if (value != null)
			sb.append(' ').append(name).append("=\"").append(escape(value)).append('"'); //$NON-NLS-1$
	}

	static String escape(String value) {
		// All attribute values and root texts go through this one call.
		return XMLUtil.escape(value, false);
	}
}
