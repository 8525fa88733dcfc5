package com.ibm.cic.licensing.common.policy.ui.viewers;

import com.ibm.cic.licensing.common.util.LicensePolicyData.AbstractData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.AbstractTopLevelData;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An abstract base class for Licensing Policy data viewers
 * <p>
 */
public abstract class LicensePolicyViewer extends EditableTableViewer	{

	protected AbstractData data;
	protected Button readonlyCheckButton;

	/**
	 * Constructor
	 * <p>
	 * @param parent the parent <code>Composite</code>
	 * @param formAdapter the form adapter
	 * @param buttonsCode an int bit mask which specifies which buttons are to be
	 *  displayed.
	 */
	public LicensePolicyViewer(Composite parent, EditableTableViewer.IFormAdapter formAdapter, int buttonsCode) {
		super(parent, formAdapter, buttonsCode);
	}

	/**
	 * Constructor
	 * <p>
	 * @param parent the parent <code>Composite</code>
	 * @param formAdapter the form adapter
	 */
	public LicensePolicyViewer(Composite parent, EditableTableViewer.IFormAdapter formAdapter) {
		// 31 is the default buttonsCode bit mask passed to EditableTableViewer.
		this(parent, formAdapter, 31);
	}

	/**
	 * @see org.eclipse.jface.viewers.ContentViewer#getInput()
	 */
	public Object getInput() {
		return data;
	}

	/**
	 * @see org.eclipse.jface.viewers.ContentViewer#setInput(java.lang.Object)
	 */
	public void setInput(Object input) {
		// Input must be an AbstractData; null shows an empty table, but
		// setReadonlyCheckButtonSelection casts data and calls isReadonly, so a null input with a
		// check button present throws.
		data = (AbstractData) input;
		setReadonlyCheckButtonSelection();
		tableViewer.setInput(data == null ? new Object[0] : data.getChildren());
		// On a preference page there is no check button, so the read-only flag instead disables
		// the whole viewer.
		if (formAdapter.isPreferencePage() && data instanceof AbstractTopLevelData) {
			AbstractTopLevelData topLevelData = (AbstractTopLevelData) data;
			setEnabled(!topLevelData.isReadonly());
		}
	}

	/**
	 * Called to propagate the input data changes to the viewer.  Will also
	 * propagate the changes to the table viewer even if there are no structural changes.
	 */
	public void refresh() {
		setReadonlyCheckButtonSelection();
		// setInput is repeated before refresh so that a replaced child list is picked up as well
		// as changed rows.
		tableViewer.setInput(data == null ? new Object[0] : data.getChildren());
		tableViewer.refresh();
		if (formAdapter.isPreferencePage() && data instanceof AbstractTopLevelData) {
			AbstractTopLevelData topLevelData = (AbstractTopLevelData) data;
			setEnabled(!topLevelData.isReadonly());
		}
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer#createControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createControl(Composite parent) {
		Font font = parent.getFont();
		Color background = parent.getBackground();

		Composite outerContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		outerContainer.setLayout(layout);
		outerContainer.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL
							| GridData.GRAB_VERTICAL));
		outerContainer.setFont(font);
		outerContainer.setBackground(background);

		readonlyCheckButton = createReadonlyCheckButton(outerContainer);
		if (readonlyCheckButton != null) {
			readonlyCheckButton.setFont(font);
			readonlyCheckButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			readonlyCheckButton.setBackground(background);

			readonlyCheckButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					boolean readonly = readonlyCheckButton.getSelection();
					// The check button is only created off preference pages, and its handler
					// assumes top-level data there.
					AbstractTopLevelData topLevelData = (AbstractTopLevelData) data;
					topLevelData.setReadonly(readonly);
				}
			});
		}

		return outerContainer;
	}

	/**
	 * Create the readonly check button.  Subclasses can override.
	 */
	protected Button createReadonlyCheckButton(Composite parent) {
		// Preference pages return null, and every later use of readonlyCheckButton checks for
		// null.
		if (!formAdapter.isPreferencePage()) {
			return new Button(parent, SWT.CHECK | formAdapter.getButtonStyle());
		}
		return null;
	}

	/**
	 * Set the readonly check button text.
	 */
	protected void setReadonlyCheckButtonText(String text) {
		if (readonlyCheckButton != null) {
			readonlyCheckButton.setText(text);
		}
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer#addData(int, Object)
	 */
	protected void addData(int index, Object component) {
		data.addChild(index, (AbstractData) component);
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer#removeData(Object)
	 */
	protected void removeData(Object component) {
		data.removeChild((AbstractData) component);
	}

	/**
	 * Set the read only value on the read only check button.
	 */
	private void setReadonlyCheckButtonSelection() {
		if (readonlyCheckButton != null) {
			// A non-top-level input would fail this cast whenever the check button exists.
			AbstractTopLevelData topLevelData = (AbstractTopLevelData) data;
			readonlyCheckButton.setSelection(topLevelData.isReadonly());
		}
	}

}
