/*
 * Keeps a list of offering ids in one string-array preference, and stores a version range and an
 * automatic update flag for each id. Add, Remove and the list selection all end in showSelected,
 * which fills the range field and the check box for the selected id and enables them. With no id
 * selected it blanks and disables them. Every edit writes to the handler and saves at once, keyed
 * by the selected id. The field and check box reach the other page controls only through the
 * shared prefHandler and the list's current selection.
 */
package com.ibm.cic.author.ros.ui.internal.agent.preferences;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.parts.RenameDialog;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants.OfferingDetails;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The offerings the agent may install: a list of offering ids, each with its version range and
 * automatic update setting. Each change is written and saved at once.
 */
public class AgentOfferingsPreferenceDetailsPage extends AgentPreferenceDetailsPage {

	/**
	 * Per-offering tags: setOffering is called with the selected id each time a key is needed, so
	 * one tag object serves every offering in the list.
	 */
	private final OfferingDetails versionRangeTag = new OfferingDetails(ICicPreferenceConstants.OFFERING_VERSION_RANGE);
	private final OfferingDetails autoUpdateTag = new OfferingDetails(ICicPreferenceConstants.OFFERING_AUTO_UPDATE);
	private List offerings;
	private Text versionRange;
	private Button autoUpdate;
	private Button remove;

	public void createContents(Composite parent) {
		Composite client = createSection(parent);
		FormToolkit toolkit = mform.getToolkit();
		offerings = new List(client, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 80;
		offerings.setLayoutData(gd);
		// The list starts from the stored array; from then on it is changed by hand alongside the
		// handler and is never reread.
		offerings.setItems(prefHandler.getStringArray(prefTag.key()));
		Composite buttons = toolkit.createComposite(client);
		buttons.setLayout(new GridLayout());
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		Button add = toolkit.createButton(buttons, Messages.AgentProperties_FileSelectionBlock_ButtonAdd, SWT.PUSH);
		add.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// allowExisting is false and the current items are passed in, so the dialog
				// accepts no empty id and no id already listed.
				RenameDialog dialog = new RenameDialog(offerings.getShell(), false, offerings.getItems(), ""); //$NON-NLS-1$
				dialog.setDialogLabel(Messages.AgentProperties_OfferingsPrefs_offeringId);
				if (dialog.open() == Window.OK) {
					prefHandler.addValue(prefTag.key(), dialog.getNewName());
					prefHandler.save();
					offerings.add(dialog.getNewName());
					// Selecting in code fires no SWT selection event, so showSelected is called
					// directly to load the new id's blank settings.
					offerings.select(offerings.getItemCount() - 1);
					showSelected();
				}
			}
		});
		remove = toolkit.createButton(buttons, Messages.AgentProperties_FileSelectionBlock_ButtonDelete, SWT.PUSH);
		remove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String offering = selected();
				if (offering != null) {
					// Drops the id from the array and clears both of its per-offering keys, so an
					// id added again later starts with no range and no update flag.
					prefHandler.remove(prefTag, offering);
					prefHandler.remove(versionRangeTag.setOffering(offering));
					prefHandler.remove(autoUpdateTag.setOffering(offering));
					prefHandler.save();
					offerings.remove(offering);
					showSelected();
				}
			}
		});
		offerings.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				showSelected();
			}
		});

		toolkit.createLabel(client, ICicPreferenceConstants.OFFERING_VERSION_RANGE.label());
		// The client has two columns; the empty labels fill the second column so the range field
		// and the check box each begin a new row.
		toolkit.createLabel(client, ""); //$NON-NLS-1$
		versionRange = toolkit.createText(client, "", SWT.SINGLE); //$NON-NLS-1$
		versionRange.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The range is written when the field loses focus or Enter is pressed (default selection),
		// not on each keystroke.
		versionRange.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				writeVersionRange();
			}
		});
		versionRange.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				writeVersionRange();
			}
		});
		toolkit.createLabel(client, ""); //$NON-NLS-1$
		autoUpdate = toolkit.createButton(client, ICicPreferenceConstants.OFFERING_AUTO_UPDATE.label(), SWT.CHECK);
		autoUpdate.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String offering = selected();
				if (offering != null) {
					// Nothing is written when no id is selected, although the box is also disabled
					// in that case.
					prefHandler.setValue(autoUpdateTag.setOffering(offering).key(), autoUpdate.getSelection());
					prefHandler.save();
				}
			}
		});
		createEditableButton(client);
		toolkit.paintBordersFor(client);
		// Nothing is selected at first, so this call starts the per-offering controls disabled and
		// empty.
		showSelected();
	}

	private String selected() {
		int index = offerings.getSelectionIndex();
		// getSelectionIndex gives -1 when nothing is selected, and that becomes null here.
		return index < 0 ? null : offerings.getItem(index);
	}

	void showSelected() {
		String offering = selected();
		boolean any = offering != null;
		remove.setEnabled(any);
		versionRange.setEnabled(any);
		autoUpdate.setEnabled(any);
		// Without a selection the field is cleared and the box unchecked, so no old offering's
		// values remain visible.
		versionRange.setText(any ? prefHandler.getString(versionRangeTag.setOffering(offering).key()) : ""); //$NON-NLS-1$
		autoUpdate.setSelection(any && prefHandler.getBoolean(autoUpdateTag.setOffering(offering).key()));
	}

	void writeVersionRange() {
		String offering = selected();
		if (offering == null)
			return;
		String key = versionRangeTag.setOffering(offering).key();
		String range = versionRange.getText().trim();
		// The trimmed text is compared with the stored value, so leaving the field unedited saves
		// nothing; for example, stored "x" and typed " x " match.
		if (range.equals(prefHandler.getString(key)))
			return;
		// An empty range removes the key instead of storing an empty string.
		if (range.length() == 0)
			prefHandler.remove(key);
		else
			prefHandler.setValue(key, range);
		prefHandler.save();
	}
}
