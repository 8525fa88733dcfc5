package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;
import com.ibm.cic.common.core.utils.XMLWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The site properties of a repository, kept in memory. Sub-classes read and write them from the
 * repository's property files.
 */
public class RepositorySiteProperties {

	private final Properties properties = new Properties();

	/** @return true when there are properties */
	public boolean exists() {
		return !properties.isEmpty();
	}

	/** @return whether the file holds site properties; none does for properties in memory */
	public boolean isSitePropertyFile(String name) {
		return false;
	}

	public void clear() {
		properties.clear();
	}

	/** Nothing to read for properties in memory. */
	public IStatus load() {
		return Status.OK_STATUS;
	}

	/** Nothing to write for properties in memory. */
	public void save() throws IOException {
	}

	public void putAll(Map map) {
		properties.putAll(map);
	}

	public boolean isEmpty() {
		return properties.isEmpty();
	}

	public Properties getProperties() {
		return properties;
	}

	public Object remove(Object key) {
		return properties.remove(key);
	}

	/** @return the value, or the empty string when the key has none */
	public String getProperty(String key) {
		Object value = properties.get(key);
		return value == null ? org.eclipse.core.runtime.Preferences.STRING_DEFAULT_DEFAULT : (String) value;
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	/** @return the handler of the child preferences; properties in memory have none */
	public ICicPreferenceHandler getChildPreferenceHandler(String childHandlerId) {
		return null;
	}

	/**
	 * Deletes the repository digest written beside the properties; nothing to delete for
	 * properties in memory.
	 */
	public IStatus deleteRepositoryDigest() {
		return Status.OK_STATUS;
	}

	/**
	 * Keeps the repository digest: its format version and the offerings and fixes it lists.
	 */
	public void setRepositoryDigestData(int version, List offerings, List fixes) {
		digestVersion = version;
		digestOfferings = offerings;
		digestFixes = fixes;
	}

	/**
	 * Writes the kept repository digest to the file at the location:
	 * <pre>
	 * &lt;repositoryDigest version="1"&gt;
	 *   &lt;offering id="..." version="..."/&gt; ...
	 *   &lt;fix id="..." version="..."/&gt; ...
	 * &lt;/repositoryDigest&gt;
	 * </pre>
	 */
	public IStatus saveRepositoryDigest(ICicLocation location) {
		if (digestOfferings == null)
			return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), IStatus.ERROR, "No repository digest was generated", null); //$NON-NLS-1$
		try {
			XMLWriter writer = new XMLWriter(new FileOutputStream(location.toFile()));
			writer.start("repositoryDigest"); //$NON-NLS-1$
			writer.attribute("version", Integer.toString(digestVersion)); //$NON-NLS-1$
			writeDigestEntries(writer, "offering", digestOfferings); //$NON-NLS-1$
			writeDigestEntries(writer, "fix", digestFixes); //$NON-NLS-1$
			writer.end("repositoryDigest"); //$NON-NLS-1$
			writer.close();
		} catch (IOException e) {
			return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), IStatus.ERROR, e.getMessage(), e);
		}
		return Status.OK_STATUS;
	}

	private static void writeDigestEntries(XMLWriter writer, String element, List contents) {
		for (Iterator it = contents.iterator(); it.hasNext();) {
			IContent content = (IContent) it.next();
			writer.start(element);
			writer.attribute("id", content.getIdentity()); //$NON-NLS-1$
			writer.attribute("version", content.getVersion()); //$NON-NLS-1$
			writer.end(element);
		}
	}

	private int digestVersion;
	private List digestOfferings;
	private List digestFixes;
}
