package com.ibm.cic.ros.ui.internal.createOffering;

import com.ibm.cic.author.core.internal.operations.DeployablesExportOperation;
import com.ibm.cic.author.core.internal.operations.MergeOfferingsOperation;
import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.ui.internal.DialogValuesHistoryStorage;
import com.ibm.cic.common.ui.internal.RepositoryPathResolver;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.productModel.Product;
import com.ibm.cic.common.ui.internal.productModel.ProductModel;
import com.ibm.cic.common.ui.internal.productModel.ProductSelectionListener;
import com.ibm.cic.common.ui.internal.productModel.ProductVersion;
import com.ibm.cic.common.ui.internal.views.AbstractCicWizardView;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

/**
 * This is the job that merges the selected offerings and exports the new offering.
 */
public class MergeOfferingsJob implements ProductSelectionListener {


	public final static int MOD_KIND_ORIGINAL = 0;
	public final static int MOD_KIND_FROZEN = 1;
	public final static int MOD_KIND_MODIFIABLE = 2;
	
	private final static int VALIDATION_STATUS_INCOMPLETE = 0;
	private final static int VALIDATION_STATUS_OK = 1;
	private final static int VALIDATION_STATUS_BUMP_VERSION = 2;
	private final static int VALIDATION_STATUS_CHANGE_ID = 3; 

	private Shell shell;
	private boolean isDirty = false;
	private boolean isCheating = false;
	private int modificationKind = MOD_KIND_ORIGINAL; 
	private IOffering modifyingOffering;
	
	private final static int SLOT_INFO_NAME = 0;
	private final static int SLOT_INFO_VERSION = 1 ;
	private final static int SLOT_INFO_VENDOR = 2;
	private final static int SLOT_INFO_DESCR = 3;
	private final static int SLOT_ID_IDENTITY = 4;
	private final static int SLOT_ID_VERSION = 5;
	private final static int SLOT_DEST_REPO = 6;
	private final static int SLOT_DEST_PATH = 7;
	
	private Object[] slots;

	private DialogValuesHistoryStorage history;
	
	private IRepository targetRepository;
	private String targetRepositoryLocation;
	private List inputContributors;
	private boolean contributorsChanged = false;
	
	private List addedSinceLastMerge = Collections.EMPTY_LIST;
	private List removedSinceLastMerge = Collections.EMPTY_LIST;
	
	private IFeatureGroup newRootGroup;

	private IOffering mergedOffering = null;
	private List mergeContributors = null;
	public static final boolean COPY_METADATA_ONLY_DEFAULT = false;
	private boolean copyMetadataOnly = COPY_METADATA_ONLY_DEFAULT;
	private ProductModel _model;


	/**
	 * @param shell parent shell
	 */
	public MergeOfferingsJob(Shell shell) {
		super();
		this.shell = shell;
		// Indexed by the SLOT_ constants below.
		this.slots = new Object[20];
	}
	
	public boolean isCheating() {
		return isCheating;
	}
	/**
	 * When set, the validation checks on the entered information are bypassed.
	 * @param cheating
	 */
	public void setCheating(boolean cheating) {
		isCheating = cheating;
	}
	/**
	 * @return true if user input has been received since the last save, unless cheating
	 */
	boolean isDirty() {
		// Cheating hides unsaved changes, so no save is requested in that mode.
		if (isCheating || !isDirty) return false;
		return true;
	}

	/**
	 * Mark that user input has been received.
	 */
	void setDirty() {
		this.isDirty = true;
	}
	
	/**
	 * Mark as  clean, usually done after a file save
	 */
	void resetDirty() {
		this.isDirty = false;
	}
	
	/**
	 * As the product selection changes, we look for the one and only
	 * product version that would be becoming modifiable.
	 * 
	 * @param sp New just-selected object collection.
	 * @return true if a single product version was selected and is now the modifying offering.
	 */
	public boolean selectionChanged(SelectionProperties sp) {
		// Only a single selected product version becomes the modifying offering. Any other
		// selection leaves the current one unchanged.
		if (sp.isSingle() && sp.getHomogenousObject() instanceof ProductVersion) {
			ProductVersion pver = (ProductVersion)sp.getHomogenousObject();
			return setModifyingOffering(pver);
		}
		return false;
	}
	
