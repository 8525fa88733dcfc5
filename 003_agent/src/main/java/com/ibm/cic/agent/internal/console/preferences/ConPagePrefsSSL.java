/*
 * Builds the console preference page for SSL nonsecure mode: fixed explanatory texts, then a
 * one-item tree. The root item turns nonsecure mode on or off. Its two children, Permanent and
 * SessionOnly, exist only while the mode is on, and they choose the session-only flag. The content
 * provider draws every selection from ConDataCtxtPrefsSSL, and present refreshes the tree, so
 * after any action the display shows the context's values. Tree elements are the localized message
 * strings themselves, matched by equals.
 */
package com.ibm.cic.agent.internal.console.preferences;

import com.ibm.cic.agent.core.sharedUI.Messages;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsBase;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtPrefsSSL;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.AConViewContentProvider;
import com.ibm.cic.common.core.console.views.ConViewListEntry;
import com.ibm.cic.common.core.console.views.ConViewText;
import com.ibm.cic.common.core.console.views.ConViewTreeList;
import com.ibm.cic.common.core.console.views.ConViewTreeListEntry;
import com.ibm.cic.common.core.utils.OutputFormatter;

public class ConPagePrefsSSL extends ConPagePrefsBase {
	private ConViewTreeList useNonSecureModeView;
	private ConDataCtxtPrefsSSL m_dataCtxtSSL;

	/**
	 * Flips nonsecure mode only when the context reports the preference editable; base run() is
	 * called either way.
	 */
	static class ConActCheckUseNonSecureMode extends AConActionEntry<ConViewListEntry> {

		@Override
		public void run(IConManager a_conManager) {
			ConDataCtxtPrefsSSL context = a_conManager.getDataContext(ConDataCtxtPrefsSSL.class);
			if (context.isPreferenceEditable())
				context.setUseNonSecureMode(!context.getUseNonSecureMode());
			super.run(a_conManager);
		}
	}

	/**
	 * Inverts sessionOnly without any editability check. Both child entries map to this action, so
	 * choosing either one toggles the flag.
	 */
	static class ConActionFlipSessionOnly extends AConActionEntry {

		@Override
		public void run(IConManager a_conManager) {

			ConDataCtxtPrefsSSL context = a_conManager.getDataContext(ConDataCtxtPrefsSSL.class);
			context.setSessionOnly(!context.getSessionOnly());
			super.run(a_conManager);
		}
	}

	public ConPagePrefsSSL(IConManager manager) {
		super(manager);
	}

	@Override
	protected ConDataCtxtPrefsBase initializeDataContext() {
		m_dataCtxtSSL = conManager().getDataContext(ConDataCtxtPrefsSSL.class);
		return m_dataCtxtSSL;
	}

	@Override
	public void init() {
		setHeaderView(Messages.PreferencePage_Internet_SSLGroup);

		addView(new ConViewText(Messages.PreferencePage_Internet_Note + " " + Messages.PreferencePage_Internet_NoteMsg)); //$NON-NLS-1$
		// Empty text views act as blank separator lines between the notes.
		addView(new ConViewText("")); //$NON-NLS-1$
		addView(new ConViewText(Messages.PreferencePage_Internet_SSLLabel));
		addView(new ConViewText("")); //$NON-NLS-1$
		addView(new ConViewText(Messages.PreferencePage_Internet_SessionNote));
		addView(new ConViewText("")); //$NON-NLS-1$

		useNonSecureModeView = new ConViewTreeList(true);

		addView(useNonSecureModeView);

		super.init();
		// The content provider is attached after super.init() has run.
		useNonSecureModeView.setContentProvider(new NonSecureModeContentProvider());
	}

	@Override
	public void present(OutputFormatter a_output) {
		// Refreshing first rebuilds the tree entries and selections from the current context
		// values before output.
		useNonSecureModeView.refresh();
		super.present(a_output);
	}

	class NonSecureModeContentProvider extends AConViewContentProvider {
		@Override
		public String getLabel(Object element) {
			return element.toString();
		}

		/**
		 * Only the nonsecure-mode root has children, and only while the mode is on; null marks
		 * every other element as a leaf.
		 */
		public Object[] getChildren(Object parentElement) {
			if (parentElement instanceof String && com.ibm.cic.agent.internal.console.Messages.PreferencePage_Internet_NonsecureModeButton.equals(parentElement)) {
				if (m_dataCtxtSSL.getUseNonSecureMode()) {
					return new String[] { com.ibm.cic.agent.internal.console.Messages.PreferencePage_Internet_Permanent, com.ibm.cic.agent.internal.console.Messages.PreferencePage_Internet_SessionOnly };
				}
			}
			return null;
		}

		public Object[] getElements() {
			return new String[] { com.ibm.cic.agent.internal.console.Messages.PreferencePage_Internet_NonsecureModeButton };
		}

		/**
		 * The root's selection follows the mode flag. Permanent and SessionOnly are mutually
		 * exclusive: with sessionOnly false, Permanent is selected and SessionOnly is not.
		 */
		public void updateEntry(ConViewTreeListEntry entry) {
			Object element = entry.getElement();
			if (com.ibm.cic.agent.internal.console.Messages.PreferencePage_Internet_NonsecureModeButton.equals(element)) {
				if (m_dataCtxtSSL.getUseNonSecureMode()) {
					entry.setSelected(true);
				} else {
					entry.setSelected(false);
				}
			} else if (com.ibm.cic.agent.internal.console.Messages.PreferencePage_Internet_Permanent.equals(element)) {
				if (m_dataCtxtSSL.getSessionOnly()) {
					entry.setSelected(false);
				} else {
					entry.setSelected(true);
				}
			} else if (com.ibm.cic.agent.internal.console.Messages.PreferencePage_Internet_SessionOnly.equals(element)) {
				if (m_dataCtxtSSL.getSessionOnly()) {
					entry.setSelected(true);
				} else {
					entry.setSelected(false);
				}
			}
		}

		@Override
		public AConActionEntry getAction(Object element) {
			if (com.ibm.cic.agent.internal.console.Messages.PreferencePage_Internet_NonsecureModeButton.equals(element)) {
				return new ConActCheckUseNonSecureMode();
			} else if (com.ibm.cic.agent.internal.console.Messages.PreferencePage_Internet_Permanent.equals(element)) {
				return new ConActionFlipSessionOnly();
			} else if (com.ibm.cic.agent.internal.console.Messages.PreferencePage_Internet_SessionOnly.equals(element)) {
				return new ConActionFlipSessionOnly();
			}
			// Elements that match none of the three labels fall back to the base provider's
			// action.
			return super.getAction(element);
		}
	}
}
