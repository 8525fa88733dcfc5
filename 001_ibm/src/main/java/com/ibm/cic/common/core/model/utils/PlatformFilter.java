package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.internal.NLS;

import java.util.Dictionary;
import java.util.Hashtable;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Filter;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;

/**
 * An LDAP filter over the platform keys os, ws and arch, such as
 * "(&amp;(os=win32)(|(arch=x86)(arch=x86_64)))". The osgi.os, osgi.ws and osgi.arch keys match
 * too.
 */
public class PlatformFilter {

	/** Status code of a filter that cannot be parsed; no platform matches it. */
	public static final int CODE_INVALID_FILTER = 999;
	/** Status code of a platform the filter does not match. */
	public static final int CODE_NOT_MATCHED = 1;

	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	private final String filterString;
	private Filter filter;
	private String syntaxError;

	public PlatformFilter(String filterString) {
		this.filterString = filterString;
		try {
			filter = FrameworkUtil.createFilter(filterString);
		} catch (InvalidSyntaxException e) {
			syntaxError = e.getMessage();
		}
	}

	public IStatus matchesPlatform(String os, String arch) {
		return matchesPlatform(null, os, arch);
	}

	/**
	 * @param ws the window system, or null when the filter is matched without one
	 * @return OK when the platform matches; otherwise an error, with code 999 for a filter that
	 *         cannot be parsed
	 */
	public IStatus matchesPlatform(String ws, String os, String arch) {
		if (filter == null) {
			return new Status(IStatus.ERROR, PLUGIN_ID, CODE_INVALID_FILTER, NLS.bind(NLS.PlatformFilter_invalid_filter, filterString,
					syntaxError), null);
		}
		Dictionary platform = new Hashtable();
		put(platform, "os", os); //$NON-NLS-1$
		put(platform, "ws", ws); //$NON-NLS-1$
		put(platform, "arch", arch); //$NON-NLS-1$
		if (filter.match(platform)) {
			return Status.OK_STATUS;
		}
		return new Status(IStatus.ERROR, PLUGIN_ID, CODE_NOT_MATCHED, NLS.bind(NLS.PlatformFilter_platform_not_matched, new Object[] {
				os, ws == null ? "" : ws, arch, filterString }), null); //$NON-NLS-1$
	}

	private static void put(Dictionary platform, String key, String value) {
		if (value != null) {
			platform.put(key, value);
			platform.put("osgi." + key, value); //$NON-NLS-1$
		}
	}

	public String toString() {
		return filterString;
	}
}
