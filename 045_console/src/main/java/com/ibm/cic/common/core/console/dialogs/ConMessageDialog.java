/*
 * Shows a console message with a fixed set of choices and returns the position of the chosen one.
 * The static open helpers pick the choices from the dialog Kind: OK, OK/Cancel or Yes/No. They
 * return true only when the first choice was taken. MDPage renders the message, prefixed for
 * errors and warnings, and lists one ActionEntry per choice. The selected entry writes its index
 * into the dialog's return code.
 */
package com.ibm.cic.common.core.console.dialogs;

import com.ibm.cic.common.core.console.ConCommonCommandKeys;
import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.ConActionExit;
import com.ibm.cic.common.core.console.manager.IConManager;
import com.ibm.cic.common.core.console.views.ConViewList;
import com.ibm.cic.common.core.console.views.ConViewText;

public class ConMessageDialog extends AConDialog {

	private final String message;
	private final Kind kind;
	private final Action[] actions;
	private final int defaultIndex;

	public static final int NO_DEFAULT_INDEX = -1;
	/**
	 * These arrays read Messages fields while ConMessageDialog initializes. That access triggers
	 * the Messages static block first, so the labels are already loaded.
	 */
	protected static final Action[] OK_ONLY_ACTION = new Action[] {
			new Action(Messages.General_Dlg_Ok, ConCommonCommandKeys.keys_OK) };
	protected static final Action[] OK_AND_CANCEL_ACTIONS = new Action[] { new Action(Messages.General_Dlg_Ok,
			ConCommonCommandKeys.keys_OK), new Action(Messages.General_Dlg_Cancel, ConCommonCommandKeys.keys_Cancel) };
	protected static final Action[] YES_AND_NO_ACTIONS = new Action[] {
			new Action(Messages.General_Yes, ConCommonCommandKeys.keys_Yes),
			new Action(Messages.General_No, ConCommonCommandKeys.keys_No), };

	public ConMessageDialog(IConManager parent, String title, String message, Kind kind, Action[] actions,
			int defaultIndex) {
		super(parent, title);

		// These checks run only with assertions enabled; otherwise bad arguments pass through
		// unchecked.
		assert message != null;
		this.message = message;
		assert kind != null;
		this.kind = kind;
		assert actions != null && actions.length > 0;
		this.actions = actions;
		// The default is either NO_DEFAULT_INDEX or a valid position in actions, e.g. 0 or 1 for
		// OK/Cancel.
		assert defaultIndex == NO_DEFAULT_INDEX || (defaultIndex >= 0 && defaultIndex < actions.length);
		this.defaultIndex = defaultIndex;
	}

	@Override
	public int open() {
		return super.open();
	}

	public static boolean open(Kind kind, IConManager parent, String title, String message) {
		// The default index 0 makes the first action suggested. The result is true only when the
		// return code is 0, so Cancel, No or leaving without a choice (-1) give false.
		ConMessageDialog dialog = new ConMessageDialog(parent, title, message, kind, getActions(kind), 0);
		if (dialog.open() == 0) {
			return true;
		}
		return false;
	}

	public static boolean openConfirm(IConManager parent, String title, String message) {
		return open(Kind.CONFIRM, parent, title, message);
	}

	public static boolean openError(IConManager parent, String title, String message) {
		return open(Kind.ERROR, parent, title, message);
	}

	public static boolean openInformation(IConManager parent, String title, String message) {
		return open(Kind.INFORMATION, parent, title, message);
	}

	public static boolean openQuestion(IConManager parent, String title, String message) {
		return open(Kind.QUESTION, parent, title, message);
	}

	public static boolean openWarning(IConManager parent, String title, String message) {
		return open(Kind.WARNING, parent, title, message);
	}

	@Override
	protected MDPage createPage() {
		return new MDPage(this);
	}

	protected String getMessage() {
		return this.message;
	}

	protected Kind getKind() {
		return this.kind;
	}

