/*
 * Provides an abstract JFace viewer around an SWT table, with a tool bar whose add, remove, edit,
 * up and down buttons are chosen by a bit mask. The constructor measures the parent font and then
 * calls createControl, which must call createTable, the only place tableViewer is assigned.
 * Subclasses supply the edit dialogs and keep their own model in step through createNewData,
 * addData, removeData and setDataValues, while the handlers change the table rows. Each handler
 * that moves the selection fires an SWT.Selection event on the table, so the table's listener
 * records lastSelectionIndex and updateButtons recomputes which buttons are enabled. Once
 * initializeCellEditors runs, the viewer is also the table's cell modifier, and canModify reads
 * lastSelectionIndex.
 */
package com.ibm.cic.licensing.common.policy.ui.viewers;

import com.ibm.cic.licensing.common.policy.ui.Activator;
import com.ibm.cic.licensing.common.policy.ui.Messages;
import com.ibm.cic.licensing.common.policy.ui.dialogs.TableItemEditDialog;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A Viewer that contains a Table and a tool bar with optional add, remove, edit, up and down
 * buttons.
 */
public abstract class EditableTableViewer extends Viewer implements ICellModifier {

	private static final String PATH_ICONS = "icons/"; //$NON-NLS-1$

	/**
	 * Resolves to "icons/elcl16/"; createButtons prefixes it to each gif name passed to
	 * Activator.getImageDescriptor.
	 */
	private static final String PATH_LCL = PATH_ICONS + "elcl16/"; //$NON-NLS-1$

	/**
	 * Root control returned by createControl; it is set once in the constructor and returned by
	 * getControl.
	 */
	private final Control control;

	/**
	 * Measured from the parent's font in the constructor, before createControl runs, because
	 * createTable sizes the table height from it.
	 */
	protected FontMetrics fontMetrics;

	/**
	 * Null until createTable runs; getSelection, the handlers and updateButtons all dereference
	 * it.
	 */
	protected TableViewer tableViewer;

	protected IFormAdapter formAdapter;

	/**
	 * Gates both the buttons and in-place editing; setEnabled changes it.
	 */
	private boolean enabled = true;

	/**
	 * Index of the single selected row as last recorded by the selection listener or by canModify,
	 * or -1 when no single row is selected.
	 */
	private int lastSelectionIndex = -1;

	/**
	 * Specifies the contract between an EditableTableViewer and a group in which it is being used.
	 */
	public interface IFormAdapter {
		/**
		 * Used as both the width and the height margin of the grid around the table.
		 */
		int getMarginPixels();

		/**
		 * Called once at the end of createTable with the composite that holds the label, tool bar
		 * and table.
		 */
		void paintBordersFor(Composite sectionClient);

		/**
		 * Style bits ORed with SWT.PUSH on every tool item.
		 */
		int getButtonStyle();

		/**
		 * When true, setEnabled also enables or disables the table itself and clears its selection
		 * on disable.
		 */
		boolean isPreferencePage();
	}

	/**
	 * Used when the constructor is given a null adapter: zero margins, no border painting, no
	 * extra button style, and handled as a preference page.
	 */
	public static class DefaultFormAdapter implements IFormAdapter {

		@Override
		public int getMarginPixels() {
			return 0;
		}

		@Override
		public void paintBordersFor(Composite sectionClient) {

		}

		@Override
		public int getButtonStyle() {
			return SWT.NONE;
		}

		@Override
		public boolean isPreferencePage() {
			return true;
		}
	}

