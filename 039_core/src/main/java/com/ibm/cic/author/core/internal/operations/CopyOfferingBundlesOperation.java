/*
 * Copies the artifacts of every offering found in a group of source repositories into one target
 * repository. The static copy method builds an operation and calls execute, which records the
 * parameters in a status tree and checks that the target is writable. It then gathers all
 * offerings, optionally adding service repositories, and assigns the installable-unit artifacts of
 * each offering and its later updates to an ArtifactCopy, which copies them in one pass. The
 * status tree ms, the ArtifactCopy and the set of processed offerings are shared instance state
 * set up during execute. Failures are added to ms and raised as CoreException, which copy catches
 * and turns into the returned status.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.author.core.operations.TypedParameters;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.base.AddArtifacts;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.artifactrepo.base.MultiArtifactOperationOptions;
import com.ibm.cic.common.core.artifactrepo.impl.AddOption;
import com.ibm.cic.common.core.artifactrepo.impl.AddOptions;
import com.ibm.cic.common.core.artifactrepo.impl.IVolumeAccessByDisk;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.ServiceRepositoryUtils;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;
import com.ibm.cic.common.downloads.TransferSessionManager;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class CopyOfferingBundlesOperation {

	public static final String COPY_OFFERING_BUNDLES_OPERATION_NAME = "CopyOfferingBundlesOperation"; //$NON-NLS-1$

	/**
	 * Fallback logger, used by getLog whenever the parameters carry no logger of their own.
	 */
	private final static Logger logOperation = Logger.getLogger(CopyOfferingBundlesOperation.class, CicAuthorCorePlugin.getDefault()); 
	private final static String pluginId = CicAuthorCorePlugin.getPluginId(); 
	private final Parameters params; 
	/**
	 * Root of the status tree, set in execute; getStatus returns null until execute has run.
	 */
	private MultiStatus ms; 
	/**
	 * Created afresh in each copyOfferingBundles run and closed in its finally block; it holds the
	 * assigned artifacts and the errors collected while assigning and copying.
	 */
	private ArtifactCopy acopy; 
	/**
	 * Offerings already assigned in the current run, so an update reached from several base
	 * offerings is assigned only once; it is set to null when the run ends.
	 */
	private HashSet processedOfferings;
	
	/**
	 * Inputs for one run: source group and target are required, and the log is optional.
	 */
	public static class Parameters {
		private IRepositoryGroup sourceGroup; 
		private IRepository target; 
		private Logger log; 

		/**
		 * When true, onAssigned logs one line per artifact added to the copy list.
		 */
		public TypedParameters.BooleanParameter verbose = new TypedParameters.BooleanParameter("verbose"); 
		/**
		 * When true, service repositories referenced by the offerings are loaded into the working
		 * group before offerings are gathered.
		 */
		public TypedParameters.BooleanParameter followUpdateSites = new TypedParameters.BooleanParameter("followUpdateSites"); 

		
		public Parameters() {

		}

		
		public Parameters(IRepositoryGroup sourceGroup, IRepository target) {
			this.sourceGroup = sourceGroup;
			this.target = target;
		}

		
		public IRepositoryGroup getSourceGroup() {
			return sourceGroup;
		}

		public IRepository getTarget() {
			return target;
		}

		public Logger getLog() {
			return log;
		}

		public void setLog(Logger log) {
			this.log = log;
		}


		public void setSourceGroup(IRepositoryGroup sourceGroup) {
			this.sourceGroup = sourceGroup;
		}


		public void setTarget(IRepository target) {
			this.target = target;
		}
	}
	

	/**
	 * Only CoreException is caught; other exceptions reach the caller. A status is added to ms
	 * only if it is not already a direct child, because checkParams and
	 * checkForCancelAndArtifactCopyErrors add their own statuses before throwing, while a cancel
	 * status is added only here.
	 */
	public static IStatus copy(Parameters params, final IProgressMonitor monitor) {
		CopyOfferingBundlesOperation op = new CopyOfferingBundlesOperation (
				params
				);
		try {
			op.execute(monitor);
		}
		catch (CoreException e) {
			if (op.ms != null && !Arrays.asList(op.ms.getChildren()).contains(e.getStatus())) {
				op.ms.add(e.getStatus());
			}
		}
		return op.getStatus();
	}
	
	/**
	 * Mirrors the Java assert switch, so the null checks in the constructor and checkParams run
	 * only when assertions are enabled for this class.
	 */
	private static final boolean assertionsOff; 
	static {
		assertionsOff = !CopyOfferingBundlesOperation.class.desiredAssertionStatus();
	}
	
	public CopyOfferingBundlesOperation(Parameters parameters) {
		if (!assertionsOff && parameters == null) {
			throw new AssertionError(); 
		}
		this.params = parameters;
	}


	public Parameters getParams() {
		return params;
	}


	public IStatus getStatus() {
		return ms;
	}

	public Logger getLog() {
		if (getParams().getLog() != null) {
			return getParams().getLog();
		}
		return logOperation;
	}
	
	/**
	 * Builds msTask > msParameters > msSources, with one INFO entry per source repository plus the
	 * followUpdateSites flag, and logs it before doing any work.
	 */
	public void execute(final IProgressMonitor monitor) throws CoreException {
		MultiStatus msTask = new MultiStatus(pluginId, 0, NLS.bind(Messages.CopyOfferingBundlesOperation_task, getParams().getTarget().getLocation()), null); 
		MultiStatus msParameters = new MultiStatus(pluginId, 0, Messages.CopyOfferingBundlesOperation_parameters, null); 
		MultiStatus msSources = new MultiStatus(pluginId, 0, Messages.CopyOfferingBundlesOperation_srcRepos, null); 
		msTask.add(msParameters);
		msParameters.add(msSources);
		for (Object element : getParams().getSourceGroup()) {
			IRepository repo = (IRepository) element;
			msSources.add(new Status(IStatus.INFO, pluginId, repo.getLocationStr()));
		}
		msParameters.add(new Status(IStatus.INFO, pluginId, getParams().followUpdateSites.toString()));
		
		Logger log = getLog();
		log.start (log.info(msTask.getMessage()));
		log.status(msParameters);
		
		// Set before the try so that checkParams and the copy steps can add their failures as
		// children of this tree.
		this.ms = msTask;
		
		try {
			checkParams();
			copyOfferingBundles(monitor);
		}
		catch (CoreException e) {
			// Logged here and rethrown, leaving copy to decide whether the status still has to be
			// added to ms.
			log.status(e.getStatus());
			throw e; 
		}
		finally {
			// Runs on success and failure alike, so the log is always stopped and the default
			// transfer session always closed.
			logSummary();
			log.stop();
			TransferSessionManager.INSTANCE.closeDefaultSession();
		}
	}


	/**
	 * Fails with the writability status of the target, recorded in ms first so copy does not add
	 * it a second time.
	 */
	private void checkParams() throws CoreException {
		if (!assertionsOff && getParams().getSourceGroup() == null) {
			throw new AssertionError(); 
		}
		if (!assertionsOff && getParams().getTarget() == null) {
			throw new AssertionError();
		}
		
		IRepository target = getParams().getTarget();
		try {
			BaseOperation.checkTargetWritable(target);
		}
		catch (CoreException ce) {
			ms.add(ce.getStatus());
			throw ce;
		}
	}


	private void logSummary() {
		
	}

	/**
	 * Returns the given offering plus every offering of the same identity, updates included, whose
	 * version is not lower, sorted ascending by compareVersion. Example: for 1.0 with 0.9, 1.0 and
	 * 1.1 found, the result is 1.0 and 1.1. The TreeSet treats equal versions as one element, so
	 * only the first offering of a given version is kept.
	 */
	private IOffering[] findOfferingAndUpdates(RepositoryGroup repoGroup, IOffering offering, IProgressMonitor monitor) {
		Collection offeringsOfSameId = UpdateOfferingUtils.findAllOfferingsAndTheirUpdates(repoGroup, offering.getIdentity(), offering.getVersion(), true, monitor);
		TreeSet result = new TreeSet(new Comparator(){
			@Override
			public int compare(Object o1, Object o2) {
				IOffering of1 = (IOffering) o1;
				IOffering of2 = (IOffering) o2;
				return of1.compareVersion(of2);
			}});
		
		Iterator iter = offeringsOfSameId.iterator();
		while (iter.hasNext()) {
			IOffering off = (IOffering) iter.next();
			if (off.compareVersion(offering) >= 0) {
				result.add(off);
			}
		}
		return OfferingUtil.toOfferingArray(result);
	}

	private void copyOfferingBundles(IProgressMonitor pm) throws CoreException {
		SubMonitor sm = SubMonitor.convert (pm, 13);

		// Working group holding the source repositories and any service repositories;
		// removeAllRepositories empties it in the finally block.
		RepositoryGroup repoGroup = new RepositoryGroup("repoGroup"); //$NON-NLS-1$
		try {
			for (Object element : getParams().getSourceGroup()) {
				IRepository sourceRepo = (IRepository) element;
				IRepository repoAdded = repoGroup.addExistingRepository(sourceRepo, false);
				if (!assertionsOff && repoAdded == null) {
					throw new AssertionError(); 
				}
			}
			
			
			// LinkedHashSet keeps the order the group returns and drops duplicate offerings.
			LinkedHashSet offerings = new LinkedHashSet(repoGroup.getAllOfferings(sm.newChild(1)));
			
			if (getParams().followUpdateSites.val()) {
				IStatus status = ServiceRepositoryUtils.loadServiceRepositories(null, null, repoGroup, (IOffering[]) offerings.toArray(new IOffering[offerings.size()]), sm.newChild(1));
				if (!status.isOK()) {
					getLog().status(status);
					ms.add(status);
				}
				// Errors and cancellation abort the run; warnings and infos were only logged and
				// recorded above.
				if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
					throw new CoreException(status); 
				}
			}
			
			// Queried again because loading service repositories can add offerings to the group.
			offerings = new LinkedHashSet(repoGroup.getAllOfferings(sm.newChild(1)));
			// The progress budget is reset once the number of offerings is known.
			sm.setWorkRemaining(1 + offerings.size() * 1 + 10); 
			acopy = new ArtifactCopy();
			acopy.prepare(repoGroup, getParams().getTarget());
			processedOfferings = new HashSet(offerings.size() * 5); 
			

			// Each offering is expanded to itself and its updates, and each of those is assigned
			// at most once through processedOfferings.
			Iterator offeringIterator = offerings.iterator();
			while (offeringIterator.hasNext()) {
				IOffering offering = (IOffering) offeringIterator.next();
				IOffering[] offeringAndItsUpdates = findOfferingAndUpdates(repoGroup, offering, sm.newChild(1));
				assignOfferingBundles(offeringAndItsUpdates, sm.newChild(1));
			}

			int numArtifacts = acopy.getAssignedArtifacts().getArtifacts().size();
			sm.setWorkRemaining(numArtifacts);

			// With nothing assigned no copy happens and ms holds only the parameter entries.
			if (numArtifacts > 0) {

				getLog().info(Messages.CopyOfferingBundlesOperation_beforeCopySummaryInfo, new Object[] { Integer.valueOf(numArtifacts) });
				AddOptions addOptions = new AddOptions(AddOption.newDefaultAddMode());
				// Logs the system name of each artifact that was added; a failed record is logged
				// unless it was cancelled or its status code is 14.
				MultiArtifactOperationOptions.ProcessRecordListener listener = new MultiArtifactOperationOptions.ProcessRecordListener() {
					
					public void onBeforeUseDisk(IRepository repo, IVolumeAccessByDisk.IDisk disk, IVolumeAccessByDisk.IDiskSetDisks allUsedDisks, IMultiArtifactOperationArguments diskArgs) {
					}
					
					public void onUsedDisk(IRepository repo, IVolumeAccessByDisk.IDisk disk, IVolumeAccessByDisk.IDiskSetDisks allUsedDisks, IMultiArtifactOperationArguments diskArgs) {
					}
					
					public synchronized void onProcessedRecord(MultiArtifactOperationOptions options, IMultiArtifactOperationArguments multiArgs, IArtifactOperation.IArtifactOperationRecord record, boolean processed) {
						AddArtifacts.AddInput addInput = AddArtifacts.getAddInput(record);
						if (addInput == null) {
							return;
						}
						if (AddArtifacts.INSTANCE.isSuccessRecord(record)) {
							IContentLocator locator = addInput.getLocator();
							getLog().info(Messages.CopyOfferingBundlesOperation_copied, new Object[] { locator.getUserNames().getSystemName() });
						}
						else {
							IStatus status = record.getLastStatus();
							if (status.matches(IStatus.CANCEL)) 
 {
								return;
							}
							if (status.getCode() != 14) {
								getLog().status(status);
							}
						}
					}
				};
				// Attached only around the copy call and removed right after it returns normally.
				addOptions.addListener(listener);
				
				acopy.setAddOptions(addOptions);
				acopy.copy (
						new ArtifactCopy.ICopyProgressCallBack() {
							public void processed(IArtifactOperation.IArtifactOperationRecord record) {
							}

							public void assigning(IInstallableUnit iu,
									IProgressMonitor m) {
							}},
							sm.newChild(numArtifacts));
				addOptions.removeListener(listener);
				// After the copy, cancellation or any collected artifact error ends the run with a
				// CoreException.
				checkForCancelAndArtifactCopyErrors(pm);

			}
		}
		finally {
			// Releases per-run state whether the run succeeded or not; acopy may be null if an
			// exception came before it was created.
			if (processedOfferings != null) {
				processedOfferings = null;
			}
			if (acopy != null) {
				acopy.close();
			}
			repoGroup.removeAllRepositories();
		}
	}


	/**
	 * Splits the progress evenly, one unit for each offering in the array.
	 */
	private void assignOfferingBundles(IOffering[] offeringAndItsUpdates, IProgressMonitor pm) throws CoreException {
		SubMonitor sm = SubMonitor.convert(pm, offeringAndItsUpdates.length);
		
		for (IOffering offering: offeringAndItsUpdates) {
			assignOfferingBundles(offering, sm.newChild(1));
		}
	}
	
	private void assignOfferingBundles(IOffering offering, IProgressMonitor pm) throws CoreException {
		// Membership relies on the equals and hashCode of the offering objects.
		if (processedOfferings.contains(offering)) {
			return;
		}
		processedOfferings.add(offering);
		
		getLog().info(Messages.CopyOfferingBundlesOperation_adding_bundles_to_list_intro, new Object[] { offering.getIdentity(), offering.getVersion() });

		List ius = getOfferingIus(offering);
		// Callbacks: a conflict with an opposite exploded form logs its status, an artifact
		// already assigned is only logged at debug level, and a new assignment is logged when
		// verbose is set.
		acopy.assignInstallableUnitArtifacts(ius, pm,
				new ArtifactCopy.IAssignCallback(){

					public void onPreviouslyAssignedOppositeExploded(
							IStatus status, IArtifactOperation.IArtifactOperationRecord record,
							IInstallableUnit assignedIu, IArtifact assignedArtifact,
							IInstallableUnit oppositeIu, IArtifact oppositeArtifact) {
						getLog().status(status);
					}
					public void onPreviouslyAssigned(IArtifactOperation.IArtifactOperationRecord record,
							IInstallableUnit iu, IArtifact artifact) {
						logOperation.debug("Already assigned: {0}.", new Object[] {artifact.toUserString()});  
					}

					public void onAssigned(IInstallableUnit iu, IArtifact artifact) {
						if (getParams().verbose.val()) {
							getLog().info(Messages.CopyOfferingBundlesOperation_adding_bundle_to_list, new Object[] { artifact.toUserString() });
						}
					}}, 
					
						new ArtifactCopy.ICopyProgressCallBack() {
							public void processed(IArtifactOperation.IArtifactOperationRecord record) {
							}
	
							public void assigning(IInstallableUnit iu,
									IProgressMonitor m) {
							}});
		// Checked after every offering, so the first offering whose assignment records errors
		// stops the whole run before any copy.
		checkForCancelAndArtifactCopyErrors(pm);
	}


	/**
	 * Cancellation throws CANCEL_STATUS without touching ms, so copy adds it later; artifact
	 * errors are wrapped in one MultiStatus, added to ms and thrown.
	 */
	private void checkForCancelAndArtifactCopyErrors(IProgressMonitor pm) throws CoreException {
		if (pm.isCanceled()) {
			throw new CoreException (Status.CANCEL_STATUS);
		}
		if (acopy.getArtifactErrors().size() > 0) {
			IStatus[] children = (IStatus[]) acopy.getArtifactErrors().toArray(new IStatus[acopy.getArtifactErrors().size()]);
			IStatus failedCopyArtifacts = new MultiStatus (pluginId, 0, children, Messages.CopyOfferingBundlesOperation_failed_to_copy_artifacts, null);  
			ms.add(failedCopyArtifacts);
			throw new CoreException(failedCopyArtifacts);
		}
	}
	
	/**
	 * Keeps only the children that are installable units, in their original order; other children
	 * are skipped.
	 */
	private List getOfferingIus(IOfferingOrFix offeringOrFix) {
		List children = offeringOrFix.getChildren();
		ArrayList ius = new ArrayList (children.size());
		for (Object child : children) {
			if (child instanceof IInstallableUnit) {
				ius.add(child);
			}
		}
		return ius;
	}

}
