package com.ibm.cic.common.core.preferences;

import com.ibm.cic.common.core.preferences.ICicPreferenceConstants.PreferenceTag;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants.ProxyPreferences;
import com.ibm.cic.common.downloads.PreferencesHolder;
import com.ibm.cic.common.downloads.ProxyInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Reads the proxies the preferences set up, and writes them back as preference values.
 */
public class ProxyPreferenceUtil {

	public static final ProxyPreferenceUtil INSTANCE = new ProxyPreferenceUtil();

	/** The protocols a proxy can be set for. */
	private static final String[] PROTOCOLS = { "http", "ftp" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Receives the preference values of proxies.
	 */
	public interface ISetPreferences {
		public void setValueOrNull(PreferenceTag tag, String value);
	}

	private ProxyPreferenceUtil() {
	}

	/**
	 * The proxies in use, one per protocol that has one. Each carries the protocol it serves;
	 * useSocks tells that it is a SOCKS proxy.
	 */
	public Collection getActiveProxies() {
		Collection proxies = new ArrayList();
		for (int i = 0; i < PROTOCOLS.length; i++) {
			ProxyInfo info = PreferencesHolder.INSTANCE.getProxyInfo(PROTOCOLS[i]);
			if (info == null || info.isNoProxy())
				continue;
			ProxyInfo proxy = new ProxyInfo();
			proxy.setProtocol(PROTOCOLS[i]);
			proxy.setHost(info.getHost());
			proxy.setPort(info.getPort());
			proxy.setUseSocks(info.useSocks());
			proxies.add(proxy);
		}
		return proxies;
	}

	/**
	 * Gives setter the preference values of each proxy: enabled, SOCKS use, host and port (the
	 * SOCKS host and port for a SOCKS proxy); a value that is not known is null.
	 */
	public void setProxies(Collection proxies, ISetPreferences setter) {
		for (Iterator it = proxies.iterator(); it.hasNext();) {
			ProxyInfo proxy = (ProxyInfo) it.next();
			String protocol = proxy.getProtocol();
			String host = proxy.getHost();
			String port = proxy.getPort() < 0 ? null : String.valueOf(proxy.getPort());
			setter.setValueOrNull(ProxyPreferences.getProxyEnabled(protocol), Boolean.TRUE.toString());
			setter.setValueOrNull(ProxyPreferences.getProxyUseSocks(protocol), String.valueOf(proxy.useSocks()));
			if (proxy.useSocks()) {
				setter.setValueOrNull(ProxyPreferences.getSocksProxyHost(), host);
				setter.setValueOrNull(ProxyPreferences.getSocksProxyPort(), port);
			} else {
				setter.setValueOrNull(ProxyPreferences.getProxyHost(protocol), host);
				setter.setValueOrNull(ProxyPreferences.getProxyPort(protocol), port);
			}
		}
	}
}
