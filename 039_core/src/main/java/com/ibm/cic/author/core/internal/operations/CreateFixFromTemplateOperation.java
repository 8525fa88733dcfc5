/*
 * Builds a fix from a fix template. It resolves the template from a repository group and takes its
 * single applicable offering version as the base. It finds a target offering, computes the full
 * difference between base and target, and copies the resulting fix into the output metadata and
 * artifact repositories. bindParameters must run before execute, because it creates the output
 * repositories and sets fixTemplate, baseOffering and targetOffering, which execute and
 * createFixFromTemplate read. Problems are gathered into MultiStatus objects. Depending on its
 * flag, execute either wraps them in an InvocationTargetException or reports them and returns.
 * When the template's assembly lists includes, the fix keeps only the full-fix items reached from
 * those includes through their include closure and through requirements the base cannot satisfy.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.ICicAuthorCoreStatusCodes;
import com.ibm.cic.author.core.Messages;
import com.ibm.cic.author.core.ccb.ShareableItemSetEquivalent;
import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.FixUtil;
import com.ibm.cic.common.core.model.ICicModelFactory;
import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IIncludedSuFragment;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.ISuFragment;
import com.ibm.cic.common.core.model.IVersionedIdentity;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.Walker;
import com.ibm.cic.common.core.model.internal.CICWriter;
import com.ibm.cic.common.core.model.internal.ContentKeyWrapper;
import com.ibm.cic.common.core.model.utils.ContentCollection;
import com.ibm.cic.common.core.model.utils.FilterCollectionUtil;
import com.ibm.cic.common.core.model.utils.SelectorExpander;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.UnspecifiedUtils;
import com.ibm.cic.common.core.utils.LinkedProperties;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Creates a reduced fix from a fix template given a target offering.
 */
public class CreateFixFromTemplateOperation extends AbstractCreateFixOperation {

	/**
	 * Inputs for the operation; bindParameters writes defaults into the OpFixId and OpId objects
	 * it holds, so binding changes these parameter objects.
	 */
	private final Parameters params;
	/**
	 * Created lazily by getUnspecifiedRepositoriesUtil over the parameters' repository group and
	 * reused for both the fix template lookup and the target offering lookup.
	 */
	private UnspecifiedUtils unspecifiedRepositoriesUtil;

	/**
	 * Created lazily by getCicWriter; it turns includes and requirements into XML strings that act
	 * as keys in the processed set during expansion.
	 */
	private CICWriter cicwriter;

	/**
	 * Value holder for the operation's inputs; its fields are final, but the OpFixId and OpId it
	 * references can still be modified through their setters.
	 */
	public static class Parameters {
		private final RepositoryGroup service;
		private final OpFixId fixTemplateId;
		private final OpId targetOfferingId;

		private final String outMetadataLocation;
		private final String outArtifactsLocation;
		private final String qualifier;

		/**
		 * Construct a Parameters object.
		 * @param service a repository group within which patches, offerings and contents reside
		 * @param fixTemplateId query for a template for the fix to create
		 * @param targetOfferingId query specifying the offering to generate the fix for
		 * @param outMetadataLocation target for metadata
		 * @param outArtifactsLocation target for artifacts
		 * @param qualifier qualifier applied to the created fix
		 */
		public Parameters(RepositoryGroup service, OpFixId fixTemplateId, OpId targetOfferingId, String outMetadataLocation,
				String outArtifactsLocation, String qualifier) {
			// These checks run only when Java assertions are enabled; otherwise a null argument is
			// stored as is.
			assert (service != null);
			assert (fixTemplateId != null);
			assert (targetOfferingId != null);

			this.service = service;
			this.fixTemplateId = fixTemplateId;
			this.targetOfferingId = targetOfferingId;
			this.outMetadataLocation = outMetadataLocation;
			this.outArtifactsLocation = outArtifactsLocation;
			this.qualifier = qualifier;
		}

		public OpFixId getFixTemplateId() {
			return fixTemplateId;
		}

		public String getQualifier() {
			return qualifier;
		}

		public String getOutArtifactsLocation() {
			return outArtifactsLocation;
		}

		public String getOutMetadataLocation() {
			return outMetadataLocation;
		}

		public RepositoryGroup getService() {
			return service;
		}

		public OpId getTargetOfferingId() {
			return targetOfferingId;
		}

	}

	/**
	 * logProgress and params are stored here; the repositories and offerings stay unset until
	 * bindParameters runs.
	 */
	public CreateFixFromTemplateOperation(boolean logProgress, Parameters parameters) {
		super(log, "CreateFixFromTemplateOperation"); //$NON-NLS-1$
		assert (parameters != null);
		trace.entering();			
		
		this.logProgress = logProgress;
		this.params = parameters;
	}
	
