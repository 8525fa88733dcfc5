/*
 * Builds a two-column table editor over a caller-owned list of one-entry maps, each map being one
 * name-value property. The constructor creates the table, its name and value columns and the Add
 * and Remove buttons, then shows the list. Every change goes through fire, which resets the viewer
 * input from the list and sends one "Properties" event carrying the list. setProperties swaps the
 * list without redrawing, so populateTableContents must follow it.
 */
package com.ibm.cic.common.ui.internal.viewers;

import com.ibm.cic.common.ui.internal.Messages;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A table of name-value properties, each a one-entry map of the list it shows, which it edits in
 * place: the cells are edited in the table, Add and Remove add or remove a property. Each change
 * is told to the property listeners.
 */
public class PropertyTable {

	/**
	 * Not final, since setProperties can replace it; null means there is nothing to show or
	 * change.
	 */
	private List properties;
	private final TableViewer viewer;
	private final Button add, remove;
	private final ListenerList listeners = new ListenerList();

	public PropertyTable(Composite parent, boolean editable, FormToolkit toolkit, List properties, String repositoryType, int numColumns) {
		this.properties = properties;
		viewer = new TableViewer(toolkit.createTable(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 80;
		// The table takes all but one column of the parent grid, leaving the last for the button
		// column; with one column it still spans one.
		gd.horizontalSpan = Math.max(1, numColumns - 1);
		viewer.getTable().setLayoutData(gd);
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.setContentProvider(new ArrayContentProvider());
		column(Messages.PropertyTable_Name, true, editable);
		column(Messages.PropertyTable_Value, false, editable);

		Composite buttons = toolkit.createComposite(parent);
		buttons.setLayout(new GridLayout());
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		add = toolkit.createButton(buttons, Messages.PropertyTable_Add, SWT.PUSH);
		add.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Map map = new LinkedHashMap();
				// The new name counts from the current size: with two properties the new key ends
				// in 3, and its value is empty.
				map.put(Messages.PropertyTable_NewName + (PropertyTable.this.properties.size() + 1), ""); //$NON-NLS-1$
				PropertyTable.this.properties.add(map);
				viewer.refresh();
				fire();
				// Editing starts in the name column only after fire has reset the input, so the
				// new row exists in the table.
				viewer.editElement(map, 0);
			}
		});
		remove = toolkit.createButton(buttons, Messages.PropertyTable_Remove, SWT.PUSH);
		remove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Object map = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
				if (map != null) {
					// Removes the selected map itself from the list; with no selection nothing
					// happens.
					PropertyTable.this.properties.remove(map);
					viewer.refresh();
					fire();
				}
			}
		});
		// Hidden buttons still take part in the layout; populateTableContents then enables them
		// only when there is a list.
		add.setVisible(editable);
		remove.setVisible(editable);
		populateTableContents();
	}

	/**
	 * Adds one column; name picks whether it shows and edits the key or the value of each map's
	 * only entry, and a read-only table gets no editing support.
	 */
	private void column(String title, final boolean name, boolean editable) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(150);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Map.Entry entry = entry(element);
				return String.valueOf(name ? entry.getKey() : entry.getValue());
			}
		});
		if (!editable)
			return;
		column.setEditingSupport(new EditingSupport(viewer) {
			protected CellEditor getCellEditor(Object element) {
				return new TextCellEditor(viewer.getTable());
			}

			protected boolean canEdit(Object element) {
				return true;
			}

			protected Object getValue(Object element) {
				Map.Entry entry = entry(element);
				return String.valueOf(name ? entry.getKey() : entry.getValue());
			}

			// Edits are trimmed. A name change that is empty or unchanged is dropped; otherwise
			// the map is cleared and refilled so it keeps one entry, with the old value under the
			// new name. A value change replaces the entry's value in place.
			protected void setValue(Object element, Object value) {
				Map map = (Map) element;
				Map.Entry entry = entry(element);
				String text = String.valueOf(value).trim();
				if (name) {
					if (text.length() == 0 || text.equals(entry.getKey()))
						return;
					Object old = entry.getValue();
					map.clear();
					map.put(text, old);
				} else {
					if (text.equals(entry.getValue()))
						return;
					entry.setValue(text);
				}
				viewer.update(element, null);
				fire();
			}
		});
	}

	/**
	 * Takes the first entry of the map, so every element must hold at least one entry or the
	 * iterator throws.
	 */
	static Map.Entry entry(Object element) {
		return (Map.Entry) ((Map) element).entrySet().iterator().next();
	}

	public void setProperties(List properties) {
		this.properties = properties;
	}

	/** Shows the properties; without any (no repository chosen) the table is empty and cannot be changed. */
	public void populateTableContents() {
		// The viewer gets an array copy, so later list changes show only after a new setInput,
		// which fire does.
		viewer.setInput(properties == null ? new Object[0] : properties.toArray());
		add.setEnabled(properties != null);
		remove.setEnabled(properties != null);
	}

	private void fire() {
		viewer.setInput(properties.toArray());
		// The old value is null and the new value is the list itself.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "Properties", null, properties); //$NON-NLS-1$
		Object[] all = listeners.getListeners();
		for (int i = 0; i < all.length; i++)
			((IPropertyChangeListener) all[i]).propertyChange(event);
	}

	public void addPropertyListeners(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	public void removePropertyListener(IPropertyChangeListener listener) {
		listeners.remove(listener);
	}
}
