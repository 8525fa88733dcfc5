/*
 * Lets the user choose a destination directory for copying the selected content. It checks that
 * the directory can be written or created, that it is a directory, and that it has more free space
 * than the content needs. The work is driven by AppController events. setFocus fires event 600
 * addressed to this page, which requests the selection's artifacts; the 303 reply fills the combo,
 * records the artifacts and their total download size, and, if a target is set, opens it as a
 * repository and asks for missing artifacts. The 404 reply sets the required space from the
 * artifacts it carries and rechecks space and bases, while getNextPage reruns every check in order
 * and sets readyToCopy only when it advances.
 */
package com.ibm.cic.ros.ui.internal.copy;

import com.ibm.cic.author.ros.core.RosCore;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.author.ros.ui.ROSUIActivator;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.DeviceSystem;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.ros.ui.internal.parts.DiskSpaceBlock;
import com.ibm.cic.ros.ui.model.AppController;
import com.ibm.cic.ros.ui.model.IContentModel;
import com.ibm.cic.ros.ui.model.IContentSource;
import com.ibm.cic.ros.ui.model.IContentVersion;
import com.ibm.cic.ros.ui.model.IROSEventListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ContentDestinationPage extends AbstractCicWizardPage implements IROSEventListener {

	/**
	 * Editable drop-down whose text is the candidate destination; its list holds the locations of
	 * writable content sources.
	 */
	private Combo fChoices;
	/**
	 * Text selection captured on every edit and restored once on the next focus gain, then
	 * cleared.
	 */
	private Point fPreservedSelection;
	private Button fBrowse;
	/**
	 * Repository opened at the target; openTargetAsRepo removes the previous one from the group
	 * before replacing it.
	 */
	private IRepository fTargetRepo;
	private final CopyModel fModel;
	/**
	 * Download size of every artifact of the selection, used as the required space when no target
	 * repository exists to narrow it.
	 */
	private long fTotalDownload;
	private DiskSpaceBlock fDiskBlock;
	/**
	 * Set by the 303 event; checkUpdateArtifacts reads its length, so it must be set before the
	 * page advances.
	 */
	private IArtifact[] fAllArtifacts;
	/**
	 * Cleared on each setFocus and set only when getNextPage returns the next page.
	 */
	private boolean readyToCopy;

	public static final Logger log = Logger.getLogger(ContentDestinationPage.class, ROSUIActivator.getDefault());
	
	public ContentDestinationPage(FormToolkit toolkit, CopyModel model) {
		super(Messages.ContentDestinationPage_PageTitle, toolkit, Messages.ContentDestinationPage_PageDesc);
		this.setTitle(Messages.ContentDestinationPage_PageTitle);
		fModel = model;
		// Registered here and removed by the dispose listener on the page's control, so events
		// stop once the page is gone.
		AppController.getInstance().addEventListener(this);
	}

	@Override
	public void createControl(Composite parent) {
		Composite main = new Composite(parent, SWT.NONE);
		this.setControl(main);
		main.setLayout(new GridLayout(1, true));
		getToolkit().adapt(main);
		
		Section locationSection = this.createLaidOutSection(main, Messages.ContentDestinationPage_SectionDesc);
		locationSection.setLayout(new GridLayout(1, true));
		locationSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite comboButton = new Composite(locationSection, SWT.NONE);
		comboButton.setLayout(new GridLayout(2, false));
		comboButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fChoices = new Combo(comboButton, SWT.DROP_DOWN);
		fChoices.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		getToolkit().adapt(fChoices,false,true);
		
		fBrowse = getToolkit().createButton(comboButton, Messages.ContentDestinationPage_BrowseButton, SWT.PUSH);
		fBrowse.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
			@Override
			public void widgetSelected(SelectionEvent e) {
				doBrowse();
			}
		});
		locationSection.setClient(comboButton);
		
		fChoices.addModifyListener(new ModifyListener() {			
			@Override
			public void modifyText(ModifyEvent e) {
				fPreservedSelection = fChoices.getSelection();
				// Skips revalidation when the text equals the current target's absolute path, so
				// writing back the known target does not rerun the write and space checks.
				if (fModel.getTarget() != null) {
					String newText = fChoices.getText();
					if (newText != null && newText.equals(fModel.getTarget().getAbsolutePath())) {
						return;
					}
				}
				validateDestination();
			}
		});
		
		fChoices.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				// Restores the selection remembered at the last edit, once.
				if (fPreservedSelection != null) {
					fChoices.setSelection(fPreservedSelection);
					fPreservedSelection = null;
				}				
			}
		});
		
		Section diskSection = this.createLaidOutSection(main, Messages.ContentDestinationPage_DestSectionDesc);
		diskSection.setLayout(new GridLayout(1, true));
		diskSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		fDiskBlock = new DiskSpaceBlock(diskSection, SWT.NONE);
		fDiskBlock.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		diskSection.setClient(fDiskBlock);
		
		
		main.addDisposeListener(new DisposeListener() {			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				AppController.getInstance().removeListener(ContentDestinationPage.this);
			}
		});
		// The page stays incomplete until a destination validates.
		setPageComplete(false);
	}

	/**
	 * Walks up from the path until it finds a writable ancestor. Example: for /a/b/c where only /a
	 * exists and is writable, /a/b/c and /a/b fail canWrite, the walk reaches /a and returns true;
	 * once there is no parent left, the result is false.
	 */
	public boolean canWriteOrCreateDirectory(File file) {
		 if (file.canWrite()) {
			 return true;
		 }
	  
		 File canonFile = null;
		 try {
			 canonFile = file.getCanonicalFile();
		 } catch (IOException e) {
			 // A path whose canonical form cannot be resolved counts as not writable.
			 return false;
		 }
	  
		 String parent = canonFile.getParent();
	  
		 if (parent == null) {
			 return false;
		 }
		 else {
			 File parentDir = new File(parent);
			 return canWriteOrCreateDirectory(parentDir);
		 }
	}		
	
	/**
	 * Sets the page state from free space alone, and clears any earlier error when the space
	 * suffices.
	 */
	private void updateEnablementFromSpace() {
		if (!updateSpaceInfo(fModel.getTarget())) {
			setPageComplete(false);			
			setErrorMessage(Messages.ContentDestinationPage_ErrFreeSpace);
		} 
		else {
			setErrorMessage(null);
			setPageComplete(true);			
			}
	}	
	
	//whether the destination has been validated and the copy can start
	public boolean readyToCopy(){
		return readyToCopy;
	}	

	/**
	 * Reads the model's target, so a target must be set; the opened repository may be null.
	 */
	private void openTargetAsRepo() {
		if (fTargetRepo != null) {
			AppController.getInstance().getGroup().removeRepository(fTargetRepo);
			fTargetRepo = null;
		}
		fTargetRepo = AppController.getInstance().synchronousOpenRepository(fModel.getTarget().getAbsolutePath(), fModel.getTarget().getAbsolutePath());
	}

	/**
	 * Only an ERROR blocks the page. A WARNING is logged, and if no ERROR follows the method returns
	 * without touching the page state. Versions without an offering are skipped.
	 */
	private void checkForBases() {
		IContentVersion[] selection = fModel.getSelection();
		boolean warned = false;
		// A warning moves on to the next version, so a later ERROR still blocks the page.
		for (IContentVersion ver : selection){
			IOfferingOrFix oof = ver.getOffering();
			if (oof != null) {
				IStatus status = RosCore.checkForBase(AppController.getInstance().getGroup(), ver.getOffering());
				if (status.matches(IStatus.WARNING)) {
					log.warning(status.getMessage());
					warned = true;
					continue;
				} 
				else	if (status.matches(IStatus.ERROR)) {
					this.setPageComplete(false);
					this.setErrorMessage(status.getMessage());
					return;
				}
			}
		}
		if (warned) {
			return;
		}
		this.setErrorMessage(null);
		this.setPageComplete(true);
	}
	
	/**
	 * A cancelled dialog returns null and leaves the combo unchanged.
	 */
	private void doBrowse() {
		DirectoryDialog dlg = new DirectoryDialog(getShell());
		dlg.setText(Messages.ContentDestinationPage_DirDlgTitle);
		dlg.setMessage(Messages.ContentDestinationPage_DirDlgDesc);
		String dir = dlg.open();
		if (dir != null) {
			fChoices.setText(dir);
			validateDestination();
		}
	}
	
	@Override
	public IWizardPage getNextPage(){
		validateDestination();
		openTargetAsRepo();
		checkForBases();
		if (isPageComplete()){
			//possibly update the required artifacts 
			checkUpdateArtifacts();
		}
		if (isPageComplete()){
			// With a target repository, the required space is left to the 404 reply for the
			// missing artifacts; without one, the full download size is required.
			if (fTargetRepo != null && fAllArtifacts != null) {
				AppController.getInstance().getMissingArtifacts(fTargetRepo, fAllArtifacts,
						ROSAuthorUI.getActiveWorkbenchWindow());
			}
			else {
				fModel.setRequiredSpace(fTotalDownload);
				updateEnablementFromSpace();
			}
			// Only a page that is still complete advances the wizard; otherwise the user stays
			// here.
			if (isPageComplete()){
				readyToCopy = true;
				return super.getNextPage();
			}
			return this;
		} else {
			return this;
		}
	}
	
	/**
	 * Blank text shows the page description with no error. A path with no writable ancestor, or an
	 * existing non-directory, clears the target, while a missing path with a writable ancestor or
	 * an existing writable directory becomes the target. Example: an existing writable file passes
	 * the write check but is rejected as not a directory. The space display is refreshed for the
	 * typed path first.
	 */
	private void validateDestination() {
		if (fChoices.getText() != null && !fChoices.getText().trim().equals("")) { //$NON-NLS-1$
			File test = new File(fChoices.getText()); 
			updateSpaceInfo(test);
			if(!canWriteOrCreateDirectory(test)){
				setErrorMessage(Messages.ContentDestinationPage_ErrNoWrite);
				fModel.setTarget(null);
				setPageComplete(false);
			} else if(!test.exists()){
				fModel.setTarget(test);
				setPageComplete(true);
				setErrorMessage(null);
			} else if (test.exists() && !test.isDirectory()){
				setErrorMessage(Messages.ContentDestinationPage_ErrNotDir);
				fModel.setTarget(null);
				setPageComplete(false);
			} else {
				fModel.setTarget(test);
				setPageComplete(true);
				setErrorMessage(null);
			}
		} else {
			setMessage(Messages.ContentDestinationPage_PageDesc);
			setPageComplete(false);
			setErrorMessage(null);
		}
	}

	/**
	 * Returns whether the required space is strictly below the free space; equal values fail, so
	 * 500 required with 500 free returns false.
	 */
	private boolean updateSpaceInfo(File file) {
		long bytes_free = DeviceSystem.getFreeSpace(file);
		// A zero result is retried on the topmost ancestor of the path, reached by following
		// parents.
		if(bytes_free == 0){
			while(file.getParentFile() != null) file = file.getParentFile();
			bytes_free = DeviceSystem.getFreeSpace(file);
		}
		fModel.setTargetAvailableSpace(bytes_free);
		fDiskBlock.updateText(fModel.getRequiredSpace(), fModel.getTargetAvailableSpace());
		if (fModel.getRequiredSpace() < fModel.getTargetAvailableSpace()) {
			return true;
		} else {
			return false;
		}
	}	
	
	/**
	 * Clears and rebuilds the list each time, adding only writable sources.
	 */
	private void populateCombo() {
		fChoices.removeAll();
		IContentModel model = ROSAuthorUI.getDefault().getContentModel();
		for (IContentSource source : model.getSources()) {
			if (source.isWriteable()){
				fChoices.add(source.getRepository().getLocationStr());
			}
		}
	}
	
	@Override
	protected void setFocus() {
		// Forces getNextPage to run again before the copy counts as ready.
		readyToCopy = false;
		fChoices.setFocus();
		if (fModel.getTarget() != null) {
			fChoices.setText(fModel.getTarget().toString());
		}
		// Passing this as data lets onEvent ignore 600 events fired for other pages.
		AppController.getInstance().fireEvent(600, this);
	}
	
	private void getArtifacts() {
		 AppController.getInstance().getArtifacts(fModel, ROSAuthorUI.getActiveWorkbenchWindow());
	}
	
	private long getDownloadSize(IArtifact[] artifacts) {
		// Sums the size info of all artifacts into an accumulator that starts as SizeInfo(0, 0).
		SizeInfo info = new SizeInfo(0, 0);
		for (IArtifact a : artifacts) {
			info.add(a.getContentInfo().getSizeInfo());
		}
		return info.getDownloadSize();
	}
	
	@Override
	public void onEvent(int type, Object data) {
		if (type == 600 && data == this){
			getArtifacts();
		} else if (type == 303){
			//the artifacts of the selection have been retrieved
			populateCombo();
			if (fModel.getTarget() != null) {
				fChoices.setText(fModel.getTarget().toString());
			}
			// The data of a 303 event is cast to an IArtifact array.
			fAllArtifacts = (IArtifact[]) data;
			fModel.setArtifacts(fAllArtifacts);
			// The full size is kept so it can serve as the required space when no target
			// repository opens.
			fTotalDownload = getDownloadSize(fAllArtifacts);
			fModel.setRequiredSpace(fTotalDownload);
			
			if (fModel.getTarget() != null) {
				openTargetAsRepo();
				if (fTargetRepo != null) {
					AppController.getInstance().getMissingArtifacts(fTargetRepo,fAllArtifacts,
							ROSAuthorUI.getActiveWorkbenchWindow());
				} else {
					fModel.setRequiredSpace(fTotalDownload);
					updateEnablementFromSpace();
					if (isPageComplete()){
						checkForBases();
					}
				}
				
			} 
		} else if (type == 404) {
			//back from the getMissingArtifacts call
			fModel.setArtifacts((IArtifact[]) data);
			// The required space now covers only the artifacts carried by this event, replacing
			// the full total.
			fModel.setRequiredSpace(getDownloadSize(((IArtifact[]) data)));
			if (fModel.getTarget() != null) {
				updateEnablementFromSpace();
				if (isPageComplete()){
					checkForBases();
				}
			}
		}
	}
	
	private void checkUpdateArtifacts(){
		// A one-element array lets the anonymous runnable report a status back to this method.
		final IStatus[] refStatus = new IStatus[] { Status.OK_STATUS };
		try {
			CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					monitor.beginTask(Messages.ContentDestinationPage_resolvingArtifacts, fAllArtifacts.length);
					IRepository artifactCopyRepo = null;
					File tempDir = null;
					// With no target repository, the checks run against a repository in a fresh
					// temp directory, which is removed after the loop.
					if (fTargetRepo == null) {
						try {
							tempDir = FileUtil.createTempDir("com.ibm.cic.author.ros.ui", "_tmp", null); //$NON-NLS-1$ //$NON-NLS-2$
							artifactCopyRepo = AppController.getInstance().findOrCreateRepository(tempDir.getAbsolutePath());
						} catch (IOException e) {}
					} else {
						artifactCopyRepo = fTargetRepo;
					}
					RosCore.CheckUpdateArtifacts checkUpdateArtifacts = new RosCore.CheckUpdateArtifacts(artifactCopyRepo, AppController
							.getInstance().getGroup());
					IContentVersion[] selection = fModel.getSelection();
					try {
						for (IContentVersion ver : selection){
							IStatus status = checkUpdateArtifacts.checkArtifacts(ver.getOffering(), null, monitor);
							// Matches either ERROR or CANCEL and stops at the first match, so
							// later versions go unchecked.
							if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
								refStatus[0] = status;
								break;
							}
						}
						if (tempDir != null && tempDir.exists()) {
							FileUtil.rm_r(tempDir, true);
						}
					} catch (Exception e1) {
						log.error(e1);
					} 
				}
			});
		} catch (InvocationTargetException e) {
			log.error(e);
		} catch (InterruptedException e) {
			log.error(e);
		} 
		// Only ERROR blocks the page; a recorded CANCEL leaves the page state as it was.
		if (refStatus[0].matches(IStatus.ERROR)) {
			String errorMsg = refStatus[0].getMessage();
			log.error(errorMsg);
			setPageComplete(false);
			setErrorMessage(errorMsg);
		}
	}
	
	/**
	 * Next is enabled exactly when the page is complete.
	 */
	public boolean canFlipToNextPage(){
		return this.isPageComplete(); 
	}
}
