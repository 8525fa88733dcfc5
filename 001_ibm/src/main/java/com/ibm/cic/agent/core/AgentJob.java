/*
 * Describes one unit of work for the agent: a job type, a single offering or fix, the target
 * profile and the chosen features, plus selection, license and related-job state. The same object
 * is the evaluation context for applicability checks and caches each feature or group's
 * applicability status until the related jobs change or resetFeatureStatus is called. It adapts to
 * its profile, agent, offering, fix and feature array, checks path-length limits for an offering,
 * and offers static helpers to sort, convert and unresolve job arrays.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IAgentJobType;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.core.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Represents a set of offerings/fixes/features that need to be
 * installed/updated/uninstalled based on a current configuration (represented by a
 * profile).
 * 
 * There are attributes for the job
 * type, offering/fix, profile (current/base), and new features used.
 */
public class AgentJob implements IAdaptable, ISelectionExpression.EvaluationContext, IAgentJob {

	/**
	 * Shared zero-length array used as the default related jobs and in place of a null argument to
	 * setRelatedJobs.
	 */
	public static final AgentJob[] NO_JOBS = new AgentJob[0];

	/**
	 * Inner class AgentJobType.
	 */
	public static class AgentJobType implements IAgentJobType {
		/** Job type constants. */
		public static final AgentJobType INSTALL_JOB = new AgentJobType("InstallJob");
		public static final AgentJobType UNINSTALL_JOB = new AgentJobType("UninstallJob");
		public static final AgentJobType UPDATE_JOB = new AgentJobType("UpdateJob");
		public static final AgentJobType MODIFY_JOB = new AgentJobType("ModifyJob");
		public static final AgentJobType RECORD_JOB = new AgentJobType("RecordJob");
		public static final AgentJobType ROLLBACK_JOB = new AgentJobType("RollbackJob");
		public static final AgentJobType ERROR_JOB = new AgentJobType("ErrorJob");
		public static final AgentJobType FLOATINGLICENSE_JOB = new AgentJobType("FloatingLicenseJob");
		
		private String jobType;

		/**
		 * Protected so subclasses can add types; the name given here is both what toString returns
		 * and what equals compares.
		 */
		protected AgentJobType(String jobType) {
			this.jobType = jobType;
		}
		
		public String toString() {
			return jobType;
		}

		/**
		 * Two types are equal when the other is an AgentJobType whose toString gives the same
		 * name, so a subclass instance named "InstallJob" equals INSTALL_JOB; null or any other
		 * class gives false.
		 */
		public boolean equals(Object object) {
			if (object instanceof AgentJobType && this.jobType.equals(object.toString()))
				return true;
			return false;
		}

		public String getJobType() {
			return jobType;
		}
		
		/**
		 * Goes through equals, so this is true for any AgentJobType named "InstallJob", not just
		 * the INSTALL_JOB constant; the other checks below work the same way.
		 */
		public boolean isInstall(){
			return INSTALL_JOB.equals(this);
		}
		
		public boolean isUninstall() {
			return UNINSTALL_JOB.equals(this);
		}
		
		public boolean isModify() {
			return MODIFY_JOB.equals(this);
		}
		
		public boolean isRollback() {
			return ROLLBACK_JOB.equals(this);
		}
		
		public boolean isUpdate() {
			return UPDATE_JOB.equals(this);
		}

		public boolean isError() {
			return ERROR_JOB.equals(this);
		}
	}

	private final AgentJobType type;

	private final IOfferingOrFix offeringOrFix;

	private Profile profile;

	/**
	 * Ordered list of IFeature; the constructor builds its own list, but setFeatures keeps the
	 * list it is given, so that list is then shared with the caller.
	 */
	private List features;

	/**
	 * Never null, because setRelatedJobs swaps a null argument for NO_JOBS, so loops over it need
	 * no null check.
	 */
	private AgentJob[] relatedJobs = NO_JOBS;

	/**
	 * When true, getOfferingsForPreReqCheck also gathers the related jobs' offerings.
	 */
	private boolean singleProfileRelated;

	private boolean selected = true;

	private boolean acceptLicense;

	/** applicability of each feature or group, worked out once until resetFeatureStatus */
	private Map featureStatus = new HashMap();

	/**
	 * Constructor AgentJob.
	 */
	public AgentJob(AgentJobType type, IOfferingOrFix offeringOrFix, Profile profile) {
		this(type, offeringOrFix, profile, new IFeature[0]);
	}

