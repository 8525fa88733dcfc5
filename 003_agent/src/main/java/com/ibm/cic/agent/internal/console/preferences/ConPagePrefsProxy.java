/*
 * Presents and edits HTTP, SOCKS and FTP proxy settings held in a shared ConDataCtxtPrefsProxy
 * context. init lays out the page once, with empty groups as placeholders, and present refills
 * those groups from the context on every display. The toggle actions only flip a flag in the
 * context and rely on the next present to show the new state. Numbered entries share one counter
 * across both groups. A lettered options list opens entry pages whose processInput writes a host
 * or port back to the context; ports must fall in 0..65535.
 */
package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsBase;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsProxy;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.ConPageEnterPath;
import com.ibm.cic.common.core.console.views.ConViewGroup;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewListNumbered;
import com.ibm.cic.common.core.console.views.ConViewStatus;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.OutputFormatter;
import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Preference page for editing network proxy settings.
 *
 */
public class ConPagePrefsProxy extends ConPagePrefsBase {

	/**An action for this page that toggles the enable http proxy setting.
	 */
	static class ConActFlipEnableHttpProxy extends AConActionEntry<ConViewListEntry> {

		/**ConAction for changing the enable http proxy setting
		 */
		public ConActFlipEnableHttpProxy() {
			super();
		}

		/* (non-Javadoc)
		 * @see com.ibm.cic.common.core.console.actions.AConActionEntry#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		@Override
		public void run(IConManager a_conManager) {
			// The context is looked up from the manager at run time, so the action changes the
			// same object that present reads; when the preference is not editable the flag is left
			// unchanged.
			ConDataCtxtPrefsProxy context = a_conManager.getDataContext(ConDataCtxtPrefsProxy.class);
			if (context.isPreferenceEditable()) {
				boolean enable = !context.getEnableHttpProxy();
				context.setEnableHttpProxy(enable);
			}
			// The base entry behaviour runs whether or not the value was flipped.
			super.run(a_conManager);
		}

	}

	/**An action for this page that toggles between http proxy and socks proxy.
	 */
	static class ConActionFlipUseSocks extends AConActionEntry {

		/**ConAction for an entry
		 */
		public ConActionFlipUseSocks() {
			super();
		}

		/* (non-Javadoc)
		 * @see com.ibm.cic.common.core.console.actions.AConActionEntry#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		@Override
		public void run(IConManager a_conManager) {
			// present attaches this action to both the "use HTTP proxy" and "use SOCKS" entries,
			// so choosing either one flips the flag, even the one already selected; unlike the
			// enable toggles, there is no editability check here.
			ConDataCtxtPrefsProxy context = a_conManager.getDataContext(ConDataCtxtPrefsProxy.class);
			context.setUseSocks(!context.getUseSocks());
			super.run(a_conManager);
		}

	}

	/**
	 * Toggles the FTP proxy enable flag, following the same pattern as the HTTP enable action.
	 */
	static class ConActFlipEnableFtpProxy extends AConActionEntry<ConViewListEntry> {

		/**ConAction for changing the enable ftp proxy setting
		 */
		public ConActFlipEnableFtpProxy() {
			super();
		}

		/* (non-Javadoc)
		 * @see com.ibm.cic.common.core.console.actions.AConActionEntry#run(com.ibm.cic.common.core.console.manager.IConManager)
		 */
		@Override
		public void run(IConManager a_conManager) {
			ConDataCtxtPrefsProxy context = a_conManager.getDataContext(ConDataCtxtPrefsProxy.class);
			if (context.isPreferenceEditable()) {
				context.setEnableFtpProxy(!context.getEnableFtpProxy());
			}
			super.run(a_conManager);
		}

	}

	/**
	 * Refreshed on every present with the context's validation status.
	 */
	private ConViewStatus m_statusView;
	/**
	 * Added to the page once in init and refilled on each present, so the group keeps its place
	 * between the fixed text views.
	 */
	private ConViewGroup m_httpGroup;
	private ConViewGroup m_ftpGroup;
	/**
	 * Assigned in initializeDataContext; present dereferences it without a null check.
	 */
	private ConDataCtxtPrefsProxy m_dataCtxtProxy;

	public ConPagePrefsProxy(IConManager a_controller) {
		super(a_controller);
	}

