package com.ibm.cic.agent.internal.eclipse.qualification;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.BundleInfo;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.FeatureInfo;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IShareableUnit;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

/**
 * What earlier qualifications of an existing Eclipse decided, kept in the profile data: per unit,
 * "filtered" when the unit was left out because the Eclipse already has its content, or
 * "updated|..." with the bundle or feature of the Eclipse that the unit replaced, so that it can be
 * configured again when the unit goes.
 */
public abstract class EclipseQualificationHistory {

	private static final String FILTERED = "filtered"; //$NON-NLS-1$
	private static final String UPDATED = "updated"; //$NON-NLS-1$
	private static final char SEP = '|';

	private final Profile profile;
	private final String dataKey;
	private final Properties history = new Properties();

	protected EclipseQualificationHistory(Profile profile, String dataKey) {
		this.profile = profile;
		this.dataKey = dataKey;
	}

	public void load() {
		history.clear();
		String text = profile.getData(dataKey);
		if (text == null)
			return;
		try {
			history.load(new StringReader(text));
		} catch (IOException e) {
			// a string reader does not fail
		}
	}

	public void store() {
		if (history.isEmpty()) {
			profile.removeData(dataKey);
			return;
		}
		StringWriter writer = new StringWriter();
		try {
			history.store(writer, null);
		} catch (IOException e) {
			// a string writer does not fail
		}
		profile.setData(dataKey, writer.toString());
	}

	protected String get(IContent content) {
		return history.getProperty(getKey(content));
	}

	protected boolean isFiltered(IContent content) {
		return FILTERED.equals(get(content));
	}

	protected void addFiltered(IContent content) {
		history.setProperty(getKey(content), FILTERED);
	}

	protected void addUpdated(IContent content, String[] fields) {
		StringBuffer text = new StringBuffer(UPDATED);
		for (int i = 0; i < fields.length; i++)
			text.append(SEP).append(fields[i] == null ? "" : fields[i]); //$NON-NLS-1$
		history.setProperty(getKey(content), text.toString());
	}

	protected static String[] getUpdatedFields(String historyText) {
		String[] parts = historyText.split("\\|", -1); //$NON-NLS-1$
		String[] fields = new String[parts.length - 1];
		for (int i = 0; i < fields.length; i++)
			fields[i] = parts[i + 1].length() == 0 ? null : parts[i + 1];
		return fields;
	}

	private static String getKey(IContent content) {
		return content.getIdentity().getId() + '_' + content.getVersion();
	}

	/**
	 * Units standing for bundles of the Eclipse.
	 */
	public static class PluginHistory extends EclipseQualificationHistory {

		private final boolean eclipseUpdateAllowed;

		public PluginHistory(Profile profile, boolean eclipseUpdateAllowed) {
			super(profile, "eclipse.qualification.plugins"); //$NON-NLS-1$
			this.eclipseUpdateAllowed = eclipseUpdateAllowed;
		}

		public String get(IInstallableUnit unit) {
			return super.get(unit);
		}

		public boolean isFiltered(IInstallableUnit unit) {
			return super.isFiltered(unit);
		}

		public void addFiltered(IInstallableUnit unit) {
			super.addFiltered(unit);
		}

		public boolean isUpdated(IInstallableUnit unit) {
			String text = get(unit);
			return text != null && text.startsWith(UPDATED);
		}

		/**
		 * Records the bundle of the Eclipse that the unit of the details replaces; only when the
		 * Eclipse may be updated at all.
		 */
		public void add(BundleDetails details) {
			if (!eclipseUpdateAllowed)
				return;
			BundleInfo info = details.getInfo();
			addUpdated(details.getUnit(), new String[] { info.getSymbolicName(), info.getVersion(), info.getLocation(),
					String.valueOf(info.getStartLevel()), String.valueOf(info.expectedState()), String.valueOf(info.isSingleton()) });
		}

		public BundleInfo createBundleInfo(String historyText) {
			String[] fields = getUpdatedFields(historyText);
			BundleInfo info = new BundleInfo();
			info.setSymbolicName(fields[0]);
			info.setVersion(fields[1]);
			info.setLocation(fields[2]);
			info.setStartLevel(Integer.parseInt(fields[3]));
			info.setExpectedState(Integer.parseInt(fields[4]));
			info.setSingleton(Boolean.valueOf(fields[5]).booleanValue());
			return info;
		}
	}

	/**
	 * Units standing for features of the Eclipse.
	 */
	public static class FeatureHistory extends EclipseQualificationHistory {

		private final boolean eclipseUpdateAllowed;

		public FeatureHistory(Profile profile, boolean eclipseUpdateAllowed) {
			super(profile, "eclipse.qualification.features"); //$NON-NLS-1$
			this.eclipseUpdateAllowed = eclipseUpdateAllowed;
		}

		public String get(IInstallableUnit unit) {
			return super.get(unit);
		}

		public boolean isFiltered(IInstallableUnit unit) {
			return super.isFiltered(unit);
		}

		public void addFiltered(IInstallableUnit unit) {
			super.addFiltered(unit);
		}

		/**
		 * Records the feature of the Eclipse that the unit replaces; only when the Eclipse may be
		 * updated at all.
		 */
		public void add(IInstallableUnit unit, FeatureInfo info) {
			if (!eclipseUpdateAllowed)
				return;
			addUpdated(unit, new String[] { info.getSymbolicName(), info.getVersion(), info.getLocation(), info.getPluginId(),
					info.getPluginVersion(), String.valueOf(info.isPrimary()), info.getApplication() });
		}

		public FeatureInfo createFeatureInfo(String historyText) {
			String[] fields = getUpdatedFields(historyText);
			FeatureInfo info = new FeatureInfo();
			info.setSymbolicName(fields[0]);
			info.setVersion(fields[1]);
			info.setLocation(fields[2]);
			info.setPluginId(fields[3]);
			info.setPluginVersion(fields[4]);
			info.setPrimary(Boolean.valueOf(fields[5]).booleanValue());
			info.setApplication(fields[6]);
			return info;
		}
	}

	/**
	 * Shareable units of a JRE that the Eclipse already has.
	 */
	public static class JreHistory extends EclipseQualificationHistory {

		public JreHistory(Profile profile) {
			super(profile, "eclipse.qualification.jres"); //$NON-NLS-1$
		}

		public boolean isFiltered(IShareableUnit su) {
			return super.isFiltered(su);
		}

		public void addFiltered(IShareableUnit su) {
			super.addFiltered(su);
		}
	}
}
