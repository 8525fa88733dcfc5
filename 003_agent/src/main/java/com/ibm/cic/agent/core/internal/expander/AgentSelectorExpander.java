/*
 * Collects offerings and fixes for an expansion from a set of agent jobs, adding the installed
 * ones that the jobs don't replace, and turns the expansion into a tree of agent context states.
 * doExpand first checks feature identifiers, prepares and resolves the installed offerings, and
 * checks that every fix applies to some offering. It then runs the superclass expansion and walks
 * the resulting context tree recursively. Each context gets its own p2 generator, chained to its
 * parent's generator, whose provisioning plan picks the versions used to filter that context.
 * Results are kept in a shared static cache keyed by the expander, so callers must go through
 * expandCached, not expand.
 */
package com.ibm.cic.agent.core.internal.expander;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.agent.core.IP2Generator;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.internal.core.AdaptorManager;
import com.ibm.cic.agent.internal.core.InstallRegistry;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.model.ExtensionCategory;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IFixApplicableOffering;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.expander.IContextState;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.SubtaskOnlyProgressMonitor;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

/**
 * Expands the offerings and fixes of the given agent jobs, optionally together
 * with the installed ones, and generates the p2 installable units per context.
 * This selector expander first checks for duplicate features on input 
 * offerings.
 */
public class AgentSelectorExpander extends ProfileSelectorExpander implements IExpanderInput {
    
	private static final Logger log = Logger.getLogger();
	private static final Logger tlog = Logger.getLogger(log, "timing");
	private static final IP2Generator.Factory P2_GENERATOR_FACTORY = createP2GeneratorFactory();

	private final AgentJob[] jobs;
	private final List<IOffering> toPrepare = new ArrayList<IOffering>();
    
    /**
     * Uses no jobs and adds every installed offering and fix, since the omit set is empty.
     */
    AgentSelectorExpander(Profile profile) {
		this(profile, AgentJob.NO_JOBS);
		addInstalled(Collections.<IIdentity>emptySet());
	}

	AgentSelectorExpander(AgentJob[] jobs, boolean includeInstalled) {
		// Takes the profile from the first job, so the array must not be empty; the assert expects
		// every job to share that profile.
		this(jobs[0].getProfile(), jobs);

		// Identities of job offerings and fixes, plus the offerings they supersede, are gathered
		// so their installed copies aren't added a second time.
		Set<IIdentity> omit = new HashSet<IIdentity>();
		for (AgentJob job : jobs) {
			assert getProfile().equals(job.getProfile());
			omit.add(job.getOfferingOrFix().getIdentity());
			AgentJob.AgentJobType type = job.getType();
			if (type.isInstall() || type.isModify() || type.isUpdate() || type.isRollback()) {
				IOffering offering = job.getOffering();
				// A job with no offering carries a fix, which is added in its place.
				if (offering != null) {
					addOffering(offering, job.getFeatures());
					// superseded offerings are not added from the installed ones
					omit.addAll(OfferingProperty.getSupercedes(offering));
				} else {
					addFix(job.getFix());
				}
			} else if (type.isUninstall()) {
				// uninstall jobs add nothing to the input
				continue;
			} else {
				// Any other job type is unexpected; when assertions are disabled it is silently
				// skipped.
				assert false: job;
			}
		}
		if (includeInstalled) {
			addInstalled(omit);
		}
	}

    private AgentSelectorExpander(Profile profile, AgentJob[] jobs) {
    	super(profile);
    	this.jobs = jobs;
    }
    
    /**
     * Only installed offerings are queued for preparation; offerings taken from jobs are not.
     */
    private void addInstalled(Set<IIdentity> omit) {
		InstallRegistry.ProfileInstallRegistry registry = getProfile().getInstallRegistry();
		for (IOffering offering : registry.getInstalledOfferings()) {
			if (!omit.contains(offering.getIdentity())) {
				addOffering(offering, registry.getInstalledFeatures(offering));
				toPrepare.add(offering);
			}
		}
		for (IFix fix : registry.getInstalledFixes()) {
			if (!omit.contains(fix.getIdentity())) {
				addFix(fix);
			}
		}
	}
    
    /**
	 * @return the list of jobs given to the input to this selector expander
	 */
    @Override
	public AgentJob[] getJobs() {
    	return jobs;
    }

	/**
	 * Setting the disable option gives the cache a size of zero.
	 */
	private static final int EXPANDER_CACHE_SIZE = AgentUserOptions.CIC_DISABLE_EXPANDER_CACHE.isSet() ? 0 : 10;
	private static final ExpanderCache EXPANDER_CACHE = new ExpanderCache(EXPANDER_CACHE_SIZE);

