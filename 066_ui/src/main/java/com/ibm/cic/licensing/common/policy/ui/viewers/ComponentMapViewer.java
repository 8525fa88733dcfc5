/*
 * Master-detail editor for a ComponentMapData: the upper table lists its ComponentData entries,
 * sorted by key string, and the nested ComponentOfferingViewer lists the offerings of the single
 * selected component. Selecting a row sends that component to the detail viewer through
 * setComponentViewerInput. Any other selection, a new input or a refresh sends null, which
 * disables the detail viewer. Edits to components go through ComponentDialog, and edits to
 * offerings go through the two-field OfferingDialog from createOfferingDialog. After each
 * component edit, refresh clears the detail viewer and a synthetic Selection event refills it.
 */
package com.ibm.cic.licensing.common.policy.ui.viewers;

import com.ibm.cic.licensing.common.policy.ui.Messages;
import com.ibm.cic.licensing.common.policy.ui.dialogs.ComponentDialog;
import com.ibm.cic.licensing.common.policy.ui.dialogs.OfferingDialog;
import com.ibm.cic.licensing.common.policy.ui.dialogs.TableItemEditDialog;
import com.ibm.cic.licensing.common.util.LicensePolicyData.ComponentData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.ComponentMapData;
import com.ibm.cic.licensing.common.util.LicensePolicyData.OfferingData;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.Version;

public class ComponentMapViewer extends LicensePolicyViewer {

	/**
	 * Created in createControl; setInput and refresh dereference it, so they may only run after
	 * the control exists.
	 */
	protected ComponentOfferingViewer componentOfferingViewer;

	public ComponentMapViewer(Composite parent, EditableTableViewer.IFormAdapter formAdapter) {
		super(parent, formAdapter, 7);
	}

	public ComponentMapViewer(Composite parent) {
		this(parent, null);
	}

	public void setInput(Object input) {
		super.setInput(input);
		// A new map may not contain the component the detail viewer was showing, so its input is
		// dropped.
		componentOfferingViewer.setInput(null);
	}

	public void refresh() {
		super.refresh();
		componentOfferingViewer.setInput(null);
		componentOfferingViewer.refresh();
	}

	protected Control createControl(Composite parent) {
		Composite outerContainer = (Composite) super.createControl(parent);

		setReadonlyCheckButtonText(Messages.componentsReadonlyCheckButtonText);
		createTable(outerContainer);
		componentOfferingViewer = new ComponentOfferingViewer(outerContainer, this);
		// Starts disabled because no component is selected yet.
		componentOfferingViewer.setEnabled(false);
		return outerContainer;
	}

	/**
	 * The property is matched against the column title strings; any other property yields null.
	 */
	public Object getValue(Object element, String property) {
		ComponentData component = (ComponentData) element;

		if (property.equals(Messages.componentIdColumnTitleText)) {
			return component.getId();
		} else if (property.equals(Messages.componentVersionColumnTitleText)) {
			return component.getVersion().toString();
		}
		return null;
	}

	public void modify(Object element, String property, Object value) {
		TableItem item = (TableItem) element;
		ComponentData component = (ComponentData) item.getData();

		if (property.equals(Messages.componentIdColumnTitleText)) {
			component.setId((String) value);
		} else if (property.equals(Messages.componentVersionColumnTitleText)) {
			// A malformed version string makes the OSGi Version constructor throw
			// IllegalArgumentException, so the component is left unchanged.
			component.setVersion(new Version((String) value));
		}
		tableViewer.update(component, null);
		refresh();
		// refresh has just cleared the offering viewer, and this synthetic Selection event runs
		// the listener in createTable, which refills it from the current selection.
		tableViewer.getTable().notifyListeners(SWT.Selection, null);
	}

	protected TableItemEditDialog createNewDialog() {
		return new ComponentDialog(getControl().getShell(), Messages.newComponent, null);
	}

	protected TableItemEditDialog createEditDialog(String[] initialValues) {
		return new ComponentDialog(getControl().getShell(), Messages.editComponent, initialValues);
	}

