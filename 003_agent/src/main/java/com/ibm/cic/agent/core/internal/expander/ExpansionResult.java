package com.ibm.cic.agent.core.internal.expander;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.InstallContextTree;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.expander.IContextState;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.PlatformFilter;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * Results of expanding an {@link AgentJob} for a {@link Profile}.
 */
public class ExpansionResult implements IExpanderInput {

	/**
	 * Expands the jobs of the specified profile.
	 */
	public static ExpansionResult expand(Profile profile, IProgressMonitor monitor) {
		return new AgentSelectorExpander(profile).expandCached(monitor);
	}

	/**
	 * Expands the specified selector jobs.
	 */
	public static ExpansionResult expand(AgentJob[] jobs, IProgressMonitor monitor) {
		return new AgentSelectorExpander(jobs, true).expandCached(monitor);
	}
	
	/**
	 * Convenience method, for when no previously installed profile should be involved
	 */
	static ExpansionResult expandWithoutInstalled(AgentJob[] jobs, IProgressMonitor monitor) {
		return new AgentSelectorExpander(jobs, false).expandCached(monitor);
	}
	
	/**
	 * Called by AgentSelectorExpander to mark success
	 */
	static ExpansionResult success(AgentSelectorExpander expander, AgentContextState contextState) {
		return new ExpansionResult(expander, contextState, Status.OK_STATUS, false, false);
	}
	
	/**
	 * Called by AgentSelectorExpander to mark failure
	 */
	static ExpansionResult failure(AgentSelectorExpander expander, IStatus step_status, boolean doCompatibilityCheck, boolean hasToleranceError) {
		// Any failure with status code 9001 counts as a tolerance error, even when the expander
		// did not report one.
		return new ExpansionResult(expander, null, step_status, doCompatibilityCheck, hasToleranceError || step_status.getCode() == 9001);
	}
	
	private Profile profile;
	private final AgentJob[] jobs;
	private final Map<IOffering, Collection<IFeature>> offerings;
	private final Set<IFix> fixes;
	private final AgentContextState contextState;
	
	private IStatus status;
	private boolean doCompatibilityCheck = false;
	private final boolean hasToleranceError;
	private InstallContextTree contextTree = null;
	private ExpanderCache expanderCache = null;
	
	private ExpansionResult(AgentSelectorExpander expander, AgentContextState contextState,
			IStatus step_status, boolean doCompatibilityCheck, boolean hasToleranceError)
	{
		// A successful status requires a context state; failures carry a null state, so
		// getRootContext and getRootContextTree yield null for them.
		assert !step_status.isOK() || contextState != null;
		this.profile = expander.getProfile();
		this.jobs = expander.getJobs();
		this.offerings = expander.getOfferings();
		this.fixes = expander.getFixes();
		this.status = step_status;
		this.contextState = contextState;
		this.doCompatibilityCheck = doCompatibilityCheck;
		this.hasToleranceError = hasToleranceError;
		// Every job must target the expander's profile, because the registry and context tree are
		// built from that single profile.
		for (AgentJob job : jobs)
			assert job.getProfile() == this.profile;
	}
	
	/**
	 * Set the cache that is cleared when {@link #clearCache()} is called.
	 * 
	 * @param expanderCache
	 */
	void setCache(ExpanderCache expanderCache) {
		this.expanderCache = expanderCache;
	}
	
	/**
	 * Switches to a new profile and drops the computed context tree.
	 * 
	 * @param newProfile
	 */
	void reset(Profile newProfile) {
		// Only the profile and context tree are replaced; jobs, offerings and fixes stay, and the
		// tree is rebuilt lazily against the new profile on next access.
		this.profile = newProfile;
		this.contextTree = null;
	}
	
	/**
	 * Perform cleanup of caches.
	 */
	public void clearCache() {
		if (this.expanderCache != null) {
			expanderCache.clearCache();
		}
	}
	
	public IContextState getRootContext() {
		return contextState;
	}
	
	@Override
	public Profile getProfile() {
		return profile;
	}
	
	@Override
	public AgentJob[] getJobs() {
		return jobs;
	}
	
	@Override
	public Map<IOffering, Collection<IFeature>> getOfferings() {
		return offerings;
	}
	
	@Override
	public Set<IFix> getFixes() {
		return fixes;
	}
	
	/**
	 * @return true if expansion succeeded
	 */
	public boolean isOK() {
		return status.isOK();
	}
	
	/**
	 * @return true if expansion was canceled.
	 */
	public boolean isCancel() {
		return StatusUtil.isCancel(status);
	}