	private boolean setModifyingOffering(ProductVersion pver) {
		if (pver == null) {
			modifyingOffering = null;
			return false;
		}
		modifyingOffering = pver.getOffering();
		OfferingProperty.Type type;
		type = OfferingProperty.getType(modifyingOffering);
		if (type == OfferingProperty.Type.ORIGINAL) {
			modificationKind = MOD_KIND_ORIGINAL;
		} else {
			if (OfferingProperty.isModifiable(modifyingOffering)) {
				modificationKind = MOD_KIND_MODIFIABLE;
			} else {
				modificationKind = MOD_KIND_FROZEN;
			}
		}
		
		Information info = modifyingOffering.getInformation();
		if (info == null) info = new Information();
		setSlot(SLOT_INFO_NAME, info.getName());
		setSlot(SLOT_INFO_VERSION, info.getVersion());
		setSlot(SLOT_INFO_VENDOR, info.getProvider());
		setSlot(SLOT_INFO_DESCR, info.getDescription());
		setSlot(SLOT_ID_IDENTITY, modifyingOffering.getIdentity());
		setSlot(SLOT_ID_VERSION, modifyingOffering.getVersion());
		// Loading an offering also discards any earlier merge result and target path, so a later
		// merge and save use this offering's state.
		targetRepository = modifyingOffering.getRepository();
		targetRepositoryLocation = null;
		mergedOffering = null;
		mergeContributors = null;
		copyMetadataOnly = false;
		isCheating = false;
		// Cleared last because the setSlot calls above mark the job dirty. Just selecting an
		// offering must not count as an unsaved edit.
		isDirty = false;
		
		return true;
	}
	
	public IOffering getModifyingOffering() {
		return modifyingOffering;
	}

	public int getModificationKind() {
		return modificationKind;
	}

	public void setHistory(DialogValuesHistoryStorage history) {
		this.history = history;
	}
	
	/**
 	 * @return true If the user has entered suitable values.
	 */
	public boolean isValidInfo() {
		// Cheating skips every check, including the contributor and target checks below.
		if (isCheating) return true;
		if (getDescription() == null) setDescription("");
		if (getVendor() == null) setVendor("");
		if (getName() == null
				|| getDisplayVersion() == null
				|| getVersion() == null
				|| getIdentity() == null
				|| inputContributors == null
				|| (targetRepository == null && targetRepositoryLocation == null)) {
			return false;
		}
		return true;
	}
	
	/**
	 * @post If the repository doesn't already exist, and the user is willing,
	 * then a repository is created.  If not, this is not an error.
	 * @return null if the repository is valid, a message otherwise.
	 */
	public String getValidRepositoryStatus() {
		if (isCheating) return null;
		String errorMessage = null;
		// A typed location is resolved to a repository only at this point and may be created. The
		// resolved repository is cached, so later calls skip resolution.
		if (targetRepository == null) {
			RepositoryPathResolver rpr = new RepositoryPathResolver(shell);
			targetRepository = rpr.getRepository(
					targetRepositoryLocation, 
					targetRepositoryLocation, 
					true,	// noDups 
					true);	// mayCreate 
			if (targetRepository == null) {
				errorMessage = rpr.getErrorMessage();
			} else {
				// A newly created repository is added to the default group, so the group is saved
				// to the configuration file to keep it.
				if (rpr.wasCreated()) {
					RepositoryGroup repos = RepositoryGroup.getDefault();
					repos.save(ROSAuthorUI.getDefault().getConfigFile(), null);
				}
			}
		}
		return errorMessage;
	}

