/*
 * Lets the user copy selected components into one or more writable repositories, optionally
 * copying only metadata. The constructor reduces the tree nodes to target repositories and to
 * components not already in a target, and records the components' source repositories. With no
 * preset targets, the dialog shows a checklist of writable repositories from the default group,
 * excluding sources, and OK gathers the targets from it; otherwise it shows the fixed targets. OK
 * packs the choice into a CopyJob, and the static entry point runs that job with progress and
 * returns the targets when something was done.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.core.internal.operations.DeployablesExportOperation;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.model.ITreeNode;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CopyComponentsDialog extends TitleAreaDialog {
	private Button onlyMetadata;
	private TableViewer viewer;
	/**
	 * Components to copy, already without any whose repository is a preset target.
	 */
	private IContent[] components;
	/**
	 * Target repositories; empty at construction when the user must pick from the checklist, then
	 * filled by okPressed.
	 */
	private List targets;
	/**
	 * Repositories the components come from; kept out of the checklist and used to reject an added
	 * repository.
	 */
	private Set sourceRepositories;
	/**
	 * Set when the user adds a repository with the Add button; lets copyComponents return targets
	 * even when no copy was recorded.
	 */
	private boolean addedRepositories = false;
	/**
	 * Built in okPressed; stays null if the dialog is cancelled.
	 */
	private CopyJob job;
	
	public CopyComponentsDialog(Shell parentShell, List offeringNodes, List targetNodes) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		// Targets must be extracted before components, since extractComponents filters against
		// them.
		extractRepositories(targetNodes);
		extractComponents(offeringNodes);
		sourceRepositories = new HashSet();
		for (int ix=0; ix< components.length; ix++) {
			sourceRepositories.add(components[ix].getRepository());
		}
	}
	
	private void extractRepositories(List targetNodes) {
		targets = new Vector();
		Iterator it = targetNodes.iterator();
		while (it.hasNext()) {
			ITreeNode node = (ITreeNode) it.next();
			targets.add(node.getObject());
		}
	}
	
	private void extractComponents(List componentNodes) {
		List componentList = new Vector();
		Iterator it = componentNodes.iterator();
		while (it.hasNext()) {
			ITreeNode node = (ITreeNode) it.next();
			IContent component = (IContent) node.getObject();
			// A component already in a target repository is dropped; e.g. with target R and
			// components a in R and b in S, only b remains.
			if (!targets.contains(component.getRepository())) {
				componentList.add(component);
			}
		}
		components = (IContent[]) componentList.toArray(new IContent[componentList.size()]);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.CopyComponentsDialog_shellText);
		super.configureShell(newShell);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.CopyComponentsDialog_dialogTitle);
		setMessage(Messages.CopyComponentsDialog_dialogMessage);
		Composite top = new Composite((Composite)super.createDialogArea(parent), SWT.NONE);
		top.setLayout(new GridLayout(1, false));
		top.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label lbl = new Label(top, SWT.NONE);		
		int numComponents = components.length;
		int numTargets = targets.size();
		// The message is chosen by counts, and zero targets means the user will check
		// repositories. E.g. 3 components and 0 targets picks the many-to-checked text; any case
		// not matched earlier, such as 2 components and 2 targets, falls to the last branch.
		if ((numComponents == 1) && (numTargets == 0)) {
			lbl.setText(Messages.CopyComponentsDialog_copy1CompToCheckedReposText);
		}
		else if ((numComponents > 1) && (numTargets == 0)) {
			lbl.setText(Messages.CopyComponentsDialog_copyManyCompsToCheckedReposText);
		}
		else if ((numComponents == 1) && (numTargets == 1)) {
			lbl.setText(Messages.CopyComponentsDialog_copy1CompTo1RepoText);
		}
		else if ((numComponents == 1) && (numTargets > 1)) {
			lbl.setText(Messages.CopyComponentsDialog_copy1CompToManyReposText);
		}
		else if ((numComponents > 1) && (numTargets == 1)) {
			lbl.setText(Messages.CopyComponentsDialog_copyManyCompsTo1RepoText);
		}
		else {
			lbl.setText(Messages.CopyComponentsDialog_copyManyCompsToManyRepoText);
		}
		
		// No preset targets: show a checklist with Add and Deselect All buttons beside it.
		if (targets.size() == 0) {
			Composite listAndButtons = new Composite(top, SWT.NONE);
			listAndButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			GridLayout gridLayout = new GridLayout(2, false);
			gridLayout.marginWidth = 0;
			listAndButtons.setLayout(gridLayout);
			
			viewer = CheckboxTableViewer.newCheckList(listAndButtons, SWT.BORDER);
			Table table = viewer.getTable();
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			viewer.setContentProvider(new MyContentProvider());
			viewer.setLabelProvider(new MyLabelProvider());
			viewer.setSorter(new ViewerSorter());
			// With the repository group as input, the content provider lists its writable
			// repositories that are not sources.
			viewer.setInput(RepositoryGroup.getDefault());
			// Rows exist only after setInput, so unchecking must come after it.
			deselectAll();			
			
	        Composite buttons = new Composite(listAndButtons, SWT.NONE);
	        buttons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
	        GridLayout buttonsLayout = new GridLayout(1, false);
	        buttonsLayout.marginHeight = 0;
	        buttons.setLayout(buttonsLayout);
			
	        Button add = new Button(buttons, SWT.PUSH);
			add.setText(Messages.CopyComponentsDialog_buttonAddText);
			add.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, false, false));
			add.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleAdd();
				}
			});
			

	        Button deselect = new Button(buttons, SWT.PUSH);
	        deselect.setText(Messages.CopyComponentsDialog_buttonDeselectAllText);
	        deselect.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, false, false));
	        deselect.addSelectionListener(new SelectionAdapter() {
	        	public void widgetSelected(SelectionEvent e) {
	        		deselectAll();
	        	}
	        });
		}
		else {
			// Preset targets are shown as a read-only list whose colors match the label.
			viewer = new TableViewer(top, 8388608);
			Table table = viewer.getTable();
			table.setBackground(lbl.getBackground());
			table.setForeground(lbl.getForeground());
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			viewer.setContentProvider(new MyContentProvider());
			viewer.setLabelProvider(new MyLabelProvider());
			viewer.setSorter(new ViewerSorter());
			viewer.setInput(targets);
		}
		
    	onlyMetadata = new Button(top, SWT.CHECK);
    	onlyMetadata.setText(Messages.CopyComponentsDialog_buttonCopyMetadataOnlyText);
    	onlyMetadata.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, false, false));
    	// Metadata-only copying starts checked.
    	onlyMetadata.setSelection(true);
		
		return top;
	}
	
	private void handleAdd() {
		// A null result means no repository was added, and nothing changes.
		IRepository addedRepository = AddRepositoryDialog.addRepository(true);
		if (addedRepository != null) {
			if (sourceRepositories.contains(addedRepository)) {
				MessageDialog.openInformation(
						getShell(),
						Messages.CopyComponentsDialog_cannotCopyToSelfErrorTitle,
						Messages.CopyComponentsDialog_cannotCopyToSelfErrorMessage);
			}
			else {
				// Refresh rebuilds the checklist from the repository group; the added repository
				// is then selected and scrolled into view.
				addedRepositories = true;
				viewer.refresh();
				ISelection selection = new StructuredSelection(addedRepository);
				viewer.setSelection(selection, true);
				viewer.getControl().setFocus();
			}
		}
	}
	
	/**
	 * Unchecks every row; it relies on the checkable items that only the checklist viewer creates.
	 */
	private void deselectAll() {
		Table table = viewer.getTable();
		for (int ix=0; ix<table.getItemCount(); ix++) {
			table.getItem(ix).setChecked(false);
		}		
	}

	@Override
	protected void okPressed() {
		// Only the checklist case gathers targets here; preset targets are used as given.
		if (targets.size() == 0) {
			Table table = viewer.getTable();
			for (int ix=0; ix<table.getItemCount(); ix++) {
				TableItem ti = table.getItem(ix);
				if (ti.getChecked()) {
					targets.add(ti.getData());
				}
			}
			// Nothing checked: show an error and return so the dialog stays open.
			if (targets.size() == 0) {
				MessageDialog.openError(
						getShell(),
						Messages.CopyComponentsDialog_noTargetSelectedErrorTitle,
						Messages.CopyComponentsDialog_noTargetSelectedErrorMessage);
				return;
			}
		}
		
		// The checkbox is read now, before super.okPressed closes the dialog and disposes its
		// widgets.
		job = new CopyJob(components, targets, onlyMetadata.getSelection());
		super.okPressed();
	}

	/**
	 * Copies every component into each target in turn, using one export operation per target, and
	 * collects what each export reports as exported.
	 */
	private static class CopyJob implements IRunnableWithProgress {
		private IContent[] components;
		private List targets;
		private List copies;
		private boolean copyMetadataOnly;
		private boolean copiedComponents = false;

		public CopyJob(IContent[] components, List targets, boolean onlyMetadata) {
			this.components = components;
			this.targets = targets;
			copyMetadataOnly = onlyMetadata;
			copies = new Vector();
		}
		
		public void run(IProgressMonitor monitor)
				throws InvocationTargetException, InterruptedException {
			// Total work is targets times components; e.g. 2 targets and 3 components give 6
			// units, each export consuming 3.
			int numTasks = targets.size() * components.length;
			try {
				monitor.beginTask(Messages.CopyComponentsDialog_progressText, numTasks);
				Iterator it = targets.iterator();
				while (it.hasNext()) {
					IRepository repo = (IRepository) it.next();
					DeployablesExportOperation exportOp =
						new DeployablesExportOperation(
								true, 
								components, 
								repo, 
								copyMetadataOnly ? null : repo, 
								RepositoryGroup.getDefault());
					exportOp.execute(new SubProgressMonitor(monitor, components.length));
					// Cancel is checked after each target's export, so the target in progress
					// finishes first; the job then reports nothing copied, even for targets
					// already done.
					if (monitor.isCanceled()) {
						copiedComponents = false;
						copies = null;
						return;
					}
					copiedComponents = true;
					copies.addAll(exportOp.getExportedContent());
				}
			}
			finally {
				// done runs on every exit, including cancel and exceptions.
				monitor.done();
			}
		}
	}
	
	private class MyContentProvider implements IStructuredContentProvider {

		/**
		 * For the repository group input, lists writable repositories that hold none of the
		 * components; for any other input, lists the targets.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof RepositoryGroup) {
				RepositoryGroup repoSvc = (RepositoryGroup) inputElement;
				List selectedTargets = new Vector();
				Iterator it = repoSvc.iterator();
				while (it.hasNext()) {
					IRepository repo = (IRepository) it.next();
					if (repo.isWritable()) {
						if (!sourceRepositories.contains(repo)) {
							selectedTargets.add(repo);
						}
					}
				}
				return selectedTargets.toArray(new Object[selectedTargets.size()]);
			}
			else {
				Object[] repoArray = targets.toArray(new IRepository[targets.size()]);
				return repoArray;
			}
		}

		public void dispose() {
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		
	}

	private static class MyLabelProvider extends LabelProvider {
		/**
		 * The image is fetched once per provider and used for every row.
		 */
		private Image repoImage = ROSAuthorUI.getDefault().getLabelProvider().get(
				ROSAuthorUIImages.DESC_REPOSITORY_OBJ);
		
		MyLabelProvider() {
		}
		
		@Override
		public Image getImage(Object element) {
			return repoImage;
		}

		@Override
		public String getText(Object element) {
			IRepository repo = (IRepository) element;
			// Each row reads as the repository name followed by its location in parentheses.
			String text = repo.getName() + " (" + repo.getLocationStr() + ')'; //$NON-NLS-1$
			return text;
		}
	}
	
	/**
	 * Variant with no preset targets, so the user picks them from the checklist.
	 */
	public static List copyComponents(List componentNodes, List copies) {
		return copyComponents(componentNodes, Collections.EMPTY_LIST, copies);
	}
	
	public static List copyComponents(List componentNodes, List targetRepositoryNodes, List copies) {
		CopyComponentsDialog dlg = new CopyComponentsDialog(
				Display.getCurrent().getActiveShell(), 
				componentNodes,
				targetRepositoryNodes);
		
		// Null without a dialog when no components were given or all of them are already in the
		// targets.
		if (dlg.components.length == 0) {
			// nothing to do
			return null;
		}
		
		if (dlg.open() == Window.OK) {		
			try {
				// Runs the job forked and cancellable with a progress display; the call returns
				// after the job has finished.
				ROSAuthorUI.getActiveWorkbenchWindow().run(true, true, dlg.job);
				// Returns the targets when a copy completed for some target or a repository was
				// added; otherwise, and when the dialog is cancelled or the job throws, the result
				// is null.
				if (dlg.addedRepositories || dlg.job.copiedComponents) {
					// a cancelled job leaves no copies
					if (dlg.job.copies != null) {
						copies.addAll(dlg.job.copies);
					}
					return dlg.targets;
				}
			}
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			catch (InterruptedException e) {
			}
		}
		return null;
	}
}