	/**
	 * @return an error status that describes a problem expanding.
	 * Returns OK_STATUS if {@link #isOK()} is true.
	 */
	public IStatus getStatus() {
		// The check runs at most once, and only for a real failure that is not a cancel. The flag
		// is cleared before the check, so a later call returns the stored result without repeating
		// it.
		if (!isOK() && !isCancel() && doCompatibilityCheck) {
			doCompatibilityCheck = false;
			//the compatibility check is done only once; its result replaces the status.
			status =  new CompatibilityCheck(profile,status).perform(jobs, jobs.length);
		} 
		return status;
	}

	/**
	 * @return true if expansion failed and it is possible to show a different or more detailed status.
	 */
	public boolean hasToleranceError() {
		return hasToleranceError;
	}

	/**
	 * Save status into install registry.
	 */
	public IStatus saveInstallRegistry(IProgressMonitor monitor) {
		// Offerings and fixes are marked before the IU list is cleared and rebuilt from the
		// current context trees.
		InstallRegistry.ProfileInstallRegistry registry = getProfile().getInstallRegistry();
		registry.markInstalledOfferings(getOfferings());
		registry.markInstalledFixes(getFixes());
		
		// Only IUs with a "to" side are recorded; pairs that only have a "from" side are being
		// removed and are left out.
		registry.clearIUs();
		//mark the features that are remaining.
		for(InstallContextTree tree: getFullContextTree()){
			InstallRegistry.ContextInstallRegistry contextRegistry = tree.getInstallRegistry();
			for (Iterator<InstallableUnitPair> i = tree.getOriginalPairs().iterator(); i.hasNext(); ) {
				InstallableUnitPair pair = i.next();
				if(pair.getTo() != null) {
					contextRegistry.markInstalled(pair.getTo());
				}
			}
		}
		// The metadata purge runs only after a commit succeeds; a commit failure is returned as an
		// error status, not thrown.
		try {
			registry.commit(monitor);
			InstallRegistry.getInstance().purgeMetadata();
		} catch (CoreException e) {
			return Statuses.ERROR.get(e, Messages.Director_Error_Saving_Install_Registry, e.getMessage());
		}
		return Status.OK_STATUS;
	}
		
	public InstallContextTree getRootContextTree() {
		// The tree is built and resolved once and then cached; with no context state it stays
		// null, and getFullContextTree would then throw.
		if (contextTree == null && contextState != null) {
			contextTree = new InstallContextTree(profile, contextState);
			resolveInstallContexts();
		}
		return contextTree;
	}
	
	public List<InstallContextTree> getFullContextTree() {
		return getRootContextTree().getFullTree();
	}
	
	private void resolveInstallContexts() {
		// The root context must get its config location first, because the later resolve and merge
		// steps match on that property.
		fixRootInstallContext();

		//compute and resolve IInstallContext for both the tree and the root InstallContext.
		if (InstallRegistry.getInstance().getProfile(profile.getProfileId()) != null)
			contextTree.resolveInstallContexts(getOneOffering());
		
		//may modify the tree.
		InstallContextMerger.merge(contextTree, null);
	}
	
	/* The target profile does not define the location of eclipse, so no install context trees will be created for it.
	 * Nevertheless, an install context is needed to commit as many non-eclipse features as possible, so the root
	 * context gets a configuration location and the eclipse adaptor type.
	 */
	private void fixRootInstallContext() {
		// The default is applied only when there is no config location, no subtrees and no
		// subcontexts, so eclipse IUs can still commit under installLocation/configuration.
		InstallContext rootContext = profile.getRootContext();
		if (rootContext.getProperty("configLocation") == null) //$NON-NLS-1$
			if (contextTree.getSubTrees().isEmpty() && rootContext.getSubcontexts().length == 0) {
				File config = new File(rootContext.getProperty("installLocation"), "configuration"); //$NON-NLS-1$ //$NON-NLS-2$
				rootContext.setLocalProperty("configLocation", config.getPath()); //$NON-NLS-1$
				rootContext.setCreatedDirectory(config);
				rootContext.addAdaptorType("eclipse"); //$NON-NLS-1$
			}
	}

	/**
	 * Returns the offering of the first job that has one, or null if none do.
	 */
	private IOffering getOneOffering() {
		for (AgentJob job : jobs) {
			IOffering offering = job.getOffering();
			if (offering != null)
				return offering;
		}
		return null;
	}
	
