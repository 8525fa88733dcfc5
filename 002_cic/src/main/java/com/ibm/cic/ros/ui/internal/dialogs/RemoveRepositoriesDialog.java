/*
 * Removes the repositories in a tree selection from the default repository group, optionally
 * deleting their contents, after an optional confirmation dialog. removeRepositories builds the
 * list, unwrapping ProductRepository nodes to their repository, and passes it with the checkbox
 * choice to busyWhileRemoving. That method forks doRemoveRepositories in the workbench window's
 * progress context. Each repository is then removed on the display thread, and the group is saved
 * to the configuration file before the next one.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.model.ITreeNode;
import com.ibm.cic.common.ui.internal.productModel.ProductRepository;
import com.ibm.cic.ros.ui.internal.model.RepositoryExtInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class RemoveRepositoriesDialog extends TitleAreaDialog {
	private java.util.List repositories;
	private Button chkClean;
	/**
	 * Copied from the checkbox by its listener, so the choice survives the disposal of the
	 * dialog's widgets when open() returns.
	 */
	private boolean deepClean = false;

	public RemoveRepositoriesDialog(Shell parentShell, List repositories) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.repositories = repositories;
	}

	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.RemoveRepositoriesDialog_shellTitle);
		super.configureShell(newShell);
	}

	protected Control createDialogArea(final Composite parent) {

		setTitle(Messages.RemoveRepositoriesDialog_dialogTitle);
		setMessage(Messages.RemoveRepositoriesDialog_dialogMessage);

		Composite top = (Composite) super.createDialogArea(parent);

		final Composite containingComposite = new Composite(top, SWT.NONE);
		containingComposite.setLayout(new GridLayout(1, false));
		containingComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label lbl = new Label(containingComposite, SWT.NONE);
		lbl.setText(Messages.RemoveRepositoriesDialog_theseReposWillBeRemovedText);

		// The delete-contents checkbox is enabled only when at least one listed repository is
		// writable.
		boolean foundWritableRepository = false;
		
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(containingComposite, SWT.BORDER);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (Iterator it = repositories.iterator(); it.hasNext();) {
			IRepository repo = (IRepository) it.next();
			String name = repo.getName();
			// Unnamed repositories are shown by their location string.
			if (name == null) {
				name = repo.getLocationStr();
			}
			list.add(name);
			if (repo.isWritable()) {
				foundWritableRepository = true;
			}
		}

		// now a widget for REALLY removing content
		chkClean = new Button(containingComposite, SWT.CHECK);
		chkClean.setText(Messages.RemoveRepositoriesDialog_buttonRemoveDirectoryTooText);
		chkClean.setSelection(false);
		chkClean.setEnabled(foundWritableRepository);
		chkClean.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				deepClean = chkClean.getSelection();
			}
			
		});

		return containingComposite;
	}

	private boolean isDeepClean() {
		return deepClean;
	}

	private static void busyWhileRemoving(final Shell shell, final List repositories, final boolean deleteContents) {
		try {
			// Forked and cancelable: doRemoveRepositories runs off the UI thread, and the
			// InterruptedException it throws on cancel is caught below without further action.
			ROSAuthorUI.getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InterruptedException {
					doRemoveRepositories(shell, repositories, deleteContents, monitor);
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// do nothing
		}
	}

	private static void doRemoveRepositories(Shell shell, List repositories, boolean deleteContents, IProgressMonitor monitor) throws InterruptedException {
		// One unit of work per repository, reported by worked(1) after each removal.
		monitor.beginTask(Messages.RemoveRepositoriesDialog_removingTaskName, repositories.size());
		try {
			IRepositoryGroup repoGrp = RepositoryGroup.getDefault();

			for (Iterator it = repositories.iterator(); it.hasNext();) {
				IRepository repo = (IRepository) it.next();
				doRemoveRepository(shell, deleteContents, repoGrp, repo);
				monitor.worked(1);
				// Cancellation is checked only between repositories, so a removal in progress is
				// not interrupted.
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				repoGrp.save(ROSAuthorUI.getDefault().getConfigFile(), null); // save after each pass
			}
		} finally {
			monitor.done();
		}
	}

	/**
	 * Runs the group change through syncExec, so it executes on the display thread while the
	 * worker thread waits for it to complete before reporting progress.
	 */
	private static void doRemoveRepository(Shell shell, final boolean deleteContents, final IRepositoryGroup repoSvc, final IRepository repo) {

		shell.getDisplay().syncExec(new Runnable() {
			public void run() {
				// deleteContents is always true on this branch, so deleteRepository is asked to
				// delete contents. On the other branch the repository is only removed from the
				// group.
				if (deleteContents) {
					repoSvc.deleteRepository(repo, deleteContents);
				} else {
					repoSvc.removeRepository(repo);
				}
				// On either branch the repository is no longer marked as a user-added source
				// repository.
				RepositoryExtInfo.getInstance().setUserAddedSourceRepo(repo, false);
			}
		});

	}

	/**
	 * Returns the repositories handed to removal, or null if the dialog is cancelled. Each
	 * selected element must be an ITreeNode, and objects that are neither IRepository nor
	 * ProductRepository are ignored.
	 */
	public static List removeRepositories(IStructuredSelection selection, boolean noDialog) {
		List repositories = new Vector();
		for (Iterator it = selection.iterator(); it.hasNext();) {
			ITreeNode node = (ITreeNode) it.next();

			Object content = node.getObject();
			if (content instanceof IRepository) {
				repositories.add(content);
			} else if(content instanceof ProductRepository) {
				ProductRepository prodRepo = (ProductRepository) content;
				repositories.add(prodRepo.getRepository());
			}
		}

		Shell shell = Display.getCurrent().getActiveShell();
		if (noDialog) {
			// With no dialog, repositories are only removed from the group and their contents are
			// kept.
			busyWhileRemoving(shell, repositories, false);
		} else {
			RemoveRepositoriesDialog dlg = new RemoveRepositoriesDialog(Display.getCurrent().getActiveShell(), repositories);
			if (dlg.open() != Window.OK) {
				return null;
			}
			busyWhileRemoving(shell, repositories, dlg.isDeepClean());
		}
		return repositories;
	}
}
