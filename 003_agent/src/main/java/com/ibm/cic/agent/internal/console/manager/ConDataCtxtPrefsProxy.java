package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.sharedUI.Messages;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.downloads.ProxyProtocol;
import com.ibm.cic.common.downloads.ProxySupport;
import com.ibm.cic.common.downloads.TransferManager;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Data context for collecting proxy data.
 */

public class ConDataCtxtPrefsProxy extends ConDataCtxtPrefsInternet {

	/**
	 * These protocol keys select the enable tags. The host and port tags use ProxyProtocol.HTTP
	 * instead.
	 */
	public final static String HttpProtocol = "http"; //$NON-NLS-1$
	public final static String FtpProtocol = "ftp"; //$NON-NLS-1$

	public static final ICicPreferenceConstants.PreferenceTag m_enableHttpProxyTag = ICicPreferenceConstants.ProxyPreferences.getProxyEnabled(HttpProtocol);
	public static final ICicPreferenceConstants.PreferenceTag m_enableFtpProxyTag = ICicPreferenceConstants.ProxyPreferences.getProxyEnabled(FtpProtocol);
	private final ICicPreferenceConstants.PreferenceTag m_useSocksTag = ICicPreferenceConstants.ProxyPreferences.getProxyUseSocks(ProxyProtocol.HTTP.getKey());
	private final ICicPreferenceConstants.PreferenceTag m_proxyHostTag = ICicPreferenceConstants.ProxyPreferences.getProxyHost(ProxyProtocol.HTTP.getKey());
	private final ICicPreferenceConstants.PreferenceTag m_proxyPortTag = ICicPreferenceConstants.ProxyPreferences.getProxyPort(ProxyProtocol.HTTP.getKey());
	private final ICicPreferenceConstants.PreferenceTag m_socksHostTag = ICicPreferenceConstants.ProxyPreferences.getSocksProxyHost();
	private final ICicPreferenceConstants.PreferenceTag m_socksPortTag = ICicPreferenceConstants.ProxyPreferences.getSocksProxyPort();

	private boolean m_enableHttpProxy;
	private String m_proxyHost;
	private String m_proxyPort;
	private boolean m_useSocks;
	private String m_socksHost;
	private String m_socksPort;

	private boolean m_enableFtpProxy;

	private IStatus status = Status.OK_STATUS;

	ConDataCtxtPrefsProxy(ConDataCtxtPrefsMain a_mainPreferenceDataContext) {

		super(a_mainPreferenceDataContext);
		// Values are loaded from the shared preference manager. No validation is run at this
		// point, so the status starts as OK even if the stored values are invalid.
		determineInitialValues();
	}

	private void determineInitialValues() {
		m_enableHttpProxy = CicPreferenceManager.getInstance().getBoolean(m_enableHttpProxyTag.key());
		m_enableFtpProxy = CicPreferenceManager.getInstance().getBoolean(m_enableFtpProxyTag.key());
		m_useSocks = CicPreferenceManager.getInstance().getBoolean(m_useSocksTag.key());
		m_proxyHost = CicPreferenceManager.getInstance().getString(m_proxyHostTag.key());
		m_proxyPort = CicPreferenceManager.getInstance().getString(m_proxyPortTag.key());
		m_socksHost = CicPreferenceManager.getInstance().getString(m_socksHostTag.key());
		m_socksPort = CicPreferenceManager.getInstance().getString(m_socksPortTag.key());
	}

	@Override
	public void savePreferences() {
		m_mainPrefDataContext.getCurrentPrefHandler().setValue(m_enableHttpProxyTag.key(), m_enableHttpProxy);
		m_mainPrefDataContext.getCurrentPrefHandler().setValue(m_enableFtpProxyTag.key(), m_enableFtpProxy);
		m_mainPrefDataContext.getCurrentPrefHandler().setValue(m_useSocksTag.key(), m_useSocks);
		m_mainPrefDataContext.getCurrentPrefHandler().setValue(m_proxyHostTag.key(), m_proxyHost);
		m_mainPrefDataContext.getCurrentPrefHandler().setValue(m_proxyPortTag.key(), m_proxyPort);
		m_mainPrefDataContext.getCurrentPrefHandler().setValue(m_socksHostTag.key(), m_socksHost);
		m_mainPrefDataContext.getCurrentPrefHandler().setValue(m_socksPortTag.key(), m_socksPort);
		super.savePreferences();
	}

	@Override
	public void restoreDefaults() {
		m_enableHttpProxy = m_mainPrefDataContext.getDefaultPrefHandler().getBoolean(m_enableHttpProxyTag);
		m_enableFtpProxy = m_mainPrefDataContext.getDefaultPrefHandler().getBoolean(m_enableFtpProxyTag);
		m_useSocks = m_mainPrefDataContext.getDefaultPrefHandler().getBoolean(m_useSocksTag);
		m_proxyHost = m_mainPrefDataContext.getDefaultPrefHandler().getString(m_proxyHostTag.key());
		m_proxyPort = m_mainPrefDataContext.getDefaultPrefHandler().getString(m_proxyPortTag.key());
		m_socksHost = m_mainPrefDataContext.getDefaultPrefHandler().getString(m_socksHostTag.key());
		m_socksPort = m_mainPrefDataContext.getDefaultPrefHandler().getString(m_socksPortTag.key());
		// Restored defaults are validated like any user edit. If they fail validation, the page
		// becomes invalid and the restore is not marked as a change.
		propertyChanged();
	}

