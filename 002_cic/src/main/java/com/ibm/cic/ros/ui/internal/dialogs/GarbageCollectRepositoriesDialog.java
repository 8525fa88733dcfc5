/*
 * Gathers the repositories from a tree selection, optionally confirms them in a resizable dialog,
 * and then garbage-collects artifacts in the writable ones inside the workbench window's progress
 * context. garbageCollectRepositories is the entry point: it builds the list, opens the dialog
 * unless noDialog is set, and passes the list and the checkbox choice to busyWhileRemoving, which
 * forks doGarbageCollectRepositories. The checkbox decides which repositories count as
 * referencers: only the selected ones when checked, otherwise every repository in the default
 * group.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.core.internal.operations.GarbageCollectArtifactsOperation;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.model.ITreeNode;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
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

public class GarbageCollectRepositoriesDialog extends TitleAreaDialog {
	private java.util.List repositories;
	private Button chkAggressive;
	/**
	 * Mirrors the checkbox so the choice can still be read after open() returns, when the dialog's
	 * widgets have already been disposed.
	 */
	private boolean aggressiveLimitReferencers = false;

	public GarbageCollectRepositoriesDialog(Shell parentShell, List repositories) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.repositories = repositories;
	}

	protected void configureShell(Shell newShell) {
		newShell.setText(Messages.GarbageCollectRepositoriesDialog_shellTitle);
		super.configureShell(newShell);
	}

	protected Control createDialogArea(final Composite parent) {

		setTitle(Messages.GarbageCollectRepositoriesDialog_dialogTitle);
		setMessage(Messages.GarbageCollectRepositoriesDialog_dialogMessage);

		Composite top = (Composite) super.createDialogArea(parent);

		final Composite containingComposite = new Composite(top, SWT.NONE);
		containingComposite.setLayout(new GridLayout(1, false));
		containingComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label lbl = new Label(containingComposite, SWT.NONE);
		lbl.setText(Messages.GarbageCollectRepositoriesDialog_theseReposWillBeGarbageCollectedText);

		// Set when any listed repository is writable; otherwise the checkbox is disabled, since
		// only writable repositories are collected.
		boolean foundWritableRepository = false;
		
		org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(containingComposite, SWT.BORDER);
		list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (Iterator it = repositories.iterator(); it.hasNext();) {
			IRepository repo = (IRepository) it.next();
			String name = repo.getName();
			// Repositories without a name are listed by their location string instead.
			if (name == null) {
				name = repo.getLocationStr();
			}
			list.add(name);
			if (repo.isWritable()) {
				foundWritableRepository = true;
			}
		}

		chkAggressive = new Button(containingComposite, SWT.CHECK);
		chkAggressive.setText(Messages.GarbageCollectRepositoriesDialog_buttonGarbageCollectDirectoryTooText);
		chkAggressive.setSelection(false);
		chkAggressive.setEnabled(foundWritableRepository);
		chkAggressive.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				aggressiveLimitReferencers = chkAggressive.getSelection();
			}
			
		});

		return containingComposite;
	}

	private boolean isAggressiveLimitReferencers() {
		return aggressiveLimitReferencers;
	}

	private static void busyWhileRemoving(final Shell shell, final List repositories, final boolean limitReferencers) {
		try {
			// The first two arguments fork the runnable off the UI thread and make it cancelable;
			// a cancel surfaces as the InterruptedException caught below.
			ROSAuthorUI.getActiveWorkbenchWindow().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InterruptedException {
					try {
						doGarbageCollectRepositories(shell, repositories, limitReferencers, monitor);
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			// do nothing
		}
	}

	private static void doGarbageCollectRepositories(Shell shell, List repositories, boolean limitReferencers, IProgressMonitor monitor) throws InterruptedException, InvocationTargetException {
		// The total work is the number of selected repositories, and the operation reports
		// progress within that total. The done() call in the finally block closes the task even
		// when the operation throws.
		monitor.beginTask(Messages.GarbageCollectRepositoriesDialog_removingTaskName, repositories.size());
		try {
			IRepositoryGroup repoGrp = RepositoryGroup.getDefault();
			final Collection allRepos;
			if (limitReferencers) {
				allRepos = repositories;
			} else {
				allRepos = repoGrp.getRepositories();
			}

			// Only writable selected repositories are handed to the operation as targets. For
			// example, if three repositories are selected, two are writable and limitReferencers
			// is true, the operation gets those two as targets and all three as referencers.
			List writeableRepositories = new Vector(repositories.size());
			for (Iterator it = repositories.iterator(); it.hasNext();) {
				IRepository repo = (IRepository) it.next();
				if (repo.isWritable()) {
					writeableRepositories.add(repo);
				}
			}
			GarbageCollectArtifactsOperation garbageCollectArtifacts = new GarbageCollectArtifactsOperation(writeableRepositories, allRepos);
			garbageCollectArtifacts.execute(monitor);
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Returns the list of selected repositories once collection has run, or null when the dialog
	 * is closed with anything but OK. Every selected element must be an ITreeNode, and nodes whose
	 * object is not an IRepository are skipped.
	 */
	public static List garbageCollectRepositories(IStructuredSelection selection, boolean noDialog) {
		List repositories = new Vector();
		for (Iterator it = selection.iterator(); it.hasNext();) {
			ITreeNode node = (ITreeNode) it.next();

			Object content = node.getObject();
			if (content instanceof IRepository) {
				repositories.add(content);
			}
		}

		// Display.getCurrent() is non-null only on the UI thread, so this method must be called
		// from that thread.
		Shell shell = Display.getCurrent().getActiveShell();
		if (noDialog) {
			// Without the dialog the aggressive option is off, so every repository in the default
			// group is consulted as a referencer.
			busyWhileRemoving(shell, repositories, false);
		} else {
			GarbageCollectRepositoriesDialog dlg = new GarbageCollectRepositoriesDialog(Display.getCurrent().getActiveShell(), repositories);
			if (dlg.open() != Window.OK) {
				return null;
			}
			busyWhileRemoving(shell, repositories, dlg.isAggressiveLimitReferencers());
		}
		return repositories;
	}
}
