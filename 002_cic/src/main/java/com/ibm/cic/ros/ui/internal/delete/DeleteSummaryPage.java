/*
 * Second wizard page, showing a tree that summarises the content versions chosen in the shared
 * model inside a titled section. The tree is built once in createControl and refreshed each time
 * the page gains focus, so it shows choices made on the previous page.
 */
package com.ibm.cic.ros.ui.internal.delete;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.parts.SelectionSummaryTree;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.ros.ui.internal.model.ContentSelectionBasedModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class DeleteSummaryPage extends AbstractCicWizardPage {

	SelectionSummaryTree fTree;
	ContentSelectionBasedModel fModel;
	
	public static final String ID = Messages.DeleteSummaryPage_id;
	public DeleteSummaryPage(FormToolkit toolkit, ContentSelectionBasedModel model) {
		super(ID, toolkit, Messages.DeleteSummaryPage_title, Messages.DeleteSummaryPage_desc);
		fModel = model;
	}

	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new GridLayout(1,true));
		main.setLayoutData(new GridData(GridData.FILL_BOTH));
		getToolkit().adapt(main);
		setControl(main);
		Section content = createLaidOutSection(main, Messages.DeleteSummaryPage_section);
		content.setLayout(new GridLayout(1, true));
		fTree = new SelectionSummaryTree(content, SWT.NONE, fModel, null);
		// The tree fills horizontally but does not grab extra vertical space.
		fTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		content.setClient(fTree);
	}

	/**
	 * Refreshing here picks up changes made to the model after the tree was created; createControl
	 * must have run first, or fTree is null.
	 */
	protected void setFocus() {
		fTree.refresh();
	}
}
