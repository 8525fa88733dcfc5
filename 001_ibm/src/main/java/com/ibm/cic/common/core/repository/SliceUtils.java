package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.PredefinedSelectors;
import com.ibm.cic.common.core.utils.LinkedProperties;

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

	/**
	 * Adds the platform of the slice (its "os" and "arch" values) to the platform slices of the
	 * offering or fix; nothing when there is no slice information or the content is neither.
	 */
	public static void setPlatformSlice(IContent content, LinkedProperties sliceInfo) {
		if (sliceInfo == null || !(content instanceof IOfferingOrFix))
			return;
		String os = sliceInfo.getProperty(PredefinedSelectors.OS);
		String arch = sliceInfo.getProperty(PredefinedSelectors.ARCH);
		if (os == null || arch == null)
			return;
		IOfferingOrFix oof = (IOfferingOrFix) content;
		List slices = getListOfPlatformSlices(oof);
		String slice = os + '.' + arch;
		if (!slices.contains(slice)) {
			slices.add(slice);
			setPlatformSlices(oof, slices);
		}
	}

	/**
	 * Adds the platform slices of the old offering or fix to those of the new one that replaces
	 * it; nothing when either is not a sliced package.
	 */
	public static void mergePlatformSlices(IContent oldContent, IContent newContent) {
		if (!(oldContent instanceof IOfferingOrFix) || !(newContent instanceof IOfferingOrFix))
			return;
		List oldSlices = getListOfPlatformSlices((IOfferingOrFix) oldContent);
		List newSlices = getListOfPlatformSlices((IOfferingOrFix) newContent);
		// a package without the property serves every platform, and stays so
		if (oldSlices.isEmpty() || newSlices.isEmpty())
			return;
		boolean changed = false;
		for (int i = 0; i < oldSlices.size(); i++) {
			if (!newSlices.contains(oldSlices.get(i))) {
				newSlices.add(oldSlices.get(i));
				changed = true;
			}
		}
		if (changed)
			setPlatformSlices((IOfferingOrFix) newContent, newSlices);
	}

	private static void setPlatformSlices(IOfferingOrFix oof, List slices) {
		StringBuffer value = new StringBuffer();
		for (int i = 0; i < slices.size(); i++) {
			if (i > 0)
				value.append(',');
			value.append(slices.get(i));
		}
		oof.getProperties().setProperty(PLATFORM_SLICES, value.toString());
	}
}
