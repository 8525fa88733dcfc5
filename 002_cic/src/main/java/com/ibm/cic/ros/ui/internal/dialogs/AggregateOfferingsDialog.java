/*
 * Merges the chosen offerings into one new offering and stores it in a target repository. The
 * constructor unwraps the tree nodes into offering and target objects. createDialogArea adds a
 * combo of writable repositories only when no target was passed. okPressed validates the input,
 * runs MergeOfferingsOperation, writes the result to the target and records that target's location
 * in history. The static aggregateOfferings opens the dialog and, after it closes, reads isMerged,
 * newOffering, targetRep and addedRepositories to report the result and invalidate the target's
 * tree node.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.core.internal.operations.MergeOfferingsOperation;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.parts.EditOfferingIdentityBlock;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.DialogValuesHistoryStorage;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.ros.ui.internal.model.ContentWrapper;
import com.ibm.cic.ros.ui.internal.model.ROEModelUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

public class AggregateOfferingsDialog extends TitleAreaDialog {
    /**
     * Objects unwrapped from the offering nodes, in the same order; the merge operation consumes
     * them as they are.
     */
    private List offerings;
    /**
     * Objects unwrapped from the target nodes. When this is non-empty, okPressed uses only the
     * first element and no combo is built, so viewer stays null.
     */
    private List targets;
    /**
     * Set only after a successful write. aggregateOfferings uses it to find the repository's tree
     * node.
     */
    private IRepository targetRep = null;

    private ComboViewer viewer;
    private EditOfferingIdentityBlock data;
    private boolean isMerged = false;
    /**
     * Becomes true once the Add button registers a repository. This makes aggregateOfferings
     * return true even when the dialog is cancelled.
     */
    private boolean addedRepositories = false;
    /**
     * Holds the location of the last successful target under KEY_LAST_TARGET, which is used to
     * preselect the combo entry.
     */
    private DialogValuesHistoryStorage history;
    private IOffering newOffering = null;
    
    private static final String KEY_LAST_TARGET = "lastTarget";

    public AggregateOfferingsDialog(Shell parentShell, List offeringNodes, List targetRepositoryNodes) {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);

        offerings = getObjects(offeringNodes);
        targets = getObjects(targetRepositoryNodes);
        
        // History is keyed by this dialog class and stored in the plug-in's dialog settings, so it
        // persists across dialog instances.
        history = DialogValuesHistoryStorage.getInstance(getClass(), ROSAuthorUI.getDefault().getDialogSettings(), 1);
    }
    
    /**
     * Every element must be an ITreeNode, otherwise the cast throws ClassCastException. An empty
     * list gives an empty result.
     */
    private List getObjects(List nodes) {
        List objects = new ArrayList(nodes.size());
        for (Iterator it = nodes.iterator(); it.hasNext();) {
            ITreeNode node = (ITreeNode) it.next();
            objects.add(node.getObject());
        }
        return objects;
    }

    protected void configureShell(Shell newShell) {
        newShell.setText(Messages.AggregateOfferingsDialog_shellTitle);
        super.configureShell(newShell);
    }

    protected Control createDialogArea(Composite parent) {
        setTitle(Messages.AggregateOfferingsDialog_dialogTitle);
        setMessage(Messages.AggregateOfferingsDialog_dialogMessage);

        Composite top = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
        top.setLayout(new GridLayout(1, false));
        top.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The repository chooser exists only when the caller supplied no target. Every later use
        // of viewer is guarded by this same condition.
        if (targets.size() == 0) {
            Label lbl = new Label(top, SWT.NONE);
            lbl.setText(Messages.AggregateOfferingsDialog_targetRepositoryText);
    
            Composite comboRow = new Composite(top, SWT.NONE);
            comboRow.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
            GridLayout comboRowLayout = new GridLayout(2, false);
            // Zero margins keep the combo and button aligned with the label above them.
            comboRowLayout.marginHeight = 0;
            comboRowLayout.marginWidth = 0;
            comboRow.setLayout(comboRowLayout);
    
            viewer = new ComboViewer(comboRow, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
            viewer.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            viewer.setContentProvider(new MyContentProvider());
            viewer.setLabelProvider(new MyLabelProvider());
            // The default sorter orders entries by label text, for example "name (location)". It
            // runs after MyContentProvider drops the read-only repositories.
            viewer.setSorter(new ViewerSorter());
            viewer.setInput(RepositoryGroup.getDefault());
            // This must run after setInput, because it scans the combo items that setInput
            // populates.
            selectHistoricRepository();
    
            Button add = new Button(comboRow, SWT.PUSH);
            add.setText(Messages.AggregateOfferingsDialog_buttonAddText);
            add.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, false, false));
            add.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    handleAdd();
                }
            });
        }
        
        data = new EditOfferingIdentityBlock(top, SWT.NONE);
        data.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        return top;
    }
    
    /**
     * Selects the combo item whose location equals the remembered one, ignoring case. If the
     * stored value is blank or nothing matches, the combo is left with no selection.
     */
    private void selectHistoricRepository() {
        String prevLocation= history.getMRU(KEY_LAST_TARGET, null);
        if (prevLocation==null || prevLocation.trim().length()==0) {
            return;
        }
        Combo combo = viewer.getCombo();
        for (int ix = 0; ix<combo.getItemCount(); ++ix) {
            // The combo index maps straight to the viewer element at the same index, because both
            // follow the viewer's sorted order.
            IRepository repo = (IRepository) viewer.getElementAt(ix);
            if (repo.getLocationStr().equalsIgnoreCase(prevLocation)) {
                combo.select(ix);
                break;
            }
        }
    }
    
    private void handleAdd() {
        IRepository addedRepository= AddRepositoryDialog.addRepository(true);
        // A null result means nothing was added. In that case the combo and its selection are left
        // untouched.
        boolean bNeedFocus= (addedRepository != null);
        if (bNeedFocus) {
            addedRepositories= true;
            // The refresh must come before setSelection so the new repository is among the combo
            // items. If it is not writable, the content provider filters it out and it does not
            // appear.
            viewer.refresh();
            ISelection selection= new StructuredSelection(addedRepository);
            viewer.setSelection(selection, true);
            viewer.getControl().setFocus();
        }
    }

    /**
     * All three checks must pass: a combo selection is needed only when no target was passed, the
     * trimmed id must be non-empty, and the version must parse. Any failure shows the
     * missing-input error and keeps the dialog open.
     */
    protected void okPressed() {
        boolean repoValid= true;
        if (targets.size() == 0) {
            repoValid= viewer.getCombo().getSelectionIndex() != -1;
        }
        boolean idValid= getIdString().length() > 0;
        boolean versionValid= isValidVersionString();
        if (repoValid && idValid && versionValid) {
            
            IRepository target = null;
            if (targets.size() == 0) {
                target = (IRepository) viewer.getElementAt(viewer.getCombo().getSelectionIndex());
            } else {
                target = (IRepository) targets.get(0);
            }
            MergeOfferingsOperation job = new MergeOfferingsOperation(getIdString(), getVersionString(), getName(), getVersionString(), "", getDescription(), offerings); //$NON-NLS-1$
            // The merge runs synchronously with a null monitor before the repository write. It
            // sits outside the try, so the catch below does not handle its failures.
            job.execute(null);
            try {
                // If addContent returns null, the code saves the merged offering directly and then
                // looks it up again by identity and version to get the stored instance.
                newOffering = (IOffering) target.addContent(job.getNewOffering());
                if (newOffering == null) {
                    IOffering offering = job.getNewOffering();
                    target.saveContent(offering);
                    newOffering = target.findOffering(offering.getIdentity(), offering.getVersion(), null); 
                }
                // Set only when no exception was thrown. On failure isMerged stays false, an error
                // is shown and the dialog stays open.
                isMerged= true;
                targetRep= target;
                // This remembers the target so the next dialog preselects it.
                history.remember(KEY_LAST_TARGET, target.getLocationStr());
            } catch(Throwable e) {
                // Any Throwable from the write is reported using its toString text. The early
                // return skips super.okPressed, so the dialog stays open.
                MessageDialog.openError(getShell(), Messages.AggregateOfferingsDialog_dialogTitle, e.toString());
                return;
            }
            super.okPressed();
        } else {
            MessageDialog.openError(getShell(), Messages.AggregateOfferingsDialog_missingInputErrorTitle, Messages.AggregateOfferingsDialog_missingInputErrorMessage);
        }
    }
    
    /**
     * The string must parse as an OSGi Version, whose constructor throws IllegalArgumentException
     * when it fails. For example, "1.0.0" passes and "1.a" fails because the minor part is not
     * numeric.
     */
    private boolean isValidVersionString() {
        boolean versionValid;
        try {
            new Version(getVersionString());
            versionValid = true;
        } catch (IllegalArgumentException e) {
            versionValid= false;
        }
        return versionValid;
    }
    
    /**
     * All four getters trim the block's text, so leading and trailing spaces never reach
     * validation or the merge.
     */
    private String getVersionString() {
        return data.getNewVersion().trim();
    }
    
    private String getIdString() {
        return data.getNewId().trim();
    }
    
    private String getName() {
        return data.getNewName().trim();
    }

    private String getDescription() {
        return data.getNewDescription().trim();
    }
    
    /**
     * The input must be a RepositoryGroup. Only repositories that report isWritable are offered as
     * targets.
     */
    private class MyContentProvider implements IStructuredContentProvider {

        public Object[] getElements(Object inputElement) {
            Vector vector = new Vector();
            RepositoryGroup repoSvc = (RepositoryGroup) inputElement;
            for (Iterator it = repoSvc.iterator(); it.hasNext();) {
                IRepository repo = (IRepository) it.next();
                if (repo.isWritable()) {
                    vector.add(repo);
                }
            }
            return vector.toArray(new Object[vector.size()]);
        }

        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }

        public void dispose() {
        }
    }

    private class MyLabelProvider extends LabelProvider {
        public String getText(Object element) {
            IRepository repo = (IRepository) element;
            // String.valueOf turns a null name into "null" instead of throwing, which gives labels
            // such as "name (location)".
            String text = new StringBuffer(String.valueOf(repo.getName())).append(" (").append(repo.getLocationStr()).append(')').toString(); //$NON-NLS-1$
            return text;
        }
    }

    /**
     * Passing no targets makes the dialog show the repository combo.
     */
    public static boolean aggregateOfferings(List offeringNodes, List newOffering) {
        return aggregateOfferings(offeringNodes, Collections.EMPTY_LIST, newOffering);
    }
    
    public static boolean aggregateOfferings(List offeringNodes, List targetRepositoryNodes, List newOffering) {
        AggregateOfferingsDialog dlg = new AggregateOfferingsDialog(Display.getDefault().getActiveShell(), offeringNodes, targetRepositoryNodes);
        dlg.open();
        // On success, the new offering is appended to the caller's list. The code climbs from the
        // first offering node to the root and invalidates the target repository's node. This
        // assumes offeringNodes is non-empty and that the found node is a ContentWrapper.
        if (dlg.isMerged) {
            newOffering.add(dlg.newOffering);

            //get the first node from the offerings
            ITreeNode first = (ITreeNode) offeringNodes.get(0);

            // walk up to the top
            ITreeNode root = first.getGreatGrampa();
            
            // now find the repository
            ITreeNode repNode = ROEModelUtils.findImmediateChild(root, dlg.targetRep);
            
            ((ContentWrapper) repNode).invalidate();

        }
        
        // The method returns true when a merge happened or when a repository was added, since
        // either one changes what the caller displays.
        if (!dlg.isMerged && !dlg.addedRepositories) {
        	return false;
        }
        
        return true;
        
    }

}
