/*
 * Runs a single-page console dialog inside its own manager and reports the user's choice as an
 * integer return code. Constructing a dialog creates a ConDialogManager that borrows the parent's
 * IO and application name. open runs that manager, which asks for its welcome page and gets it
 * from the subclass's createPage. Pages fill in a header, content and an action list, and an
 * action writes back through setReturnCode.
 */
package com.ibm.cic.common.core.console.dialogs;

import com.ibm.cic.common.core.console.manager.AConManager;
import com.ibm.cic.common.core.console.manager.ConIOSimple;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IStatus;

/**
 * Provides a mini-framework for running dialogs within a wizard-style wrapper.
 */
public abstract class AConDialog {

	private static final Logger log = Logger.getLogger(AConDialog.class);

	/**
	 * Shared by every dialog, and consulted only when a dialog has no parent manager.
	 */
	private static IConIO overrideConIO = null;

	private final IConManager parent;
	private final String title;
	private final ConDialogManager manager;

	/**
	 * Stays -1 unless an action sets it, so open returns -1 when the dialog ends without a choice.
	 */
	private int returnCode = -1;

	/**
	 * Creates a dialog
	 * @param parent optional
	 * @param title optional
	 */
	public AConDialog(IConManager parent, String title) {
		// Parent must be assigned before the manager is created, because the ConDialogManager
		// constructor reads getParent.
		this.parent = parent;
		this.title = title;
		this.manager = new ConDialogManager(this);
	}

	public int open() {
		// Runs the dialog's console loop to completion. The resulting status then goes to the
		// logger's statusNotOK before the return code is read.
		IStatus consoleStatus = this.manager.run();
		log.statusNotOK(consoleStatus);
		return getReturnCode();
	}

	@Deprecated
	public static void setOverrideConIO(IConIO overrideConIO) {
		AConDialog.overrideConIO = overrideConIO;
	}

	protected abstract AConDialogPage createPage();

	protected IConManager getParent() {
		return this.parent;
	}

	protected String getTitle() {
		return this.title;
	}

	protected ConDialogManager getManager() {
		return this.manager;
	}

	protected int getReturnCode() {
		return this.returnCode;
	}

	protected void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	protected static final class ConDialogManager extends AConManager {

		private final AConDialog dialog;

		protected ConDialogManager(AConDialog dialog) {
			super(getConIO(dialog), getApplicationName(dialog));
			this.dialog = dialog;
		}

		/**
		 * IO is chosen in order: the parent manager's IO, then the static override, then a fresh
		 * ConIOSimple.
		 */
		private static IConIO getConIO(AConDialog dialog) {
			IConManager conManager = dialog.getParent();
			if (conManager != null) {
				return conManager.getConIO();
			}

			if (AConDialog.overrideConIO != null) {
				return AConDialog.overrideConIO;
			}

			return new ConIOSimple();
		}

		/**
		 * Null when there is no parent; createHeader then leaves the application name out.
		 */
		private static String getApplicationName(AConDialog dialog) {
			IConManager conManager = dialog.getParent();
			return (conManager != null) ? conManager.getApplicationName() : null;
		}

		@Override
		protected AConPage getWelcomePage() {
			return getDialog().createPage();
		}

		protected AConDialog getDialog() {
			return this.dialog;
		}
	}

	protected static abstract class AConDialogPage extends AConPage {

		private final AConDialog dialog;

		protected AConDialogPage(AConDialog dialog) {
			super(dialog.getManager());
			this.dialog = dialog;
		}

		protected AConDialog getDialog() {
			return dialog;
		}

		@Override
		public void init() {
			// Order matters: the header is set first, then the content views, then the action list
			// is added last so it appears after the content.
			setHeaderView(createHeader());
			createContent();
			addView(createActions());
			super.init();
		}

		/**
		 * Example: application "App" and title "Confirm" give "App> Confirm". Either value alone
		 * is used as is, and with neither the header is an empty string.
		 */
		protected String createHeader() {
			StringBuilder sb = new StringBuilder();
			String applicationName = this.dialog.getManager().getApplicationName();
			if (applicationName != null) {
				sb.append(applicationName);
			}

			String title = this.dialog.getTitle();
			if (title != null) {
				if (sb.length() > 0) {
					sb.append("> "); //$NON-NLS-1$
				}
				sb.append(title);
			}

			return sb.toString();
		}

		protected abstract void createContent();

		protected abstract ConViewList createActions();
	}
}
