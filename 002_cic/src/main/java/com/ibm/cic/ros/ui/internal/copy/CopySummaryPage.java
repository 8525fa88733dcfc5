/*
 * Shows a summary before the copy: the selected content tree, the destination path, whether the
 * destination already holds a repository, and required versus available disk space. Every value is
 * read from the shared CopyModel in setFocus, so the model must already hold a target when the
 * page is shown. The page becomes complete only once it has been shown.
 */
package com.ibm.cic.ros.ui.internal.copy;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.parts.SelectionSummaryTree;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.ros.ui.internal.parts.DiskSpaceBlock;
import com.ibm.cic.ros.ui.model.AppController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class CopySummaryPage extends AbstractCicWizardPage {
	SelectionSummaryTree fTree;
	CopyModel fModel;
	DiskSpaceBlock fDisk;
	Label fTargetPath;
	Label fCreate;
	
	public CopySummaryPage(FormToolkit toolkit, CopyModel model) {
		super(Messages.CopySummaryPage_name, toolkit, Messages.CopySummaryPage_name, Messages.CopySummaryPage_title);
		this.fModel = model;
	}

	@Override
	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1, true));
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		getToolkit().adapt(main);
		setControl(main);
		
		Section content = this.createLaidOutSection(main, Messages.CopySummaryPage_section);
		content.setLayout(new GridLayout(1, true));
		
		// The tree is built from the shared model, so it reflects the selection made on earlier
		// pages.
		fTree = new SelectionSummaryTree(content, SWT.NONE, fModel, null);
		fTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		content.setClient(fTree);

		
		Section targetSection = this.createLaidOutSection(main, Messages.CopySummaryPage_destinationSection);
		Composite client = new Composite(targetSection, SWT.NULL);
		client.setLayout(new GridLayout(1, true));
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		targetSection.setLayout(new GridLayout(1, true));
		targetSection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// These labels start empty and are filled in on each setFocus.
		fTargetPath = toolkit.createLabel(client, ""); //$NON-NLS-1$
		fTargetPath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fCreate = toolkit.createLabel(client, ""); //$NON-NLS-1$
		fCreate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fDisk = new DiskSpaceBlock(client, SWT.NONE);
		fDisk.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		targetSection.setClient(client);
		// The page stays incomplete until setFocus has filled in the details.
		setPageComplete(false);
	}

	@Override
	protected void setFocus() {
		// Refreshing picks up selection changes made since the page was built.
		fTree.refresh();
		fDisk.updateText(fModel.getRequiredSpace(), fModel.getTargetAvailableSpace());
		// The target is read without a null check, so the destination page must have set it.
		fTargetPath.setText(Messages.bind(Messages.CopySummaryPage_lacationLabel, fModel.getTarget().getAbsolutePath()));
		// A null result means no repository could be opened at the target, which selects the
		// new-repository message; otherwise the existing-repository message is shown.
		IRepository repo = AppController.getInstance().synchronousOpenRepository(fModel.getTarget().getAbsolutePath(), fModel.getTarget().getAbsolutePath());
		if (repo == null){
			fCreate.setText(Messages.CopySummaryPage_MsgNew);
		} else {
			fCreate.setText(Messages.CopySummaryPage_MsgExisting);
		}
		setPageComplete(true);
	}
}