	private String getStatusErrorMessage(int status) {
		switch (status) {
		// The message depends on whether an existing offering is being modified or a new one is
		// being defined.
		case VALIDATION_STATUS_BUMP_VERSION:
			// version, of course, would need to be bumped.
			if (modifyingOffering != null) {
				// we're in modify mode -- must use a greater version
				return Messages.MergeOfferingsJob_MustCheckVersion;
			}
			return Messages.MergeOfferingsJob_NotModifiable;
		case VALIDATION_STATUS_CHANGE_ID:
			// identity would, of course, need to be changed.
			if (modifyingOffering != null) {
				return Messages.MergeOfferingsJob_MustChangeId;
			}
			return Messages.MergeOfferingsJob_MustChangeId2;
		case VALIDATION_STATUS_OK:
		// An incomplete id or version yields no message, so no error is shown while the user is
		// still typing.
		case VALIDATION_STATUS_INCOMPLETE:
			return null;
		}
		return null;
	}

	/**
	 * Check the current id and version against the model.
	 * @return one of the VALIDATION_... constants.
	 */
	private int getIdVersionStatus() {
		int status = VALIDATION_STATUS_INCOMPLETE;
		
		IIdentity id = getIdentity();
		Version version = getVersion();
		if (id == null || version == null) return status;
		
		ProductModel model = getModel();
		Product product = null;
		ProductVersion pver = null;
		
		// An unknown id accepts any version. A known original product always requires a new id. A
		// known custom product accepts a new version, or the same version only while that offering
		// is still modifiable.
		product = model.findProduct(id);
		if (product == null) {
			// brand new product -- any version will do
			status = VALIDATION_STATUS_OK;
		} else {
			pver = product.findVersion(version);
			if (pver == null) {
				// old product -- inspect for identity or just version conflict
				IOffering offering = product.getProductVersions()[0].getOffering();
				if (isCustomOffering(offering)) {
					status = VALIDATION_STATUS_OK;
				} else {
					status = VALIDATION_STATUS_CHANGE_ID;
				}
			} else {
				// version already exists in product -- inspect for bump status.
				IOffering offering = pver.getOffering();
				if (isCustomOffering(offering)) {
					// custom at same version -- we must check modifiability
					if (OfferingProperty.isModifiable(offering)) {
						status = VALIDATION_STATUS_OK;
					} else {
						status = VALIDATION_STATUS_BUMP_VERSION;
					}
				} else {
					status = VALIDATION_STATUS_CHANGE_ID;
					
				}
			}
		}		
		return status;
	}
	
	/**
	 * Helper to see if an offering is a custom offering (not necessarily modifiable).
	 * @param offering either an original or a custom offering.
	 * @return false for original offering, true for custom
	 */
	private boolean isCustomOffering(IOffering offering) {
		if (OfferingProperty.getType(offering) == OfferingProperty.Type.CUSTOM) {
			return true;
		}
		return false;
	}

	private ProductModel getModel() {
		// Looked up once and then cached for the lifetime of this job.
		if (_model == null) {
			_model = ROSAuthorUI.getDefault().getProductModel();
		}
		return _model;
	}
	public String setName(String name) {
		if (setSlot(SLOT_INFO_NAME, name)) return null;
		return Messages.Page1DefineOffering_badNameText;
	}
	public String getName() {
		return getStringSlot(SLOT_INFO_NAME);
	}

	public String setDisplayVersion(String dispVersion) {
		if (setSlot(SLOT_INFO_VERSION, dispVersion)) return null;
		return Messages.MergeOfferingsJob_VersionMustNotEmptied;
	}
	public String getDisplayVersion() {
		return getStringSlot(SLOT_INFO_VERSION);
	}
	
	public String setVendor(String vendor) {
		setSlot(SLOT_INFO_VENDOR, vendor);
		return null;
	}
	public String getVendor() {
		return getStringSlot(SLOT_INFO_VENDOR);
	}

	public String setDescription(String description) {
		setSlot(SLOT_INFO_DESCR, description);
		return null;
	}
	public String getDescription() {
		return getStringSlot(SLOT_INFO_DESCR);
	}

