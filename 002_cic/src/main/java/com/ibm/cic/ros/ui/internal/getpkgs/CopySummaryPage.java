/*
 * Summary page of the copy wizard. It lists the packages selected in the shared
 * CopyPackageSettings and shows the destination location, the destination name and a disk-space
 * block. The labels are filled only when the page gets focus, from the settings' values at that
 * moment. The target and the byte counts must therefore be set before this page is shown. The page
 * is created incomplete.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.ui.internal.productModel.IProductModelChangeListener;
import com.ibm.cic.ros.ui.internal.basepages.AbstractSummaryPage;
import com.ibm.cic.ros.ui.internal.parts.DiskSpaceBlock;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class CopySummaryPage extends AbstractSummaryPage implements IProductModelChangeListener
{
	private CopyPackageSettings copySettings;
	private DiskSpaceBlock spaceBlock;
	private Label locationLbl;
	private Label nameLbl;
	
	public CopySummaryPage(FormToolkit toolkit, CopyPackageSettings copySettings) {
		super(Messages.CopySummaryPage_summary, toolkit, Messages.CopySummaryPage_summary, Messages.CopySummaryPage_packagesToCopy);
		this.copySettings = copySettings;
		setPageComplete(false);
	}

	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1, false));
		createPackageSection(main);
		
		Section destSection = createLaidOutSection(main, Messages.CopySummaryPage_Destination);
		Composite dest = new Composite(destSection, SWT.NONE);
		dest.setLayout (new GridLayout (2, false));
		locationLbl = createLabelAndLabel(dest, Messages.CopySummaryPage_Location);
		nameLbl = createLabelAndLabel(dest, Messages.CopySummaryPage_Name);
		destSection.setClient(dest);
		
		// Spans both columns of dest's two-column grid so it takes its own row below the location
		// and name.
		spaceBlock = new DiskSpaceBlock(dest, SWT.NONE);
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		data.horizontalSpan = 2;
		spaceBlock.setLayoutData(data);
		setControl(main);
		configureViewers();
	}
	
	/**
	 * Refreshed on each focus so the labels show settings changed on earlier pages since the last
	 * visit.
	 */
	protected void setFocus() {
		super.setFocus();
		updateSummary();
	}
	
	private void updateSummary()
	{
		// Needs a non-null target, since both the location and the name are read from it.
		locationLbl.setText(copySettings.getTarget().getLocationStr());
		nameLbl.setText(copySettings.getTarget().getName());
		spaceBlock.updateText (copySettings.getRequiredBytes(), copySettings.getAvailableBytes());
	}
	

	/**
	 * Intentionally empty: model changes do not update this page; only updateSummary refreshes it.
	 */
	public void productModelChanged()
	{		
	}

	/**
	 * Feeds the package list from the settings' most recent selection.
	 */
	protected IOfferingOrFix[] getSelected()
	{
		return copySettings.getSelectedOfferingsOrFixes();
	}
}
