/*
 * Builds the last wizard page of an operation. It shows a summary tree of the selected content
 * versions, each marked as failed, successful or not processed, and adds an error-details button
 * when the operation ended badly. The constructor stores the result arrays, status and model,
 * createTreeSection builds the widgets, and the inner ResultProvider classifies each tree element
 * by searching the two arrays.
 */
package com.ibm.cic.ros.ui.internal.parts;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.parts.IResultProvider;
import com.ibm.cic.author.ros.ui.parts.SelectionSummaryTree;
import com.ibm.cic.ros.ui.internal.model.ContentSelectionBasedModel;
import com.ibm.cic.ros.ui.model.IContentVersion;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * A wizard page for showing status information and also the summary of results
 * of the operation.
 */
public class CompletionPage extends BaseCompletionPage {

    private IStatus fStatus;
    private IContentVersion[] fSuccess;
    private IContentVersion[] fFailed;
    private ContentSelectionBasedModel fModel;
    private SelectionSummaryTree fTree;
    private Button fDetails;

    /**
     * only constructor
     */
    public CompletionPage(IWizard wizard, FormToolkit toolkit, IContentVersion[] successful, IContentVersion[] failed, IStatus status, String opName,
            ContentSelectionBasedModel model) {
        // status is dereferenced here, so it must be non-null even though createTreeSection checks
        // it again; its OK flag is handed to the base page.
        super(wizard, toolkit, status, opName, status.isOK());
        fStatus = status;
        fFailed = failed;
        fSuccess = successful;
        fModel = model;

        setWizard(wizard);
    }

    @Override
    protected void createTreeSection(Composite parent) {
        Section section = getToolkit().createSection(parent, ExpandableComposite.NO_TITLE);
        section.setLayout(new GridLayout(1, true));
        section.setLayoutData(new GridData(GridData.FILL_BOTH));

        Composite host = getToolkit().createComposite(section);
        host.setLayout(new GridLayout(1, true));
        host.setLayoutData(new GridData(GridData.FILL_BOTH));
        section.setClient(host);

        // The tree gets each element's result from ResultProvider, which reads fFailed and
        // fSuccess, so both arrays must be non-null, though they may be empty.
        fTree = new SelectionSummaryTree(host, 0, fModel, new ResultProvider());
        fTree.setLayoutData(new GridData(GridData.FILL_BOTH));

        if (fStatus != null) {
            // The details button is added only for a status that is neither OK nor a cancel, so an
            // error or warning gets it while a cancelled run shows just the tree.
            if (!fStatus.isOK() && (fStatus.getSeverity() != IStatus.CANCEL)) {
                fDetails = new Button(host, SWT.PUSH);
                fDetails.setText(Messages.CompletionPage_detailsButtonLabel);
                fDetails.setLayoutData(new GridData(GridData.END, GridData.FILL, false, false));
                fDetails.addSelectionListener(new SelectionListener() {
                    public void widgetDefaultSelected(SelectionEvent e) {
                    }
                    public void widgetSelected(SelectionEvent e) {
                        showDetails();
                    }});
            }
        }
    }

    private void showDetails() {
        // Opens the JFace error dialog over this page's shell with the full operation status.
        ErrorDialog.openError(getShell(), Messages.CompletionPage_dlgTitle, Messages.CompletionPage_dlgMsg, fStatus);
    }

    @Override
    protected void setFocus() {
        // Refreshing makes the tree query ResultProvider again; fTree is set only in
        // createTreeSection, so this relies on that method having run first.
        fTree.refresh();
    }

    private class ResultProvider implements IResultProvider {
        // 1 = failed, 2 = successful, 0 = not processed
        @Override
        public byte getResult(Object element)
        {
            if(element instanceof IContentVersion)
            {
                IContentVersion ver = (IContentVersion)element;

                // Failures are searched first, so a version listed in both arrays reports 1
                // (failed); matching uses equals, not identity.
                for(int i = 0; i < fFailed.length; i++)
                {
                    if(fFailed[i].equals(ver))
                    {
                        return 1;
                    }
                }

                for(int i = 0; i < fSuccess.length; i++)
                {
                    if(fSuccess[i].equals(ver))
                    {
                        return 2;
                    }
                }
            }

            // Elements that are not content versions, and versions in neither array, give 0.
            return 0;
        }
    }

}
