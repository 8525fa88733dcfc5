/*
 * Drives the wizard page where the user picks a destination repository for the selected offerings
 * and fixes, and shows how much disk space the copy needs compared with what the destination has
 * free. When the page gets focus, it collects the artifacts of the selection once. Choosing a
 * destination then checks which of those artifacts the target lacks and sums their sizes. Both
 * steps run later on the UI thread through the workbench window, and their results land in the
 * shared CopyPackageSettings and the disk-space block. isPageComplete reads those settings to
 * decide whether the page can finish.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.StatusCodes;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.core.utils.DeviceSystem;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.ui.internal.RepositoryPathResolver;
import com.ibm.cic.common.ui.internal.wizardry.AbstractCicWizardPage;
import com.ibm.cic.ros.ui.internal.parts.DiskSpaceBlock;
import com.ibm.cic.ros.ui.internal.parts.SelectDestinationRepositoryBlock;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The destination selection page
 */
public class DestinationPage extends AbstractCicWizardPage {

	/**
	 * Listens on the destination combo, so every focus gain and every key press or release calls
	 * setDefaultButton(null) on the shell; focus gain also refreshes the wizard buttons first.
	 */
	private class FocusStealer implements FocusListener, KeyListener {

		public void focusGained(FocusEvent e) {
			getContainer().updateButtons();
			stealFocus();
		}
		
		public void focusLost(FocusEvent e) {
		}

		public void keyPressed(KeyEvent e) {
			stealFocus();
		}

		public void keyReleased(KeyEvent e) {
			stealFocus();
		}

		private void stealFocus() {
			getShell().setDefaultButton(null);
		}
	}
	
	
	/**
	 * Holds the combo viewer whose first selected element is the target repository;
	 * getTargetRepository reads it on every check.
	 */
	private SelectDestinationRepositoryBlock destBlock;
	private DiskSpaceBlock spaceBlock;

	private CopyPackageSettings copySettings;
	/**
	 * Deduplicated artifacts of the current selection, filled by the runnable queued in setFocus
	 * and read by calculateSpaceDelta.
	 */
	private Set selectedArtifacts;
	
	public DestinationPage(FormToolkit toolkit, CopyPackageSettings copySettings) {
		
		super(Messages.DestinationPage_Destinatin1, toolkit, Messages.DestinationPage_Destinatin1, Messages.DestinationPage_SelectLocalRepo);
		this.copySettings = copySettings;
	}
	
	public void createControl(Composite parent) {

		Composite main = new Composite(parent, SWT.NONE);
		setControl(main);
		main.setLayout(new GridLayout(1, false));

		createTargetDirectorySection(main);
		createDetailsSection(main);
		
		toolkit.adapt(main);
	}

	private Section createDetailsSection(Composite parent) {
		
		Section section = createLaidOutSection(parent, Messages.DestinationPage_DiskSpaceInfo);

		spaceBlock = new DiskSpaceBlock(section, SWT.NONE);
		
		section.setClient(spaceBlock);
		return section;
	}

	/**
	 * Checks run in order and the first failure sets the error message: no target, then missing
	 * update bases, then too little space. The base check fails only when an update's base is
	 * neither in the selection nor in the target, so selecting an update with its base passes even
	 * if the target is empty.
	 */
	public boolean isPageComplete() {
		
		setErrorMessage(null);
		
		if (getTargetRepository() == null) {
			setErrorMessage(Messages.DestinationPage_NoDestinationSelected);
			return false;
		}
		if (!sourceContainsRequiredBases(copySettings.getSelectedOfferingsOrFixes()) && 
				!targetContainsRequiredBases(copySettings.getSelectedOfferingsOrFixes(), copySettings.getTarget())) {
			setErrorMessage(Messages.DestinationPage_BaseNotFoundInTarget);
			return false;
		}
		// Both byte counts come from updateRequiredAndAvailable, so this compares values from the
		// last space calculation.
		if (copySettings.getAvailableBytes() < copySettings.getRequiredBytes()) {
			setErrorMessage(Messages.DestinationPage_InsufficientSpace);
			return false;
		}
		return true;
	}

	/**
	 * Looks up each update offering's base in the target repository; the first update whose base
	 * cannot be found makes the result false. Fixes and non-update offerings are skipped.
	 */
	private boolean targetContainsRequiredBases(IOfferingOrFix[] offeringsOrFixes, IRepository target) {
		for (int i = 0; i < offeringsOrFixes.length; i++) {
			if (offeringsOrFixes[i] instanceof IOffering) {
				IOffering offering = (IOffering) offeringsOrFixes[i];
				if (UpdateOfferingUtils.isUpdate(offering)) {
					IOffering base = UpdateOfferingUtils.getBaseOffering(offering, target, new NullProgressMonitor());
					if (base == null) {
						// We could not find all of the required bases so do not continue
						return false;
					}
				}
			}
		}

		return true;
		
	}