	public String setId(String identity) {
		boolean isValid = setSlot(SLOT_ID_IDENTITY, identity);
		if (isValid) {
			return getStatusErrorMessage(getIdVersionStatus());
		}
		return Messages.Page1DefineOffering_badIdentityText;
	}
	public String getId() {
		IIdentity id = getIdentity();
		if (id == null) return null;
		return id.getId();
	}
	private IIdentity getIdentity() {
		return (IIdentity)slots[SLOT_ID_IDENTITY];
	}

	public String setVersion(String versionStr) {
		boolean isValid = setSlot(SLOT_ID_VERSION, versionStr);
		if (isValid) {
			return getStatusErrorMessage(getIdVersionStatus());
		}
		return Messages.Page1DefineOffering_badVersionText;
	}

	public String getVersionStr() {
		Version v = getVersion();
		if (v == null) return null;
		return v.toString();
	}
	private Version getVersion() {
		return (Version)slots[SLOT_ID_VERSION];
	}

	public void setTargetLocation(String string) {
		setDirty();
		// The location and the repository are mutually exclusive. Setting one clears the other.
		targetRepositoryLocation = string;
		targetRepository = null;
	}
	
	public void setTargetRepository(IRepository rep) {
		setDirty();
		targetRepositoryLocation = null;
		targetRepository = rep;
	}
	public Object getTargetRepository() {
		return targetRepository;
	}

	/**
	 * Remember which offerings are in the new offering, in case we're merging
	 * @post remember which offerings have been added or removed since last merge
	 * @param sp
	 * @return null for no error, or an error message
	 */
	public String setOfferings(SelectionProperties sp) {
		if (sp.isEmpty()) {
			inputContributors = null;
			return Messages.MergeOfferingsJob_SelectPackage;
		}
		List newList = sp.getObjects();
		List oldList = mergeContributors;
		List offerings = new Vector();
		
		addedSinceLastMerge = new Vector();
		removedSinceLastMerge = new Vector();
		contributorsChanged = false;

		if (oldList == null) {
			oldList = Collections.EMPTY_LIST;
		}
		Set map = new HashSet();
		Iterator it = newList.iterator();
		while (it.hasNext()) {
			Object next = it.next();
			if (next instanceof ProductVersion) {
				ProductVersion prodVer = (ProductVersion)next;
				IOffering offering = prodVer.getOffering();
				// Identity repeats mean two versions of one product are selected. The whole
				// selection is then rejected and no contributors are kept.
				if (!map.add(offering.getIdentity())) {
					// Can't put two versions of the same product in merge.
					inputContributors = null;
					return Messages.MergeOfferingsJob_SelectAtMostOneVersion;
				}
				OfferingProperty.Type type = OfferingProperty.getType(offering);
				// Custom offerings that are still modifiable are refused as merge inputs.
				if (type == OfferingProperty.Type.CUSTOM
						&& OfferingProperty.isModifiable(offering)) {
					// don't merge with active customizations. User must freeze offering.
					return Messages.MergeOfferingsJob_CanntUseModifiablePackage;
				}
				offerings.add(offering);
				// Added and removed are measured against the contributors of the last merge, not
				// the previous selection. Reselecting the merged set therefore reports no change.
				if (!oldList.contains(offering)) {
					addedSinceLastMerge.add(offering);
					contributorsChanged = true;
				}
			}
			
		}
		Iterator oldIt = oldList.iterator();
		while (oldIt.hasNext()) {
			IOffering oldContributor = (IOffering)oldIt.next();
			if (!offerings.contains(oldContributor)) {
				removedSinceLastMerge.add(oldContributor);
				contributorsChanged = true;
			}
		}
		
		this.inputContributors = offerings;
		if (contributorsChanged) setDirty();
		return null;
	}


	public void setNewRootGroup(IFeatureGroup rootGroup) {
		newRootGroup = rootGroup;
	}
	
	public IFeatureGroup getNewRootGroup() {
		return newRootGroup;
	}

