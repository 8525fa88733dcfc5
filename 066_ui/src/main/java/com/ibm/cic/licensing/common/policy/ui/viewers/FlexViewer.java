/*
 * Shows and edits the server list of a FlexData model in a three-column table (name, port, type),
 * with an enable/disable radio pair above it. createControl builds the base container with its
 * readonly checkbox, then the radio pair, then the table. setInput and refresh copy the model's
 * enabled and readonly flags onto the radios and the viewer's controls. Rows change in two ways:
 * through in-place cell editing, which validates the single-server and three-part redundant
 * formats, and through FlexServerDialog for add and edit. The model is the inherited data field,
 * always read as FlexData, and pi is passed to every dialog.
 */
package com.ibm.cic.licensing.common.policy.ui.viewers;

import com.ibm.cic.licensing.common.policy.ui.Messages;
import com.ibm.cic.licensing.common.policy.ui.dialogs.FlexServerDialog;
import com.ibm.cic.licensing.common.policy.ui.dialogs.TableItemEditDialog;
import com.ibm.cic.licensing.common.util.LicensePolicyData.FlexData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.ServerData;
import com.ibm.cic.licensing.common.util.ProductInformation;

import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class FlexViewer extends LicensePolicyViewer {

	private Button enableFlexButton;
	private Button disableFlexButton;
	/**
	 * Handed to each FlexServerDialog; it stays null until setPi is called.
	 */
	private ProductInformation pi;

	/**
	 * Constructor
	 * <p>
	 * @param parent the parent <code>Composite</code>
	 * @param formAdapter the form adapter
	 */
	public FlexViewer(Composite parent, EditableTableViewer.IFormAdapter formAdapter) {
		super(parent, formAdapter);
	}

	/**
	 * Constructor
	 * <p>
	 * @param parent the parent <code>Composite</code>
	 */
	public FlexViewer(Composite parent) {
		this(parent, null);
	}

	/**
	 * @see org.eclipse.jface.viewers.ContentViewer#setInput(java.lang.Object)
	 */
	public void setInput(Object input) {
		// The base call stores data and loads the table, so it must run before getFlexData reads
		// the field; the input must therefore be a non-null FlexData.
		super.setInput(input);
		FlexData flexData = getFlexData();
		boolean enabled = flexData.isEnabled();
		enableFlexButton.setSelection(enabled);
		disableFlexButton.setSelection(!enabled);
		boolean readonly = flexData.isReadonly();
		// When the data is readonly, the enabled state set by the base class is kept; otherwise
		// the controls follow the model's enabled flag.
		if (!readonly) {
			setEnabled(enabled);
		}
		// Only on a preference page are the radios themselves locked for readonly data.
		if (formAdapter.isPreferencePage()) {
			enableFlexButton.setEnabled(!readonly);
			disableFlexButton.setEnabled(!readonly);
		}
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.LicensePolicyViewer#refresh()
	 */
	public void refresh() {
		super.refresh();
		FlexData flexData = getFlexData();
		boolean enabled = flexData.isEnabled();
		enableFlexButton.setSelection(enabled);
		disableFlexButton.setSelection(!enabled);
		// Unlike setInput, the radios' own enabled state is left as it is here.
		if (!flexData.isReadonly()) {
			setEnabled(enabled);
		}
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.LicensePolicyViewer#createControl(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createControl(Composite parent) {
		Composite outerContainer = (Composite) super.createControl(parent);

		setReadonlyCheckButtonText(Messages.flexReadonlyCheckButtonText);

		Composite buttonComp = new Composite(outerContainer, SWT.NONE);
		{
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 5;
			layout.numColumns = 2;
			buttonComp.setLayout(layout);
			buttonComp.setFont(parent.getFont());
			buttonComp.setBackground(parent.getBackground());

			// enable button
			enableFlexButton = new Button(buttonComp, SWT.RADIO | formAdapter.getButtonStyle());
			enableFlexButton.setText(Messages.flexEnabledCheckButtonText);
			enableFlexButton.setFont(parent.getFont());
			enableFlexButton.setBackground(parent.getBackground());

			// disable button
			disableFlexButton = new Button(buttonComp, SWT.RADIO | formAdapter.getButtonStyle());
			disableFlexButton.setText(Messages.flexDisableButtonText);
			disableFlexButton.setFont(parent.getFont());
			disableFlexButton.setBackground(parent.getBackground());
		}

		// create and set up the table
		createTable(outerContainer);

		// Only the enable radio has a listener. SWT sends a Selection event to a radio both when
		// it is selected and when it is deselected, so picking "disable" also runs this handler,
		// with getSelection() returning false.
		enableFlexButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean enabled = enableFlexButton.getSelection();
				// Keeps the pair consistent, then writes the flag to the model and greys out or
				// restores the rest of the viewer.
				disableFlexButton.setSelection(!enabled);
				getFlexData().setEnabled(enabled);
				setEnabled(enabled);
			}
		});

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
		ServerData server = (ServerData) element;
		// Column properties are the column titles assigned in initializeCellEditors, so the same
		// message strings identify the cell. The type column is not editable and falls through to
		// null.
		if (property.equals(Messages.flexServerNameColumnTitleText)) {
			return (server.getName());
		}
		else if (property.equals(Messages.flexServerPortColumnTitleText)) {
			return (server.getPort());
		}

		return null; // unexpected
	}

	/**
	 * @see org.eclipse.jface.viewers.ICellModifier#modify(java.lang.Object,
	 *      java.lang.String, java.lang.Object)
	 */
	public void modify(Object element, String property, Object value) {
		// Here JFace passes the TableItem, not the ServerData itself, so the model object comes
		// from getData().
		TableItem item = (TableItem) element;
		ServerData server = (ServerData) item.getData();
		if (property.equals(Messages.flexServerNameColumnTitleText)) {
			String serverName = (String) value;
			// A rejected value leaves the model untouched. The update at the end then redraws the
			// row with the stored value.
			if (serverName == null || serverName.length() == 0) {
				MessageDialog.openError(item.getParent().getShell(), Messages.serverNameErrorDlgTitle, Messages.serverNameEmptyErrorDlgMsg);
			}
			else if (!isValidServerName(serverName)) { // Invalid Redundant format
				MessageDialog.openError(item.getParent().getShell(), Messages.serverNameErrorDlgTitle, Messages.serverNameFormatErrorDlgMsg);
			}
			else {
				// A comma marks a redundant name, so the port already stored must also have three
				// parts. For example, a name of "a,b,c" is refused with a port of "27000" and
				// accepted with "27000,27001,27002".
				if (serverName.indexOf(",") != -1) { // Redundant Server format
					if (!isValidRedundantPortNumber(server.getPort())) {
						MessageDialog.openError(item.getParent().getShell(), Messages.portNumberErrorDlgTitle, Messages.portNumberFormatErrorDlgMsg);
					}
					else {
						server.setName(serverName);
					}
				}
				else {
					server.setName(serverName);
				}
			}
		}
		else if (property.equals(Messages.flexServerPortColumnTitleText)) {
			// Port edits are checked only for cluster servers. A single server's port is stored as
			// typed.
			if (server.isCluster() && !isValidRedundantPortNumber((String) value)) {
				MessageDialog.openError(item.getParent().getShell(), Messages.portNumberErrorDlgTitle, Messages.portNumberFormatErrorDlgMsg);
			}
			else {
				server.setPort((String) value);
			}
		}
		// Runs for both accepted and rejected edits, so the row always shows the model's current
		// value.
		tableViewer.update(server, null);
	}

	/**
	 * A name without a comma is accepted. Otherwise it needs exactly three non-blank parts.
	 * StringTokenizer drops empty tokens, so "a,,b" counts as two tokens and fails, while "a, ,b"
	 * yields three but fails on the blank one.
	 */
	private boolean isValidServerName(String serverName) {
		boolean valid = false;
		int index = serverName.indexOf(",");
		if (index == -1) {
			valid = true;
		}
		else {
			StringTokenizer tokenizer = new StringTokenizer(serverName, ",");
			if (tokenizer.countTokens() == 3) {
				valid = true;
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					if (token.trim().length() == 0) {
						valid = false;
						break;
					}
				}
			}
		}
		return valid;
	}

	/**
	 * Applies the same three-part rule to ports. Only blankness is checked, not whether the parts
	 * are numbers.
	 */
	private boolean isValidRedundantPortNumber(String portNumber) {
		boolean valid = false;
		StringTokenizer tokenizer = new StringTokenizer(portNumber, ",");
		if (tokenizer.countTokens() == 3) {
			valid = true;
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (token.trim().length() == 0) {
					valid = false;
					break;
				}
			}
		}
		return valid;
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer#handleAdd()
	 */
	protected void handleAdd() {
		Table table = tableViewer.getTable();
		FlexServerDialog dialog = new FlexServerDialog(getControl().getShell(), Messages.newFlexServer, null, pi);
		int status = dialog.open();
		// On cancel, neither the table nor the model changes.
		if (status != IDialogConstants.OK_ID) {
			return;
		}
		String[] itemValues = dialog.getItemValues();
		// createNewData has already added the server to FlexData. In this class it always returns
		// the new server.
		Object newData = createNewData(itemValues);
		if (newData != null) {
			tableViewer.add(newData);

			// select the new item
			tableViewer.setSelection(new StructuredSelection(newData), true);

			// notify the table selection listeners
			table.notifyListeners(SWT.Selection, null);
		}
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer#handleEdit()
	 */
	protected void handleEdit() {
		Table table = tableViewer.getTable();
		TableItem[] items = table.getSelection();
		// The table is SWT.SINGLE, so this simply skips the case where nothing is selected.
		if (items.length != 1) {
			return;
		}

		TableItem item = items[0];
		FlexServerDialog dialog = new FlexServerDialog(getControl().getShell(), Messages.editFlexServer, getText(table, item), pi);
		int status = dialog.open();
		if (status != IDialogConstants.OK_ID) {
			return;
		}
		String[] itemValues = dialog.getItemValues();
		Object itemData = item.getData();
		// The dialog's values are written onto the same ServerData object, so the row keeps its
		// identity and only needs an update.
		setDataValues(itemData, itemValues);
		tableViewer.update(itemData, null);
	}

	/**
	 * @see EditableTableViewer#createNewData(java.lang.String[])
	 */
	protected Object createNewData(String[] values) {
		// values[0] is the name and values[1] is the port. The server joins the model before the
		// caller adds it to the table.
		ServerData server = new ServerData(values[0], values[1]);
		getFlexData().addServer(server);
		return (server);
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer#setDataValues(Object, String[])
	 */
	protected void setDataValues(Object data, String[] values) {
		ServerData server = (ServerData) data;
		server.setName(values[0]);
		server.setPort(values[1]);
	}

	/**
	 * Returns the <code>FlexData</code> of the viewer
	 * <p>
	 * @return the <code>FlexData</code> of the viewer
	 */
	private FlexData getFlexData() {
		// Casts the inherited data field, which setInput assigns; any other AbstractData type
		// throws ClassCastException.
		return (FlexData) data;
	}

	/**
	 * Creates the table for the flex servers
	 * <p>
	 * @param parent the parent <code>Composite</code>
	 */
	private void createTable(Composite parent) {
		// Create table
		createTable(parent, Messages.flexServersLabelText, SWT.SINGLE);
		// The inherited createTable call above creates tableViewer, so this must follow it.
		Table table = tableViewer.getTable();

		// Name column
		TableColumn nameColumn = new TableColumn(table, SWT.NONE);
		nameColumn.setWidth(150);
		nameColumn.setText(Messages.flexServerNameColumnTitleText);

		// Port column
		TableColumn portColumn = new TableColumn(table, SWT.LEFT);
		// The width in average characters is twice the title length, but at least 30. A
		// 4-character title gives 30; a 20-character title gives 40.
		portColumn.setWidth(fontMetrics.getAverageCharWidth() * Math.max(2 * Messages.flexServerPortColumnTitleText.length(), 30));
		portColumn.setText(Messages.flexServerPortColumnTitleText);

		// Type column
		TableColumn typeColumn = new TableColumn(table, SWT.RIGHT);
		// Sized for the longest of the column title and the two type labels, doubled, with a
		// minimum of 10 characters.
		int maxChars = Math.max(Messages.flexSingleServer.length(), Messages.flexRedundantServer.length());
		maxChars = Math.max(maxChars, Messages.flexServerTypeColumn.length());
		typeColumn.setWidth(fontMetrics.getAverageCharWidth() * Math.max(2 * maxChars, 10));
		typeColumn.setText(Messages.flexServerTypeColumn);

		// Create cell editors
		initializeCellEditors();

		// Set labels
		tableViewer.setLabelProvider(new AbstractTableLabelProvider() {
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof ServerData) {
					ServerData server = (ServerData)element;
					switch (columnIndex) {
						case 0 : return server.getName();
						case 1 : return server.getPort();
						// The type text is not stored; it is derived from isCluster.
						case 2 : return (server.isCluster()? Messages.flexRedundantServer : Messages.flexSingleServer);
					}
				}
				return null;
			}
		});

		//fit columns to the table
		table.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				int tableWidth = table.getClientArea().width;
				TableColumn nameCol = table.getColumn(0);
				TableColumn portCol = table.getColumn(1);
				TableColumn typeCol = table.getColumn(2);
				// The name column takes whatever width is left. For example, a client width of 500
				// with port at 210 and type at 120 leaves 170 for the name.
				nameCol.setWidth(tableWidth - portCol.getWidth() - typeCol.getWidth());
			}
		});
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer#initializeCellEditors()
	 */
	protected void initializeCellEditors() {
		Table table = tableViewer.getTable();
		TableColumn[] columns = table.getColumns();
		// Leaving out the last column keeps the type column read-only. With three columns, props
		// holds the name and port titles, which getValue and modify compare against.
		String[] props = new String[columns.length - 1];
		CellEditor[] cellEditors = new CellEditor[columns.length - 1];
		for (int i = 0; i < columns.length - 1; i++) {
			TableColumn column = columns[i];
			props[i] = column.getText();

			// create cell editor
			Object columnData = column.getData();
			// A CellEditor stored as column data takes priority. No column here sets data, so both
			// editors are TextCellEditors.
			if (columnData != null) {
				cellEditors[i] = (CellEditor) columnData;
			}
			else {
				cellEditors[i] = new TextCellEditor(table);
			}
		}
		tableViewer.setCellEditors(cellEditors);
		tableViewer.setColumnProperties(props);
		tableViewer.setCellModifier(this);
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer#createNewDialog()
	 */
	protected TableItemEditDialog createNewDialog() {
		// Returns null because handleAdd and handleEdit are overridden to open FlexServerDialog
		// directly.
		return null;
	}

	/**
	 * @see com.ibm.cic.licensing.common.policy.ui.viewers.EditableTableViewer#createEditDialog(String[])
	 */
	protected TableItemEditDialog createEditDialog(String[] initialValues) {
		// Returns null for the same reason as createNewDialog.
		return null;
	}

	public TableViewer getTableViewer() {
		return tableViewer;
	}

	/**
	 * @return the pi
	 */
	public ProductInformation getPi() {
		return pi;
	}

	/**
	 * @param pi the pi to set
	 */
	public void setPi(ProductInformation pi) {
		this.pi = pi;
	}

}