	protected Action[] getActions() {
		return this.actions;
	}

	protected int getDefaultIndex() {
		return this.defaultIndex;
	}

	/**
	 * Example: CONFIRM gets OK/Cancel, QUESTION gets Yes/No, and ERROR, INFORMATION and WARNING
	 * get OK alone. Any other kind throws, and a null kind fails in the switch. The shared static
	 * arrays themselves are returned, so callers must not modify them.
	 */
	protected static Action[] getActions(Kind kind) {
		Action[] actions;
		switch (kind) {
		case CONFIRM:
			actions = OK_AND_CANCEL_ACTIONS;
			break;

		case ERROR:
		case INFORMATION:
		case WARNING:
			actions = OK_ONLY_ACTION;
			break;

		case QUESTION:
			actions = YES_AND_NO_ACTIONS;
			break;

		default:
			throw new IllegalArgumentException();
		}

		return actions;
	}

	/**
	 * An available option.
	 */
	public static class Action {
		private final String name;
		private final String[] keys;

		public Action(String name, String[] keys) {
			this.name = name;
			this.keys = keys;
		}

		/**
		 * @return the action name
		 */
		public String getName() {
			return this.name;
		}

		/**
		 * @return the keys to invoke this action
		 */
		public String[] getKeys() {
			return this.keys;
		}
	}

	/**
	 * A {@link ConMessageDialog} {@link Action} entry.
	 */
	private static class ActionEntry extends ConActionExit {

		/**
		 * Assumes it runs under a ConDialogManager, which holds because MDPage belongs to a
		 * dialog's own manager. It records this entry's index as the dialog's return code. As a
		 * ConActionExit it also reports shouldExit as true.
		 */
		@Override
		public void run(IConManager manager) {
			AConDialog.ConDialogManager dialogManager = (AConDialog.ConDialogManager) manager;
			dialogManager.getDialog().setReturnCode(getEntryIndex());
		}
	}

	public static enum Kind {
		CONFIRM, ERROR, INFORMATION, QUESTION, WARNING
	};

	protected static class MDPage extends AConDialog.AConDialogPage {

		protected MDPage(ConMessageDialog dialog) {
			super(dialog);
		}

		@Override
		protected void createContent() {
			ConMessageDialog dialog = (ConMessageDialog) getDialog();

			StringBuilder sb = new StringBuilder();
			// Only ERROR and WARNING get a prefix: the translated word, a space, then the message.
			// Other kinds show the message alone.
			switch (dialog.getKind()) {
			case ERROR:
				sb.append(Messages.General_Error).append(" "); //$NON-NLS-1$
				break;

			case WARNING:
				sb.append(Messages.General_Warning).append(" "); //$NON-NLS-1$
				break;

			default:
				break;
			}
			sb.append(dialog.getMessage());
			addView(new ConViewText(sb.toString()));
			addView(ConViewText.NEW_LINE);
		}

		@Override
		protected ConViewList createActions() {
			ConViewList listView = new ConViewList(null, false);
			ConMessageDialog dialog = (ConMessageDialog) getDialog();
			Action[] actions = dialog.getActions();
			int defaultIndex = dialog.getDefaultIndex();
			String suggestedInput = null;
			// Each action gets its own ActionEntry instance, because every entry carries its own
			// index.
			for (int i = 0; i < actions.length; i++) {
				Action action = actions[i];
				String name = action.getName();
				String[] keys = action.getKeys();
				listView.addEntry(name, keys, new ActionEntry());

				// The suggested input is the first key of the default action, e.g. "O" for OK.
				// NO_DEFAULT_INDEX never equals i, so it leaves the suggestion null, as does a
				// default action with no keys.
				if (i == defaultIndex) {
					if (keys.length > 0) {
						suggestedInput = keys[0];
					}
				}
			}
			listView.setNewLineAfterList(true);
			setSuggestedInput(suggestedInput);
			return listView;
		}
	}
}
