package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Platform slices of a package: the property "offering.platformSlices" lists the platforms a
 * package sliced for some platforms carries, as "os.arch" entries separated by commas (for
 * example "win32.x86,linux.x86_64"). A package without the property serves every platform.
 */
public class SliceUtils {

	public static final String PLATFORM_SLICES = "offering.platformSlices"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	/**
	 * The "os.arch" entries of the package; empty when it is not sliced.
	 */
	public static List getListOfPlatformSlices(IOfferingOrFix offeringOrFix) {
		List result = new ArrayList();
		String value = offeringOrFix.getProperty(PLATFORM_SLICES);
		if (value != null) {
			StringTokenizer st = new StringTokenizer(value, ","); //$NON-NLS-1$
			while (st.hasMoreTokens()) {
				String slice = st.nextToken().trim();
				if (slice.length() > 0)
					result.add(slice);
			}
		}
		return result;
	}

	/**
	 * OK when the package is not sliced or has a slice for the os and arch; an error naming the
	 * platform otherwise.
	 */
	public static IStatus checkPlatform(IOfferingOrFix offeringOrFix, String os, String arch) {
		List slices = getListOfPlatformSlices(offeringOrFix);
		if (slices.isEmpty() || slices.contains(os + '.' + arch))
			return Status.OK_STATUS;
		String msg = NLS.bind(Messages.SliceUtils_Platform_Not_Supported, new Object[] { offeringOrFix.getIdentity().getId(), os, arch });
		return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, msg, null);
	}
}