	public static void clearExpanderCache(){
		EXPANDER_CACHE.clearCache();
	}
	
	/**
	 * Looks up a cached result using this expander as the key. A cancelled result is not stored,
	 * so the next call runs the expansion again.
	 */
	ExpansionResult expandCached(IProgressMonitor monitor) {
		ExpansionResult expansionResult = EXPANDER_CACHE.get(this);
		if (expansionResult == null) {
			expansionResult = doExpand(monitor);
			if (!expansionResult.isCancel()) {
				EXPANDER_CACHE.put(this, expansionResult);
			}
		}
		return expansionResult;
	}
	
	private ExpansionResult doExpand(IProgressMonitor monitor) {
		tlog.start(tlog.debug(toString()));
		SubtaskOnlyProgressMonitor mon = new SubtaskOnlyProgressMonitor(monitor);
		// The preparation, expansion and p2 generation phases each take one part of the monitor in
		// that order, with pm.next() moving to the next part.
		SplitProgressMonitor pm = new SplitProgressMonitor(mon).split(1, 1, 20);
		try {
			checkUniqueFeatureIds();
			prepareOfferings(pm.checkCanceled().next());
			checkAndResolveFixes();
		} catch (CoreException e) {
			// Failures from the checks and preparation phase are reported with both flags false,
			// while those from the expansion phase below pass true and the tolerance error state.
			return ExpansionResult.failure(this, e.getStatus(), false, false);
		}

		try {
			// An error status from the superclass expansion becomes a CoreException, so generation
			// never runs on a failed expansion.
			StatusUtil.throwIfError(super.expand(pm.next()));
			AgentContextState agentContextState = generateP2IUs(null, Collections.<IShareableEntity>emptyList(),
					super.getRootContext(), pm.next());
			return ExpansionResult.success(this, agentContextState);
		} catch (CoreException e) {
			return ExpansionResult.failure(this, e.getStatus(), true, hasToleranceError());
		} finally {
			tlog.stop();
		}
	}
    
	@Override
	@Deprecated
	public IStatus expand(IProgressMonitor monitor) {
		throw new UnsupportedOperationException("Use expandCached instead of expand");
	}

	/**
	 * Leaves root shared-entity validation to AgentContextState.create, which calls checkRSEs on
	 * the state it filters.
	 */
	protected void checkRSEs() {
		// no check here
	}