	protected Object createNewData(String[] values) {
		ComponentData componentData = new ComponentData(values[0], new Version(values[1]));
		// The new component is added to the ComponentMapData held as this viewer's data.
		ComponentMapData componentMapData = (ComponentMapData) data;
		componentMapData.addComponent(componentData);
		return componentData;
	}

	protected void setDataValues(Object data, String[] values) {
		ComponentData component = (ComponentData) data;
		component.setId(values[0]);
		component.setVersion(new Version(values[1]));
	}

	protected void handleEdit() {
		super.handleEdit();
		refresh();
		// Same order as in modify: refresh clears the detail viewer, and the Selection event
		// restores it for the edited row.
		tableViewer.getTable().notifyListeners(SWT.Selection, null);
	}

	/**
	 * ComponentOfferingViewer builds both its new and its edit dialog here, with id and version as
	 * the two fields, so overriding this one method changes both.
	 */
	protected TableItemEditDialog createOfferingDialog(Shell shell, String title, String[] initialValues) {
		return new OfferingDialog(shell, title, initialValues);
	}

	private void createTable(Composite parent) {
		createTable(parent, Messages.componentsLabelText, 10);
		final Table table = tableViewer.getTable();

		TableColumn idColumn = new TableColumn(table, SWT.NULL);
		// The id column starts at zero width; the resize listener below gives it all the width the
		// version column leaves.
		idColumn.setWidth(0);
		idColumn.setText(Messages.componentIdColumnTitleText);
		TableColumn versionColumn = new TableColumn(table, SWT.NULL);
		// The width is the average character width times the larger of twice the title length and
		// 20. A 7-character title gives max(14, 20) = 20 characters, so 120 pixels at 6 pixels per
		// character.
		versionColumn.setWidth(fontMetrics.getAverageCharWidth() * Math.max(2 * Messages.componentVersionColumnTitleText.length(), 20));
		versionColumn.setText(Messages.componentVersionColumnTitleText);

		initializeCellEditors();

		tableViewer.setLabelProvider(new EditableTableViewer.AbstractTableLabelProvider() {
			public String getColumnText(Object element, int columnIndex) {
				if (element instanceof ComponentData) {
					final ComponentData componentData = (ComponentData) element;

					switch (columnIndex) {
					case 0:
						return componentData.getId();
					case 1:
						return componentData.getVersion().toString();
					}
				}

				return null;
			}
		});

		tableViewer.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				ComponentData d1 = (ComponentData) e1;
				ComponentData d2 = (ComponentData) e2;
				// Rows are ordered by the viewer comparator applied to each component's key
				// string.
				return getComparator().compare(d1.toKeyString(), d2.toKeyString());
			}

