/*
 * Publishes network defaults into this plug-in's default-scope node and registers that node with
 * the shared PreferencesHolder. The defaults are connect and read timeouts, the download retry
 * count, SSL non-secure mode and the preemptive-authentication switch. Callers adjust values
 * through the setters, then call setPreferences, which copies the current values into the node as
 * strings. Setters called after that don't change the node until setPreferences runs again.
 * unsetPreferences removes the node from the holder.
 */
package com.ibm.cic.dev.core.preferences.internal;

import com.ibm.cic.author.core.operations.TypedParameters;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.downloads.PreferencesHolder;
import com.ibm.cic.dev.core.CICDevCore;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class NetworkPreferenceModifier {
	
	// Configuration for network requests		
	private TypedParameters.IntegerParameter fReadTimeout = new TypedParameters.IntegerParameter("readTimeout", 60); //$NON-NLS-1$
	/**
	 * With no setter called, the values written are 60, 60 and 30 for the numbers and false for
	 * both flags.
	 */
	private TypedParameters.IntegerParameter fConnectTimeout = new TypedParameters.IntegerParameter("connectTimeout", 60); //$NON-NLS-1$
	private TypedParameters.IntegerParameter fDownloadAutoRetryCount = new TypedParameters.IntegerParameter("downloadAutoRetryCount", 30); //$NON-NLS-1$
	private TypedParameters.BooleanParameter fSslNonsecureMode = new TypedParameters.BooleanParameter("sslNonsecureMode", Boolean.FALSE); //$NON-NLS-1$
	private TypedParameters.BooleanParameter fHttpDisablePreemptiveAuthentication = new TypedParameters.BooleanParameter("httpDisablePreemptiveAuthentication", Boolean.FALSE); //$NON-NLS-1$

	private IEclipsePreferences fPrefs;

	public void setPreferences() {
		String bundleId = CICDevCore.getDefault().getBundle().getSymbolicName();
		// Each call fetches the node again, replaces fPrefs and adds the node to the holder again.
		this.fPrefs = new DefaultScope().getNode(bundleId);
		
		// Default values
		fPrefs.put(ICicPreferenceConstants.CONNECT_TIMEOUT.key(), this.fConnectTimeout.value().toString());
		// Values are stored as text, so a timeout of 60 becomes "60" and false becomes "false".
		fPrefs.put(ICicPreferenceConstants.READ_TIMEOUT.key(), fReadTimeout.value().toString());
		fPrefs.put(ICicPreferenceConstants.DOWNLOAD_AUTO_RETRY_COUNT.key(), fDownloadAutoRetryCount.value().toString());
		fPrefs.put(ICicPreferenceConstants.SSL_NONSECURE_MODE.key(), fSslNonsecureMode.value().toString());
		fPrefs.put(ICicPreferenceConstants.HTTP_DISABLE_PREEMPTIVE_AUTHENTICATION.key(), fHttpDisablePreemptiveAuthentication.value().toString());
		
		// The node becomes reachable through PreferencesHolder.INSTANCE only from this point.
		// Before it, the values live only in the parameter objects.
		PreferencesHolder.INSTANCE.add(this.fPrefs);
	}

	public void unsetPreferences() {
		// Handles a call made before setPreferences, while fPrefs is still null. fPrefs is not
		// cleared afterwards.
		if (null != fPrefs) {
			PreferencesHolder.INSTANCE.remove(this.fPrefs);
		}
	}

	/**
	 * The new value takes effect in the node only at the next setPreferences call.
	 */
	public void setReadTimeout(Integer readTimeout) {
		fReadTimeout.set(readTimeout);
	}

	public Integer getReadTimeout() {
		return fReadTimeout.value();
	}

	public void setConnectTimeout(Integer connectTimeout) {
		fConnectTimeout.set(connectTimeout);
	}

	public Integer getConnectTimeout() {
		return fConnectTimeout.value();
	}

	public void setDownloadAutoRetryCount(Integer downloadAutoRetryCount) {
		fDownloadAutoRetryCount.set(downloadAutoRetryCount);
	}

	public Integer getDownloadAutoRetryCount() {
		return fDownloadAutoRetryCount.value();
	}

	public void setSSLNonsecureMode(Boolean sslNonsecureMode) {
		fSslNonsecureMode.set(sslNonsecureMode);
	}

	public Boolean getSSLNonsecureMode() {
		return fSslNonsecureMode.value();
	}

	public void setHttpDisablePreemptiveAuthentication(Boolean value) {
		fHttpDisablePreemptiveAuthentication.set(value);
	}

	public Boolean getHttpDisablePreemptiveAuthentication() {
		return fHttpDisablePreemptiveAuthentication.value();
	}
}