	/**
 	 * @pre requires info and contributors to be set
	 * @post creates offering 
	 */
	public void merge() {
		// Skips re-merging when the selected contributors match the last merge and a merged
		// offering exists, so mergedOffering is reused.
		if (!contributorsChanged && mergedOffering != null) return;
		setDirty();
		MergeOfferingsOperation moo;
		moo = new MergeOfferingsOperation
			(getIdentity(), getVersion(), 
			getName(), getDisplayVersion(), getVendor(), getDescription(),
			inputContributors);
		moo.execute(null);
		mergedOffering = moo.getNewOffering();
		// Recorded so the next setOfferings call can compute what changed since this merge.
		mergeContributors = inputContributors;
		contributorsChanged = false;
	}
	
	/**
	 * @return Merged offering if available.  When cheating, 
	 * it returns a cheezy offering; otherwise possibly null.
	 */
	public IOffering getMergedOffering() {
		if (isCheating) {  // this is definetly a hack.
			IOffering offering = CicFactory.getInstance().createOffering("foo", "99");
			offering.setInformation(new Information("cheat", "not a real offering"));

			IFeatureGroup rootGroup = CicFactory.getInstance().createFeatureGroup();
			offering.setFeatureGroup(rootGroup);
			IFeature dummy = CicFactory.getInstance().createFeature(new SimpleIdentity("dummy"));
			dummy.setInformation(new Information("dummy feature", "not connected"));
			dummy.setKind(FeatureKind.OPTIONAL_NOT_SELECTED);
			IFeatureGroup group = CicFactory.getInstance().createFeatureGroup();
			group.addChild(dummy);
			return offering;  
		}
		return mergedOffering;
	}

	public List getAddedSinceLastMerge() {
		return addedSinceLastMerge;
	}
	
	public List getRemovedSinceLastMerge() {
		return removedSinceLastMerge;
	}

	/**
	 * Reset counts for additions and deletions, which we do after a merge.
	 */
	public void reset() {
		addedSinceLastMerge = Collections.EMPTY_LIST;
		removedSinceLastMerge = Collections.EMPTY_LIST;
	}

	/**
	 * Original list of contributors used when creating the offering we have
	 * in mergedOffering.
	 * @return List of offerings
	 */
	public List getMergeContributors() {
		return mergeContributors;
	}

	public void setCopyMetadataOnly(boolean selection) {
		copyMetadataOnly = selection;
	}

	// interplay with dialog and wizard
	
	public boolean isSaveable(IProgressMonitor monitor) {
		if (isValidInfo() && getValidRepositoryStatus() == null) {
			return true;
		}
		return false;
	}

	public void performSave(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		// Save merges on demand if no merged offering exists yet. It always exports metadata only,
		// whatever copyMetadataOnly says.
		if (getMergedOffering() == null) {
			merge();
		}
		ExportJob job = createExportJob(true);
		job.run(monitor);
		
		rememberTargetRepository();
		
		resetDirty();
	}

