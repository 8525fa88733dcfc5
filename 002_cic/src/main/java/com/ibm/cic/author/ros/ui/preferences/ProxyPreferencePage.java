/*
 * Builds an Eclipse preference page that edits the FTP and HTTP proxy settings, with a check box
 * turning each section's host and port fields on or off. createContents creates the HTTP group,
 * then the FTP group, then initValues loads the stored values into those widgets. Check-box
 * listeners call enableFtp, enableHttpProxy and enableHttpSocks. Each edit reruns validate, which
 * sets the page's error message and validity. performOk writes every setting both to
 * CicPreferenceManager and to the plugin's Eclipse preferences, saves both, then tears down the
 * model and clears the file cache.
 */
package com.ibm.cic.author.ros.ui.preferences;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.downloads.FileCacheManager;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ProxyPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Label text shared by the FTP host label and the HTTP SOCKS host label; SOCKS_PORT plays the
	 * same role for the two port labels.
	 */
	private static final String SOCKS_HOST = Messages.ProxyPreferencePage_SOCKSHost;
	private static final String SOCKS_PORT = Messages.ProxyPreferencePage_SOCKSPort;
	/**
	 * Master switch of the HTTP section: when unchecked, all HTTP fields and the SOCKS check box
	 * below are disabled.
	 */
	private Button fEnableHttp;
	/**
	 * Chooses which HTTP pair is active and stored: the SOCKS host/port when checked, otherwise
	 * the plain proxy host/port.
	 */
	private Button fEnableHttpSOCKS;
	private Label fLblHttpProxy;
	private Text fHttpProxyHost;
	private Label fLblHttpPort;
	private Text fHttpProxyPort;
	private Label fLblHttpSOCKSHost;
	private Text fHttpSOCKSHost;
	private Label fLblHttpSOCKSPort;
	private Text fHttpSOCKSPort;
	private Button fEnableFtp;
	private Text fFTPSocksHost;
	private Text fFTPSocksPort;
	private Label fLblFtpHost;
	private Label fLblFtpPort;

	public ProxyPreferencePage() {
		super();
	}

	public ProxyPreferencePage(String title) {
		super(title);
	}

	public ProxyPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	/**
	 * Both sections must exist before initValues runs, because it touches every widget field and
	 * its setText calls fire modify listeners that run validate over all of them.
	 */
	protected Control createContents(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1, true));

		createHTTPSection(main);
		createFTPSection(main);
		initValues();

		return main;
	}

	/**
	 * Nothing to prepare here; stored values are read in createContents through initValues.
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * Changes only the FTP fields and labels; the FTP check box itself stays enabled so the user
	 * can turn the section back on.
	 */
	private void enableFtp(boolean b) {
		fFTPSocksHost.setEnabled(b);
		fFTPSocksPort.setEnabled(b);
		fLblFtpHost.setEnabled(b);
		fLblFtpPort.setEnabled(b);
	}

	/**
	 * Turning HTTP on defers to enableHttpSocks with the current SOCKS box state, so only one of
	 * the two host/port pairs ends up editable; turning it off also passes false, which unchecks
	 * the SOCKS box.
	 */
	private void enableHttpProxy(boolean b) {
		fHttpProxyHost.setEnabled(b);
		fHttpProxyPort.setEnabled(b);
		fLblHttpPort.setEnabled(b);
		fLblHttpProxy.setEnabled(b);
		fEnableHttpSOCKS.setEnabled(b);
		if (b) {
			enableHttpSocks( fEnableHttpSOCKS.getSelection() );
		}
		else {
			enableHttpSocks(false);
		}
	}

	/**
	 * Enables the SOCKS fields; while the HTTP proxy is on, the plain proxy
	 * fields get the opposite state.
	 */
	private void enableHttpSocks(boolean b) {
		// Clearing the selection keeps the box in step with the disabled fields, so validate and
		// performOk never treat SOCKS as chosen after HTTP is switched off or defaults are
		// restored.
		if (!b) {
			fEnableHttpSOCKS.setSelection(false);
		}
		fHttpSOCKSHost.setEnabled(b);
		fHttpSOCKSPort.setEnabled(b);
		fLblHttpSOCKSHost.setEnabled(b);
		fLblHttpSOCKSPort.setEnabled(b);
		// Guarded so that turning SOCKS off while HTTP is off does not re-enable the plain proxy
		// fields; with HTTP on, b true disables them and b false enables them.
		if (fEnableHttp.getSelection()) {
			fHttpProxyHost.setEnabled(!b);
			fLblHttpProxy.setEnabled(!b);
			fHttpProxyPort.setEnabled(!b);
			fLblHttpPort.setEnabled(!b);			
		}
	}

	/**
	 * Copies stored values into the widgets, FTP first and then HTTP; a null string leaves its
	 * field as it is.
	 */
	private void initValues() {
		CicPreferenceManager prefs = CicPreferenceManager.getInstance();

		boolean proxyEnabled = prefs.getBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyEnabled("ftp").key()); //$NON-NLS-1$
		fEnableFtp.setSelection(proxyEnabled);
		enableFtp(proxyEnabled);
		String ftpHost = prefs.getString(ICicPreferenceConstants.ProxyPreferences.getProxyHost("ftp").key()); //$NON-NLS-1$
		if (ftpHost != null) {
			fFTPSocksHost.setText(ftpHost);
		}
		String ftpPort = prefs.getString(ICicPreferenceConstants.ProxyPreferences.getProxyPort("ftp").key()); //$NON-NLS-1$
		if (ftpPort != null) {
			fFTPSocksPort.setText(ftpPort);
		}

		proxyEnabled = prefs.getBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyEnabled("http").key()); //$NON-NLS-1$
		fEnableHttp.setSelection(proxyEnabled);
		// At this point the SOCKS box is still in its initial state; the stored SOCKS flag is
		// applied just below and then settles which HTTP pair is enabled.
		enableHttpProxy(proxyEnabled);
		
		String httpHost = prefs.getString(ICicPreferenceConstants.ProxyPreferences.getProxyHost("http").key()); //$NON-NLS-1$
		boolean httpSocks = prefs.getBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyUseSocks("http").key()); //$NON-NLS-1$
		fEnableHttpSOCKS.setSelection(httpSocks);
		enableHttpSocks(httpSocks);
		// Only one HTTP host and port are stored, so the SOCKS flag decides whether they fill the
		// SOCKS pair or the plain pair; the other pair stays empty.
		if (httpHost != null) {
			if (httpSocks) {
				fHttpSOCKSHost.setText(httpHost);
			} 
			else {
				fHttpProxyHost.setText(httpHost);
			}
		}
		String httpPort = prefs.getString(ICicPreferenceConstants.ProxyPreferences.getProxyPort("http").key()); //$NON-NLS-1$
		if (httpPort != null) {
			if (httpSocks) {
				fHttpSOCKSPort.setText(httpPort);
			} 
			else {
				fHttpProxyPort.setText(httpPort);				
			}
		}		
	}

	/**
	 * The FTP section has only a SOCKS host and port, shown in a two-column grid of label and
	 * field.
	 */
	private void createFTPSection(Composite host) {
		// The FTP group
		Group ftpGroup = new Group(host, SWT.NONE);
		ftpGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		ftpGroup.setText(Messages.ProxyPreferencePage_FTPProxy);
		ftpGroup.setLayout(new GridLayout(1, true));
		fEnableFtp = new Button(ftpGroup, SWT.CHECK);
		fEnableFtp.setText(Messages.ProxyPreferencePage_EnableFTP);
		fEnableFtp.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				// NOP
			}

			public void widgetSelected(SelectionEvent e) {
				enableFtp(fEnableFtp.getSelection());
				// Revalidated because toggling the section changes which fields must be filled in.
				validate();				
			}
		});
		Composite socks = new Composite(ftpGroup, SWT.NONE);
		socks.setLayout(new GridLayout(2, false));
		socks.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fLblFtpHost = new Label(socks, SWT.NONE);
		fLblFtpHost.setText(SOCKS_HOST);
		fLblFtpHost.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		fFTPSocksHost = new Text(socks, SWT.SINGLE | SWT.BORDER);
		fFTPSocksHost.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addValidationListener(fFTPSocksHost);
		fLblFtpPort = new Label(socks, SWT.NONE);
		fLblFtpPort.setText(SOCKS_PORT);
		fLblFtpPort.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		fFTPSocksPort = new Text(socks, SWT.SINGLE | SWT.BORDER);
		addValidationListener(fFTPSocksPort);
		// Digit-only filtering for the port; the range is checked later by validatePort.
		setupPortField(fFTPSocksPort);
		fFTPSocksPort.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	/**
	 * Create the HTTP section of the page
	 * @param host
	 */
	private void createHTTPSection(Composite host) {
		// The HTTP group
		Group httpGroup = new Group(host, SWT.NONE);
		httpGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		httpGroup.setText(Messages.ProxyPreferencePage_HTTPProxy);
		httpGroup.setLayout(new GridLayout(1, true));
		fEnableHttp = new Button(httpGroup, SWT.CHECK);
		fEnableHttp.setText(Messages.ProxyPreferencePage_EnableHTTPProxy);
		fEnableHttp.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				// NOP
			}

			public void widgetSelected(SelectionEvent e) {
				enableHttpProxy(fEnableHttp.getSelection());
				validate();				
			}
		});
		Composite proxy = new Composite(httpGroup, SWT.NONE);
		proxy.setLayout(new GridLayout(2, false));
		proxy.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fLblHttpProxy = new Label(proxy, SWT.NONE);
		fLblHttpProxy.setText(Messages.ProxyPreferencePage_ProxyServer);
		fLblHttpProxy.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		fHttpProxyHost = new Text(proxy, SWT.SINGLE | SWT.BORDER);
		fHttpProxyHost.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addValidationListener(fHttpProxyHost);
		fLblHttpPort = new Label(proxy, SWT.NONE);
		fLblHttpPort.setText(Messages.ProxyPreferencePage_ProxyPort);
		fLblHttpPort.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		fHttpProxyPort = new Text(proxy, SWT.SINGLE | SWT.BORDER);
		fHttpProxyPort.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setupPortField(fHttpProxyPort);
		addValidationListener(fHttpProxyPort);

		// Placed between the plain proxy pair and the SOCKS pair; its listener swaps which pair is
		// enabled.
		fEnableHttpSOCKS = new Button(httpGroup, SWT.CHECK);
		fEnableHttpSOCKS.setText(Messages.ProxyPreferencePage_UseHTTPSOCKS);
		fEnableHttpSOCKS.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fEnableHttpSOCKS.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) {
				// NOP
			}

			public void widgetSelected(SelectionEvent e) {
				enableHttpSocks(fEnableHttpSOCKS.getSelection());
				validate();				
			}
		});

		Composite socks = new Composite(httpGroup, SWT.NONE);
		socks.setLayout(new GridLayout(2, false));
		socks.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fLblHttpSOCKSHost = new Label(socks, SWT.NONE);
		fLblHttpSOCKSHost.setText(SOCKS_HOST);
		fLblHttpSOCKSHost.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		fHttpSOCKSHost = new Text(socks, SWT.SINGLE | SWT.BORDER);
		fHttpSOCKSHost.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		addValidationListener(fHttpSOCKSHost);
		fLblHttpSOCKSPort = new Label(socks, SWT.NONE);
		fLblHttpSOCKSPort.setText(SOCKS_PORT);
		fLblHttpSOCKSPort.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		fHttpSOCKSPort = new Text(socks, SWT.SINGLE | SWT.BORDER);
		fHttpSOCKSPort.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setupPortField(fHttpSOCKSPort);
		addValidationListener(fHttpSOCKSPort);	
	}
	
	/**
	 * Add a validation listener
	 * @param text
	 */
	private void addValidationListener(Text text) {
		// Fires on every text change, including setText calls from initValues and performDefaults,
		// so the page state tracks each edit.
		text.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
	}
	
	/**
	 * Setup a port field so that only digits are allowed
	 * @param control
	 */
	private void setupPortField(Text control) {
		// Verify events arrive before the text changes, so setting doit to false in verifyNumeric
		// drops the keystroke.
		control.addVerifyListener(new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				verifyNumeric(e);
			}
		});
	}
	
	/**
	 * @param field
	 * @param msg 
	 * @return true if the field is empty
	 */
	private boolean isFieldEmpty(Text field, String msg) {
		// Besides answering, this sets or clears the page error message, so a passing check wipes
		// any earlier message.
		boolean b=false;
		int l = field.getText().length();
		if (l<1) {
			setErrorMessage(msg);
			b=true;
		}
		else {
			setErrorMessage(null);			
		}
		return b;
	}	
	

	/**
	 * Starts invalid and stops at the first failing check, leaving that check's message shown. For
	 * example, with HTTP on, SOCKS off, host "proxy" and an empty port, validatePort reports the
	 * empty port and the page stays invalid. Only checked sections are tested, and in the HTTP
	 * section only the active pair.
	 */
	private void validate() {
		setValid(false);
		setErrorMessage(null);
		if (fEnableHttp.getSelection()) {
			if (fEnableHttpSOCKS.getSelection()) {
				if (isFieldEmpty(fHttpSOCKSHost, Messages.ProxyPreferencePage_ErrBadHttpSocksHost)) {
					return;
				}
				if (!validatePort(fHttpSOCKSPort, Messages.ProxyPreferencePage_ErrBadHttpSOCKSPort)) {
					return;
				}
				
			}
			else {
				if (isFieldEmpty(fHttpProxyHost, Messages.ProxyPreferencePage_ErrBadHttpProxy)) {
					return;
				}
				if (!validatePort(fHttpProxyPort, Messages.ProxyPreferencePage_ErrBadHttpPort)) {
					return;
				}				
			}			
		}
		// FTP is checked only after HTTP has passed, so an HTTP error hides any FTP error until it
		// is fixed.
		if (fEnableFtp.getSelection()) {
			if (isFieldEmpty(fFTPSocksHost, Messages.ProxyPreferencePage_ErrBadFTPHost)) {
				return;
			}
			if (!validatePort(fFTPSocksPort, Messages.ProxyPreferencePage_ErrBadFTPPort)) {
				return;
			}
		}		
		setValid(true);
	}
	
	/**
	 * Returns true only for a non-empty value from 1 to 65535. For example, "8080" passes, "0" and
	 * "70000" parse but fail the range test, and "99999999999" overflows int and fails to parse.
	 */
	private boolean validatePort(Text control, String msg) {
		if (!isFieldEmpty(control, msg)) {
			Integer test;
			try {
				test = Integer.valueOf(control.getText());
			}
			catch (NumberFormatException ex) {
				// pasted text or too many digits
				setErrorMessage(msg);
				return false;
			}
			int val = test.intValue();
			if (val < 1 || val > 65535) {
				setErrorMessage(msg);
				return false;
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * Every value goes to two stores, the CicPreferenceManager and the plugin's
	 * IEclipsePreferences. Disabled sections have their host and port written as empty strings
	 * rather than left as they were.
	 */
	public boolean performOk() {
		CicPreferenceManager prefs = CicPreferenceManager.getInstance();
		IEclipsePreferences eprefs = ROSAuthorUI.getDefault().getPluginPrefs();
		
		// ftp proxy 
		prefs.setBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyEnabled("ftp"), fEnableFtp.getSelection()); //$NON-NLS-1$
		eprefs.putBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyEnabled("ftp").key(), fEnableFtp.getSelection()); //$NON-NLS-1$
		// The FTP use-SOCKS flag simply mirrors the enable flag and goes only to
		// CicPreferenceManager.
		prefs.setBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyUseSocks("ftp"), fEnableFtp.getSelection()); //$NON-NLS-1$
		if (fEnableFtp.getSelection()) {
			// The FTP host and port are also written under the general SOCKS host and port keys,
			// as well as under the ftp-specific keys below.
			prefs.setValue(ICicPreferenceConstants.ProxyPreferences.getSocksProxyHost(), fFTPSocksHost.getText());
			prefs.setValue(ICicPreferenceConstants.ProxyPreferences.getSocksProxyPort(), fFTPSocksPort.getText());
			eprefs.put(ICicPreferenceConstants.ProxyPreferences.getSocksProxyHost().key(), fFTPSocksHost.getText());
			eprefs.put(ICicPreferenceConstants.ProxyPreferences.getSocksProxyPort().key(), fFTPSocksPort.getText());

			prefs.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyHost("ftp"), fFTPSocksHost.getText()); //$NON-NLS-1$
			prefs.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyPort("ftp"), fFTPSocksPort.getText()); //$NON-NLS-1$
			eprefs.put(ICicPreferenceConstants.ProxyPreferences.getProxyHost("ftp").key(), fFTPSocksHost.getText()); //$NON-NLS-1$
			eprefs.put(ICicPreferenceConstants.ProxyPreferences.getProxyPort("ftp").key(), fFTPSocksPort.getText()); //$NON-NLS-1$
		}
		else {
			prefs.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyHost("ftp"), ""); //$NON-NLS-1$
			prefs.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyPort("ftp"), ""); //$NON-NLS-1$
			eprefs.put(ICicPreferenceConstants.ProxyPreferences.getProxyHost("ftp").key(), ""); //$NON-NLS-1$
			eprefs.put(ICicPreferenceConstants.ProxyPreferences.getProxyPort("ftp").key(), ""); //$NON-NLS-1$
		}
		
		// http proxy
		prefs.setBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyEnabled("http"), fEnableHttp.getSelection()); //$NON-NLS-1$
		eprefs.putBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyEnabled("http").key(), fEnableHttp.getSelection()); //$NON-NLS-1$
		// The HTTP SOCKS flag is stored as chosen only while HTTP is on; otherwise it is forced to
		// false along with empty host and port.
		if (fEnableHttp.getSelection()) {
			// use socks
			prefs.setBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyUseSocks("http"), fEnableHttpSOCKS.getSelection()); //$NON-NLS-1$
			eprefs.putBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyUseSocks("http").key(), fEnableHttpSOCKS.getSelection()); //$NON-NLS-1$
			if (fEnableHttpSOCKS.getSelection()) {
				prefs.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyHost("http"), fHttpSOCKSHost.getText()); //$NON-NLS-1$
				prefs.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyPort("http"), fHttpSOCKSPort.getText()); //$NON-NLS-1$
				eprefs.put(ICicPreferenceConstants.ProxyPreferences.getProxyHost("http").key(), fHttpSOCKSHost.getText()); //$NON-NLS-1$
				eprefs.put(ICicPreferenceConstants.ProxyPreferences.getProxyPort("http").key(), fHttpSOCKSPort.getText()); //$NON-NLS-1$
			}
			else {
				prefs.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyHost("http"), fHttpProxyHost.getText()); //$NON-NLS-1$
				prefs.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyPort("http"), fHttpProxyPort.getText()); //$NON-NLS-1$
				eprefs.put(ICicPreferenceConstants.ProxyPreferences.getProxyHost("http").key(), fHttpProxyHost.getText()); //$NON-NLS-1$
				eprefs.put(ICicPreferenceConstants.ProxyPreferences.getProxyPort("http").key(), fHttpProxyPort.getText()); //$NON-NLS-1$				
			}
		}
		else {
			prefs.setBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyUseSocks("http"), false); //$NON-NLS-1$
			prefs.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyHost("http"), ""); //$NON-NLS-1$
			prefs.setValue(ICicPreferenceConstants.ProxyPreferences.getProxyPort("http"), ""); //$NON-NLS-1$
			eprefs.putBoolean(ICicPreferenceConstants.ProxyPreferences.getProxyUseSocks("http").key(), false); //$NON-NLS-1$
			eprefs.put(ICicPreferenceConstants.ProxyPreferences.getProxyHost("http").key(), ""); //$NON-NLS-1$
			eprefs.put(ICicPreferenceConstants.ProxyPreferences.getProxyPort("http").key(), "");			 //$NON-NLS-1$
		}
		// Both stores are saved before the model is torn down and the file cache is cleared, so
		// content is not reused from before the change.
		ROSAuthorUI.getDefault().savePluginPrefs();
		prefs.getCurrentPreferenceHandler().save();
		prefs.getDefaultsPreferenceHandler().save();
		ROSAuthorUI.getDefault().tearDownModel();
		FileCacheManager.getInstance().clear();
		return true;
	}

	/**
	 * Turn off both proxies and clear all fields
	 */
	@Override
	protected void performDefaults() {
		
		// Selections are cleared before the enable calls, so the guard in enableHttpSocks sees
		// HTTP off and leaves the plain proxy fields disabled.
		fEnableFtp.setSelection(false);
		fEnableHttp.setSelection(false);
		fEnableHttpSOCKS.setSelection(false);
		enableFtp(false);
		enableHttpSocks(false);
		enableHttpProxy(false);
		
		// Each setText fires validate; with both boxes unchecked it ends with the page valid.
		// Nothing reaches the stores until performOk.
		fFTPSocksHost.setText("");
		fFTPSocksPort.setText("");
		fHttpProxyHost.setText("");
		fHttpProxyPort.setText("");
		fHttpSOCKSHost.setText("");
		fHttpSOCKSPort.setText("");		
	}
	
	/**
	 * Ensure only numeric digits are entered
	 * @param e
	 */
	private void verifyNumeric(VerifyEvent e) {
		// Only keyCodes 32 to 126 are filtered, and within them any non-digit character is
		// rejected. Events outside that range, such as backspace and delete, pass unchanged, which
		// is why validatePort still parses the text.
		if (e.keyCode>=32 && e.keyCode<=126) {
			if (e.character <'0' || e.character >'9') {
				e.doit = false;
			}
		}
	}	
	
}
