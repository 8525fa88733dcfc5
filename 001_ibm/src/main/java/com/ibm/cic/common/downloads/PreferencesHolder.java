/*
 * Answers preference lookups, such as proxy settings, connect and read timeouts, or any tag, by
 * searching a list of preference stores in the order they were added. Earlier stores therefore
 * take priority. One shared INSTANCE holds the list; add and remove change it, and every lookup
 * walks it afresh. Integer lookups fall back to a default and log an error status when the stored
 * text does not parse.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants.PreferenceTag;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants.ProxyPreferences;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.osgi.util.NLS;

public class PreferencesHolder {
	private static final Logger log = Logger.getLogger(PreferencesHolder.class);
	/**
	 * This is the ordered search list of IEclipsePreferences. Duplicates are allowed, and remove
	 * drops only the first equal entry.
	 */
	private ArrayList preferences = new ArrayList();

	public static PreferencesHolder INSTANCE = new PreferencesHolder();

	private PreferencesHolder() {
		// singleton
	}

	/**
	 * The first store that sets this protocol's enabled key decides the result, even when it
	 * disables the proxy. Example: with stores A then B, where A lacks the key and B enables it
	 * with useSocks true, the result uses B's host and port read under the SOCKS keys, with the
	 * SOCKS key as protocol. A missing host stays null and a missing port becomes -1.
	 */
	public ProxyInfo getProxyInfo(String protocol) {
		for (Iterator iter = preferences.iterator(); iter.hasNext();) {
			IEclipsePreferences prefs = (IEclipsePreferences) iter.next();

			PreferenceTag tagEnabled = ProxyPreferences.getProxyEnabled(protocol);
			String value = prefs.get(tagEnabled.key(), null);
			// This raw lookup only tests whether the key is present. The getBoolean call below
			// cannot tell a missing key from an explicit false.
			if (value == null)
				continue;

			boolean proxyEnabled = prefs.getBoolean(ProxyPreferences.getProxyEnabled(protocol)
					.key(), false);
			if (!proxyEnabled)
				return ProxyInfo.NO_PROXY;

			boolean useSocks = prefs.getBoolean(ProxyPreferences.getProxyUseSocks(protocol).key(),
					false);
			String proxyProtocol;
			String host;
			int port;
			if (useSocks) {
				proxyProtocol = ProxyProtocol.SOCKS.getKey();
				host = prefs.get(ProxyPreferences.getProxyHost(proxyProtocol).key(), null);
				port = prefs.getInt(ProxyPreferences.getProxyPort(proxyProtocol).key(), -1);
			} else {
				proxyProtocol = protocol;
				host = prefs.get(ProxyPreferences.getProxyHost(proxyProtocol).key(), null);
				port = prefs.getInt(ProxyPreferences.getProxyPort(proxyProtocol).key(), -1);
			}
			ProxyInfo proxyInfo = new ProxyInfo();
			proxyInfo.setProtocol(proxyProtocol);
			proxyInfo.setHost(host);
			proxyInfo.setPort(port);
			proxyInfo.setUseSocks(useSocks);
			return proxyInfo;
		}
		return ProxyInfo.NO_PROXY;
	}

	/**
	 * Looks in the highest priority preferences for the given tag. If a value is found, that value
	 * is returned, otherwise the default value.
	 * 
	 * @param tag The tag whose key to search for
	 * @param def The value to return if the key is not found
	 * @return The value that is related to the key in the highest priority preferences or the default
	 *         value if the key is not found
	 */
	public String getValue(PreferenceTag tag, String def) {
		if (preferences == null)
			return def;

		for (Iterator iter = preferences.iterator(); iter.hasNext();) {
			IEclipsePreferences prefs = (IEclipsePreferences) iter.next();
			String value = prefs.get(tag.key(), null);
			if (value != null)
				return value;
		}

		return def;
	}

	public int getIntegerValue(PreferenceTag tag, int def) {
		// The default is passed as text, so a missing key parses back to the default. A stored
		// value such as "abc" instead logs the format error with the tag label and returns the
		// default.
		String timeout = getValue(tag, Integer.toString(def));

		try {
			int ntimeout = Integer.parseInt(timeout);
			return ntimeout;
		} catch (NumberFormatException e) {
			String msg = NLS.bind(Messages.PreferencesHolder_format_exception, tag.label(), Integer
					.toString(def));
			IStatus status = StatusUtil.getError(IStatusCodes.ERROR_STATUS_PREF_FORMAT_EXCEPTION, msg, e);
			log.statusNotOK(status);
			return def;
		}
	}

	public int getConnectTimeout() {
		return getIntegerValue(ICicPreferenceConstants.CONNECT_TIMEOUT, 30);
	}

	public int getReadTimeout() {
		return getIntegerValue(ICicPreferenceConstants.READ_TIMEOUT, 30);
	}

	public boolean add(IEclipsePreferences prefs) {
		return preferences.add(prefs);
	}

	public boolean remove(IEclipsePreferences prefs) {
		return preferences.remove(prefs);
	}

}
