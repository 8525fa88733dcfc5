/*
 * Shows a JFace dialog whose shell title and four labels come from the constructor's values, which
 * are final for the dialog's life. Dialog calls configureShell, createDialogArea and
 * createButtonsForButtonBar while it builds the window. buttonPressed handles the Features button
 * itself: it gathers bundle group data from every provider and opens a features dialog. It passes
 * every other button, such as OK, to Dialog.
 */
package com.ibm.cic.common.ui.swt.dialogs;

import com.ibm.cic.common.ui.internal.Messages;
import com.ibm.cic.eclipse.internals.dialogs.AboutBundleGroupDataWrapper;
import com.ibm.cic.eclipse.internals.dialogs.AboutFeaturesDialogWrapper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.about.AboutBundleGroupData;

/**
 * The About dialog of the desktop platform: product name, versions and
 * architecture, and when asked a button to the features installed.
 */
public class SwtCicAboutDialog extends Dialog {

	/**
	 * One above CLIENT_ID, the first id JFace leaves for custom buttons, so it differs from
	 * standard ids such as OK_ID.
	 */
	private static final int FEATURES_ID = IDialogConstants.CLIENT_ID + 1;

	private final String internalVersion;
	private final String externalVersion;
	private final String fullProductName;
	private final String architecture;
	private final boolean showFeatures;

	public SwtCicAboutDialog(Shell parentShell, String internalVersion, String externalVersion, String fullProductName, String architecture, boolean showFeatures) {
		super(parentShell);
		this.internalVersion = internalVersion;
		this.externalVersion = externalVersion;
		this.fullProductName = fullProductName;
		this.architecture = architecture;
		this.showFeatures = showFeatures;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(NLS.bind(Messages.AboutDialog_Title, fullProductName));
	}

	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// One column, so the four labels stack vertically.
		area.setLayout(new GridLayout(1, false));
		new Label(area, SWT.NONE).setText(fullProductName);
		new Label(area, SWT.NONE).setText(NLS.bind(Messages.AboutDialog_Version, externalVersion));
		new Label(area, SWT.NONE).setText(NLS.bind(Messages.AboutDialog_InternalVersion, internalVersion));
		new Label(area, SWT.NONE).setText(NLS.bind(Messages.AboutDialog_Architecture, architecture));
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		if (showFeatures) {
			createButton(parent, FEATURES_ID, Messages.AboutDialog_Features, false);
		}
		// OK is created last and is the default button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	protected void buttonPressed(int buttonId) {
		if (buttonId == FEATURES_ID) {
			List<AboutBundleGroupData> groups = new ArrayList<AboutBundleGroupData>();
			IBundleGroupProvider[] providers = Platform.getBundleGroupProviders();
			// Puts the groups of all providers into one list, in provider order. With no
			// providers, the features dialog gets an empty array.
			for (IBundleGroupProvider provider : providers) {
				for (IBundleGroup group : provider.getBundleGroups()) {
					groups.add(new AboutBundleGroupDataWrapper(group).getAboutBundleGroupData());
				}
			}
			new AboutFeaturesDialogWrapper(getShell(), fullProductName, groups.toArray(new AboutBundleGroupData[groups.size()]), null).open();
			// The features id is fully handled here, so Dialog.buttonPressed only ever sees other
			// ids such as OK.
			return;
		}
		super.buttonPressed(buttonId);
	}
}
