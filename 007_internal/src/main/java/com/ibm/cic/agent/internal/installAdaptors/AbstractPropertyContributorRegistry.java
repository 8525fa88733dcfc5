package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.utils.IdentityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Registry of the properties that units contribute to one configuration file (config.ini or
 * eclipse.ini). Besides the units' contributions it keeps the values that were in the file before
 * any unit contributed (existing) and the values changed in the file by others since (delta). The
 * merged registry folds existing, then each unit in order, then delta, through getMergedValue.
 * The registry persists in a properties file as "contributor/key=value", in order, plus the
 * contributor order.
 */
public abstract class AbstractPropertyContributorRegistry {

	private static final String EXISTING = "@existing"; //$NON-NLS-1$
	private static final String DELTA = "@delta"; //$NON-NLS-1$
	private static final String ORDER = "@order"; //$NON-NLS-1$

	private final File storageFile;
	/** Contributor id to its Map of contributed properties, in contribution order. */
	private LinkedHashMap contributions = new LinkedHashMap();
	private boolean isDirty = false;

	protected AbstractPropertyContributorRegistry(File storageFile) {
		this.storageFile = storageFile;
	}

	public abstract void initialize(ConfigurationContributorEditor configFile) throws CoreException;

	public abstract void applyMergedChanges(ConfigurationContributorEditor configFile);

	protected abstract Map createMergedPropertyMap();

	/**
	 * @return the value of key when mergedValue, the value so far, meets value, the next one
	 */
	protected abstract String getMergedValue(String key, String mergedValue, String value);

	protected boolean argMergedValueEquals(String key, String mergedValue, String currentValue) {
		return mergedValue == null ? currentValue == null : mergedValue.equals(currentValue);
	}

	protected Map fixupContribution(Map contribution) {
		return contribution;
	}

	public Map createNewContribution() {
		return new LinkedHashMap();
	}

	/**
	 * The live contribution of the unit, made empty when the unit has none yet.
	 */
	public Map getContribution(IInstallableUnit unit) {
		String id = getUnitId(unit);
		Map contribution = (Map) contributions.get(id);
		if (contribution == null) {
			contribution = createNewContribution();
			contributions.put(id, contribution);
		}
		isDirty = true;
		return contribution;
	}

	public void removeContribution(IInstallableUnit unit) {
		if (contributions.remove(getUnitId(unit)) != null)
			isDirty = true;
	}

	/**
	 * Records the values of the file as the ones that were there before any unit contributed.
	 */
	protected void addExisting(Map current) {
		contributions.remove(EXISTING);
		LinkedHashMap reordered = new LinkedHashMap();
		reordered.put(EXISTING, fixupContribution(current));
		reordered.putAll(contributions);
		contributions = reordered;
		isDirty = true;
	}

	/**
	 * Records the values of the file that differ from the merged registry, as changes made by
	 * others, so that they survive the next write.
	 */
	protected void addDelta(Map current) {
		Map merged = getMergedRegistry();
		Map delta = (Map) contributions.remove(DELTA);
		if (delta == null)
			delta = createNewContribution();
		Map fixed = fixupContribution(current);
		for (Iterator iter = fixed.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			if (!argMergedValueEquals(key, (String) merged.get(key), value)) {
				delta.put(key, value);
				isDirty = true;
			}
		}
		if (!delta.isEmpty())
			contributions.put(DELTA, delta);
	}

	public Map getMergedRegistry() {
		Map merged = createMergedPropertyMap();
		for (Iterator i = contributions.values().iterator(); i.hasNext();) {
			Map contribution = (Map) i.next();
			for (Iterator j = contribution.entrySet().iterator(); j.hasNext();) {
				Map.Entry entry = (Map.Entry) j.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				String mergedValue = (String) merged.get(key);
				merged.put(key, mergedValue == null ? value : getMergedValue(key, mergedValue, value));
			}
		}
		return merged;
	}

	public boolean isDirty() {
		return isDirty;
	}

	/**
	 * Loads the registry if its file exists.
	 * 
	 * @return true if the file existed and was loaded
	 */
	public boolean load() throws CoreException {
		if (!storageFile.isFile())
			return false;
		Properties props = new OrderedProperties();
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(storageFile);
			props.load(stream);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, EclipseAdapterPlugin.PLUGIN_ID, 1, e.toString(), e));
		} finally {
			close(stream);
		}
		contributions = new LinkedHashMap();
		String order = props.getProperty(ORDER, ""); //$NON-NLS-1$
		String[] ids = order.length() == 0 ? new String[0] : order.split(","); //$NON-NLS-1$
		for (int i = 0; i < ids.length; i++)
			contributions.put(ids[i], createNewContribution());
		for (Iterator iter = props.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String) entry.getKey();
			int slash = key.indexOf('/');
			if (slash < 0)
				continue;
			Map contribution = (Map) contributions.get(key.substring(0, slash));
			if (contribution != null)
				contribution.put(key.substring(slash + 1), entry.getValue());
		}
		isDirty = false;
		return true;
	}

	/**
	 * Writes the registry if it changed.
	 */
	public void store() throws CoreException {
		if (!isDirty)
			return;
		Properties props = new OrderedProperties();
		StringBuffer order = new StringBuffer();
		for (Iterator i = contributions.entrySet().iterator(); i.hasNext();) {
			Map.Entry contribution = (Map.Entry) i.next();
			String id = (String) contribution.getKey();
			order.append(order.length() == 0 ? "" : ",").append(id); //$NON-NLS-1$ //$NON-NLS-2$
			for (Iterator j = ((Map) contribution.getValue()).entrySet().iterator(); j.hasNext();) {
				Map.Entry entry = (Map.Entry) j.next();
				props.setProperty(id + '/' + entry.getKey(), (String) entry.getValue());
			}
		}
		props.setProperty(ORDER, order.toString());
		storageFile.getParentFile().mkdirs();
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(storageFile);
			props.store(stream, null);
			isDirty = false;
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, EclipseAdapterPlugin.PLUGIN_ID, 1, e.toString(), e));
		} finally {
			close(stream);
		}
	}

	/**
	 * Properties that read and write their entries in the order they were put, so that each
	 * contribution, and the file's own lines kept as existing, come back in their order.
	 */
	private static class OrderedProperties extends Properties {
		private static final long serialVersionUID = 1L;
		private final LinkedHashMap entries = new LinkedHashMap();

		public synchronized Object put(Object key, Object value) {
			entries.put(key, value);
			return super.put(key, value);
		}

		public Set entrySet() {
			return entries.entrySet();
		}
	}

	private static void close(java.io.Closeable stream) throws CoreException {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, EclipseAdapterPlugin.PLUGIN_ID, 1, e.toString(), e));
		}
	}

	private static String getUnitId(IInstallableUnit unit) {
		return new StringBuffer(String.valueOf(unit.getParent().getIdentity().getId())).append(';')
				.append(IdentityUtil.getVersionedId(unit)).toString();
	}
}
