/*
 * Wizard page that lets the user pick an existing local repository, by typing a path into a
 * history combo or choosing a file, and accepts it only once it opens and yields offerings. Every
 * change to the combo text runs checkDir. checkDir first checks that the path exists and is
 * readable. Then, under a progress monitor, it adds the repository to the model's working group,
 * stores it as the base repository and reads its offerings. The resulting status sets the error
 * message and page completion: success adds the path to the model's local history, and failure
 * clears the base repository.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LocalRepoPage extends AbstractCicWizardPage {

	/**
	 * Editable path combo whose items come from the model's local repository history; every text
	 * change, typed or set by browsing, re-runs checkDir.
	 */
	private Combo fDir;
	private Button fBrowse;


	private ExtensionWizardModel fModel;

	public LocalRepoPage(FormToolkit toolkit, ExtensionWizardModel model) {
		super(Messages.RepoPage_title, toolkit, Messages.RepoPage_title,
				Messages.RepoPage_desc);
		this.fModel = model;
	}

	public void createControl(Composite parent) {
		Composite main = getToolkit().createComposite(parent);
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 20;
		main.setLayout(layout);

		Group group = new Group(main, SWT.NONE);
		group.setText(Messages.LocalRepoPage_lblPath);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		getToolkit().adapt(group);

		fDir = new Combo(group, SWT.BORDER | SWT.DROP_DOWN);
		fDir.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fDir.setItems(fModel.getHistoryLocalRepos());
		// The listener runs the full check, including opening the repository, on every
		// modification, so each keystroke in a typed path triggers a new check.
		fDir.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				checkDir(fDir.getText());
			}
		});
		getToolkit().adapt(fDir);

		fBrowse = getToolkit().createButton(group, Messages.browseButtonLabel,
				SWT.PUSH);
		fBrowse
				.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				doBrowse();
			}
		});

		setControl(main);
		// Sets the initial page state; with empty combo text this shows no error and leaves the
		// page incomplete.
		checkDir(fDir.getText());
	}

	private void doBrowse() {
		Shell shell = getShell();
		FileDialog dlg = new FileDialog(shell);
		String dir = fDir.getText();
		// deprocess removes any bidirectional marker characters that TextProcessor may have added,
		// so the dialog gets a plain file system path.
		dlg.setFilterPath(TextProcessor.deprocess(dir));
		dlg.setText(Messages.LocalRepoPage_dlgTitle);
		// A single filter entry with semicolon-separated patterns, so the dialog lists
		// repository.config, diskTag.inf, jar and zip files together.
		dlg.setFilterExtensions(new String[] {
		"repository.config;diskTag.inf;*.jar;*.zip" //$NON-NLS-1$
		});
		// open returns null when the dialog is cancelled, which leaves the combo unchanged;
		// otherwise setting the text triggers checkDir through the modify listener.
		String p = dlg.open();
		if (p != null) {
			fDir.setText(p);
		}
	}

	private void checkDir(String location) {
		// Blank input is not an error, only an unfinished page, so no message is shown.
		if (location == null || location.trim().length() == 0) {
			setErrorMessage(null);
			setPageComplete(false);
			return;
		}

		final String file = location.trim();
		File f = new File(file);

		if (!f.exists()) {
			setErrorMessage(Messages.LocalRepoPage_errNonExistant);
			setPageComplete(false);
			return;
		}

		if (!f.canRead()) {
			setErrorMessage(Messages.LocalRepoPage_errNoRead);
			setPageComplete(false);
			return;

		}

		// result of opening the repository, filled in by the runnable
		final IStatus[] status = new IStatus[] { Status.OK_STATUS };
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true,
					new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor) {
							RepositoryGroup repGroup = fModel.getWorkingGroup();
							IRepositoryInfo info = RepositoryUtils
									.createRepInfoForExistingRepository(
											repGroup, file);
							// The task has 100 units: 50 go to canAddExistingRepository and 50 to
							// readOfferings below.
							monitor.beginTask(
									Messages.LocalRepoPage_progressTaskName,
									100);
							SubProgressMonitor subMonitor = new SubProgressMonitor(
									monitor, 50);
							IStatus stat = fModel.getWorkingGroup()
									.canAddExistingRepository(info, subMonitor);
							if (stat.isOK()) {
								IRepository r = null;
								try {
									r = fModel.getWorkingGroup()
											.addExistingRepository(info, false);
								} catch (CoreException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}

								// r stays null when addExistingRepository throws, because the
								// exceptions are only printed, or when it returns null; both cases
								// give the same cannot-open error.
								if (r == null) {
									status[0] = new Status(IStatus.ERROR,
											"com.ibm.cic.author.ros.ui", //$NON-NLS-1$
											Messages.LocalRepoPage_errNoOpen);
								} else if (monitor.isCanceled()) {
									// A cancelled monitor after a successful add yields a CANCEL
									// status, whose message is shown like an error at the end of
									// checkDir.
									status[0] = new Status(
											IStatus.CANCEL,
											"com.ibm.cic.author.ros.ui", //$NON-NLS-1$
											Messages.LocalRepoPage_OpenRepCanceled);
								} else {
									fModel.setBaseRepository(r);
									SubProgressMonitor subProgressMonitor = new SubProgressMonitor(
											monitor, 50);
									fModel
											.readOfferings(subProgressMonitor);
									IOffering[] offs = fModel
											.getAvailabeOfferings();
									// A repository that opens but has no offerings, or returns a
									// null list, is rejected too; the failure branch below then
									// clears the base repository set above.
									if (offs == null || offs.length == 0) {
										status[0] = new Status(
												IStatus.ERROR,
												"com.ibm.cic.author.ros.ui", //$NON-NLS-1$
												Messages.LocalRepoPage_errNoOfferings);
									}
								}

							} else {
								status[0] = new Status(IStatus.ERROR,
										"com.ibm.cic.author.ros.ui", //$NON-NLS-1$
										Messages.LocalRepoPage_errNoOpen);
							}
							
							monitor.done();
						}
					});
		} catch (InvocationTargetException e) {
			status[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", //$NON-NLS-1$
					Messages.LocalRepoPage_errNoOpen);
			e.printStackTrace();
		} catch (InterruptedException e) {
			status[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", //$NON-NLS-1$
					Messages.LocalRepoPage_errNoOpen);
			e.printStackTrace();
		}
		// Only a path that opened with offerings is remembered in the model's history; any non-OK
		// status, including CANCEL, shows its message and clears the base repository.
		if (status[0].isOK()) {
			setErrorMessage(null);
			setPageComplete(true);
			fModel.addHistroyLocalRepo(file);
		} else {
			setErrorMessage(status[0].getMessage());
			fModel.setBaseRepository(null);
			setPageComplete(false);
		}
	}

	protected void setFocus() {
	}

}