	/**
	 * verify that the list contains required bases for all updates.
	 */
	private boolean sourceContainsRequiredBases(IOfferingOrFix[] offeringsOrFixes) {
		
		// Quadratic scan: for each update it searches every other entry for its base. For example,
		// a selection of [update U, base B] returns true, but [U] alone returns false.
		for (int i = 0; i < offeringsOrFixes.length; i++) {
			if (offeringsOrFixes[i] instanceof IOffering) {
				IOffering offering = (IOffering) offeringsOrFixes[i];
				if (UpdateOfferingUtils.isUpdate(offering)) {
					boolean containBaseOffering = false;
					for (int j = 0; j < offeringsOrFixes.length; j++) {
						// Skips the update itself so it is never counted as its own base.
						if (i == j) {
							continue;
						}
						if (UpdateOfferingUtils.isBaseOffering(offeringsOrFixes[j], offering)) {
							containBaseOffering = true;
							break;
						}
					}
					if (!containBaseOffering) {
						// Not all required bases are selected so do not continue
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Stores both values in the shared settings before refreshing the buttons, because
	 * isPageComplete reads them from there.
	 */
	private void updateRequiredAndAvailable(long requiredBytes, long availableBytes) {
		
		copySettings.setAvailableBytes(availableBytes);
		copySettings.setRequiredBytes(requiredBytes);
		spaceBlock.updateText(requiredBytes, availableBytes);
		getContainer().updateButtons();
	}

	private Section createTargetDirectorySection(Composite parent) {
		
		Section section = createLaidOutSection(parent, Messages.DestinationPage_SelectDirectory);
		
		destBlock = new SelectDestinationRepositoryBlock(toolkit, section, false);
		destBlock.setInput(RepositoryGroup.getDefault());

		
		FocusStealer stealer = new FocusStealer();
		destBlock.getViewer().getCombo().addFocusListener(stealer);
		destBlock.getViewer().getCombo().addKeyListener(stealer);

		destBlock.getViewer().addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {

				// A null selection here means the user typed a location rather than picking a
				// known repository, so the combo text is resolved as a path.
				if (getTargetRepository() == null) {

					String location = destBlock.getViewer().getCombo().getText().trim();

					if (location.length() > 0) {
						RepositoryPathResolver rpr = new RepositoryPathResolver(getShell());
						// Resolves the location without creating a repository; on success it
						// selects the result and saves the default repository group to the UI
						// config file, and on failure it shows the resolver's error.
						IRepository target = rpr.getRepositoryNoCreate(location, location, true, true);
						if (target != null) {
							destBlock.getViewer().setSelection(new StructuredSelection(target), true);
							RepositoryGroup.getDefault().save(ROSAuthorUI.getDefault().getConfigFile(), null);
						} else {
							setErrorMessage(rpr.getErrorMessage());
						}
					}
				}

				// Checked again because the block above may have just selected a repository.
				if (getTargetRepository() != null) {
					destBlock.rememberHistoricRepository(history);
					calculateSpaceDelta();
				}
			}
		});
		
		section.setClient(destBlock);
		return section;
	}
	
	/**
	 * Queues artifact collection before the space calculation. Both are posted through asyncRun
	 * and run in the order posted, so selectedArtifacts is filled before the queued space check
	 * reads it.
	 */
	protected void setFocus() {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				selectedArtifacts = getSelectedArtifacts(copySettings.getSelectedOfferingsOrFixes(), monitor);
			}
		};
		asyncRun(runnable);
		
		if (getTargetRepository() != null) {
			calculateSpaceDelta();
		}
	}

	/**
	 * Posts the runnable with Display.asyncExec, then runs it on the UI thread (fork false) with
	 * cancel disabled. Any exception is logged instead of being thrown to the caller.
	 */
	private void asyncRun(IRunnableWithProgress runnable) {
		final IWorkbenchWindow workbenchWindow = ROSAuthorUI.getActiveWorkbenchWindow();
		Display.getCurrent().asyncExec(new Runnable() {
		public void run() {
			try {
				workbenchWindow.run(false, false, runnable);
			} catch (Exception e) {
				ROSAuthorUI.logException(e);
			}
		}
		});
	}

	private IRepository getTargetRepository() {
		// Takes only the first element of the selection; it is null when nothing is selected.
		IStructuredSelection ssel = (IStructuredSelection) destBlock.getViewer().getSelection();
		return (IRepository) ssel.getFirstElement();
	}
	
	private Set getSelectedArtifacts(IOfferingOrFix[] offeringsOrFixes, IProgressMonitor monitor) {
		
		// Each offering or fix gets one unit of work, given to its ContentCollection as a
		// SubProgressMonitor.
		monitor.beginTask(Messages.DestinationPage_RetrievingArtifacts, offeringsOrFixes.length);
		Map artifacts = new HashMap();
		try {
			for (int i = 0; i < offeringsOrFixes.length; i++) {
				IOfferingOrFix offeringOrFix = offeringsOrFixes[i];
				ContentCollection contents = new ContentCollection(offeringOrFix, null, ContentCollection.FLAG_RESOLVE_NORMAL, true, new SubProgressMonitor(monitor, 1));
				for (Iterator it = contents.iterator(); it.hasNext();) {
					Object obj = it.next();
					if (obj instanceof IInstallableUnit) {
						IInstallableUnit iu = (IInstallableUnit) obj;
						Collection iuArtifacts = iu.getAdapterData().getArtifacts();
						for (Iterator itIuArtifacts = iuArtifacts.iterator(); itIuArtifacts.hasNext();) {
							IArtifact artifact = (IArtifact) itIuArtifacts.next();
							// Keyed by the artifact key's unique string, so an artifact shared by
							// two offerings is counted once and the later one replaces the
							// earlier.
							artifacts.put(artifact.getKey().toUniqueString(), artifact);
						}
					}
				}

			}
		} finally {
			monitor.done();
		}

		return new HashSet(artifacts.values());
	}
	
	private Set getArtifactsNotInRepository(Set artifacts, IRepository target, IProgressMonitor monitor) {
		
		monitor.beginTask(Messages.DestinationPage_CheckingArtifacts, artifacts.size());
		Set notInTarget = new HashSet();
		try {
			IArtifactSession session = IArtifactSessionFactory.INSTANCE.createArtifactSession();
			for (Iterator it = artifacts.iterator(); it.hasNext();) {
				IArtifact artifact = (IArtifact) it.next();
				IStatus status = RepoAs.IArtifactGet(target).existsArtifact(session, artifact, new SubProgressMonitor(monitor, 1));
				// An artifact counts as missing when the existence check is not OK or reports
				// content not found, so failed checks also add to the space required.
				if (!status.isOK() || StatusCodes.isContentNotFound(status)) {
					notInTarget.add(artifact);
				}
			}
			return notInTarget;
		} finally {
			monitor.done();
		}
	}
	
	private long getArtifactsSize(Set artifacts) {
		
		// Adds each artifact's size info to a zero start and returns the total download size; an
		// empty set gives 0.
		SizeInfo sizeInfo = new SizeInfo(0, 0);
		for (Iterator it = artifacts.iterator(); it.hasNext();) {
			IArtifact artifact = (IArtifact) it.next();
			sizeInfo.add(artifact.getContentInfo().getSizeInfo());
		}
		return sizeInfo.getDownloadSize();
	}
	
	private void calculateSpaceDelta() {
		final IRepository target = getTargetRepository();
		// Stores the target in the settings here, which is where isPageComplete gets the
		// repository for its base check.
		copySettings.setTarget(target);

		File file = target.getLocation().toFile();
		long freeSpace = DeviceSystem.getFreeSpace(file);
		// A free-space result of 0 is treated as a location that does not exist yet. The loop
		// walks up to the nearest existing ancestor, for example from /a/b/c to /a/b, and measures
		// that.
		if (freeSpace == 0) {
			//If the directory doesn't exist yet we'll have to find a parent that does exist
			while (!file.exists() && file.getParentFile() != null) {
				file = file.getParentFile();
			}
			freeSpace = DeviceSystem.getFreeSpace(file);
		}
		final long availableBytes = freeSpace;
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) {
				// Only artifacts missing from the target count toward the required bytes, so
				// copying into a repository that already holds everything needs 0.
				Set toCopy = getArtifactsNotInRepository(selectedArtifacts, target, monitor);
				long requiredBytes = getArtifactsSize(toCopy);
				updateRequiredAndAvailable(requiredBytes, availableBytes);
			}
		};
		asyncRun(runnable);
	}
	
}