	/**
	 * The root context feeds all offerings into its generator, and every context adds all fixes.
	 * The plan map from the generator then filters the context, and each child is built with this
	 * generator as its parent and with the parent entities already chosen here. Each generator is
	 * cleaned up in the finally block, so a child's generator is released before its parent's.
	 */
	private AgentContextState generateP2IUs(IP2Generator parentGen, Collection<IShareableEntity> parentSEs,
			IContextState cs, IProgressMonitor monitor) throws CoreException {
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor).split(1, 1, cs.getSubContexts().size());
		IP2Generator gen = P2_GENERATOR_FACTORY.create(parentGen, getProfile(), cs);
		try {
			if (cs.isRoot()) {
				assert cs.getParentSEs().isEmpty();
				pm.splitNext(getOfferings().size() + 1);
				for (IOffering offering : getOfferings().keySet()) {
					gen.addOffering(offering, pm.next());
				}
			}

			pm.splitNext(getFixes().size());
			for (IFix fix : getFixes()) {
				gen.addFix(fix, pm.next());
			}

			Map<IIdentity, Version> seMap = gen.getProvisioningPlanMap(parentSEs, pm.next());
			AgentContextState newContext = AgentContextState.create(cs, seMap);
			// Statuses gathered during generation are checked after filtering; an error stops the
			// walk before any child is visited.
			StatusUtil.throwIfError(collectStatus());

			pm.splitNext(cs.getSubContexts().size());
			for (IContextState subContext : cs.getSubContexts()) {
				newContext.addSubContext(generateP2IUs(gen, getSelectedParentSEs(newContext, subContext), subContext,
						pm.next()));
			}
			pm.checkDone();
			return newContext;
		} finally {
			gen.cleanup();
		}
	}

	/**
	 * Keeps those of the parent's selected entities whose identities appear among the child's
	 * parent entities, in the parent's order. If the parent kept A and B and the child lists B and
	 * C, the result is B.
	 */
	private static Collection<IShareableEntity> getSelectedParentSEs(IContextState parent, IContextState child) {
		if (parent == null) {
			return Collections.emptyList();
		}
		Set<IIdentity> parentSeIds = new HashSet<IIdentity>();
		for (IShareableEntity se : child.getParentSEs()) {
			parentSeIds.add(se.getIdentity());
		}
		List<IShareableEntity> result = new ArrayList<IShareableEntity>(parentSeIds.size());
		for (IShareableEntity se : parent.getShareableEntities()) {
			if (parentSeIds.contains(se.getIdentity())) {
				result.add(se);
			}
		}
		return result;
	}

	/**
	 * Runs during class initialization, so a missing adapter or factory throws
	 * IllegalStateException there and the class can't be loaded.
	 */
	private static IP2Generator.Factory createP2GeneratorFactory() {
		IInstallAdaptor adaptor = AdaptorManager.getInstance().getAdaptor("p2Eclipse"); //$NON-NLS-1$
		if (!(adaptor instanceof IAdaptable)) {
			throw new IllegalStateException("p2 adapter not found"); //$NON-NLS-1$
		}
		IP2Generator.Factory factory = ((IAdaptable)adaptor).getAdapter(IP2Generator.Factory.class);
		if (factory == null) {
			throw new IllegalStateException("p2 generator factory not found"); //$NON-NLS-1$
		}
		return factory;
	}

	@Override
	protected com.ibm.cic.common.core.model.utils.SelectorContext createSelectorContext() {
		SelectorContext context;
		if (getOfferings().isEmpty()) {
			context = new SelectorContext(getProfile());
		} else {
			// When there are offerings, the first in the map's iteration order is the one the
			// selector context uses.
			IOffering offering = getOfferings().keySet().iterator().next();
			context = new SelectorContext(getProfile(), offering, Collections.EMPTY_SET);
		}
		context.setJobs(jobs);
		return context;
	}

	/**
	 * Only offerings from jobs are checked; installed offerings added from the registry are not.
	 */
	private void checkUniqueFeatureIds() throws CoreException {
		for (AgentJob job : jobs) {
			IOffering offering = job.getOffering();
			if (offering != null) {
				IStatus status = OfferingUtil.checkUniqueFeatureIds(offering);
				StatusUtil.throwIfError(status);			
			}
		}
	}

	private void prepareOfferings(IProgressMonitor monitor) throws CoreException {
		// Each offering takes two progress units, one for prepare and one for resolve.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2 * toPrepare.size());
		for (IOffering offering : toPrepare) {
			IStatus status = Agent.getInstance().prepare(offering, ExtensionCategory.ALL, pm.next());
			StatusUtil.throwIfError(status);
			// an installed offering comes from the install registry without its assembly
			StatusUtil.throwIfError(Agent.getInstance().resolve(offering, pm.next()));
		}
	}

	private void checkAndResolveFixes() throws CoreException {
		LinkedHashSet<IFix> haveOffering = new LinkedHashSet<IFix>();
		for (IFix fix : getFixes()) {
			// Every fix in the input must apply to at least one input offering, otherwise an error
			// is thrown before it is resolved.
			boolean fixApplicable = FixUtil.isFixApplicable(fix, getOfferings().keySet());
			if (!fixApplicable) {
				throwFixOfferingApplicabilityNotSatisfied(fix);
			}
			StatusUtil.throwIfError(Agent.getInstance().resolve(fix, null));
			haveOffering.add(fix);
		}
		// Job fixes not already checked above, such as those from uninstall jobs, need at least
		// one installed offering for the fix in this profile.
		for (AgentJob job : jobs) {
			IFix fix = job.getFix();
			if (fix == null || haveOffering.contains(fix)) {
				continue;
			}
			IOffering[] baseOfferings = Agent.getInstance().getInstalledOfferingsForFix(getProfile(), fix);
			if (baseOfferings.length == 0) {
				throwFixOfferingApplicabilityNotSatisfied(fix);
			}
		}
	}
	
	/**
	 * Builds a multi-status naming the fix and lets FixUtil add details, using one lookup for the
	 * latest offering within each applicability's tolerance and one for the latest offering of
	 * that identity. It always ends by throwing the multi-status.
	 */
	private void throwFixOfferingApplicabilityNotSatisfied(IFix fix) throws CoreException {
		CicMultiStatus ms = Statuses.ERROR.getMultiStatus(Messages.AgentSelectorExpander_fixNotApplicableRequiresAtLeastOneInstalled, new Object[]{fix.getName()});
		FixUtil.reportFixOfferingApplicabilityNotSatisfied(ms, fix, new FixUtil.IApplicableOfferingLocator() {
			@Override
			public IOffering getMatchingOffering(IFixApplicableOffering applicability) {
				return Agent.getInstance().findLatestOfferingOrUpdate(
						applicability.getIdentity(), applicability.getTolerance(), null);
			}
			@Override
			public IOffering getLatestOffering(IFixApplicableOffering applicability) {
				return Agent.getInstance().findLatestOfferingOrUpdate(
						applicability.getIdentity(), null, null);
			}
		});
		throw new CoreException(ms);
	}
}
