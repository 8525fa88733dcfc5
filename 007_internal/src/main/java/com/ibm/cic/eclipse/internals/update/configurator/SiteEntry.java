package com.ibm.cic.eclipse.internals.update.configurator;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.update.configurator.IPlatformConfiguration;

/**
 * A site element of platform.xml: a directory holding plugins/ and features/, a policy that
 * includes or excludes the listed plug-ins, and the features configured in it.
 */
public class SiteEntry implements IPlatformConfiguration.ISiteEntry {

	private final URL url;
	private IPlatformConfiguration.ISitePolicy policy;
	private PlatformConfiguration config;
	private boolean updateable = true;
	private boolean enabled = true;
	private String linkFile;
	private final List features = new ArrayList();
	/** Plug-ins found on disk, relative to the site; null until scanned. */
	private String[] detectedPlugins;
	private boolean initialized;

	public SiteEntry(URL url, IPlatformConfiguration.ISitePolicy policy) {
		this.url = url;
		this.policy = policy == null ? new SitePolicy(IPlatformConfiguration.ISitePolicy.USER_EXCLUDE, new String[0]) : policy;
	}

	void setConfig(PlatformConfiguration config) {
		this.config = config;
	}

	public URL getURL() {
		return url;
	}

	/**
	 * The site URL with platform:/base/ resolved against the install location.
	 */
	public URL getResolvedURL() {
		if (config == null)
			return url;
		return config.resolve(url);
	}

	public IPlatformConfiguration.ISitePolicy getSitePolicy() {
		return policy;
	}

	public synchronized void setSitePolicy(IPlatformConfiguration.ISitePolicy policy) {
		if (policy == null)
			throw new IllegalArgumentException();
		this.policy = policy;
	}

