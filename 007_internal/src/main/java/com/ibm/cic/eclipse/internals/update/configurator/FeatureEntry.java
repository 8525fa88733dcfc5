/*
 * Holds one feature of a platform.xml site, built either from parsed attributes in
 * PlatformConfiguration.load or by its factory methods, attached to a site through
 * SiteEntry.addFeatureEntry, which calls setSite, and written back by toXML. Fields other than url
 * and site are fixed at construction. The url is filled with a default on the first getURL call
 * and then kept, so later lookups and saved output agree.
 */
package com.ibm.cic.eclipse.internals.update.configurator;

import java.net.URL;

import org.eclipse.update.configurator.IPlatformConfiguration;

/**
 * A feature element of platform.xml: id, version, url relative to its site, branding plug-in,
 * application and primary flag.
 */
public class FeatureEntry implements IPlatformConfiguration.IFeatureEntry {

	private final String id;
	private final String version;
	private final String pluginIdentifier;
	private final String pluginVersion;
	private final boolean primary;
	private final String application;
	/**
	 * Never null after construction, because a null argument becomes an empty array; with no
	 * roots, toXML writes no root children.
	 */
	private final URL[] root;
	/**
	 * Stays null until setURL or the first getURL; setURL(null) brings the default back on the
	 * next read.
	 */
	private String url;
	private SiteEntry site;

	public FeatureEntry(String id, String version, String pluginIdentifier, String pluginVersion, boolean primary, String application, URL[] root) {
		this.id = id;
		this.version = version;
		this.pluginIdentifier = pluginIdentifier;
		this.pluginVersion = pluginVersion;
		this.primary = primary;
		this.application = application;
		this.root = root == null ? new URL[0] : root;
	}

	public void setSite(SiteEntry site) {
		this.site = site;
	}

	public SiteEntry getSite() {
		return site;
	}

	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * The url relative to the site; features/id_version/ when none was set.
	 */
	public String getURL() {
		// Example: id "org.x" and version "1.0.0" give "features/org.x_1.0.0/". A null id or
		// version shows up as the text "null".
		if (url == null)
			url = PlatformConfiguration.FEATURES + '/' + id + '_' + version + '/';
		return url;
	}

	public String getFeatureIdentifier() {
		return id;
	}

	public String getFeatureVersion() {
		return version;
	}

	public String getFeaturePluginIdentifier() {
		return pluginIdentifier;
	}

	public String getFeaturePluginVersion() {
		return pluginVersion;
	}

	public String getFeatureApplication() {
		return application;
	}

	public String getApplication() {
		return application;
	}

	public URL[] getFeatureRootURLs() {
		return root;
	}

	public boolean canBePrimary() {
		return primary;
	}

	/**
	 * Same feature: same id, and same version unless one of the versions is unknown.
	 */
	boolean matches(IPlatformConfiguration.IFeatureEntry other) {
		// A null id never matches, not even another null id; other must not be null.
		if (id == null || !id.equals(other.getFeatureIdentifier()))
			return false;
		// Example: "1.0" matches null and "1.0", but not "2.0". SiteEntry.unconfigureFeatureEntry
		// uses this, so adding a feature with a null version removes every entry with that id from
		// the site.
		return version == null || other.getFeatureVersion() == null || version.equals(other.getFeatureVersion());
	}

	void toXML(StringBuffer sb) {
		sb.append("\t<feature"); //$NON-NLS-1$
		PlatformConfiguration.attribute(sb, "id", id); //$NON-NLS-1$
		PlatformConfiguration.attribute(sb, "version", version); //$NON-NLS-1$
		// Uses getURL rather than the field, so the default url is written when none was set.
		PlatformConfiguration.attribute(sb, "url", getURL()); //$NON-NLS-1$
		PlatformConfiguration.attribute(sb, "plugin-identifier", pluginIdentifier); //$NON-NLS-1$
		PlatformConfiguration.attribute(sb, "plugin-version", pluginVersion); //$NON-NLS-1$
		PlatformConfiguration.attribute(sb, "application", application); //$NON-NLS-1$
		// Written only when true; load reads a missing attribute as false.
		if (primary)
			PlatformConfiguration.attribute(sb, "primary", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(">\n"); //$NON-NLS-1$
		for (int i = 0; i < root.length; i++) {
			// Root URLs are written as escaped element text; load trims that text before parsing
			// it back.
			sb.append("\t\t<root>").append(PlatformConfiguration.escape(root[i].toExternalForm())).append("</root>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		sb.append("\t</feature>\n"); //$NON-NLS-1$
	}
}