	public static final Logger log = Logger.getLogger(CreateFixFromTemplateOperation.class, CicAuthorCorePlugin.getDefault());

	@Override
	protected IRepositoryGroup getService() {
		return params.getService();
	}
	

	/**
	 * Splits the monitor into three parts: resolving the fix template, finding the base offering
	 * and finding the target offering. Later checks keep running after most errors so that one
	 * returned MultiStatus can report several problems; only a failed template lookup or an
	 * ambiguous base offering stops it early.
	 */
	public IStatus bindParameters(IProgressMonitor monitor) {
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 3);
		
		// Both output repositories are created before any validation, so they exist even when
		// binding then reports errors.
		metadataRepository = createRepository(params.getOutMetadataLocation());
		artifactsRepository = createRepository(params.getOutArtifactsLocation());

		MultiStatus ms = new MultiStatus(pluginId, 0, Messages.createFixFromTemplateOperation_bindParameters, null);
		
		IStatus status = resolveFixId(spm.next());
		// Error or cancel ends binding at once because every later step reads fixTemplate; a
		// warning is kept and binding goes on.
		if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			ms.add(status);
			return ms;
		} else if (! status.isOK()) {
			ms.add(status);
		}

		OpId baseOfferingId = new OpId();

		// Null means the template does not name exactly one applicable offering version, and
		// without one base there is nothing to compare the target with.
		IVersionedIdentity singleApplicable = FixUtil.getSingleApplicableOfferingVersion(fixTemplate);
		if (singleApplicable == null) {
			String msg = NLS.bind(Messages.createFixFromTemplateOperation_mustHaveSingleBaseOffering, fixTemplate);
			ms.add(new Status(IStatus.ERROR, pluginId, ICicAuthorCoreStatusCodes.CREATE_FIX_AMBIGUOUS_BASE_OFFERING, msg, null));
			return ms;
		}
		baseOfferingId.setId(singleApplicable.getIdentity().getId());
		baseOfferingId.setVersion(singleApplicable.getVersion());
		// When the template query names no method, "all" is stored in it and recorded as INFO;
		// execute later passes this method to FixArtifactCollectorFactory.
		if (params.getFixTemplateId().getMethod() == null) {
			params.getFixTemplateId().setMethod("all"); //$NON-NLS-1$
			String msg = NLS.bind(Messages.createFixFromTemplateOperation_defaultingMethodTo, params.getFixTemplateId().getMethod());
			ms.add(new Status(IStatus.INFO, pluginId, 0, msg, null));
		}
		// Only the base offering's id is copied into the target query; the target's version stays
		// whatever the parameters gave.
		if (params.getTargetOfferingId().getId() == null) {
			params.getTargetOfferingId().setId(baseOfferingId.getId());
			String msg = NLS.bind(Messages.createFixFromTemplateOperation_defaultingTargetOfferingIdToBaseOffering, params.getTargetOfferingId().getId());
			ms.add(new Status(IStatus.INFO, pluginId, 0, msg, null));
		}
		
		if (params.getTargetOfferingId().getId() == null) {
			params.getTargetOfferingId().setId(baseOfferingId.getId());
			String msg = NLS.bind(Messages.createFixFromTemplateOperation_defaultingTargetOfferingIdToBaseOffering, params.getTargetOfferingId().getId());
			ms.add(new Status(IStatus.INFO, pluginId, 0, msg, null));			
		}
		
		// Only an ERROR result is added, so warnings from this check are dropped, and binding
		// still goes on to the offering lookups so their errors also reach the caller.
		status = CreateFixOperation.validateParameters(baseOfferingId.getId(), params.getTargetOfferingId().getId(), fixTemplate.getIdentity().getId());
		if (status.matches(IStatus.ERROR)) {
			ms.add(status);
		}

		// The base offering is looked up by the exact identity and version the template names,
		// using the second part of the monitor.
		baseOffering = params.service.findOffering(singleApplicable.getIdentity(), singleApplicable.getVersion(), spm.next());
		if (baseOffering == null) {
			String msg = NLS.bind(Messages.createFixFromTemplateOperation_cantFindBaseOffering, singleApplicable.getIdentity(), singleApplicable.getVersion());
			ms.add(new Status(IStatus.ERROR, pluginId, ICicAuthorCoreStatusCodes.CREATE_FIX_CANT_FIND_FIX_BASE_OFFERING, msg, null));
		} else {
			IRepository rep = baseOffering.getRepository();
			IContentRepository contentRepo = rep.getContentRepository(baseOffering);
			// The base needs a content repository; without one, or when that repository contains a
			// p2 repository, an error status is added.
			if (contentRepo == null) {
				String msg = Messages.bind(Messages.createFixOperation_ErrorOpeningContentRepository, new Object[] {
						baseOffering.getIdentity().getId(), baseOffering.getVersion().toString() });
				ms.add(new Status(IStatus.ERROR, pluginId, 7080, msg, null));
			} else {
				// This check takes one tick directly from the outer monitor rather than from the
				// three-way split.
				SubProgressMonitor check = new SubProgressMonitor(monitor, 1);
				if (contentRepo.containsP2Repository(check)) {
					ms.add(new Status(IStatus.ERROR, pluginId, 7081, Messages.createFixOperation_P2BaseNotSupported, null));
				}
				check.done();
			}
		}
		
		// The target is resolved through UnspecifiedUtils, so a target query without a version
		// goes to the unspecified lookup.
		targetOffering = findUnspecifiedOffering(getUnspecifiedRepositoriesUtil(), params.getTargetOfferingId(), spm.next());
		if (targetOffering == null) {
			String msg = NLS.bind(Messages.createFixFromTemplateOperation_cantFindTargetOffering, params.getTargetOfferingId());
			ms.add(new Status(IStatus.ERROR, pluginId, ICicAuthorCoreStatusCodes.CREATE_FIX_CANT_FIND_TARGET_OFFERING, msg, null));
		}

		// The caller must test this status for ERROR or CANCEL before calling execute, since
		// execute relies on the fields set here.
		return ms;
	}

	/**
	 * Try to locate the fix referenced by the fixTemplate id
	 * @param monitor
	 */
	protected IStatus resolveFixId(IProgressMonitor monitor) {
		// Uses one tick. A missing version is replaced by the unspecified marker, while the
		// tolerance is passed on unchanged. On failure it returns status code 7012 and leaves
		// fixTemplate as it was; done runs in the finally block on every path.
		monitor.beginTask(null, 1);
		try {
			IFix fix;
			OpId fixId = params.getFixTemplateId();
			IIdentity id = new SimpleIdentity(fixId.getId());
			Version version = fixId.getVersion();
			if (version == null) {
				// no version given: resolve as unspecified
				version = UnspecifiedUtils.versionUnspecified;
			}
			fix = getUnspecifiedRepositoriesUtil().findFix(id, version, fixId.getTolerance(), new SubProgressMonitor(monitor, 1));
			if (fix == null) {
				String msg = NLS.bind(Messages.createFixFromTemplateOperation_cantResolveFix, id, version);
				return new Status(IStatus.ERROR, pluginId, 7012, msg, null);
			}
			this.fixTemplate = fix;
			return Status.OK_STATUS;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Set by resolveFixId. createFixFromTemplate later changes this same object, updating its
	 * qualifier and rebuilding its assembly children, and returns it as the new fix.
	 */
	private IFix fixTemplate;

	/**
	 * The same instance is returned on every call once it has been created.
	 */
	protected UnspecifiedUtils getUnspecifiedRepositoriesUtil() {
		if (unspecifiedRepositoriesUtil == null)
			unspecifiedRepositoriesUtil = new UnspecifiedUtils(params.getService());
		return unspecifiedRepositoriesUtil;
	}

	@Override
	public void doExecute(IProgressMonitor monitor) {
		// All work runs in execute(IProgressMonitor, boolean); reaching this method raises an
		// AssertionError.
		throw new AssertionError();
	}

	@Override
	public void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// The single-argument form throws on validation failure instead of just reporting it.
		execute(monitor, true);
	}

	/**
	 * Adds any non-OK resolve status to ms. On error or cancel it returns null without cloning; a
	 * CoreException or IOException during cloning is also recorded in ms and gives null, so
	 * callers must check ms rather than only the result.
	 */
	public static IOffering resolveAndCloneOffering(MultiStatus ms, IOffering original, IProgressMonitor monitor) {
		IStatus status = RepositoryUtils.resolve(original, monitor);
		if (!status.isOK())
			ms.add(status);
		if (status.matches(IStatus.ERROR | IStatus.CANCEL))
			return null;
		try {
			return CloneMetadataUtil.cloneOffering(original, false);
		} catch (CoreException e) {
			ms.add(e.getStatus());
		} catch (IOException e) {
			String msg = NLS.bind("Exception while making copy of offering {0}.", original); //$NON-NLS-1$
			ms.add(new Status(IStatus.ERROR, pluginId, 7030, msg, e));
		}
		return null;
	}

	/**
	 * The first half of the monitor resolves the offering and throws CoreException on error or
	 * cancel. The second half builds a content collection with the offering's NL properties and
	 * returns every IU its selector expander produced, as an unordered set.
	 */
	public static Set resolveAndSelectIus(IOffering offering, IProgressMonitor monitor) throws CoreException {
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, 2);
		IStatus status = RepositoryUtils.resolve(offering, spm.next());
		if (status.matches(IStatus.ERROR | IStatus.CANCEL))
			throw new CoreException(status);
		LinkedProperties props = ContentIuCollector.getOfferingNLProperties(offering);
		ContentCollection collection = new ContentCollection(offering, props, 2, true, spm.next());
		// The expander has to be kept, or getExpander below would not give the expanded state.
		collection.setKeepExpander(true);
		// Called only for its side effect of running the expansion; the returned iterator is
		// discarded.
		collection.iterator();
		Set selectedIUs = new HashSet(collection.getExpander().getIUCount());
		selectedIUs.addAll(Arrays.asList(collection.getExpander().getIUs()));
		return selectedIUs;
	}

	/**
	 * The six weights (2,1,1,5,2,10, 21 in total) cover validation, cloning the target, selecting
	 * base IUs, the full-fix diff, creating the collector and copying the fix. For example, when
	 * one applicable offering is found, copyFix gets 10 of 21 units; in the other branch
	 * copyFixWithMultipleApplicability takes the collector's 2-unit slot and the last slot stays
	 * unused.
	 */
	public void execute(IProgressMonitor monitor, boolean throwValidationException) throws InvocationTargetException,
			InterruptedException {
		ExecuteBeginEnd be = new ExecuteBeginEnd();
		// The task text uses the fields set by bindParameters, so it prints null values if binding
		// was skipped.
		monitor.subTask(NLS.bind(Messages.createFixFromTemplateOperation_task, new Object[]{fixTemplate, baseOffering, targetOffering}));
		
		SplitProgressMonitor spm = new SplitProgressMonitor(monitor, new int[] { 2, 1, 1, 5, 2, 10 });
		try {
			be.begin();

			// A note naming the dump logger is written whenever FixDiff's debug logging is off.
			if (! FixDiff.dump_log.isDebugLoggable()) {
				log.note(Messages.createFixOperation_dump_log_tipoff, new Object[] { FixDiff.dump_log.getName() });
			}
		IStatus status = CreateFixUtil.validate(params.getService(), new IContent[]{baseOffering, targetOffering}, spm.next());
		if (! status.isOK())
			log.status(status);
		// With throwValidationException false, a failed validation is only logged, and the method
		// returns without writing anything.
		if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
			if (throwValidationException)
				throw new InvocationTargetException(new CoreException(status));
			else
				return;
		}

		MultiStatus ms = new MultiStatus(pluginId, 0, Messages.createFixFromTemplateOperation_ms, null);
		// Cloning uses its single-unit slot; an ERROR or CANCEL in ms stops the run before any
		// diff is computed.
		IOffering clonedTargetOffering = resolveAndCloneOffering(ms, targetOffering, spm.next());
		if (ms.matches(IStatus.ERROR | IStatus.CANCEL)) {
			reportStatus(throwValidationException, ms);
			return;
		}

		
		Set baseSelectedIUs;
		try {
			baseSelectedIUs = resolveAndSelectIus(baseOffering, spm.next());
		} catch (CoreException e) {
			ms.add(e.getStatus());
			reportStatus(throwValidationException, ms);
			return;
		}
		
		//Physically replace the targetOffering by clonedTargetOffering
		targetOffering = clonedTargetOffering;
		final FullFix fullFix = new FullFix();
		// The diff keeps working files in the metadata repository's temp directory and fills the
		// base and target collections and the fix items that the steps below read.
		fullFix.computeFullFix(baseOffering, targetOffering, getRepoTempDir(metadataRepository), spm.next());
	
		// A null fix comes with an ERROR in ms, so the severity check that follows also covers the
		// null case.
		IFix fix = createFixFromTemplate(ms, fullFix);
		if (ms.matches(IStatus.ERROR | IStatus.CANCEL)) {
			reportStatus(throwValidationException, ms);
			return;
		}

		// Checks the fix's shareable entities against the full fix; its problems also go into ms.
		CreateFixUtil.validateFixSEs(ms, fullFix, fix);
		if (ms.matches(IStatus.ERROR | IStatus.CANCEL)) {
			reportStatus(throwValidationException, ms);
			return;
		}
		// Warnings and info are logged, and the copy still goes ahead.
		if (! ms.isOK())
			log.status(ms);
		
		try {
			// A single applicable offering selects a collector built from the template's method;
			// otherwise the fix is copied by the multiple-applicability path.
			IVersionedIdentity singleApplicableOffering = FixUtil.getSingleApplicableOfferingVersion(fix);
			if (singleApplicableOffering != null) {
				String method = params.getFixTemplateId().getMethod();
				IFixOrUpdateCollector updateCollector = FixArtifactCollectorFactory.create(method,
						new FixArtifactCollectorFactory.IComputeShareableEntitiesEquivalentIfNeeded() {
					@Override
					public int getMonitorCost() {
						return 0;
					}
					@Override
					public ShareableItemSetEquivalent computeShareableEntitiesEquivalent(IProgressMonitor monitor) {
						return fullFix.getEquivalentItems();
					}
				}, fix, baseOffering, baseSelectedIUs, null, spm.next());
				status = copyFix(fix, updateCollector, spm.next());
			} else {
				status = copyFixWithMultipleApplicability(fix, spm.next());
			}
			// The repository digest is updated only when the copy neither failed nor was
			// cancelled.
			if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
				reportStatus(throwValidationException, status);
			} else {
				status = updateRepositoryDigest(metadataRepository, null);
				if (status.matches(IStatus.ERROR | IStatus.CANCEL))
					reportStatus(throwValidationException, status);
			}
		} catch (CoreException e) {
			ms.add(e.getStatus());
			reportStatus(throwValidationException, ms);
		}
		} finally {
			// Runs on every early return as well, so the timing ends and the monitor is closed.
			be.end(monitor);
			spm.done();
		}
	}

	/**
	 * Create a fix based on the template entry of the fix and the items in the full fix. Prune any
	 * unresolvable includes.
	 * 
	 * @return a fix or null
	 */
	private IFix createFixFromTemplate(MultiStatus ms, FullFix fullFix) {

		// No copy is made: the edits below go straight into fixTemplate.
		IFix fix = fixTemplate;

		getUnspecifiedRepositoriesUtil().updateQualifierOfferingOrFixAndAssembly(fix, params.getQualifier());

		IAssembly assembly = fix.getAssembly();
		ICicModelFactory f = CicFactory.getInstance();
		// A template without an assembly gets one named after the fix id with "_asm" appended, for
		// example "f1" gives "f1_asm", at the fix's version.
		if (assembly == null) {
			assembly = f.createAssembly(new SimpleIdentity(fix.getIdentity().getId() + "_asm"), fix.getVersion()); //$NON-NLS-1$
			fix.setAssembly(assembly);
		}

		final ContentCollection targetCollection = fullFix.getTargetCollection();

		Collection expandedFixItems = null;
		// Expansion must read the template's include list before the children are cleared below;
		// with no children, expandedFixItems stays null and every full-fix item is kept.
		if (!assembly.getChildren().isEmpty()) {
			MultiStatus msExpand = new MultiStatus(pluginId, 0, Messages.createFixFromTemplateOperation_expand_ms, null);
			log.info(msExpand.getMessage());
			expandedFixItems = computeExpandedFixSEsOrSUFs(msExpand, fullFix);
			// An unresolved template include makes this an ERROR, and the fix is abandoned with
			// null.
			if (msExpand.matches(IStatus.ERROR | IStatus.CANCEL)) {
				ms.add(msExpand);
				return null;
			}
			assembly.getChildren().clear();
		}

		// make sure the fix assembly has a selector
		boolean createIfAbsent = true;
		// Called only to create the "fixSelector" selector when it is missing; the returned
		// selector is not used here.
		assembly.getSelector(new SimpleIdentity("fixSelector"), createIfAbsent); //$NON-NLS-1$
		SelectorExpander targetExpander = targetCollection.getExpander();
		SelectorExpander.ShareableEntityMap expanderSEMap = targetExpander.getShareableEntityMap();

		// log the update items corresponding to the changed expanded items
		// create and add internal includes for sharable item fixes
		final ArrayList fixItems = new ArrayList(fullFix.getFixSEsOrSUFs().size());
		log.debug("Including expanded SE which are also in the full fix"); //$NON-NLS-1$
		for (Iterator iter = fullFix.getFixSEsOrSUFs().iterator(); iter.hasNext();) {
			IContent c = (IContent) iter.next();
			// Full-fix items are matched through ContentKeyWrapper, so an item is kept only when
			// the expansion produced an equal key.
			if (expandedFixItems != null && !expandedFixItems.contains(new ContentKeyWrapper(c))) {
				log.debug("Removing full fix {0}", new Object[] { c }); //$NON-NLS-1$
				continue;
			}
			// Each kept SU fragment becomes an included SU fragment; every other item is treated
			// as a shareable entity and included through the target expander's entity map.
			if (c instanceof ISuFragment) {
				ISuFragment suf = (ISuFragment) c;
				fixItems.add(suf);
				final IIncludedSuFragment isuf = CreateFixUtil.createISUF(suf);
				assembly.addChild(isuf);
			} else {
				IShareableEntity se = (IShareableEntity) c;
				fixItems.add(se);
				final IIncludedShareableEntity ise = CreateFixUtil.createISE(expanderSEMap, se);
				assembly.addChild(ise);
			}
		}

		// prune unresolved items from the update against the target collection.
		// We do not add any requirements to the update.
		log.debug("Included {0} SE fixSEs (before pruning unresolved SE's)", new Object[] { new Integer(fixItems.size()) }); //$NON-NLS-1$
		// Removes includes that cannot be resolved; the fix gets no requirements added.
		CreateFixUtil.pruneFix(fix, fixItems);
		
		log.debug("Total {0} SE's in fix after pruning", new Object[]{new Integer(fixItems.size())}); //$NON-NLS-1$
		final MultiStatus msResult = new MultiStatus(pluginId, 0, Messages.createFixFromTemplateOperation_included_ms, null);
		// Counters for the log: index 0 holds nested assemblies, 1 shareable units and 2 SU
		// fragments.
		final int[] count = new int[3];
		Walker walker = new Walker() {
			public void doAssembly(IAssembly assem) {
				// The fix's own top assembly is not counted or listed, only assemblies reached
				// through its includes.
				if (assem == fix.getAssembly())
					return;
				count[0]++;
				log(assem);
			}

			public void doShareableUnit(IShareableUnit su) {
				count[1]++;
				log(su);
			}

			public void doSuFragment(ISuFragment suFragment) throws Exception {
				count[2]++;
				log(suFragment);
			}

			private void log(IContent item) {
				String msg = NLS.bind(Messages.createFixFromTemplateOperation_included, item);
				IStatus status = new Status(IStatus.INFO, CreateFixFromTemplateOperation.pluginId, 0, msg, null);
				msResult.add(status);
			}
			
			// Returning true lets the walk go past includes that have no resolved entity instead
			// of failing on them.
			protected boolean canHaveUnresolvedIncludes() {
				return true;
			} 
			
		};

		try {
			walker.walkIncludes(fix);
			log.status(msResult);
		} catch (InvocationTargetException e) {
			log.error(e);
		}
		
		log.debug("Included {0} assemblies, {1} ShareableUnits, {2} SuFragments", new Object[] {new Integer(count[0]), new Integer(count[1]), new Integer(count[2])}); //$NON-NLS-1$
		

		return fix;
	}

	/**
	 * Expands the includes listed by the fix template into their include closure and required SEs.
	 * 
	 * @return the expanded SEs and SUFs, wrapped as content keys
	 */
	private Set computeExpandedFixSEsOrSUFs(MultiStatus ms, final FullFix fullFix) {
		// Indexes the SEs and SUFs of the base and target collections by id, then resolves each
		// include of the template assembly in the target. Resolved SUFs are added directly;
		// resolved SEs are added with their include closure and unmet requirements, so the result
		// can be larger than the template's list.
		log.debug("ENTER expanding includes listed by fix template"); //$NON-NLS-1$
		final UnspecifiedUtilsResolveInCollection uuInTargetCollection = new UnspecifiedUtilsResolveInCollection(fullFix.getTargetCollection());
		final ContentById baseById = new ContentById(FilterCollectionUtil.filter(fullFix.getBaseCollection(), CreateFixUtil.COLLECTION_FILTER_SES_OR_SUFS));
		final Collection targetItems = FilterCollectionUtil.filter(fullFix.getTargetCollection(), CreateFixUtil.COLLECTION_FILTER_SES_OR_SUFS);
		final ContentById targetById = new ContentById(targetItems);
		// Insertion order is kept for logging. processed is shared across every template include,
		// so a nested include or requirement with the same XML form is followed once.
		final LinkedHashSet expanded = new LinkedHashSet(targetItems.size());
		final Set processed = new HashSet(targetItems.size());
		for (Iterator iter = fixTemplate.getAssembly().getChildren().iterator(); iter.hasNext();) {
			Object o = iter.next();
			if (o instanceof IIncludedSuFragment) {
				IIncludedSuFragment isuf = (IIncludedSuFragment) o;
				handleISUF(ms, uuInTargetCollection, expanded, isuf);
			} else {
				// Any child that is not an included SU fragment is cast to
				// IncludedShareableEntity.
				IncludedShareableEntity ise = (IncludedShareableEntity) o;
				handleISE(ms, uuInTargetCollection, baseById, targetById, expanded, processed, ise);
			}	
		}
		log.debug("LEAVE expanding includes listed by fix template: expanded {0} SEs or SUFs", new Object[] {new Integer(expanded.size())}); //$NON-NLS-1$
		return expanded;
	}

	private void handleISE(MultiStatus ms, UnspecifiedUtilsResolveInCollection uuInTargetCollection, final ContentById baseById,
			final ContentById targetById, final LinkedHashSet expandedSE, final Set processed, IncludedShareableEntity ise) {
		// Resolution uses only the target collection, so an unspecified version or tolerance takes
		// the highest matching version there.
		IShareableEntity se = uuInTargetCollection.findShareableEntity(ise.getIdentity(), ise.getVersion(), ise.getTolerance(), new NullProgressMonitor());
		if (se != null) {
			String msg = NLS.bind(Messages.createFixFromTemplateOperation_adding_template_include, ise, se);
			IStatus status1 = new Status(IStatus.INFO, pluginId, 0, msg, null);
			ms.add(status1);
			IStatus status2 = new Status(IStatus.INFO, pluginId, 0, Messages.createFixFromTemplateOperation_adding_template_ise_detail_1, null);
			ms.add(status2);
			log.info("{0}\n  {1}", new Object[] { status1, status2 }); //$NON-NLS-1$
			
			addIncludeClosureAndRequiredSEs(ms, expandedSE, processed, baseById, targetById, se);
		} else {
			// An unresolved include becomes an ERROR with its own status code, which makes
			// createFixFromTemplate return null.
			String msg = NLS.bind(Messages.createFixFromTemplateOperation_template_include_unresolved, ise);
			IStatus status = new Status(IStatus.ERROR, pluginId, ICicAuthorCoreStatusCodes.CREATE_FIX_FROM_TEMPLATE_ISE_UNRESOLVED, msg, null);
			ms.add(status);
			log.status(status);
		}
	}

	private void handleISUF(MultiStatus ms, UnspecifiedUtilsResolveInCollection uuInTargetCollection, final LinkedHashSet expanded,
			IIncludedSuFragment isuf) {
		// SU fragments are matched by id and version only, since no tolerance is passed.
		ISuFragment suf = uuInTargetCollection.findSuFragment(isuf.getIdentity(), isuf.getVersion(), new NullProgressMonitor());
		if (suf != null) {
			String msg = NLS.bind(Messages.createFixFromTemplateOperation_adding_template_include, isuf, suf);
			IStatus status1 = new Status(IStatus.INFO, pluginId, 0, msg, null);
			ms.add(status1);
			log.info("{0}", new Object[]{ status1 }); //$NON-NLS-1$
			// A duplicate SUF is ignored because the set keeps only one equal key.
			if (expanded.add(new ContentKeyWrapper(suf))) {
				log.debug("Added {0}", new Object[]{suf}); //$NON-NLS-1$
			}
		} else {
			String msg = NLS.bind(Messages.createFixFromTemplateOperation_template_include_unresolved, isuf);
			IStatus status = new Status(IStatus.ERROR, pluginId, ICicAuthorCoreStatusCodes.CREATE_FIX_FROM_TEMPLATE_ISUF_UNRESOLVED, msg, null);
			ms.add(status);
			log.status(status);
		}
	}

	/**
	 * Adds se, the SEs it includes and the SEs it requires that the base does not satisfy to the
	 * expanded set.
	 */
	private void addIncludeClosureAndRequiredSEs(MultiStatus ms, Set expanded, Set processed, ContentById baseSEsById,
			ContentById targetSEsById, IShareableEntity se) {
		// Work happens only on the first add, which ends recursion on cycles. Example: A includes
		// B, B requires C, and C is missing from the base but present in the target, so the
		// expanded set becomes A, B, C.
		if (expanded.add(new ContentKeyWrapper(se))) {
			log.debug("Added {0}", new Object[]{se}); //$NON-NLS-1$

			if (se instanceof IAssembly) {
				IAssembly assembly = (IAssembly) se;
				log.debug("Adding resolved ISEs of assembly {0}", new Object[] {assembly}); //$NON-NLS-1$
				for (Iterator iter = assembly.getChildren().iterator(); iter.hasNext();) {
					IIncludedShareableEntity ise = (IIncludedShareableEntity) iter.next();
					// The XML form serves as the identity for processed, so two includes that
					// serialize alike are followed only once across the whole expansion.
					String xml = CICWriter.toXML(getCicWriter(), ise);
					if (!processed.add(xml)) {
						continue;
					}
					IShareableEntity resolvedSE = ise.getShareableEntity();
					// Children without a resolved entity are logged and skipped rather than
					// reported as errors.
					if (resolvedSE != null)
						addIncludeClosureAndRequiredSEs(ms, expanded, processed, baseSEsById, targetSEsById, resolvedSE);
					else
						log.debug("Skipping unresolved ISEs {0}", new Object[] {ise}); //$NON-NLS-1$
				}
			}
			
			Collection selectors = se.getSelectors();
			// Without selectors there are no requirements to follow.
			if (selectors.isEmpty())
				return;
			
			log.debug("Adding required SEs of {0}", new Object[] {se}); //$NON-NLS-1$
			
			for (Iterator iter = se.getSelectors().iterator(); iter.hasNext();) {
				IContentSelector selector = (IContentSelector) iter.next();
				Set reqdSEs = selector.getRequiredShareableEntities();
				for (Iterator rit = reqdSEs.iterator(); rit.hasNext();) {
					IRequiredShareableEntity rse = (IRequiredShareableEntity) rit.next();
					String xml = CICWriter.toXML(getCicWriter(), rse);
					if (!processed.add(xml)) {
						continue;
					}
					IIdentity id = rse.getShareableId();
					VersionRange tolerance = rse.getTolerance();
					// A requirement the base already satisfies within its tolerance is not added;
					// otherwise a compatible target entity is added with its own closure, and if
					// neither has one it is only logged.
					IContent compatibleContent = baseSEsById.findCompatibleContent(id, tolerance);
					if (compatibleContent == null ) {
						IShareableEntity targetSE = (IShareableEntity)targetSEsById.findCompatibleContent(id, tolerance);
						if (targetSE != null) {
							log.debug("{1} not found in base but in target {0}: adding to expansion set.", new Object[] {targetSE, rse});
							addIncludeClosureAndRequiredSEs(ms, expanded, processed, baseSEsById, targetSEsById, targetSE);
						}
						else
							log.debug("{0} not satisfied in either base or target!", new Object[] {rse});
					} else {
						log.debug("{0} satisfied by base {1}: not added to expansion set", new Object[] {rse, compatibleContent});
					}
				}
			}
		}
	}
	
	/**
	 * Processing instructions are turned off so the XML strings used as keys hold only the element
	 * content.
	 */
	private CICWriter getCicWriter() {
		if (cicwriter == null) {
			cicwriter = new CICWriter();
			cicwriter.setMode(CICWriter.MODE_NO_PROCESSING_INSTRUCTIONS);
		}
		return cicwriter;
	}

	/**
	 * UnspecifiedUtils variant that resolves against one content collection instead of a
	 * repository group, which is why the parent is built with null.
	 */
	static class UnspecifiedUtilsResolveInCollection extends UnspecifiedUtils {

		private final ContentById byId = new ContentById();

		public UnspecifiedUtilsResolveInCollection(ContentCollection cc) {
			super(null);
			// Both SEs and SU fragments go into one id index, which the two find methods below
			// both read.
			for (Iterator iter = cc.iterator(); iter.hasNext();) {
				IContent content = (IContent) iter.next();
				if (content instanceof IShareableEntity) {
					IShareableEntity se = (IShareableEntity) content;
					byId.addContent(se);
				}
				if (content instanceof ISuFragment) {
					ISuFragment suf = (ISuFragment) content;
					byId.addContent(suf);
				}
			}
		}

		/**
		 * Resolves a shareable entity within the collection; an unspecified version or tolerance
		 * resolves to the highest matching version.
		 */
		@Override
		public IShareableEntity findShareableEntity(IIdentity id, Version version, VersionRange tolerance, IProgressMonitor monitor) {

			// The unspecified markers are turned into null so they mean "any version" and "any
			// tolerance" in the loop.
			if (version != null && version.equals(UnspecifiedUtils.versionUnspecified))
				version = null;
			if (tolerance != null && tolerance.equals(UnspecifiedUtils.toleranceUnspecified))
				tolerance = null;

			IShareableEntity highestVersionSe = null;
			Collection seList = byId.getById(id);
			Iterator iter = seList.iterator();
			while (iter.hasNext()) {
				IShareableEntity se = (IShareableEntity) iter.next();
				// An exact version match wins at once; otherwise the highest version inside the
				// tolerance is returned. For example, with 1.0, 1.2 and 2.0 present, no exact
				// match and tolerance [1.0,2.0), the result is 1.2; with nothing matching, the
				// result is null.
				if (version != null && version.equals(se.getVersion())) {
					return se;
				} else if (tolerance == null || tolerance.isIncluded(se.getVersion())) {
					if (se.compareVersion(highestVersionSe) > 0) {
						highestVersionSe = se;
					}
				}
			}
			return highestVersionSe;
		}

		/**
		 * Resolves a SU fragment within the collection; an unspecified version resolves to the
		 * highest version.
		 */
		public ISuFragment findSuFragment(IIdentity id, Version version, IProgressMonitor monitor) {

			// With no tolerance, every fragment with this id takes part in the highest-version
			// choice when no exact version matches.
			if (version != null && version.equals(UnspecifiedUtils.versionUnspecified))
				version = null;

			ISuFragment highestVersionSuf = null;
			Collection sufList = byId.getById(id);
			Iterator iter = sufList.iterator();
			while (iter.hasNext()) {
				ISuFragment suf = (ISuFragment) iter.next();
				if (version != null && version.equals(suf.getVersion())) {
					return suf;
				}
				if (suf.compareVersion(highestVersionSuf) > 0) {
					highestVersionSuf = suf;
				}
			}
			return highestVersionSuf;
		}
		
	}

}
