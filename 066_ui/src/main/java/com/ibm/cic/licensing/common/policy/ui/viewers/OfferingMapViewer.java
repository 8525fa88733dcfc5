package com.ibm.cic.licensing.common.policy.ui.viewers;

import com.ibm.cic.licensing.common.policy.ui.Messages;
import com.ibm.cic.licensing.common.policy.ui.dialogs.OfferingDialog;
import com.ibm.cic.licensing.common.policy.ui.dialogs.TableItemEditDialog;
import com.ibm.cic.licensing.common.util.LicensePolicyData.OfferingData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.OfferingMapData;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.Version;

/**
 * Viewer for the offering map: an ID and version table whose rows are OfferingData entries of an
 * OfferingMapData.
 */
public class OfferingMapViewer extends LicensePolicyViewer {

	/**
	 * Constructor
	 * <p>
	 * @param parent the parent <code>Composite</code>
	 * @param formAdapter the form adapter
	 */
	public OfferingMapViewer(Composite parent, EditableTableViewer.IFormAdapter formAdapter) {
		super(parent, formAdapter);
	}

	/**
	 * Constructor
	 * <p>
	 * @param parent the parent <code>Composite</code>
	 * @param formAdapter the form adapter
	 * @param buttonsCode an int bit mask which specifies which buttons to display
	 */
	public OfferingMapViewer(Composite parent, EditableTableViewer.IFormAdapter formAdapter, int buttonsCode) {
		super(parent, formAdapter, buttonsCode);
	}

	/**
	 * Constructor
	 * <p>
	 * @param parent the parent <code>Composite</code>
	 */
	public OfferingMapViewer(Composite parent) {
		this(parent, null);
	}

	//--------------------------------------------------------------------------------
	// LicensePolicyViewer
	//--------------------------------------------------------------------------------

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.LicensePolicyViewer#createControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createControl(Composite parent) {
		Composite outerContainer = (Composite) super.createControl(parent);
		setReadonlyCheckButtonText(Messages.offeringsReadonlyCheckButtonText);
		createTable(outerContainer);
		return outerContainer;
	}

	//--------------------------------------------------------------------------------
	// ICellModifier
	//--------------------------------------------------------------------------------

	/**
	 * @see org.eclipse.jface.viewers.ICellModifier#getValue(java.lang.Object,
	 *      java.lang.String)
	 */
	public Object getValue(Object element, String property) {
		OfferingData offering = (OfferingData) element;
		if (property.equals(Messages.offeringIdColumnTitleText)) {
			return (offering.getId());
		}
		else if (property.equals(Messages.offeringVersionColumnTitleText)) {
			// The version cell is edited as text and parsed back with Version in modify.
			return offering.getVersion().toString();
		}

		return null; // unexpected
	}

	/**
	 * @see org.eclipse.jface.viewers.ICellModifier#modify(java.lang.Object,
	 *      java.lang.String, java.lang.Object)
	 */
	public void modify(Object element, String property, Object value) {
		TableItem item = (TableItem) element;
		OfferingData offering = (OfferingData) item.getData();
		if (property.equals(Messages.offeringIdColumnTitleText)) {
			offering.setId((String) value);
		}
		else if (property.equals(Messages.offeringVersionColumnTitleText)) {
			// OSGi Version parsing throws IllegalArgumentException on malformed text such as
			// "1.x", which is not caught here.
			offering.setVersion(new Version((String) value));
		}
		tableViewer.update(offering, null);
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer#createNewDialog()
	 */
	protected TableItemEditDialog createNewDialog() {
		return createOfferingDialog(getControl().getShell(), Messages.newOffering, null);
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer#createEditDialog(String[])
	 */
	protected TableItemEditDialog createEditDialog(String[] initialValues) {
		return createOfferingDialog(getControl().getShell(), Messages.editOffering, initialValues);
	}

	/**
	 * Create the <code>OfferingDialog</code>
	 * <p>
	 * @param shell the parent shell
	 * @param title the dialog title
	 * @param initialValues the dialog initial values
	 * @return the <code>OfferingDialog</code>
	 */
	protected TableItemEditDialog createOfferingDialog(Shell shell, String title, String[] initialValues) {
		return new OfferingDialog(shell, title, initialValues);
	}

	/**
	 * @see EditableTableViewer#createNewData(java.lang.String[])
	 */
	protected Object createNewData(String[] values) {
		// values hold ID and version (the dialog's two fields); the version string must parse as an
		// OSGi Version.
		OfferingData offeringData = new OfferingData(values[0], new Version(values[1]), null);
		OfferingMapData offeringMapData = (OfferingMapData) data;
		// Duplicates, judged by toKeyString(), are rejected by returning null, which the caller
		// treats as nothing added.
		if (offeringMapData.getOffering(offeringData.toKeyString()) == null) {
			offeringMapData.addOffering(offeringData);
			return (offeringData);
		}
		return null;
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer#setDataValues(Object, String[])
	 */
	protected void setDataValues(Object data, String[] values) {
		OfferingData offering = (OfferingData) data;
		offering.setId(values[0]);
		// Only ID and version are updated; the third value given at creation is not changed by
		// edits.
		offering.setVersion(new Version(values[1]));
	}

	/**
	 * Creates the table for the offerings
	 * <p>
	 * @param parent the parent <code>Composite</code>
	 */
	private void createTable(Composite parent) {
		// Create table
		createTable(parent, "", SWT.SINGLE); //$NON-NLS-1$

		Table table = tableViewer.getTable();

		// Offering ID column
		TableColumn idColumn = new TableColumn(table, SWT.NONE);
		idColumn.setWidth(150);
		idColumn.setText(Messages.offeringIdColumnTitleText);

		// Offering version column
		TableColumn verColumn = new TableColumn(table, SWT.NONE);
		// At least 15 average characters, or twice the header length if larger.
		verColumn.setWidth(fontMetrics.getAverageCharWidth() * Math.max(2 * Messages.offeringVersionColumnTitleText.length(), 15));
		verColumn.setText(Messages.offeringVersionColumnTitleText);

		// Create cell editors
		initializeCellEditors();

		// Set labels
		tableViewer.setLabelProvider(new AbstractTableLabelProvider() {
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof OfferingData) {
					OfferingData offering = (OfferingData)element;
					switch (columnIndex) {
						case 0 : return (offering.getId());
						case 1 : return (offering.getVersion().toString());
					}
				}
				return null;
			}
		});

		//fit columns to the table
		table.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				int tableWidth = table.getClientArea().width;
				TableColumn idCol = table.getColumn(0);
				TableColumn typeCol = table.getColumn(1);
				// The ID column takes the width left over after the version column on every
				// resize.
				idCol.setWidth(tableWidth - typeCol.getWidth());
			}
		});
	}

	/**
	 * Returns the table viewer.
	 * @return the table viewer.
	 */
	public TableViewer getTableViewer() {
		return tableViewer;
	}
}