	public String[] getFeatures() {
		String[] result = new String[features.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ((FeatureEntry) features.get(i)).getURL();
		return result;
	}

	/**
	 * The plug-ins of the site after its policy: the listed ones for USER_INCLUDE, those on disk
	 * but not listed for USER_EXCLUDE, all on disk otherwise.
	 */
	public String[] getPlugins() {
		return applyPolicy(getDetectedPlugins());
	}

	private String[] applyPolicy(String[] detected) {
		if (policy.getType() == IPlatformConfiguration.ISitePolicy.USER_INCLUDE)
			return policy.getList();
		List result = new ArrayList(Arrays.asList(detected));
		if (policy.getType() == IPlatformConfiguration.ISitePolicy.USER_EXCLUDE)
			result.removeAll(Arrays.asList(policy.getList()));
		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * The site holds no plug-ins of its own on disk; only its policy list counts.
	 */
	public void noPlugins() {
		detectedPlugins = new String[0];
	}

	/**
	 * The site's content is known; refresh does not scan the disk again.
	 */
	public void initialized() {
		initialized = true;
	}

	public synchronized void refresh() {
		if (!initialized)
			detectedPlugins = null;
	}

	private String[] getDetectedPlugins() {
		if (detectedPlugins == null)
			detectedPlugins = scanPlugins();
		return detectedPlugins;
	}

	/**
	 * The plug-ins in the plugins folder of the site: jars and folders.
	 */
	private String[] scanPlugins() {
		List names = new ArrayList();
		File[] files = new File(new File(getResolvedURL().getFile()), PlatformConfiguration.PLUGINS).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory())
				names.add(PlatformConfiguration.PLUGINS + '/' + files[i].getName() + '/');
			else if (files[i].getName().endsWith(".jar")) //$NON-NLS-1$
				names.add(PlatformConfiguration.PLUGINS + '/' + files[i].getName());
		}
		Collections.sort(names);
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * Absolute URLs of the plug-ins of the site.
	 */
	URL[] getPluginURLs() {
		String[] plugins = getPlugins();
		URL base = getResolvedURL();
		List result = new ArrayList();
		for (int i = 0; i < plugins.length; i++) {
			try {
				result.add(new URL(base, plugins[i]));
			} catch (MalformedURLException e) {
				// not a plug-in path; left out
			}
		}
		return (URL[]) result.toArray(new URL[result.size()]);
	}

	public long getChangeStamp() {
		return getFeaturesChangeStamp() * 31 + getPluginsChangeStamp();
	}

	public long getFeaturesChangeStamp() {
		long stamp = url.toExternalForm().hashCode();
		for (Iterator i = features.iterator(); i.hasNext();) {
			FeatureEntry feature = (FeatureEntry) i.next();
			stamp = stamp * 31 + (feature.getFeatureIdentifier() + '_' + feature.getFeatureVersion()).hashCode();
		}
		return stamp;
	}

	/**
	 * Changes when the plug-ins of the site, or the files behind them, change. The disk is scanned
	 * each time, so a site made without plug-ins gets the stamp it will have when read again.
	 */
	public long getPluginsChangeStamp() {
		long stamp = policy.getType();
		String[] plugins = applyPolicy(scanPlugins());
		File base = new File(getResolvedURL().getFile());
		for (int i = 0; i < plugins.length; i++) {
			stamp = stamp * 31 + plugins[i].hashCode();
			stamp = stamp * 31 + new File(base, plugins[i]).lastModified();
		}
		return stamp;
	}

	public boolean isUpdateable() {
		return updateable;
	}

	public void setUpdateable(boolean updateable) {
		this.updateable = updateable;
	}

	public boolean isNativelyLinked() {
		return linkFile != null;
	}

	void setLinkFileName(String linkFile) {
		this.linkFile = linkFile;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void addFeatureEntry(IPlatformConfiguration.IFeatureEntry feature) {
		FeatureEntry entry = (FeatureEntry) feature;
		unconfigureFeatureEntry(entry);
		entry.setSite(this);
		features.add(entry);
	}

	public FeatureEntry[] getFeatureEntries() {
		return (FeatureEntry[]) features.toArray(new FeatureEntry[features.size()]);
	}

	boolean unconfigureFeatureEntry(IPlatformConfiguration.IFeatureEntry feature) {
		boolean removed = false;
		for (Iterator i = features.iterator(); i.hasNext();) {
			if (((FeatureEntry) i.next()).matches(feature)) {
				i.remove();
				removed = true;
			}
		}
		return removed;
	}

	void toXML(StringBuffer sb) {
		sb.append("<site"); //$NON-NLS-1$
		PlatformConfiguration.attribute(sb, "enabled", String.valueOf(enabled)); //$NON-NLS-1$
		PlatformConfiguration.attribute(sb, "policy", SitePolicy.toString(policy.getType())); //$NON-NLS-1$
		PlatformConfiguration.attribute(sb, "updateable", String.valueOf(updateable)); //$NON-NLS-1$
		PlatformConfiguration.attribute(sb, "url", url.toExternalForm()); //$NON-NLS-1$
		PlatformConfiguration.attribute(sb, "linkfile", linkFile); //$NON-NLS-1$
		String[] list = policy.getList();
		if (list.length > 0) {
			StringBuffer value = new StringBuffer();
			for (int i = 0; i < list.length; i++)
				value.append(i == 0 ? "" : ",").append(list[i]); //$NON-NLS-1$ //$NON-NLS-2$
			PlatformConfiguration.attribute(sb, "list", value.toString()); //$NON-NLS-1$
		}
		sb.append(">\n"); //$NON-NLS-1$
		for (Iterator i = features.iterator(); i.hasNext();)
			((FeatureEntry) i.next()).toXML(sb);
		sb.append("</site>\n"); //$NON-NLS-1$
	}

	/**
	 * The policy of a site: its type and the plug-ins it lists.
	 */
	static class SitePolicy implements IPlatformConfiguration.ISitePolicy {
		private static final String[] TYPES = { "USER-INCLUDE", "USER-EXCLUDE", "MANAGED-ONLY" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		private final int type;
		private String[] list;

		SitePolicy(int type, String[] list) {
			if (type < 0 || type >= TYPES.length)
				throw new IllegalArgumentException();
			this.type = type;
			this.list = list == null ? new String[0] : list;
		}

		public int getType() {
			return type;
		}

		public String[] getList() {
			return list;
		}

		public synchronized void setList(String[] list) {
			this.list = list == null ? new String[0] : list;
		}

		static String toString(int type) {
			return TYPES[type];
		}

		static int toType(String text) {
			for (int i = 0; i < TYPES.length; i++)
				if (TYPES[i].equals(text))
					return i;
			return IPlatformConfiguration.ISitePolicy.USER_EXCLUDE;
		}
	}
}
