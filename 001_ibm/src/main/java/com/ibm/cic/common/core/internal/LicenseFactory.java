package com.ibm.cic.common.core.internal;

import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Bundle;

/**
 * Finds the license texts of offerings and fixes. Plug-ins contribute them to the extension
 * point com.ibm.cic.common.core.licenseText: <code>license</code> elements (file, licenseId)
 * name the text files, <code>licenseOfferingBinding</code> elements (licenseId, offeringId,
 * offeringVersion range, grouping, label, primary, optional licenseType) bind them to
 * offerings. A text in another language lies at nl/&lt;locale&gt;/&lt;file&gt; in the same plug-in.
 */
public class LicenseFactory {

	public static final String POINT_ID = "com.ibm.cic.common.core.licenseText"; //$NON-NLS-1$

	private static final LicenseFactory INSTANCE = new LicenseFactory();

	public static LicenseFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * One license text bound to an offering.
	 */
	public static class License {
		private final Bundle bundle;
		private final String file;
		private final String grouping;
		private final String label;
		private final boolean primary;

		public License(Bundle bundle, String file, String grouping, String label, boolean primary) {
			this.bundle = bundle;
			this.file = file;
			this.grouping = grouping;
			this.label = label;
			this.primary = primary;
		}

		/**
		 * The text file for locale: nl/lang_COUNTRY/file, then nl/lang/file, then file.
		 */
		private URL find(Locale locale) {
			String[] candidates = { "nl/" + locale.getLanguage() + '_' + locale.getCountry() + '/' + file, //$NON-NLS-1$
				"nl/" + locale.getLanguage() + '/' + file, file }; //$NON-NLS-1$
			for (int i = 0; i < candidates.length; i++) {
				URL url = bundle == null ? null : FileLocator.find(bundle, new Path(candidates[i]), null);
				if (url != null)
					return url;
			}
			return null;
		}

		public String getLicenseText(Locale locale) throws IOException {
			URL url = find(locale);
			if (url == null)
				throw new IOException(file);
			InputStream in = url.openStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				return new String(out.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		}

		/**
		 * The path of the text file for locale on disk, or its URL when it is not a file.
		 */
		public String getFileFullPathName(Locale locale) {
			URL url = find(locale);
			if (url == null)
				return file;
			try {
				URL fileUrl = FileLocator.toFileURL(url);
				if ("file".equals(fileUrl.getProtocol())) //$NON-NLS-1$
					return new File(fileUrl.getPath()).getAbsolutePath();
				return fileUrl.toString();
			} catch (IOException e) {
				return url.toString();
			}
		}

		public String getGrouping() {
			return grouping;
		}

		/**
		 * Groups below the grouping; none are contributed, so the list is empty.
		 */
		public List<String> getSubGroups() {
			return Collections.emptyList();
		}

		public String getLicenseLabel() {
			return label;
		}

		public boolean isPrimary() {
			return primary;
		}

		public String toString() {
			return label;
		}
	}

	public License[] findLicenseTextFor(IOfferingOrFix offeringOrFix) {
		return findLicenseTextFor(offeringOrFix, null);
	}

	/**
	 * The licenses bound to the offering or fix (its id, its version in the bound range); with a
	 * license type, only bindings of no type or of that type (case ignored).
	 */
	public License[] findLicenseTextFor(IOfferingOrFix offeringOrFix, String licenseType) {
		List<License> result = new ArrayList<License>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry == null || offeringOrFix == null)
			return new License[0];
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(POINT_ID);
		Map<String, IConfigurationElement> files = new HashMap<String, IConfigurationElement>();
		for (int i = 0; i < elements.length; i++) {
			if ("license".equals(elements[i].getName())) //$NON-NLS-1$
				files.put(elements[i].getContributor().getName() + '/' + elements[i].getAttribute("licenseId"), elements[i]); //$NON-NLS-1$
		}
		String id = offeringOrFix.getIdentity().getId();
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement e = elements[i];
			if (!"licenseOfferingBinding".equals(e.getName()) || !id.equals(e.getAttribute("offeringId"))) //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			String range = e.getAttribute("offeringVersion"); //$NON-NLS-1$
			if (range != null && range.length() > 0 && !new VersionRange(range).isIncluded(offeringOrFix.getVersion()))
				continue;
			String type = e.getAttribute("licenseType"); //$NON-NLS-1$
			if (licenseType != null && type != null && !type.equalsIgnoreCase(licenseType))
				continue;
			String contributor = e.getContributor().getName();
			IConfigurationElement file = files.get(contributor + '/' + e.getAttribute("licenseId")); //$NON-NLS-1$
			if (file == null)
				continue;
			result.add(new License(Platform.getBundle(contributor), file.getAttribute("file"), e.getAttribute("grouping"), //$NON-NLS-1$ //$NON-NLS-2$
					e.getAttribute("label"), Boolean.valueOf(e.getAttribute("primary")).booleanValue())); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result.toArray(new License[result.size()]);
	}
}
