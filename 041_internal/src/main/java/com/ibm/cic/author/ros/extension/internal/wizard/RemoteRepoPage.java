/*
 * Wizard page that takes a remote repository URL from a history combo, validates its syntax, and
 * connects to it either on demand through a test button or lazily when Next is pressed.
 * connectRepository runs doConnect under a progress monitor. doConnect drops the previously
 * connected repository, then adds the new one to the model's working group or opens it directly.
 * It then checks the repository's status, stores it as the model's base repository and reads its
 * offerings. The repositoryConnected flag links these paths: any URL edit clears it, and only a
 * fully successful doConnect sets it, so getNextPage reconnects whenever the current text was not
 * connected.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import com.ibm.cic.author.ros.ui.CicUtilities;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.dev.core.CICDevCore;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class RemoteRepoPage extends AbstractCicWizardPage {
	
	private Combo urlCombo;
	private Button testConnectionBtn;
	/**
	 * True only after doConnect has succeeded for the current combo text; the modify listener
	 * resets it on every edit.
	 */
	private boolean repositoryConnected = false;
	/**
	 * Last repository obtained by doConnect; kept so that the next connection attempt can first
	 * remove it from the internal repository group.
	 */
	private IRepository repository;
	private ExtensionWizardModel fModel;

	
	public RemoteRepoPage( FormToolkit toolkit, ExtensionWizardModel model) {
		super(Messages.RepoPage_title, toolkit, Messages.RepoPage_title, Messages.RepoPage_desc);
		fModel = model;
	}
	
	public void createControl(Composite parent) {
		Composite main = getToolkit().createComposite(parent);
		GridLayout layout = new GridLayout(1, true);
		layout.marginTop = 10;
		main.setLayout(layout);
		
		Group fGroup = new Group(main, SWT.NONE);
		fGroup.setText(Messages.RemoteRepoPage_groupLabel);
		fGroup.setLayout(new GridLayout(2, false));
		fGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		urlCombo = new Combo(fGroup, SWT.BORDER | SWT.DROP_DOWN);
		urlCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		urlCombo.setItems(ROSAuthorUI.getDefault().getHistoryRemoteRepos());
	
		urlCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				repositoryConnected = false;
				validateURL();
			}
		});

		
		testConnectionBtn = new Button(fGroup, SWT.PUSH);
		testConnectionBtn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		testConnectionBtn.setText(Messages.RemoteRepoPage_testConnection);
		// Disabled until validateURL accepts the text.
		testConnectionBtn.setEnabled(false);

		testConnectionBtn.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// A test connection goes through doConnect as well, so on success it sets
						// the base repository and the connected flag, and Next then skips
						// reconnecting.
						IStatus status = connectRepository(urlCombo.getText());
						if (status.isOK())
							MessageDialog
									.openInformation(testConnectionBtn
											.getShell(),
											Messages.RemoteRepoPage_TestConnectionDlgTitle,
											status.getMessage());
						else
							ErrorDialog
									.openError(
											testConnectionBtn.getShell(),
											Messages.RemoteRepoPage_TestConnectionDlgTitle,
											status.getMessage(), status,
											IStatus.ERROR | IStatus.CANCEL);
					}
				});
		
		setControl(main);
		validateURL();
	}
	
	private void validateURL(){
		String url = urlCombo.getText().trim();
		// Empty text disables the test button and marks the page incomplete without showing an
		// error; non-empty text is checked by CicUtilities.validateRepositoryUrl, where a null
		// result means the URL is valid.
		if (url.length()==0) {
			testConnectionBtn.setEnabled(false);
			setErrorMessage(null);
			setPageComplete(false);
		} else {
			String urlErrorMessage = CicUtilities.validateRepositoryUrl(url);
			if (urlErrorMessage == null) {
				testConnectionBtn.setEnabled(true);
				setErrorMessage(null);
				setPageComplete(true);
			} else {
				testConnectionBtn.setEnabled(false);
				setErrorMessage(urlErrorMessage);
				setPageComplete(false);
			}
		}
	}
	
	public boolean canFlipToNextPage() {
		// Next is enabled by a syntactically valid URL alone, because getNextPage performs the
		// connection itself.
		return isPageComplete();
	}

	public IWizardPage getNextPage() {
		if (!repositoryConnected) {
			IStatus status = connectRepository(urlCombo.getText());
			// matches is true if the severity is ERROR or CANCEL, so a failed or cancelled
			// connection keeps the wizard on this page by returning this.
			if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
				setErrorMessage(status.getMessage());
				setPageComplete(false);
				return this;
			} else {
				setErrorMessage(null);
				setPageComplete(true);
				return super.getNextPage();
			}
		}
		return super.getNextPage();
	}
	
	
	/**
	 * Exceptions from the runnable are printed and reported as an error or cancel status to
	 * callers.
	 */
	private IStatus connectRepository(final String repURL) {
		// One-element array so that the anonymous runnable can hand its status back to this
		// method.
		final IStatus[] repStatus = new IStatus[] { Status.OK_STATUS };
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true,
					new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							// Four units in total: one for canAddExistingRepository, one for the
							// status check and two for reading offerings in doConnect.
							monitor.beginTask(
									Messages.RemoteRepoConnectOp_name, 4);
							repStatus[0] = doConnect(repURL, monitor);
							monitor.done();
						}
					});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			repositoryConnected = false;
			repStatus[0] = new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", //$NON-NLS-1$
					Messages.RemoteRepoPage_errNoConnect, e.getCause());
		} catch (InterruptedException e) {
			e.printStackTrace();
			repositoryConnected = false;
			repStatus[0] = new Status(IStatus.CANCEL, "com.ibm.cic.author.ros.ui", //$NON-NLS-1$
					Messages.RemoteRepoPage_RepConnectionCanceled);
		}
		return repStatus[0];
	}

	private IStatus doConnect(final String repURL, IProgressMonitor monitor) {

		// Because the previous repository is removed before every attempt, a failed reconnect
		// leaves no repository connected.
		if (repository != null) {
			CICDevCore.getDefault().getInternalRepositoryGroup()
					.removeRepository(repository);
		}
		repository = null;
		
		RepositoryGroup repGroup = fModel.getWorkingGroup();
		
		// Without a working group the repository is opened directly through CICDevCore, and the
		// one-unit sub-monitor below is not used.
		if (repGroup == null)
			repository = CICDevCore.getDefault().openRemoteRepository(repURL);
		else {
			IRepositoryInfo info = repGroup.createRepositoryInfo(repURL, null,
					null, new CicFileLocation(repURL), null);
			SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
			IStatus stat = repGroup.canAddExistingRepository(info, subMonitor);
			if (stat.isOK()) {
				try {
					repository = repGroup.addExistingRepository(info, false);
				} catch (CoreException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		// repository is null here when canAddExistingRepository was not OK, when
		// addExistingRepository threw (the exceptions are only printed) or returned null, or when
		// openRemoteRepository returned null; cancellation is reported in preference to error.
		if (repository == null || monitor.isCanceled()) {
			fModel.setBaseRepository(null);
			fModel.setOffering(null);
			repositoryConnected = false;
			if (monitor.isCanceled()) {
				return new Status(IStatus.CANCEL, "com.ibm.cic.author.ros.ui", //$NON-NLS-1$
						Messages.RemoteRepoPage_RepConnectionCanceled);
			} else {
				return new Status(IStatus.ERROR, "com.ibm.cic.author.ros.ui", //$NON-NLS-1$
						Messages.RemoteRepoPage_errNoConnect);
			}
		}

		// The URL enters the history as soon as a repository object exists, before its status is
		// checked.
		ROSAuthorUI.getDefault().addHistroyRemoteRepo(repURL);

		SubProgressMonitor subProgressMonitor = new SubProgressMonitor(
				monitor, 1);
		IStatus stat = repository.getStatus(false, subProgressMonitor);
		if (stat.matches(IStatus.ERROR | IStatus.CANCEL)) {
			fModel.setBaseRepository(null);
			fModel.setOffering(null);
			repositoryConnected = false;
			return stat;
		}

		// The offering is reset to null whenever a new base repository is stored, and
		// readOfferings runs only after that.
		this.fModel.setBaseRepository(repository);
		this.fModel.setOffering(null);
		repositoryConnected = true;
		subProgressMonitor = new SubProgressMonitor(monitor, 2);
		this.fModel.readOfferings(subProgressMonitor);

		return new Status(IStatus.OK, "com.ibm.cic.author.ros.ui", //$NON-NLS-1$
				Messages.RemoteRepoPage_repConnected);
	}

	
	protected void setFocus() {
	}

}
