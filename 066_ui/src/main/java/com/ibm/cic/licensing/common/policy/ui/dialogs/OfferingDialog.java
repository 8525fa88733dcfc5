package com.ibm.cic.licensing.common.policy.ui.dialogs;

import com.ibm.cic.licensing.common.policy.ui.Messages;
import com.ibm.cic.licensing.common.util.LicensePolicyData.OfferingData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for an offering entry, built in one of two modes. When offering data is given, the fields
 * are name, version and id, and version and id are filled from the chosen name. Otherwise the
 * fields are id and version, shown as combos when offering ids were given and as text fields when
 * they were not.
 */
public class OfferingDialog extends TableItemEditDialog {

	private String[] offeringIds;

	private OfferingData[] offeringData;

	private Point dialogSize;

	public OfferingDialog(Shell parentShell, String title, String[] initialValues) {
		super(parentShell, title, new String[] { Messages.offeringIdLabelText, Messages.offeringVersionLabelText }, initialValues);
	}

	public OfferingDialog(Shell parentShell, String title, String[] initialValues, String[] offeringIds) {
		this(parentShell, title, initialValues);
		this.offeringIds = offeringIds;
	}

	/**
	 * Creates a dialog whose offering name is chosen from the given offerings; the version and id fields follow
	 * the selected name.
	 * 
	 * @param parentShell
	 * @param title
	 * @param offeringData the offerings listed in the name combo
	 */
	public OfferingDialog(Shell parentShell, String title, OfferingData[] offeringData) {
		// Passing null initial values makes every field start as an empty string, so OK stays
		// disabled until a name is chosen.
		super(parentShell, title, new String[] { Messages.nameLabelText, Messages.internalVersion, Messages.offeringIdLabelText }, null);
		this.offeringData = offeringData;
	}

	public OfferingDialog(Shell shell, String title, OfferingData[] offeringData, Point dialogSize) {
		this(shell, title, offeringData);
		this.dialogSize = dialogSize;
	}

	@Override
	public void create() {
		super.create();
		// The saved size is applied after super.create() because the shell exists only from that
		// point on.
		if (dialogSize != null)
			getShell().setSize(dialogSize);
	}

	/**
	 * Creates combos when offering ids were given, plain text fields otherwise.
	 */
	private Control oldCreateItemControl(Composite parent, int itemIndex) {
		Combo combo;
		if (itemIndex == 0) {
			// Without offering ids, both fields fall back to the base text fields.
			if (offeringIds == null)
				return super.createItemControl(parent, itemIndex);
			combo = new Combo(parent, SWT.DROP_DOWN);
			combo.setItems(offeringIds);
		} else {
			if (offeringIds == null)
				return super.createItemControl(parent, itemIndex);
			// The version combo starts with no items, so its value comes only from what the user
			// types.
			combo = new Combo(parent, SWT.DROP_DOWN);
		}
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		combo.setFont(parent.getFont());
		combo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateInput();
			}
		});

		return combo;

	}

	/**
	 * Creates a read-only name combo filled from the offerings, and disabled fields for the rest.
	 */
	private Control newCreateItemControl(Composite parent, int itemIndex) {
		if (itemIndex == 0) {
			Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
			// The names keep the order of offeringData, so a combo selection index doubles as an
			// index into offeringData in createDialogArea.
			String[] names = new String[offeringData.length];
			for (int i = 0; i < offeringData.length; i++) {
				names[i] = offeringData[i].getName();
			}
			combo.setItems(names);
			combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			combo.setFont(parent.getFont());
			combo.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateInput();
				}
			});

			return combo;
		} else {
			// offering id and version fields. They will get populated when
			// the user chooses a new name and they are readonly.
			Control text = super.createItemControl(parent, itemIndex);
			// A disabled Text still returns its text, so the validation check and the OK copy both
			// see the values filled in from the chosen name.
			text.setEnabled(false);
			return text;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Control control = super.createDialogArea(parent);

		// The casts depend on the layout from newCreateItemControl: a Combo at index 0 and Text
		// controls at indexes 1 and 2.
		if (offeringData != null) {
			final Combo name = (Combo) itemControl[0];
			final Text version = (Text) itemControl[1];
			final Text id = (Text) itemControl[2];

			// This listener is added after the validation listener, so validation for a name
			// change runs before version and id are filled. Validation runs again when setText
			// fires on each Text.
			name.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					int sIdx = name.getSelectionIndex();
					// A selection index of -1 means nothing is selected, and version and id keep
					// their old values.
					if (sIdx != -1) {
						version.setText(offeringData[sIdx].getVersion().toString());
						id.setText(offeringData[sIdx].getId());
					}
				}
			});
		}
		return control;
	}

	@Override
	protected Control createItemControl(Composite parent, int itemIndex) {

		// Route depending on which data member is non-null.

		if (offeringData == null)
			return oldCreateItemControl(parent, itemIndex);

		return newCreateItemControl(parent, itemIndex);
	}

	@Override
	protected String getItemControlText(int itemIndex) {
		// Text controls fall through to the base class, which casts to Text.
		if (!(itemControl[itemIndex] instanceof Combo))
			return super.getItemControlText(itemIndex);

		Combo combo = (Combo) itemControl[itemIndex];

		return combo.getText();

	}

}