	public void setProfileIntuitiveInstallOrder(boolean intuitive) {
		String text = String.valueOf(intuitive);
		String prev = profile.getData(Profile.INTUITIVE_UNINSTALL_INSTALL_ORDER_REQUIRED);
		// The data is written only on a change, which avoids a needless profile modification.
		if (!text.equals(prev))
			profile.setData(Profile.INTUITIVE_UNINSTALL_INSTALL_ORDER_REQUIRED, text);
	}
	
	
	/**
	 * Checks that every capability required by a base offering is still supplied by one of the
	 * extension offerings, unless it is excluded on the current platform.
	 */
	public IStatus getCapabilityStatus() {
		// First pass: extension offerings add their provided capability and version range, and
		// every other non-null offering is treated as a base offering.
		List<AbstractMap.SimpleEntry<String,VersionRange>> suppliedCapabilities = new ArrayList<AbstractMap.SimpleEntry<String,VersionRange>>();
		List<IOffering> baseOfferings = new ArrayList<IOffering>();
		for (IOffering offering : offerings.keySet()) {
			if (offering == null)
				continue;
			if (Agent.isExtensionOffering(offering)) {
				String capabilityProp = OfferingProperty.getProvidesExtensionCapability(offering);
				String capId = OfferingProperty.extractCapabilityId(capabilityProp);
				VersionRange tolerance = OfferingProperty.extractCapabilityVersion(capabilityProp);
				suppliedCapabilities.add(new AbstractMap.SimpleEntry<String, VersionRange>(capId, tolerance));
				continue;
			}
			baseOfferings.add(offering);
		}
		
		//Now go through the offerings again and check their capabilities
		for (IOffering offering : baseOfferings) {
			//Check for exclusions
			String excludedProperty = OfferingProperty.getCapabilityPlatformExclusions(offering);
			Map<String, String> excludedCapsByPlatform = new HashMap<String, String>();
			if (excludedProperty != null && !excludedProperty.isEmpty()) {
				// The exclusion format is "capId:platforms;capId:platforms". An entry with no
				// colon throws an ArrayIndexOutOfBoundsException.
				String[] excludeProps = excludedProperty.split(";"); //$NON-NLS-1$
				for (String excludeProp : excludeProps) {
					String[] capAndPlatforms = excludeProp.split(":"); //$NON-NLS-1$
					excludedCapsByPlatform.put(capAndPlatforms[0], capAndPlatforms[1]);
				}
			}
			
			String requiredCapabilities = OfferingProperty.getRequiresExtensions(offering);
			if (requiredCapabilities == null || requiredCapabilities.isEmpty())
				continue;
			String[] capabilitySet = requiredCapabilities.split(";");//$NON-NLS-1$
			//if this offering requires a capability then we need to track it
			for (String capabilityProp : capabilitySet) {
				// Anything after the first colon in a required entry is ignored; only the part
				// before it is parsed for the capability id and version.
				String[] props = capabilityProp.split(":");//$NON-NLS-1$
				String capability = props[0];
				String capId = OfferingProperty.extractCapabilityId(capability);
				VersionRange capVersion = OfferingProperty.extractCapabilityVersion(capability);

				//Check for exclusions
				Boolean capabilitySatisfied = false;
				String excludedPlatforms = excludedCapsByPlatform.get(capId);
				if (excludedPlatforms != null) {
					PlatformFilter filter = new PlatformFilter(excludedPlatforms);
					if (filter.matchesPlatform(
							Platform.getOS(), Platform.getOSArch()).isOK()) {
						// A capability excluded on the current OS and arch is skipped; the
						// offering's remaining capabilities are still checked.
						continue;
					}
				}

				for (AbstractMap.SimpleEntry<String,VersionRange> suppliedCap : suppliedCapabilities) {
					if (capabilitySatisfied)
						break; //already captured it
					// A requirement is met when the ids are equal and the supplied range overlaps
					// the required range; for example, [1.0,2.0) and [1.5,3.0) overlap.
					if (capId.equals(suppliedCap.getKey()) && (!(suppliedCap.getValue().intersection(new org.osgi.framework.VersionRange[] {capVersion})).isEmpty())) {
						capabilitySatisfied = true;
					}
				}
				if (!capabilitySatisfied) {
					String capabilityName = OfferingProperty.getCapabilityName(offering, capId);
					// The first unmet requirement ends the whole check with an error, so only one
					// missing capability is reported.
					return Statuses.ERROR.get(Messages.UnsatisfiedOfferingCapabilityDuringUninstall, offering.getName(), capabilityName);
				}
			}
		}
		return Status.OK_STATUS;
	}
}