			public boolean isSorterProperty(Object element, String property) {
				// Returning true means a change to any property re-sorts the table on update.
				return true; // we sort on all properties
			}
		});

		table.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				int tableWidth = table.getClientArea().width;
				TableColumn nameCol = table.getColumn(0);
				TableColumn versionCol = table.getColumn(1);
				// For example, a 400-pixel client area with a 120-pixel version column leaves 280
				// pixels for the id column.
				nameCol.setWidth(tableWidth - versionCol.getWidth());
			}
		});

		table.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setComponentViewerInput();
			}
		});
	}

	private void setComponentViewerInput() {
		Table table = tableViewer.getTable();
		TableItem[] items = table.getSelection();
		// Only a single selection feeds the detail viewer; no selection or several rows pass null,
		// which disables it.
		Object itemData = (items.length == 1) ? items[0].getData() : null;
		componentOfferingViewer.setInput(itemData);
	}

	/**
	 * Detail table for the offerings of one ComponentData. It shares the parent's form adapter and
	 * gets its offering dialogs from the parent.
	 */
	protected static class ComponentOfferingViewer extends LicensePolicyViewer {

		private final ComponentMapViewer componentMapViewer;

		public ComponentOfferingViewer(Composite parent, ComponentMapViewer componentMapViewer) {
			super(parent, componentMapViewer.formAdapter);
			this.componentMapViewer = componentMapViewer;
		}

		public void setInput(Object input) {
			super.setInput(input);
			// Enabled only while an input leaves data non-null, so after a null input no offerings
			// can be added or edited.
			setEnabled(data != null);
		}

		protected Control createControl(Composite parent) {
			Composite outerContainer = (Composite) super.createControl(parent);
			createTable(outerContainer);
			return outerContainer;
		}

		protected Button createReadonlyCheckButton(Composite parent) {
			// Returns null in place of a read-only check button.
			return null;
		}

		public Object getValue(Object element, String property) {
			OfferingData offering = (OfferingData) element;

			if (property.equals(Messages.offeringIdColumnTitleText)) {
				return offering.getId();
			} else if (property.equals(Messages.offeringVersionColumnTitleText)) {
				return offering.getVersion().toString();
			}
			return null;
		}

		public void modify(Object element, String property, Object value) {
			TableItem item = (TableItem) element;
			OfferingData offering = (OfferingData) item.getData();

			if (property.equals(Messages.offeringIdColumnTitleText)) {
				offering.setId((String) value);
			} else if (property.equals(Messages.offeringVersionColumnTitleText)) {
				offering.setVersion(new Version((String) value));
			}
			// Unlike the component table, this only updates the edited row: there is no refresh
			// and no comparator.
			tableViewer.update(offering, null);
		}

		protected TableItemEditDialog createNewDialog() {
			return componentMapViewer.createOfferingDialog(getControl().getShell(), Messages.newOffering, null);
		}

		protected TableItemEditDialog createEditDialog(String[] initialValues) {
			return componentMapViewer.createOfferingDialog(getControl().getShell(), Messages.editOffering, initialValues);
		}

		protected Object createNewData(String[] values) {
			// values[0] is the id and values[1] the version, the two fields of createOfferingDialog.
			OfferingData offeringdata = new OfferingData(values[0], new Version(values[1]), null);
			// The current input is the component selected in the upper table, and the new offering
			// is added to it.
			ComponentData componentData = (ComponentData) data;
			componentData.addOffering(offeringdata);
			return offeringdata;
		}

		protected void setDataValues(Object data, String[] values) {
			OfferingData offering = (OfferingData) data;
			offering.setId(values[0]);
			offering.setVersion(new Version(values[1]));
		}

		private void createTable(Composite parent) {
			createTable(parent, Messages.offeringsLabelText, 10);

			final Table table = tableViewer.getTable();

			TableColumn idColumn = new TableColumn(table, SWT.NULL);
			idColumn.setWidth(0);
			idColumn.setText(Messages.offeringIdColumnTitleText);
			TableColumn versionColumn = new TableColumn(table, SWT.NULL);
			// Same sizing rule as the component version column, at least 20 average characters
			// wide.
			versionColumn.setWidth(fontMetrics.getAverageCharWidth() * Math.max(2 * Messages.offeringVersionColumnTitleText.length(), 20));
			versionColumn.setText(Messages.offeringVersionColumnTitleText);

			initializeCellEditors();

			tableViewer.setLabelProvider(new EditableTableViewer.AbstractTableLabelProvider() {
				public String getColumnText(Object element, int columnIndex) {
					if (element instanceof OfferingData) {
						final OfferingData offeringData = (OfferingData) element;

						switch (columnIndex) {
						case 0:
							return offeringData.getId();
						case 1:
							return offeringData.getVersion().toString();
						}
					}

					return null;
				}
			});

			table.addControlListener(new ControlAdapter() {
				public void controlResized(ControlEvent e) {
					int tableWidth = table.getClientArea().width;
					TableColumn idCol = table.getColumn(0);
					TableColumn versionCol = table.getColumn(1);
					// The id column takes whatever width the version column leaves, as in the
					// component table.
					idCol.setWidth(tableWidth - versionCol.getWidth());
				}
			});
		}

		/**
		 * Gives callers direct access to the inner offering table's viewer.
		 */
		public TableViewer getTableViewer() {
			return tableViewer;
		}
	}
}