	/**
	 * Constructor AgentJob.
	 */
	public AgentJob(AgentJobType type, IOfferingOrFix offeringOrFix, Profile profile, IFeature[] features) {
		super();
		this.offeringOrFix = offeringOrFix;
		this.profile = profile;
		this.type = type;
		// Copies the array into a list sized to fit, so addFeature and removeFeature do not touch
		// the caller's array; a null array throws NullPointerException here.
		this.features = new ArrayList(features.length);
		for (int i = 0; i < features.length; i++) {
			this.features.add(features[i]);
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Example: an install of offering o1 version 1.0 into profile P gives "InstallJob in P; o1
		// 1.0", and " features: " with the feature ids is appended only when at least one feature
		// is set.
		StringBuffer sb = new StringBuffer();
		sb.append(this.type.getJobType());
		sb.append(" in ").append(this.profile.getProfileId());
		sb.append("; ").append(this.offeringOrFix.getIdentity());
		sb.append(' ').append(this.offeringOrFix.getVersion());
		if (this.features.size() > 0){
			sb.append(" features: ");
			sb.append(Util.toFeatureIdString(this.features));
		}
		return sb.toString();
	}
	
	public void addFeature(IFeature feature) {
		// Uses the list's contains, so a feature equal to one already present is not added again;
		// a list passed to setFeatures can still hold duplicates.
		if(!this.features.contains(feature)) {
			this.features.add(feature);
		}
	}

	/**
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		
		// Checks run in this order: profile, agent, offering only when the job holds an offering,
		// fix only when it holds a fix, the offering or fix itself, then the feature array; any
		// other class goes to the platform adapter manager.
		if (Profile.class.equals(adapter)) {
			return this.profile;
		}
		if (Agent.class.equals(adapter)) {
			return Agent.getInstance();
		}
		if (IOffering.class.equals(adapter) && this.offeringOrFix instanceof IOffering) {
			return this.offeringOrFix;
		}
		if (IFix.class.equals(adapter) && this.offeringOrFix instanceof IFix) {
			return this.offeringOrFix;
		}
		if (IOfferingOrFix.class.equals(adapter)) {
			return this.offeringOrFix;
		}
		if (IFeature[].class.equals(adapter)) {
			return getFeaturesArray();
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	/**
	 * Method getFeatures.
	 * 
	 * @return List
	 */
	public List getFeatures() {
		// Returns the live list, not a copy, so a caller that changes it changes this job's
		// features.
		return this.features;
	}

	/**
	 * Method getOffering.
	 * 
	 * @return IOffering
	 */
	public IOffering getOffering() {
		if (this.offeringOrFix instanceof IOffering) {
			return (IOffering) this.offeringOrFix;
		}
		return null;
	}
	
	public IFix getFix() {
		if (this.offeringOrFix instanceof IFix) {
			return (IFix) this.offeringOrFix;
		}
		return null;
	}
	
	/**
	 * Method getOfferingOrFix
	 * @return IOfferingOrFix
	 */
	public IOfferingOrFix getOfferingOrFix() {
		return this.offeringOrFix;
	}

	/**
	 * Method getProfile.
	 * 
	 * @return Profile
	 */
	public Profile getProfile() {
		return this.profile;
	}

	/**
	 * Method getType.
	 * 
	 * @return AgentJobType
	 */
	public AgentJobType getType() {
		return this.type;
	}

	/**
	 * @param features The features to set.
	 */
	public void setFeatures(List features) {
		// Precondition: features is non-null; the assert checks it only when assertions are
		// enabled.
		assert (features != null);
		this.features = features;
	}
	
	public IFeature[] getFeaturesArray() {
		return OfferingUtil.toFeaturesAsArray(this.features);
	}

	/**
	 * remove a feature
	 */
	public boolean removeFeature(IFeature feature) {
		return this.features.remove(feature);
	}

	/**
	 * @param profile The profile to set.
	 */
	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	public IStatus checkOfferingApplicability() {
		// A job holding a fix skips both checks and gets OK; for an offering, the root feature
		// group is evaluated with this job as context first, and the agent's qualification runs
		// only if that passes, so the first non-OK status is returned.
		IOffering offering = getOffering();
		if (offering != null) {
			IFeatureGroup rootGroup = offering.getFeatureGroup();
			IStatus status = rootGroup.evaluateApplicability(this);
			if (!status.isOK())
				return status;
			status = Agent.getInstance().qualifyNewOffering(this.profile, offering);
			if (!status.isOK())
				return status;
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * These three methods answer the evaluation context: predefined selections cannot be
	 * evaluated, evaluate returns CANCEL_STATUS for every id and value, and bundles are not
	 * ignored.
	 */
	public boolean canEvaluatePredefineds() {
		return false;
	}

	public IStatus evaluate(String selIdStr, String selValStr) {
		return Status.CANCEL_STATUS;
	}

	public boolean mustIgnoreBundles() {
		return false;
	}
	
	/**
	 * Validate anything about this job that might not work.
	 * @return a status
	 */
	public IStatus validate() {
		IOffering offering = getOffering();
		if (offering != null){
			// Example: with a maximum install location length of 60 for the offering, an install
			// location of 61 characters returns an error naming the offering and 60, while 60
			// characters passes; the cache location is checked the same way only after that, so at
			// most one error comes back.
			int length = com.ibm.cic.common.core.model.internal.Util.getMaxInstallLocationLengthForOffering(offering);
			if ( length < this.profile.getInstallLocation().length())
				return new MultiStatus(IStatus.ERROR, AgentActivator.getPluginId(), -1, NLS.bind(Messages.Profile_Offering_Install_Directory_Length, offering.getName(), new Integer(length)), null, null);
			
			length = com.ibm.cic.common.core.model.internal.Util.getMaxCacheLocationLengthForOffering(offering);
			String cacheLocation = CacheLocationManager.getInstance().getCacheLocation();
			if ( cacheLocation.length() > length)
				return new Status(IStatus.ERROR, AgentActivator.getPluginId(), -1, NLS.bind(Messages.CacheManager_Offering_Cache_Location_Length, offering.getName(), new Integer(length)), null);
		}
		
		return Status.OK_STATUS;
	}
	
	
	/**
	 * Sort an array of jobs
	 * @param jobs
	 * @param ascending true for ascending order, false otherwise
	 * @return a new sorted array
	 */
	public static AgentJob[] sort(AgentJob[] jobs, boolean ascending) {
		// Arrays of zero or one job come back as the same instance; longer ones are copied before
		// sorting, so the caller's array keeps its order.
		if (jobs.length < 2) {
			return jobs;
		}
		AgentJob[] array = new AgentJob[jobs.length];
		System.arraycopy(jobs, 0, array, 0, jobs.length);
		Arrays.sort(array, new JobsComparator(ascending));
		return array;
	}
	

	/**
	 * Inner class JobsComparator.
	 */
	private static class JobsComparator extends Agent.OfferingComparator {
		private final boolean ascending;

		/**
		 * Constructor JobsComparator.
		 */
		public JobsComparator(boolean ascending) {
			super();
			this.ascending = ascending;
		}

		/**
		 * @see java.util.Comparator#compare(Object, Object)
		 */
		public int compare(Object arg1, Object arg2) {
			AgentJob job1 = (AgentJob) arg1;
			AgentJob job2 = (AgentJob) arg2;
			// Profile id decides first; within one profile an offering sorts before a job without
			// one, and two offerings fall back to the inherited offering comparison.
			int cmp =job1.getProfile().getProfileId().compareTo(job2.getProfile().getProfileId());
			// jobs without an offering (fixes) sort after offerings
			if (cmp == 0){
				IOffering o1 = job1.getOffering();
				IOffering o2 = job2.getOffering();
				if (o1 == null && o2 == null)
					cmp = 0;
				else if (o1 == null)
					cmp = 1;
				else if (o2 == null)
					cmp = -1;
				else				
					cmp = super.compare(o1, o2);
			}
			// Descending order negates the whole result, so there jobs without an offering come
			// first and profile ids run backwards; for two jobs in profile P, a fix job and an
			// offering job sort as offering then fix ascending, and fix then offering descending.
			return (this.ascending) ? cmp : -cmp;
		}
	}
	
	

	public IProfile getAssociatedProfile() {
		return this.profile;
	}

	/** The sub type of a job is its type; a modify job tells its own. */
	public AgentJobType getSubType() {
		return getType();
	}

	public boolean isInstall() {
		return this.type.isInstall();
	}

	public boolean isUninstall() {
		return this.type.isUninstall();
	}

	public boolean isUpdate() {
		return this.type.isUpdate();
	}

	public boolean isModify() {
		return this.type.isModify();
	}

	public boolean isRollback() {
		return this.type.isRollback();
	}

	public boolean isError() {
		return this.type.isError();
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isAcceptLicense() {
		return this.acceptLicense;
	}

	public void setAcceptLicense(boolean acceptLicense) {
		this.acceptLicense = acceptLicense;
	}

	/** Sets the features from a comma separated list of feature ids of the job's offering. */
	public void setFeatureIds(String featureIds) {
		IOffering offering = getOffering();
		if (offering == null || featureIds == null)
			return;
		// Example: " a, b ,c" becomes "a", "b" and "c" after trimming, which are looked up in the
		// job's offering and replace the features with a new list; a job without an offering, or a
		// null argument, keeps its features as they are.
		String[] ids = featureIds.split(","); //$NON-NLS-1$
		for (int i = 0; i < ids.length; i++)
			ids[i] = ids[i].trim();
		setFeatures(new ArrayList(Arrays.asList(OfferingUtil.toFeaturesAsArray(offering, ids))));
	}

	public void resetFeatures() {
		// Clears in place, so a list obtained from getFeatures or handed in through setFeatures is
		// emptied too.
		this.features.clear();
	}

	public void setRelatedJobs(AgentJob[] relatedJobs) {
		setRelatedJobs(relatedJobs, false);
	}

	/**
	 * @param singleProfile true when all the related jobs go to this job's profile
	 */
	public void setRelatedJobs(AgentJob[] relatedJobs, boolean singleProfile) {
		// Every cached applicability status is dropped, so the next lookup evaluates again with
		// the new related jobs set.
		this.relatedJobs = relatedJobs == null ? NO_JOBS : relatedJobs;
		this.singleProfileRelated = singleProfile;
		resetFeatureStatus();
	}

	public AgentJob[] getRelatedJobs() {
		return this.relatedJobs;
	}

	/**
	 * The offerings whose prerequisites are checked for this job: its own offering, and for an
	 * install into a single profile the related jobs' offerings not seen before.
	 */
	public Collection getOfferingsForPreReqCheck(Set offeringsSeenBefore) {
		// The LinkedHashSet keeps the job's own offering first and drops duplicates; the own
		// offering is added even when it is in offeringsSeenBefore, related offerings are skipped
		// when seen, and a null seen set skips none.
		Set result = new LinkedHashSet();
		IOffering offering = getOffering();
		if (offering != null)
			result.add(offering);
		if (this.singleProfileRelated) {
			for (int i = 0; i < this.relatedJobs.length; i++) {
				IOffering o = this.relatedJobs[i].getOffering();
				if (o != null && (offeringsSeenBefore == null || !offeringsSeenBefore.contains(o)))
					result.add(o);
			}
		}
		return result;
	}

	public void resetFeatureStatus() {
		this.featureStatus.clear();
	}

	public IStatus getFeatureOrGroupApplicabilityStatus(IFeatureBase featureOrGroup) {
		// Cached per feature or group; a null result from evaluateApplicability is stored but
		// reads back as missing, so it is evaluated again on each call.
		IStatus status = (IStatus) this.featureStatus.get(featureOrGroup);
		if (status == null) {
			status = featureOrGroup.evaluateApplicability(this);
			this.featureStatus.put(featureOrGroup, status);
		}
		return status;
	}

	public boolean isFeatureOrGroupVisible(IFeatureBase featureOrGroup) {
		// Needs both the element's own visible flag and the visible applicability flag; with &&
		// the cached status is not looked up or evaluated for an element that is not visible.
		return featureOrGroup.isVisible() && featureOrGroup.hasApplicabilityFlag(
				getFeatureOrGroupApplicabilityStatus(featureOrGroup), IFeatureBase.APPLICABILITY_FLAG_VISIBLE);
	}

	public boolean canBeSelected(IFeatureBase featureOrGroup) {
		return featureOrGroup.hasApplicabilityFlag(getFeatureOrGroupApplicabilityStatus(featureOrGroup),
				IFeatureBase.APPLICABILITY_FLAG_ENABLED);
	}

	/** A required feature can not be removed; an optional one can when it is enabled. */
	public boolean canBeRemoved(IFeatureBase featureOrGroup) {
		return !featureOrGroup.isRequired() && canBeSelected(featureOrGroup);
	}

	/** Drops the resolved content of the job's offering or fix so it is read again. */
	public void unresolve() {
		RepositoryUtils.unresolve(this.offeringOrFix);
	}

	public static void unresolve(AgentJob[] jobs) {
		// Every element must be non-null, or a NullPointerException stops the loop part way.
		for (int i = 0; i < jobs.length; i++)
			jobs[i].unresolve();
	}

	public static AgentJob[] toArray(Collection jobs) {
		// Every element must be an AgentJob, otherwise toArray throws ArrayStoreException.
		return (AgentJob[]) jobs.toArray(new AgentJob[jobs.size()]);
	}

	/** @return the offerings of the given jobs (jobs for fixes add none) */
	public static Set getOfferingSetFromJobs(AgentJob[] jobs) {
		// Offerings keep the order of first appearance, and an offering shared by several jobs
		// appears once.
		Set result = new LinkedHashSet();
		for (int i = 0; i < jobs.length; i++) {
			IOffering offering = jobs[i].getOffering();
			if (offering != null)
				result.add(offering);
		}
		return result;
	}
}
