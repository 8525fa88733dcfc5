package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IOfferingOrFix;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Properties that offerings and fixes share: portable installs and the check for files locked by
 * running processes. Lists are separated by semicolons.
 */
public class OfferingOrFixProperty {

	public static final String SUPPORTS_PORTABLE = "offering.supports.portable"; //$NON-NLS-1$
	public static final String CHECK_LOCKED_MODULES = "check.locked.modules"; //$NON-NLS-1$
	public static final String LOCKED_MODULES_DIRECTORIES = "check.locked.modules.directories"; //$NON-NLS-1$
	public static final String LOCKED_MODULES_FILTER = "check.locked.modules.filter"; //$NON-NLS-1$

	public static boolean supportsPortable(IOfferingOrFix oof) {
		return Boolean.valueOf(oof.getProperty(SUPPORTS_PORTABLE)).booleanValue();
	}

	/**
	 * @return whether the package asks for the check of locked files before it is installed
	 */
	public static boolean checkForLockedModules(IOfferingOrFix oof) {
		return oof != null && Boolean.valueOf(oof.getProperty(CHECK_LOCKED_MODULES)).booleanValue();
	}

	/**
	 * @return the directories whose files are checked; empty for the install location
	 */
	public static Set<String> getLockedModulesDirectories(IOfferingOrFix oof) {
		return new LinkedHashSet<String>(split(oof.getProperty(LOCKED_MODULES_DIRECTORIES)));
	}

	/**
	 * @return the filters of files not to check; empty for the default filter
	 */
	public static List<String> getLockedModulesFilter(IOfferingOrFix oof) {
		return split(oof.getProperty(LOCKED_MODULES_FILTER));
	}

	private static List<String> split(String list) {
		List<String> result = new ArrayList<String>();
		if (list != null) {
			for (StringTokenizer st = new StringTokenizer(list, ";"); st.hasMoreTokens();) { //$NON-NLS-1$
				String item = st.nextToken().trim();
				if (item.length() > 0)
					result.add(item);
			}
		}
		return result;
	}

	private OfferingOrFixProperty() {
		// static access only
	}
}