	@Override
	protected ConDataCtxtPrefsBase initializeDataContext() {
		// Kept as the proxy-specific type for its getters and setters, but returned as the base
		// type the superclass expects.
		m_dataCtxtProxy = conManager().getDataContext(ConDataCtxtPrefsProxy.class);
		return m_dataCtxtProxy;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.console.pages.AConPage#init()
	 */
	@Override
	public void init() {

		// add the header
		setHeaderView(Messages.PagePreference_Proxy);

		// add general info for http proxy
		addView(new ConViewText(Messages.PagePreference_Proxy_Http + ": " + NLS.bind(com.ibm.cic.common.core.sharedUI.Messages.ProxyPreferencePage_description, "HTTP"))); //$NON-NLS-1$ //$NON-NLS-2$
		// A blank text view serves as a spacer line.
		addView(new ConViewText("")); //$NON-NLS-1$

		// add a place holder for the http proxy group
		m_httpGroup = new ConViewGroup();
		// The group is initialized before it is added, and stays empty until present fills it.
		m_httpGroup.init();
		addView(m_httpGroup);

		// spacer
		addView(new ConViewText("")); //$NON-NLS-1$

		// add general info for ftp proxy
		addView(new ConViewText(Messages.PagePreference_Proxy_Ftp + ": " + NLS.bind(com.ibm.cic.common.core.sharedUI.Messages.ProxyPreferencePage_description, "FTP"))); //$NON-NLS-1$ //$NON-NLS-2$
		addView(new ConViewText("")); //$NON-NLS-1$

		// add a place holder for the ftp proxy group
		m_ftpGroup = new ConViewGroup();
		m_ftpGroup.init();
		addView(m_ftpGroup);

		// spacer
		addView(new ConViewText("")); //$NON-NLS-1$

		// add a view for the status message
		m_statusView = new ConViewStatus();
		addView(m_statusView);

		super.init();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.console.pages.AConPage#present(com.ibm.cic.common.core.utils.OutputFormatter)
	 */
	@Override
	public void present(OutputFormatter a_output) {

		// Set on every presentation so the status reflects the most recent edit.
		m_statusView.setStatus(m_dataCtxtProxy.getValidationStatus());

		// present runs again after each action, so without this clear the entries would pile up.
		m_httpGroup.clear();

		// One counter numbers the entries across both groups. With HTTP enabled: 1 enable HTTP, 2
		// use HTTP, 3 use SOCKS, 4 enable FTP. With HTTP disabled: 1 enable HTTP, 2 enable FTP.
		int index = 1;
		// add http proxy options
		ConViewListNumbered enableHttpProxy = new ConViewListNumbered(null, true, index++);
		enableHttpProxy.addEntry(ConDataCtxtPrefsProxy.m_enableHttpProxyTag.description(), new ConActFlipEnableHttpProxy(), m_dataCtxtProxy.getEnableHttpProxy());
		enableHttpProxy.setNewLineAfterList(false);
		m_httpGroup.addView(enableHttpProxy);

		if (m_dataCtxtProxy.getEnableHttpProxy()) {

			// add http proxy related values
			ConViewListNumbered useHttpProxy = new ConViewListNumbered(null, true, index++, 1);
			// The selected state is the negation of useSocks, so exactly one of the HTTP and SOCKS
			// entries shows as selected.
			useHttpProxy.addEntry(Messages.PagePreference_Proxy_UseHttpProxy, new ConActionFlipUseSocks(), !m_dataCtxtProxy.getUseSocks());
			useHttpProxy.setNewLineAfterList(false);
			m_httpGroup.addView(useHttpProxy);
			if (!m_dataCtxtProxy.getUseSocks()) {
				// Only the host and port of the active mode are shown, indented beneath its entry.
				m_httpGroup.addView(new ConViewText(Messages.PagePreference_Proxy_Host + " " + m_dataCtxtProxy.getProxyHost(), 4)); //$NON-NLS-1$
				m_httpGroup.addView(new ConViewText(Messages.PagePreference_Proxy_Port + " " + m_dataCtxtProxy.getProxyPort(), 4)); //$NON-NLS-1$
			}

			// add socks related values
			ConViewListNumbered useSocks = new ConViewListNumbered(null, true, index++, 1);
			useSocks.addEntry(Messages.PagePreference_Proxy_UseSocks, new ConActionFlipUseSocks(), m_dataCtxtProxy.getUseSocks());
			useSocks.setNewLineAfterList(false);
			m_httpGroup.addView(useSocks);

			if (m_dataCtxtProxy.getUseSocks()) {
				m_httpGroup.addView(new ConViewText(Messages.PagePreference_Socks_Host + " " + m_dataCtxtProxy.getSocksHost(), 4)); //$NON-NLS-1$
				m_httpGroup.addView(new ConViewText(Messages.PagePreference_Socks_Port + " " + m_dataCtxtProxy.getSocksPort(), 4)); //$NON-NLS-1$
			}
		}

		// The FTP group is rebuilt the same way, and its numbering continues from the HTTP
		// entries.
		m_ftpGroup.clear();

		// add the enable ftp proxy option
		ConViewListNumbered enableFtpProxy = new ConViewListNumbered(null, true, index++);
		enableFtpProxy.addEntry(ConDataCtxtPrefsProxy.m_enableFtpProxyTag.description(), new ConActFlipEnableFtpProxy(), m_dataCtxtProxy.getEnableFtpProxy());
		enableFtpProxy.setNewLineAfterList(false);
		m_ftpGroup.addView(enableFtpProxy);

		if (m_dataCtxtProxy.getEnableFtpProxy()) {

			// The FTP proxy shows the SOCKS host and port, the same values the HTTP group shows in
			// SOCKS mode.
			m_ftpGroup.addView(new ConViewText(Messages.PagePreference_Socks_Host + " " + m_dataCtxtProxy.getSocksHost(), 3)); //$NON-NLS-1$
			m_ftpGroup.addView(new ConViewText(Messages.PagePreference_Socks_Port + " " + m_dataCtxtProxy.getSocksPort(), 3)); //$NON-NLS-1$

		}

		// n/l
		if (m_dataCtxtProxy.getEnableHttpProxy() || m_dataCtxtProxy.getEnableFtpProxy()) {

			m_ftpGroup.addView(new ConViewText("")); //$NON-NLS-1$

			ConViewList hostPortOptions = new ConViewList(Messages.General_OtherOptions, false);
			m_ftpGroup.addView(hostPortOptions);

			// add host/port edit options for http proxy
			if (m_dataCtxtProxy.getEnableHttpProxy()) {
				// HTTP mode offers keys H and O for host and port; SOCKS mode offers S and T.
				if (!m_dataCtxtProxy.getUseSocks()) {
					hostPortOptions.addEntry(Messages.PagePreference_Proxy_Host_Enter, "H", //$NON-NLS-1$
							ConPageEnterPath.getEnterPathPageAction(Messages.PagePreference_Proxy_Host_Enter, Messages.PagePreference_Proxy_Host_Des, new ConPageEnterPath.ConActionEnterPath() {
								/* (non-Javadoc)
								 * @see com.ibm.cic.common.core.console.pages.ConPageEnterPath.ConActionEnterPath#processInput()
								 */
								@Override
								protected IStatus processInput() {
									// The host is stored exactly as typed, with no validation.
									m_dataCtxtProxy.setProxyHost(getInput());
									return Status.OK_STATUS;
								}

							}));

					hostPortOptions.addEntry(Messages.PagePreference_Proxy_Port_Enter, "O", //$NON-NLS-1$
							ConPageEnterPath.getEnterPathPageAction(Messages.PagePreference_Proxy_Port_Enter, Messages.PagePreference_Proxy_Port_Des, new ConPageEnterPath.ConActionEnterPath() {

								/* (non-Javadoc)
								 * @see com.ibm.cic.common.core.console.pages.ConPageEnterPath.ConActionEnterPath#processInput()
								 */
								@Override
								protected IStatus processInput() {
									// Input that is not a number becomes -1 and so fails the range
									// check. For example, "8080" passes, while "70000" and "abc"
									// return the out-of-range error and leave the port unchanged.
									String input = getInput();
									// validate the input
									int inputNum = -1;
									try {
										inputNum = Integer.parseInt(input);
									} catch (NumberFormatException e) {
										inputNum = -1;
									}

									if (inputNum < 0 || inputNum > 65535)
										return Statuses.ERROR.get(com.ibm.cic.common.core.sharedUI.Messages.ProxyPreferencePage_PortField_OutOfRangeError, new Object[0]);

									// The raw input string is stored, not the parsed number.
									m_dataCtxtProxy.setProxyPort(input);
									return Status.OK_STATUS;
								}

							}));
				} else {
					// add host/port edit options for socks proxy
					hostPortOptions.addEntry(Messages.PagePreference_Socks_Host_Enter, "S", //$NON-NLS-1$
							ConPageEnterPath.getEnterPathPageAction(Messages.PagePreference_Socks_Host_Enter, Messages.PagePreference_Socks_Host_Des, new ConPageEnterPath.ConActionEnterPath() {
								/* (non-Javadoc)
								 * @see com.ibm.cic.common.core.console.pages.ConPageEnterPath.ConActionEnterPath#processInput()
								 */
								@Override
								protected IStatus processInput() {
									m_dataCtxtProxy.setSocksHost(getInput());
									return Status.OK_STATUS;
								}

							}));

					hostPortOptions.addEntry(Messages.PagePreference_Socks_Port_Enter, "T", //$NON-NLS-1$
							ConPageEnterPath.getEnterPathPageAction(Messages.PagePreference_Socks_Port_Enter, Messages.PagePreference_Socks_Port_Des, new ConPageEnterPath.ConActionEnterPath() {

								/* (non-Javadoc)
								 * @see com.ibm.cic.common.core.console.pages.ConPageEnterPath.ConActionEnterPath#processInput()
								 */
								@Override
								protected IStatus processInput() {
									String input = getInput();
									// validate the input
									int inputNum = -1;
									try {
										inputNum = Integer.parseInt(input);
									} catch (NumberFormatException e) {
										inputNum = -1;
									}

									if (inputNum < 0 || inputNum > 65535)
										return Statuses.ERROR.get(com.ibm.cic.common.core.sharedUI.Messages.ProxyPreferencePage_PortField_OutOfRangeError, new Object[0]);

									m_dataCtxtProxy.setSocksPort(input);
									return Status.OK_STATUS;
								}

							}));

				}
			}

			// add socks edit options if ftp proxy is enabled
			if (m_dataCtxtProxy.getEnableFtpProxy()) {
				// In both branches below the variable is reassigned, so this first value only
				// matters as an initializer.
				ConViewList socksList = hostPortOptions;
				// use hostPortOptions if http proxy is not enabled or only socks proxy option is needed
				if (!m_dataCtxtProxy.getEnableHttpProxy() || m_dataCtxtProxy.getUseSocks()) {
					socksList = hostPortOptions;
				} else {
					// a new list is needed under this scenario
					socksList = new ConViewList(null, false);
					m_ftpGroup.addView(socksList);
				}

				// not add socks proxy options if http proxy or socks proxy has already put results in hostPortOptions
				if ((m_dataCtxtProxy.getEnableHttpProxy() && !m_dataCtxtProxy.getUseSocks()) || !m_dataCtxtProxy.getEnableHttpProxy()) {
					socksList.addEntry(Messages.PagePreference_Socks_Host_Enter, "S", //$NON-NLS-1$
							ConPageEnterPath.getEnterPathPageAction(Messages.PagePreference_Socks_Host_Enter, Messages.PagePreference_Socks_Host_Des, new ConPageEnterPath.ConActionEnterPath() {
								/* (non-Javadoc)
								 * @see com.ibm.cic.common.core.console.pages.ConPageEnterPath.ConActionEnterPath#processInput()
								 */
								@Override
								protected IStatus processInput() {
									m_dataCtxtProxy.setSocksHost(getInput());
									return Status.OK_STATUS;
								}

							}));

					socksList.addEntry(Messages.PagePreference_Socks_Port_Enter, "T", //$NON-NLS-1$
							ConPageEnterPath.getEnterPathPageAction(Messages.PagePreference_Socks_Port_Enter, Messages.PagePreference_Socks_Port_Des, new ConPageEnterPath.ConActionEnterPath() {

								/* (non-Javadoc)
								 * @see com.ibm.cic.common.core.console.pages.ConPageEnterPath.ConActionEnterPath#processInput()
								 */
								@Override
								protected IStatus processInput() {
									String input = getInput();
									// validate the input
									int inputNum = -1;
									try {
										inputNum = Integer.parseInt(input);
									} catch (NumberFormatException e) {
										inputNum = -1;
									}

									if (inputNum < 0 || inputNum > 65535)
										return Statuses.ERROR.get(com.ibm.cic.common.core.sharedUI.Messages.ProxyPreferencePage_PortField_OutOfRangeError, new Object[0]);

									m_dataCtxtProxy.setSocksPort(input);
									return Status.OK_STATUS;
								}

							}));
				}
			}
		}
		// The base rendering runs after the groups and status are rebuilt, so it outputs the
		// current entries.
		super.present(a_output);
	}

}
