/*
 * Extends the internal installation dialog to control which tabs it shows. Tab creation reads the
 * contributions to the workbench installationPages extension point, sorts them, and scans for an
 * id containing systempage. Each tab it makes holds its contribution element as data, that
 * element's id under the key ID, and an empty composite with a grid layout.
 */
package com.ibm.cic.eclipse.internals.dialogs;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ConfigurationInfo;
import org.eclipse.ui.internal.about.InstallationDialog;
import org.eclipse.ui.services.IServiceLocator;

public class InstallationDialogWrapper extends InstallationDialog {

	public InstallationDialogWrapper(Shell parentShell, IServiceLocator locator) {
		super(parentShell, locator);
	}

	/*
	 * Shows only the system page tab if one is contributed, otherwise a tab
	 * for every installation page.
	 */
	protected void createFolderItems(TabFolder folder) {

		// Sorting first means that when several ids contain the marker, the first one in sorted
		// order wins, because the loop breaks there.
		IConfigurationElement[] elements = ConfigurationInfo.getSortedExtensions(loadElements());
		IConfigurationElement systemElement = null;
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement element = elements[i];
			String id = element.getAttribute("id");
			// Lower-casing makes the match ignore case, so an id ending in SystemPage matches.
			if (id.toLowerCase().indexOf("systempage") != -1) {
				systemElement = element;
				break;
			}
		}

		if (systemElement == null) {
			for (int i = 0; i < elements.length; i++) {
				IConfigurationElement element = elements[i];
				TabItem item = new TabItem(folder, SWT.NONE);
				item.setText(element.getAttribute("name"));
				item.setData(element);
				item.setData("ID", element.getAttribute("id"));
				// The composite is created empty here.
				Composite control = new Composite(folder, SWT.NONE);
				control.setLayout(new GridLayout());
				item.setControl(control);
			}
		} else {
			TabItem item = new TabItem(folder, SWT.NONE);
			item.setText(systemElement.getAttribute("name"));
			item.setData(systemElement);
			item.setData("ID", systemElement.getAttribute("id"));
			Composite control = new Composite(folder, SWT.NONE);
			control.setLayout(new GridLayout());
			item.setControl(control);
		}
	}

	private IConfigurationElement[] loadElements() {
		// Returns the configuration elements of every installationPages contribution registered
		// against the workbench UI plug-in.
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(PlatformUI.PLUGIN_ID, "installationPages");
		return point.getConfigurationElements();
	}

	/**
	 * Delegates straight to the superclass with no change in behaviour.
	 */
	@Override
	public void setModalParent(Dialog parent) {
		super.setModalParent(parent);
	}
}
