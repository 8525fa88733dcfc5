/*
 * Builds a check-box table over a caller-owned list of location strings and keeps three
 * caller-owned maps keyed by location in step with it: settings lists, open flags and status
 * flags. Nothing exists on screen until createControl builds the viewer and buttons; add and move
 * use the viewer, so they need it first. Each button or check change edits the list and maps,
 * selects the affected location and then calls fire, whose event carries the selected location as
 * its new value. loadSettings and constructSettings turn a settings string into the list form
 * stored in properties and back.
 */
package com.ibm.cic.common.ui.internal.viewers;

import com.ibm.cic.common.ui.internal.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A table of repository locations, checked when the repository is open, with Add, Remove, Move Up
 * and Move Down. It edits the list and maps it is given in place, and tells its property listeners
 * what changed ("AddRepository", "RemoveRepository", "MoveUp", "MoveDown", "OpenOrCloseRepository")
 * with the changed location selected. A repository's special settings are name-value pairs, kept
 * as a list of one-entry maps and written as "name=value,name=value".
 */
public class RepositoryTable {

	/**
	 * Location strings in display order; the same strings key the three maps below.
	 */
	private final List locations;
	/**
	 * Location to its list of one-entry setting maps; add puts an empty list, and remove drops it.
	 */
	private final Map properties;
	/**
	 * Location to Boolean; only TRUE counts as checked.
	 */
	private final Map open;
	/**
	 * Location to Boolean; FALSE shows an error icon, while TRUE or a missing entry shows none.
	 */
	private final Map status;
	private final ListenerList propertyListeners = new ListenerList();
	private final ListenerList selectionListeners = new ListenerList();
	/**
	 * Null until createControl, so getCurrentRepositoryLocation returns null before then.
	 */
	private CheckboxTableViewer viewer;
	private Button remove, up, down;

	public RepositoryTable(List locations, Map properties, Map open, Map status) {
		this.locations = locations;
		this.properties = properties;
		this.open = open;
		this.status = status;
	}