	public void flipUseSocks() {
		m_useSocks = !m_useSocks;
		propertyChanged();
	}

	/**
	 * Every setter passes through here. An edit is flagged as changed only when the whole
	 * configuration validates, so an invalid edit is not saved unless a later valid edit sets the
	 * flag.
	 */
	private void propertyChanged() {
		status = validateProxySettings();
		setValid(status.isOK());
		if (status.isOK()) {
			m_preferencesChanged = true;
		}
	}

	/**
	 * A protocol counts as supported when the transfer manager returns any proxy support for it.
	 */
	public boolean supportProxy(String protocol) {
		ProxySupport proxySupport = TransferManager.INSTANCE.getProxySupport(protocol);
		if (proxySupport == null) {
			return false;
		}
		return true;
	}

	public String getProxyHost() {
		return m_proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		m_proxyHost = proxyHost;
		propertyChanged();
	}

	public String getProxyPort() {
		return m_proxyPort;
	}

	public void setProxyPort(String proxyPort) {
		m_proxyPort = proxyPort;
		propertyChanged();
	}

	public String getSocksHost() {
		return m_socksHost;
	}

	public void setSocksHost(String sockHost) {
		m_socksHost = sockHost;
		propertyChanged();
	}

	public String getSocksPort() {
		return m_socksPort;
	}

	public void setSocksPort(String sockPort) {
		m_socksPort = sockPort;
		propertyChanged();
	}

	public boolean getEnableHttpProxy() {
		return m_enableHttpProxy;
	}

	public void setEnableHttpProxy(boolean enableHttpProxy) {
		m_enableHttpProxy = enableHttpProxy;
		propertyChanged();
	}

	public boolean getUseSocks() {
		return m_useSocks;
	}

	public void setUseSocks(boolean useSocks) {
		m_useSocks = useSocks;
		propertyChanged();
	}

	public void setEnableFtpProxy(boolean enableFtpProxy) {
		m_enableFtpProxy = enableFtpProxy;
		propertyChanged();
	}

	public boolean getEnableFtpProxy() {
		return m_enableFtpProxy;
	}

	/**
	 * Validate the values of the proxy settings. This includes validating the host and port values, but only those which the user has indicated they want to
	 * use. This is based on the enable tags, and the type of web proxy selected.
	 * 
	 * @return OK if the values are valid; an error status describing the error otherwise.
	 */
	private IStatus validateProxySettings() {
		// Validate the web proxy only if enabled
		if (m_enableHttpProxy) {
			// When SOCKS is selected, only the SOCKS host and port are checked for the web proxy,
			// and the HTTP host and port are ignored.
			if (!m_useSocks) {
				// validate the web proxy
				IStatus proxyStatus = validateHostPort(m_proxyHost, m_proxyPort, false);
				if (!proxyStatus.isOK()) {
					return proxyStatus;
				}
			} else {
				// validate the socks proxy
				IStatus socksStatus = validateHostPort(m_socksHost, m_socksPort, true);
				if (!socksStatus.isOK()) {
					return socksStatus;
				}
			}
		}
		// Validate FTP proxy if enabled
		if (m_enableFtpProxy) {
			// Validate socks proxy
			IStatus socksStatus = validateHostPort(m_socksHost, m_socksPort, true);
			if (!socksStatus.isOK()) {
				return socksStatus;
			}
		}
		// If both proxies are disabled, the configuration is OK whatever the host and port fields
		// contain.
		return Status.OK_STATUS;
	}

	/**
	 * Validate the host and port strings. They must be non-blank and the port must be an integer in the valid TCP port range.
	 * 
	 * @param host
	 *            The host name or IP address
	 * @param port
	 *            The port number
	 * @param socks
	 *            True if this is a SOCKS proxy configuration.
	 * @return OK if the values are valid; an error status describing the error otherwise.
	 */
	private IStatus validateHostPort(String host, String port, boolean socks) {
		// validate proxy host setting
		if (host == null || host.trim().length() == 0) {
			String errorMsg = com.ibm.cic.agent.internal.console.Messages.PagePreference_Proxy_InvalidHost;
			if (socks) {
				errorMsg = com.ibm.cic.agent.internal.console.Messages.PagePreference_Socks_InvalidHost;
			}
			return Statuses.ERROR.get(errorMsg);
		}
		// validate proxy port setting
		if (port == null || port.trim().length() == 0) {
			// A blank port gets the same out-of-range message as a non-numeric one.
			return Statuses.ERROR.get(Messages.ProxyPreferencePage_PortField_OutOfRangeError);
		}
		// validate the port is a number and within range
		int portNum = 0;
		try {
			// The port is parsed without trimming, so " 80" fails to parse and becomes -1, which
			// is then rejected.
			portNum = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			portNum = -1;
		}
		// A value of 0 is accepted. The allowed range is 0 to 65535 inclusive, so for example
		// "65536" is rejected.
		if (portNum < 0 || portNum > 65535) {
			return Statuses.ERROR.get(Messages.ProxyPreferencePage_PortField_OutOfRangeError);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Return the current validation status.
	 * 
	 * @return The current status of the validation.
	 */
	public IStatus getValidationStatus() {
		return status;
	}

}
