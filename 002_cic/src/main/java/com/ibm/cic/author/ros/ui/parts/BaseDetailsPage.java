/*
 * Base for the form pages that show details of the item selected in a master part. createContents
 * builds a titled section whose two-column client is filled by the subclass, then a form text
 * beneath it for warnings and errors. On each single selection of the page's type, the subclass
 * refreshes its fields first and the item's warning or error status is shown afterwards.
 * Subclasses add label pairs with createNameValueLabel.
 */
package com.ibm.cic.author.ros.ui.parts;

import com.ibm.cic.common.ui.internal.FormTextUtil;
import com.ibm.cic.ros.ui.model.IUIItem;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

abstract public class BaseDetailsPage extends AbstractFormPart implements
	IDetailsPage {

    private final String fTitle;

    private FormToolkit fToolkit;

    /**
     * Selections that are not instances of this class are ignored, so the cast in a subclass's
     * updateFields holds.
     */
    private final Class fType;

    private FormText fFtErrorOrWarning;

    public BaseDetailsPage(String title, Class type) {
	fTitle = title;
	fType = type;
    }

    @Override
    public void createContents(Composite parent) {
	fToolkit = getManagedForm().getToolkit();
	parent.setLayout(new GridLayout(1, true));
	final Section section = fToolkit.createSection(parent, Section.SHORT_TITLE_BAR);
	section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	section.marginHeight = 5;
	section.marginWidth = 5;
	section.setText(fTitle);
	
	boolean trackFocus = true;
	// Created in parent after the section, so in the one-column grid it sits below the section.
	fFtErrorOrWarning = fToolkit.createFormText(parent, trackFocus);
	
	FormTextUtil.connect(fFtErrorOrWarning);
	fFtErrorOrWarning.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
	
	final Composite infoContainer = fToolkit.createComposite(section);
	section.setClient(infoContainer);
	infoContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	// Two columns, so each createNameValueLabel call fills exactly one row.
	infoContainer.setLayout(new GridLayout(2, false));
	createInfoSection(infoContainer);
    }

    /**
     * Info section is container for details page with grid layout of 2 columns
     * 
     * @param parent
     */
    protected abstract void createInfoSection(Composite parent);

    protected abstract void updateFields(Object input);

    protected FormToolkit getToolkit() {
	return fToolkit;
    }

    @Override
    public void selectionChanged(IFormPart part, ISelection selection) {
	if (selection instanceof IStructuredSelection) {
	    IStructuredSelection ss = (IStructuredSelection) selection;

	    // Empty and multiple selections leave the page as it was.
	    if (ss.size() != 1)
		return;

	    Object sel = ss.getFirstElement();

	    if (fType.isInstance(sel)) {
		// Fields are updated before the status, so anything a subclass records on the item while
		// it updates is in place before updateStatus reads it.
		updateFields(sel);
		updateStatus(sel);
		// Re-lays out the parent so the form text grows or shrinks to fit its new text.
		fFtErrorOrWarning.getParent().layout();
	    }

	}

    }

    /**
     * Shows the warning or error of the selected item, or clears the text.
     */
    private void updateStatus(Object sel) {
	// For a selection that is not an IUIItem, the previous message stays.
	if (sel instanceof IUIItem) {
	    IUIItem uiItem = (IUIItem) sel;
	    IStatus status = uiItem.getCheckWarningOrError();
	    // True when the severity is WARNING or ERROR; OK, INFO and CANCEL clear the text.
	    if(status.matches(IStatus.WARNING | IStatus.ERROR)){
		String text = FormTextUtil.toFormTextErrorOrWarning(status);
		boolean parseTags = true;
		boolean expandURLs = false;
		fFtErrorOrWarning.setText(text, parseTags, expandURLs);
	    }else{
		fFtErrorOrWarning.setText("", false, false); //$NON-NLS-1$
	    }
	}
	
    }

    /**
     * Adds a fixed caption that does not grab space and an empty value label that takes the spare
     * width. It returns the value label so the caller can set its text later.
     */
    protected Label createNameValueLabel(Composite parent, String label) {

	// fixed label
	Label fixed = getToolkit().createLabel(parent, label);
	fixed.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

	// value label
	Label value = getToolkit().createLabel(parent, ""); //$NON-NLS-1$
	value.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

	return value;
    }

}