	public boolean performFinish(IWizardContainer container) {
		ExportJob job = createExportJob(copyMetadataOnly);
		AbstractCicWizardView view = (AbstractCicWizardView)container;
		view.setJobName(Messages.MergeOfferingsJob_jobName);
		try {
			// Runs the export forked and cancelable in the wizard container. Failures are printed
			// and shown to the user. On failure or cancellation the target is not remembered and
			// the job stays dirty.
			view.run(true, true, job);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			MessageDialog.openError(shell, Messages.MergeOfferingsJob_jobName, e.getTargetException().toString());
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		
		rememberTargetRepository();
		resetDirty();
		// Always returns false.
		return false;
	}
	
	private void rememberTargetRepository() {
		// Stored under "lastTarget" in the dialog history. This needs setHistory to have been
		// called and the target repository to be resolved.
		this.history.remember("lastTarget", targetRepository.getLocationStr()); //$NON-NLS-1$
	}


	private ExportJob createExportJob(boolean noArtifacts) {
		IOffering offering = getMergedOffering();
		// The merged offering itself is given the edited root group, so the exported offering
		// carries the user's feature structure.
		offering.setFeatureGroup(newRootGroup);
		ExportJob job = new ExportJob(offering, targetRepository, noArtifacts);
		return job;
	}
	

	/**
	 * Start export as a job
	 */
	private static class ExportJob implements IRunnableWithProgress {
		private DeployablesExportOperation exportOp;
		ExportJob(IOffering offering, IRepository targetRepository, boolean noArtifacts) {
			// When noArtifacts is set, null is passed as the artifact target and only metadata is
			// written to the target repository.
			exportOp = new DeployablesExportOperation(true, 
					new IContent[] {offering},
					targetRepository, 
					(noArtifacts)? null : targetRepository,
					RepositoryGroup.getDefault()); 
		}
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			exportOp.execute(monitor, false);
			// Refreshed so the newly exported offering appears in the product model that later id
			// and version checks consult.
			ROSAuthorUI.getDefault().getProductModel().refresh();
		}
	}

	/**
	 * Central setter for the user-entered fields. It returns true when the slot now holds a usable
	 * value and false when the input was empty or unparsable. The dirty flag is raised only when
	 * the stored value actually changes, so re-entering the same text leaves a saved job clean.
	 */
	private boolean setSlot(int slot, Object value) {
		switch (slot) {
		case SLOT_INFO_NAME:
		case SLOT_INFO_VERSION:
		case SLOT_INFO_VENDOR:
		case SLOT_INFO_DESCR:
		{
			String oldValue = (String)slots[slot];
			String newValue = (String) value;
			// Input is trimmed before it is compared or stored, so " abc " and "abc" count as the
			// same value. Blank or null input clears a previously set slot and reports failure.
			if (newValue == null || ((newValue = newValue.trim()).length() == 0)) {
				if (oldValue != null) {
					setDirty();
					slots[slot] = null;
				}
				return false;
			}
			if (!newValue.equals(oldValue)) {
				setDirty();
				slots[slot] = newValue;
			}
			return true;
		}
		case SLOT_ID_IDENTITY: {
			SimpleIdentity oldId = (SimpleIdentity)slots[slot];
			SimpleIdentity newIdentity;
			// A String comes from typing and is wrapped in a new SimpleIdentity. Any other value
			// is taken as an identity object already, as when it is loaded from an existing
			// offering.
			if (value instanceof String) {
				String newIdStr = (String) value;
				if (newIdStr == null || ((newIdStr = newIdStr.trim()).length() == 0)) {
					if (oldId != null) {
						setDirty();
						slots[slot] = null;
					}
					return false;
				}
				newIdentity = new SimpleIdentity(newIdStr);
			} else {
				newIdentity = (SimpleIdentity) value;
			}
			if (!newIdentity.equals(oldId)) {
				setDirty();
				slots[slot] = newIdentity;
			}
			return true;
		}
		case SLOT_ID_VERSION: {
			Version oldVersion = (Version)slots[slot];
			Version newVersion;
			// An unparsable version string throws IllegalArgumentException from the OSGi Version
			// constructor. It then clears the stored version, so a half-typed version is never
			// kept.
			try {
				if (value instanceof String) {
					newVersion = new Version((String)value);
				} else {
					newVersion = (Version)value;
				}
				if (!newVersion.equals(oldVersion)) {
					setDirty();
					slots[SLOT_ID_VERSION] = newVersion;
				}
				return true;
			} catch (IllegalArgumentException e) {
				if (oldVersion != null) {
					setDirty();
					slots[SLOT_ID_VERSION] = null;
				}
				return false;
			}
		}
		// The destination slots are never stored here; the target is held in targetRepository and
		// targetRepositoryLocation instead.
		case SLOT_DEST_REPO:
			return false;
		case SLOT_DEST_PATH:
			return false;
		}
		return false;
	}

	private String getStringSlot(int slot) {
		return (String)slots[slot];
	}
}