	public Composite createControl(Section section, boolean editable, FormToolkit toolkit, int numColumns) {
		Composite client = toolkit.createComposite(section);
		client.setLayout(new GridLayout(numColumns, false));
		viewer = CheckboxTableViewer.newCheckList(client, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 100;
		gd.widthHint = 300;
		// The table spans all but the last grid column, which holds the buttons.
		gd.horizontalSpan = Math.max(1, numColumns - 1);
		viewer.getTable().setLayoutData(gd);
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(new LabelProvider() {
			public Image getImage(Object element) {
				return Boolean.FALSE.equals(status.get(element)) ? PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJS_ERROR_TSK) : null;
			}
		});
		// The viewer shows the live list, so list changes appear after a refresh.
		viewer.setInput(locations);
		refreshChecks();
		// A read-only table is disabled, so its checks and selection cannot be changed by the
		// user.
		viewer.getTable().setEnabled(editable);
		viewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				// The open flag is stored before selecting, so listeners see the new state, and
				// selecting makes the toggled location the event's value.
				open.put(event.getElement(), Boolean.valueOf(event.getChecked()));
				select(event.getElement());
				fire("OpenOrCloseRepository"); //$NON-NLS-1$
			}
		});
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Buttons follow the selection first, then outside selection listeners get the
				// same event.
				updateButtons();
				Object[] listeners = selectionListeners.getListeners();
				for (int i = 0; i < listeners.length; i++)
					((ISelectionChangedListener) listeners[i]).selectionChanged(event);
			}
		});

		Composite buttons = toolkit.createComposite(client);
		buttons.setLayout(new GridLayout());
		buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		Button add = button(toolkit, buttons, Messages.RepositoryTable_Add);
		add.setEnabled(editable);
		add.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				InputDialog dialog = new InputDialog(viewer.getControl().getShell(), Messages.RepositoryTable_AddTitle, Messages.RepositoryTable_AddMessage, "", new IInputValidator() { //$NON-NLS-1$
					// Rejects blank input and a location already in the list after trimming; while
					// it returns a message the dialog keeps OK disabled.
					public String isValid(String text) {
						if (text.trim().length() == 0)
							return Messages.RepositoryTable_Empty;
						return locations.contains(text.trim()) ? Messages.RepositoryTable_Exists : null;
					}
				});
				// Only OK adds, with surrounding spaces removed.
				if (dialog.open() == Window.OK)
					add(dialog.getValue().trim());
			}
		});
		remove = button(toolkit, buttons, Messages.RepositoryTable_Remove);
		remove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String location = getCurrentRepositoryLocation();
				if (location == null)
					return;
				// the listeners are told while the removed location is still the current one
				fire("RemoveRepository"); //$NON-NLS-1$
				// The location leaves the list and all three maps; the empty selection then sends
				// a selection event that disables the buttons.
				locations.remove(location);
				properties.remove(location);
				open.remove(location);
				status.remove(location);
				viewer.refresh();
				viewer.setSelection(StructuredSelection.EMPTY);
			}
		});
		up = button(toolkit, buttons, Messages.RepositoryTable_MoveUp);
		up.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				move(-1, "MoveUp"); //$NON-NLS-1$
			}
		});
		down = button(toolkit, buttons, Messages.RepositoryTable_MoveDown);
		down.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				move(1, "MoveDown"); //$NON-NLS-1$
			}
		});
		// Add stays visible but disabled; the other three are hidden.
		if (!editable) {
			remove.setVisible(false);
			up.setVisible(false);
			down.setVisible(false);
		}
		updateButtons();
		return client;
	}

	private Button button(FormToolkit toolkit, Composite parent, String text) {
		Button button = toolkit.createButton(parent, text, SWT.PUSH);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return button;
	}

	/**
	 * A new location gets an empty settings list and starts open; checks are reapplied after the
	 * refresh, and two events follow, the add first and then the open change.
	 */
	void add(String location) {
		locations.add(location);
		properties.put(location, new ArrayList());
		open.put(location, Boolean.TRUE);
		viewer.refresh();
		refreshChecks();
		select(location);
		fire("AddRepository"); //$NON-NLS-1$
		fire("OpenOrCloseRepository"); //$NON-NLS-1$
	}

	/**
	 * Moves the selected location one place; with [a, b, c] and b selected, by -1 removes index 1
	 * and inserts at 0, giving [b, a, c]. A move past either end, or with nothing selected, does
	 * nothing.
	 */
	void move(int by, String property) {
		String location = getCurrentRepositoryLocation();
		int index = locations.indexOf(location);
		if (location == null || index + by < 0 || index + by >= locations.size())
			return;
		locations.remove(index);
		locations.add(index + by, location);
		viewer.refresh();
		// Checks are reapplied from open after the rows change, then the moved location is
		// reselected so the event carries it.
		refreshChecks();
		select(location);
		fire(property);
	}

	private void select(Object location) {
		// Passing true scrolls the selected row into view.
		viewer.setSelection(new StructuredSelection(location), true);
	}

	/**
	 * Sets each row's check from the open map; a location with no entry is unchecked.
	 */
	private void refreshChecks() {
		for (Iterator it = locations.iterator(); it.hasNext();) {
			Object location = it.next();
			viewer.setChecked(location, Boolean.TRUE.equals(open.get(location)));
		}
	}

	/**
	 * Up needs a selection that is not first and down one that is not last; with no selection
	 * indexOf gives -1, so up is off and down is turned off by the null check.
	 */
	private void updateButtons() {
		String location = getCurrentRepositoryLocation();
		int index = locations.indexOf(location);
		remove.setEnabled(location != null);
		up.setEnabled(index > 0);
		down.setEnabled(location != null && index < locations.size() - 1);
	}

	/**
	 * The old value is always null and the new value is the location selected when fire is called.
	 */
	private void fire(String property) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, property, null, getCurrentRepositoryLocation());
		Object[] listeners = propertyListeners.getListeners();
		for (int i = 0; i < listeners.length; i++)
			((IPropertyChangeListener) listeners[i]).propertyChange(event);
	}

	/** @return the selected location, or null */
	public String getCurrentRepositoryLocation() {
		if (viewer == null)
			return null;
		return (String) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	/** "a=b,c=d" as a list of one-entry maps; an empty list for null or empty settings. */
	public List loadSettings(String settings) {
		List result = new ArrayList();
		if (settings == null)
			return result;
		// Splits on every comma, so a value cannot hold one; " a = b, ,c" gives [{a=b}, {c=}],
		// skipping the empty piece and giving c an empty value.
		String[] pairs = settings.split(","); //$NON-NLS-1$
		for (int i = 0; i < pairs.length; i++) {
			String pair = pairs[i].trim();
			if (pair.length() == 0)
				continue;
			// Only the first '=' splits, so "k=v=w" gives name k and value "v=w".
			int eq = pair.indexOf('=');
			Map map = new LinkedHashMap();
			if (eq < 0)
				map.put(pair, ""); //$NON-NLS-1$
			else
				map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			result.add(map);
		}
		return result;
	}

	/** The one-entry maps written as "name=value,name=value"; empty for none. */
	public String constructSettings(List nameValueMaps) {
		StringBuffer sb = new StringBuffer();
		if (nameValueMaps == null)
			return ""; //$NON-NLS-1$
		// Every entry of every map is written, commas only between them; [{a=b}, {c=}] gives
		// "a=b,c=", and an empty map adds nothing.
		for (Iterator it = nameValueMaps.iterator(); it.hasNext();) {
			Map map = (Map) it.next();
			for (Iterator entries = map.entrySet().iterator(); entries.hasNext();) {
				Map.Entry entry = (Map.Entry) entries.next();
				if (sb.length() > 0)
					sb.append(',');
				sb.append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return sb.toString();
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		propertyListeners.add(listener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		propertyListeners.remove(listener);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	/**
	 * Only the listener lists are cleared; the widgets are not disposed here, and the list and
	 * maps stay with the caller.
	 */
	public void dispose() {
		propertyListeners.clear();
		selectionListeners.clear();
	}
}
