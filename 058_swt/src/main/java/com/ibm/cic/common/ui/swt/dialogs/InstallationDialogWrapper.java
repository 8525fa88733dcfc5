/*
 * Subclasses InstallationDialog to change how its tabs are built. Pages come from the workbench
 * plug-in's installationPages extension point, sorted through ConfigurationInfo. If any page id
 * contains systempage, ignoring case, only that page gets a tab; otherwise every page gets one.
 * Each tab keeps its configuration element and id.
 */
package com.ibm.cic.common.ui.swt.dialogs;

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

/**
 * 
 * Wrapper class for InstallationDialog.
 * 
 */
public class InstallationDialogWrapper extends InstallationDialog {

	public InstallationDialogWrapper(Shell parentShell, IServiceLocator locator) {
		super(parentShell, locator);
	}

	protected void createFolderItems(TabFolder folder) {
		// Sorting happens before the search, so when several ids match, the first in sorted order
		// wins.
		IConfigurationElement[] elements = ConfigurationInfo.getSortedExtensions(loadElements());

		// Look for the system page element; if found, only that page is shown
		IConfigurationElement installPage = null;
		for (IConfigurationElement element : elements) {
			String id = element.getAttribute("id"); //$NON-NLS-1$
			// For example, an id of my.SystemPage lowercases to my.systempage and matches.
			if (id.toLowerCase().indexOf("systempage") != -1) { //$NON-NLS-1$
				installPage = element;
				break;
			}
		}

		if (installPage == null) {
			for (IConfigurationElement element : elements) {
				TabItem item = new TabItem(folder, SWT.NONE);
				item.setText(element.getAttribute("name")); //$NON-NLS-1$
				// The element is kept as the tab's default data, and its id under the key ID.
				item.setData(element);
				item.setData("ID", element.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
				// Each tab gets an empty composite with a grid layout; nothing in this method
				// fills it.
				Composite composite = new Composite(folder, SWT.NONE);
				composite.setLayout(new GridLayout());
				item.setControl(composite);
			}
		} else {
			TabItem item = new TabItem(folder, SWT.NONE);
			item.setText(installPage.getAttribute("name")); //$NON-NLS-1$
			item.setData(installPage);
			item.setData("ID", installPage.getAttribute("id")); //$NON-NLS-1$ //$NON-NLS-2$
			Composite composite = new Composite(folder, SWT.NONE);
			composite.setLayout(new GridLayout());
			item.setControl(composite);
		}
	}

	private IConfigurationElement[] loadElements() {
		final IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(PlatformUI.PLUGIN_ID, "installationPages"); //$NON-NLS-1$
		final IConfigurationElement[] elements = point.getConfigurationElements();
		return elements;
	}

	@Override
	public void setModalParent(Dialog parent) {
		super.setModalParent(parent);
	}

}