	/**
	 * Base implementation of ITableLabelProvider without column images or listeners.
	 */
	protected static abstract class AbstractTableLabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
			// nothing
		}

		@Override
		public void dispose() {
			// nothing
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			// Returning true means a change to any property of an element is treated as affecting
			// its labels.
			return true;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
			// nothing
		}
	}

	public EditableTableViewer(Composite parent, IFormAdapter formAdapter, int buttonsMask) {
		this.buttonsMask = buttonsMask;
		// Substituting the default keeps formAdapter non-null, so later calls on it need no null
		// check.
		this.formAdapter = formAdapter == null ? new DefaultFormAdapter() : formAdapter;

		Font font = parent.getFont();
		// The GC exists only to read the font metrics and is disposed at once to release its
		// native resource.
		GC gc = new GC(parent);
		gc.setFont(font);
		fontMetrics = gc.getFontMetrics();
		gc.dispose();

		// Runs last, after buttonsMask, formAdapter and fontMetrics are set, because createTable
		// and createButtons read all three; subclass field initializers have not yet run at this
		// point.
		control = createControl(parent);
	}

	public EditableTableViewer(Composite parent, IFormAdapter formAdapter) {
		this(parent, formAdapter, ALL_BUTTONS);
	}

	public EditableTableViewer(Composite parent) {
		this(parent, null, ALL_BUTTONS);
	}

	@Override
	public Control getControl() {
		return control;
	}

	@Override
	public ISelection getSelection() {
		return tableViewer.getSelection();
	}

	@Override
	public void setSelection(ISelection selection, boolean reveal) {
		tableViewer.setSelection(selection, reveal);
	}

	protected abstract Control createControl(Composite parent);

	protected abstract TableItemEditDialog createNewDialog();

	/**
	 * Receives the selected row's column texts as read by getText.
	 */
	protected abstract TableItemEditDialog createEditDialog(String[] rowValues);

	/**
	 * Returning null makes handleAdd add nothing.
	 */
	protected abstract Object createNewData(String[] rowValues);

	protected abstract void setDataValues(Object data, String[] values);

	/**
	 * Called by handleUp and handleDown with the row's new table index, after removeData has taken
	 * it out.
	 */
	protected abstract void addData(int index, Object data);

	protected abstract void removeData(Object data);

	protected void handleAdd() {
		Table table = tableViewer.getTable();
		TableItemEditDialog dialog = createNewDialog();

		int status = dialog.open();
		// A cancelled dialog leaves both the table and the model unchanged.
		if (status != Window.OK) {
			return;
		}

		String[] rowValues = dialog.getItemValues();

		Object newData = createNewData(rowValues);
		if (newData != null) {
			tableViewer.add(newData);
			tableViewer.setSelection(new StructuredSelection(newData), true);

			// Notify selection listeners
			table.notifyListeners(SWT.Selection, null);
		}
	}

	protected void handleEdit() {
		Table table = tableViewer.getTable();
		TableItem[] selectedRows = table.getSelection();
		if (selectedRows.length != 1) {
			return;
		}

		TableItem row = selectedRows[0];
		TableItemEditDialog dialog = createEditDialog(getText(table, row));
		int status = dialog.open();
		if (status != Window.OK) {
			return;
		}

		String[] rowValues = dialog.getItemValues();

		Object itemData = row.getData();
		setDataValues(itemData, rowValues);

		// Passing null properties refreshes every label of that element from the label provider.
		tableViewer.update(itemData, null);
	}

	protected void handleRemove() {
		Table table = tableViewer.getTable();
		int[] idxs = table.getSelectionIndices();

		if (idxs.length != 1) {
			return;
		}

		int idx = idxs[0];
		table.deselectAll();

		Object data = table.getItem(idx).getData();
		removeData(data);
		table.remove(idx);

		int nextSel;
		int itemCount = table.getItemCount();
		// Example with 5 rows: removing index 2 leaves 4 and selects the row that moved into slot
		// 2; removing index 4 leaves 4 and selects index 3; removing the only row selects nothing.
		if (idx < itemCount) {
			nextSel = idx;
		} else if (itemCount != 0) {
			nextSel = itemCount - 1;
		} else {
			// With no row left, the event still fires so the listener stores -1 and disables the
			// selection buttons.
			table.notifyListeners(SWT.Selection, null);
			return;
		}
		setSelectionAndNotify(nextSel);
	}

	protected void handleUp() {
		Table table = tableViewer.getTable();
		int[] idxs = table.getSelectionIndices();

		if (idxs.length != 1) {
			return;
		}

		// Requires idx > 0, which updateButtons enforces by disabling the up button on the first
		// row; idx 0 would make the new item index -1.
		int idx = idxs[0];
		TableItem row = table.getItem(idx);
		Object data = row.getData();
		String[] contents = getText(table, row);

		removeData(data);
		table.remove(idx);
		idx -= 1;
		// The row is moved by deleting it and inserting a new TableItem one slot earlier,
		// restoring the data and texts captured before removal; e.g. the row at 3 is reinserted at
		// 2 and selected.
		row = new TableItem(table, SWT.NONE, idx);
		addData(idx, data);

		row.setData(data);
		row.setText(contents);

		setSelectionAndNotify(idx);
	}

	protected void handleDown() {
		Table table = tableViewer.getTable();
		int[] idxs = table.getSelectionIndices();

		if (idxs.length != 1) {
			return;
		}

		// Requires idx below the last index; with 5 rows, moving index 3 removes it, leaving 4,
		// then inserts at 4, the new end.
		int idx = idxs[0];
		TableItem row = table.getItem(idx);
		Object data = row.getData();
		String[] contents = getText(table, row);

		removeData(data);
		table.remove(idx);
		idx += 1;
		row = new TableItem(table, SWT.NONE, idx);
		addData(idx, data);

		row.setData(data);
		row.setText(contents);

		setSelectionAndNotify(idx);
	}

	/**
	 * @return the text of each column of the given row.
	 */
	protected String[] getText(Table table, TableItem row) {
		// The array has one entry per column, so a table with no columns yields an empty array.
		int numCols = table.getColumnCount();
		String[] contents = new String[numCols];

		for (int i = 0; i < contents.length; i += 1) {
			contents[i] = row.getText(i);
		}

		return contents;
	}

	protected void createTable(Composite parent, String tableName, int rowCount) {
		Font font = parent.getFont();
		Color bg = parent.getBackground();

		Composite tableComposite = new Composite(parent, SWT.NONE);
		GridLayout tableLayout = new GridLayout();
		tableLayout.marginWidth = formAdapter.getMarginPixels();
		tableLayout.marginHeight = formAdapter.getMarginPixels();
		// Two columns: the name label and the tool bar share the first row, and the table spans
		// both below them.
		tableLayout.numColumns = 2;
		GridData gd = new GridData(GridData.FILL_BOTH);
		tableComposite.setLayout(tableLayout);
		tableComposite.setLayoutData(gd);
		tableComposite.setFont(font);
		tableComposite.setBackground(bg);

		Label tableNameLabel = new Label(tableComposite, SWT.NONE);
		tableNameLabel.setText(tableName);
		tableNameLabel.setFont(font);
		gd = new GridData();
		tableNameLabel.setLayoutData(gd);
		tableNameLabel.setBackground(bg);

		createButtons(tableComposite);

		Table table = new Table(tableComposite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
				| SWT.BORDER | SWT.FULL_SELECTION);

		gd = new GridData(GridData.FILL_BOTH);
		// Height is one font line per requested row, e.g. a 15-pixel font and rowCount 8 give a
		// 120-pixel hint.
		gd.heightHint = fontMetrics.getHeight() * rowCount;
		gd.horizontalSpan = 2;
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setFont(font);

		tableViewer = new TableViewer(table);
		tableViewer.setContentProvider(new ArrayContentProvider());

		// Fires for user clicks and for the explicit notifications in the handlers; with
		// SWT.SINGLE at most one row is selected.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int[] selectedIndices = tableViewer.getTable().getSelectionIndices();
				int selectedIndex = selectedIndices.length == 1 ? selectedIndices[0] : -1;
				lastSelectionIndex = selectedIndex;
				updateButtons();
			}
		});

		formAdapter.paintBordersFor(tableComposite);
	}

	protected void initializeCellEditors() {
		Table table = tableViewer.getTable();

		// Call after the subclass has created its columns; the header text of each column becomes
		// its property name, which canModify and the modifier methods receive.
		TableColumn[] columns = table.getColumns();
		String[] columnProperties = new String[columns.length];
		CellEditor[] cellEditors = new CellEditor[columns.length];
		for (int i = 0; i < columns.length; i += 1) {
			TableColumn column = columns[i];
			String columnProperty = column.getText();
			columnProperties[i] = columnProperty;

			Object data = column.getData();
			if (data != null) {
				// Column data that is not null must be a CellEditor or the cast throws; columns
				// without data get a plain text editor.
				cellEditors[i] = (CellEditor) data;
			} else {
				cellEditors[i] = new TextCellEditor(table);
			}
		}

		tableViewer.setCellEditors(cellEditors);
		tableViewer.setColumnProperties(columnProperties);
		tableViewer.setCellModifier(this);
	}

	// Flags for the buttons mask.
	protected static final int ADD_BUTTON = 1;

	/**
	 * Each flag is one bit: add 1, remove 2, edit 4, up 8, down 16, so ALL_BUTTONS is 31.
	 */
	protected static final int REMOVE_BUTTON = 1 << 1;

	protected static final int EDIT_BUTTON = 1 << 2;

	protected static final int UP_BUTTON = 1 << 3;

	protected static final int DOWN_BUTTON = 1 << 4;

	protected static final int ALL_BUTTONS = ADD_BUTTON | REMOVE_BUTTON | EDIT_BUTTON | UP_BUTTON
			| DOWN_BUTTON;

	private final int buttonsMask;

	protected ToolItem addButton = null;

	protected ToolItem removeButton = null;

	protected ToolItem editButton = null;

	protected ToolItem upButton = null;

	protected ToolItem downButton = null;

	protected boolean buttonRequired(int buttonMask) {
		// True only when every bit of the argument is set; e.g. a mask of 5 (add and edit) tested
		// with REMOVE_BUTTON gives 5 & 2 = 0, so false.
		if ((buttonsMask & buttonMask) == buttonMask) {
			return true;
		}
		return false;
	}

	protected void createButtons(Composite parent) {
		Color bg = parent.getBackground();

		ToolBar toolBar = new ToolBar(parent, SWT.FLAT | SWT.HORIZONTAL);
		// Aligned to the end and grabbing spare width, so the tool bar sits right of the name
		// label.
		toolBar.setLayoutData(new GridData(SWT.END, SWT.FILL, true, false));
		toolBar.setBackground(bg);

		if (buttonRequired(ADD_BUTTON)) {
			addButton = createPushButton(toolBar, Activator
					.getImageDescriptor(PATH_LCL + "add.gif"), Messages.addButtonText, //$NON-NLS-1$
					Messages.addButtonTooltip);
			addButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleAdd();
				}
			});
		}

		if (buttonRequired(REMOVE_BUTTON)) {
			removeButton = createPushButton(toolBar, Activator.getImageDescriptor(PATH_LCL
					+ "remove.gif"), Messages.removeButtonText, Messages.removeButtonTooltip); //$NON-NLS-1$
			// Buttons that act on a row start disabled until a single row is selected; only add
			// starts enabled.
			removeButton.setEnabled(false);
			removeButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleRemove();
				}
			});
		}

		if (buttonRequired(EDIT_BUTTON)) {
			editButton = createPushButton(toolBar, Activator.getImageDescriptor(PATH_LCL
					+ "edit.gif"), Messages.editButtonText, Messages.editButtonTooltip); //$NON-NLS-1$
			editButton.setEnabled(false);
			editButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleEdit();
				}
			});
		}

		if (buttonRequired(UP_BUTTON)) {
			upButton = createPushButton(toolBar, Activator.getImageDescriptor(PATH_LCL + "up.gif"), //$NON-NLS-1$
					Messages.upButtonText, Messages.upButtonTooltip);
			upButton.setEnabled(false);
			upButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleUp();
				}
			});
		}

		if (buttonRequired(DOWN_BUTTON)) {
			downButton = createPushButton(toolBar, Activator.getImageDescriptor(PATH_LCL
					+ "down.gif"), Messages.downButtonText, Messages.downButtonTooltip); //$NON-NLS-1$
			downButton.setEnabled(false);
			downButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleDown();
				}
			});
		}
	}

	protected void updateButtons() {
		Table table = tableViewer.getTable();
		int[] idxs = table.getSelectionIndices();
		// Example with 3 rows: selecting index 0 disables up and enables down since 1 < 3;
		// selecting index 2 enables up and disables down.
		if (enabled && idxs.length == 1) {
			int idx = idxs[0];
			setButtonEnabled(removeButton, true);
			setButtonEnabled(editButton, true);
			setButtonEnabled(upButton, (idx > 0));
			setButtonEnabled(downButton, (idx + 1) < table.getItemCount());
		} else {
			setButtonEnabled(removeButton, false);
			setButtonEnabled(editButton, false);
			setButtonEnabled(upButton, false);
			setButtonEnabled(downButton, false);
		}
	}

	protected ToolItem createPushButton(ToolBar parent, ImageDescriptor imgDesc, String label,
			String tooltip) {
		ToolItem button = new ToolItem(parent, SWT.PUSH | formAdapter.getButtonStyle());

		button.setToolTipText(tooltip);
		// The image belongs to the button and is disposed with it; the label is shown only when a
		// descriptor yields no image, and a null descriptor leaves the button with tooltip only.
		if (imgDesc != null) {
			final Image image = imgDesc.createImage();
			if (image != null) {
				button.setImage(image);
				button.addDisposeListener(new DisposeListener() {
					@Override
					public void widgetDisposed(DisposeEvent e) {
						image.dispose();
					}
				});
			} else {
				button.setText(label);
			}
		}
		return button;
	}

	private void setButtonEnabled(ToolItem button, boolean enabled) {
		// Buttons left out by the mask stay null, so each enable call skips them.
		if (button != null) {
			button.setEnabled(enabled);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;

		// For other adapters the table stays enabled, but the buttons and canModify still honor
		// the flag.
		if (formAdapter.isPreferencePage()) {
			Table table = tableViewer.getTable();
			table.setEnabled(enabled);

			if (!enabled) {
				table.deselectAll();
			}
		}

		// The add button is toggled here because updateButtons only handles the
		// selection-dependent buttons.
		setButtonEnabled(addButton, enabled);
		updateButtons();
	}

	/** Allows editing only when the row was already selected before this click. */
	@Override
	public boolean canModify(Object element, String property) {
		// Compares the current single selection with the recorded index, then stores the current
		// one, so two calls in a row with the same selection return true on the second.
		if (!enabled) {
			return false;
		}

		int[] selectedIndices = tableViewer.getTable().getSelectionIndices();
		int selectedIndex = selectedIndices.length == 1 ? selectedIndices[0] : -1;

		boolean canModify = lastSelectionIndex == selectedIndex;

		lastSelectionIndex = selectedIndex;

		return canModify;
	}

	private void setSelectionAndNotify(int index) {
		Table table = tableViewer.getTable();
		// SWT's setSelection sends no event, so the listener is notified explicitly to record the
		// index and refresh the buttons.
		table.setSelection(index);
		table.notifyListeners(SWT.Selection, null);
	}

}
