/*
 * Installs and configures the Eclipse parts of installable units. install unzips each unit's
 * root-file artifacts into the install location. postInstallConfigure turns each Eclipse data
 * element into an operation run against a ConfigurationContributorEditor cached per install
 * context. complete saves that editor and, when the configuration ended up empty in a location the
 * context created, deletes what was written there. The session hooks record the session's jobs and
 * clear the editor cache at the start and end of each session; between those points, post-session
 * work re-initializes p2-managed contexts and validates the configurations touched in the session.
 */
package com.ibm.cic.agent.internal.installAdaptors;

import com.ibm.cic.agent.core.AbstractInstallAdaptor;
import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentJob;
import com.ibm.cic.agent.core.AgentUtil;
import com.ibm.cic.agent.core.CacheManager;
import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.agent.core.InstallContext;
import com.ibm.cic.agent.core.InstallContextTree;
import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.utils.AgentUserOptions;
import com.ibm.cic.agent.internal.eclipse.qualification.EclipseQualificationOperation;
import com.ibm.cic.agent.internal.eclipse.qualification.NewOfferingQualificationOperation;
import com.ibm.cic.agent.internal.eclipse.qualification.NewProfileInitializationOperation;
import com.ibm.cic.agent.internal.eclipse.qualification.NewProfileQualificationOperation;
import com.ibm.cic.agent.internal.eclipseAdapter.platformConfiguration.manipulator.ConfigurationConstants;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.InstallableUnitPair;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.repository.IContentRepository;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAddProgramArgumentsData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAddVMArgumentsData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAgentBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.common.eclipseAdapterData.EclipseBundleData;
import com.ibm.cic.common.eclipseAdapterData.EclipseFeatureData;
import com.ibm.cic.common.eclipseAdapterData.EclipseRestartData;
import com.ibm.cic.common.eclipseAdapterData.EclipseSetConfigPreferenceData;
import com.ibm.cic.common.eclipseAdapterData.EclipseSetPropertyData;
import com.ibm.cic.common.eclipseAdapterData.EclipseSetVirtualMachineData;
import com.ibm.cic.common.eclipseAdapterData.IEclipseData;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

/**
 * Install adaptor for Eclipse artifacts such as features and bundles that
 * installable units may contain. It installs root files and applies the
 * configuration changes of each unit to the Eclipse configuration of the
 * install context.
 */
public class EclipseInstallAdaptor extends AbstractInstallAdaptor implements
		IInstallAdaptor, ConfigurationConstants {

	private static final Logger log = Logger
			.getLogger(EclipseInstallAdaptor.class);

	/**
	 * Static, so it is shared by every adaptor instance. getConfigurationEditor fills it lazily.
	 * forgetAllEditors clears it at session start and end, and initialize and initializeP2Context
	 * remove single entries so the editor is reloaded from disk. complete and
	 * validateConfiguration only read it, so a context with no cached editor has nothing to save
	 * or validate.
	 */
	private static Map configEditors = new HashMap(); // InstallContext -> ConfigurationContributorEditor
	
	// manages the bundles loaded into the running agent
	private static BundleManager bundleManager = new BundleManager();
	
	
	// the last install session jobs
	private AgentJob[] sessionJobs = EMPTY_JOBS;
	private static final AgentJob[] EMPTY_JOBS = new AgentJob[0];

	/**
	 * Only the presence of this system property matters: with any value set, fixAgentPlatformXml
	 * returns without changing anything.
	 */
	private static final String SKIP_AGENT_PLATFORM_XML_FIXUP_IN_INSTALLER = "SKIP_AGENT_PLATFORM_XML_FIXUP_IN_INSTALLER"; //$NON-NLS-1$

	/**
	 * Used by complete to delete files ending in this suffix directly inside the configuration
	 * location; subdirectories are not searched.
	 */
	private static final String MATCH_DOT_LOG = ".log"; //$NON-NLS-1$


	public String getId() {
		return "eclipse"; //$NON-NLS-1$
	}

	/**
	 * Checks the context first and writes the restart marker only when that check is OK. A
	 * CoreException from creating the editor is returned as the status. Otherwise the validation
	 * status is returned.
	 */
	public IStatus restart(InstallContext context) {
		IStatus status = isValidEclipseContext(context);
		if (status.isOK()) {
			try {
				ConfigurationContributorEditor configEditor = getConfigurationEditor(context);
				restart(configEditor);
			}
			catch (CoreException ce) {
				return ce.getStatus();
			}
		}
		return status;
	}
	
	public IStatus initialize(InstallContext context) {
		if (context.isP2Managed()) {
			// drop any cached editor so the configuration is reloaded
			configEditors.remove(context);
		}
		return isValidEclipseContext(context);
	}
	
	/**
	 * Only the target unit is installed. For an uninstall pair nothing is unzipped and null is
	 * returned.
	 */
	public IStatus install(InstallableUnitPair pair, InstallContext context, IProgressMonitor monitor) {
		if (!pair.isUninstall()) {
			return install(pair.getTo(), context, monitor);
		}
		return null;
	}

	/**
	 * Unconfiguring the old unit runs before configuring the new one, each in its own half of the
	 * monitor. Example: updating A to B runs configure(A, unconfigure=true) and then configure(B,
	 * false). A pure install skips the first step and a pure uninstall skips the second.
	 */
	public IStatus postInstallConfigure(InstallableUnitPair pair, InstallContext context, IProgressMonitor monitor) {
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, 2);
		if (!pair.isInstall()) {
			result.add(configure(pair.getFrom(), context, true, pm.next()));
		}
		if (!pair.isUninstall()) {
			result.add(configure(pair.getTo(), context, false, pm.next()));
		}
		pm.done();
		return result;
	}

	public IStatus complete(InstallContext context, IProgressMonitor monitor) {
		// 99 of the 100 units go to saving the editor; the last unit goes only to the optional
		// validation step.
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 99, 1 });
		try {
			ConfigurationContributorEditor editor = 
				(ConfigurationContributorEditor) configEditors.get(context);
			if (editor != null) {
				// Defaults to not-modify and then takes the flag from session jobs whose profile
				// is this context's profile. If several jobs match, the last one wins.
				editor.setIsModifyJob(false);
				for (AgentJob sessionJob : sessionJobs) {
					if (sessionJob.getProfile() == context.getEnclosingProfile()) {
						editor.setIsModifyJob(sessionJob.isModify());
					}
				}
				boolean planVerifierInstalled = editor.isPlanVerifierInstalled();
				// The plan verifier stays enabled only if it is installed and no offering asks for
				// it to be disabled. It is disabled during reconcile when it is not installed or
				// the transaction cannot be undone.
				editor.setPlanVerifierState(planVerifierInstalled, planVerifierInstalled && !planVerifierShouldBeDisabledAfterInstall(context));
				editor.setPlanVerifierDisabledDuringReconcile(!planVerifierInstalled || !context.isAdaptorTransactionUndoable());
			}
			// Runs even when no editor was cached; saveDirtyEditor ignores a null editor.
			saveDirtyEditor(editor, context, pm.next());
			// configurationIsEmpty returns false for a null editor, so the editor calls in this
			// branch only run with a non-null editor.
			if (configurationIsEmpty(context, editor)) {
				File configLocation = editor.getConfigurationLocation();
				// Only clean up the configuration location if the configurator
				// data was removed and the location was created by this context.
				boolean removedConfigurator = FileUtil.rm_r(new File(configLocation, "org.eclipse.update"), true); //$NON-NLS-1$
				boolean createdConfigLocation = context.createdDirectory(configLocation);
				if (removedConfigurator && createdConfigLocation) {
	                for (String element : configDirsToDelete) {
	                    FileUtil.rm_r(new File(configLocation, element), true);
	                }
	                for (String element : configFilesToDelete) {
	                    FileUtil.delete(new File(configLocation, element));
	                }
	                // listFiles returns null when the location is not a readable directory, which
	                // the loop condition below guards against.
	                File[] logFiles = configLocation.listFiles(
	                		new FilenameFilter() {
								public boolean accept(File dir, String name) {
									if (name.endsWith(MATCH_DOT_LOG)) {
										return true;
									}
									return false;
								}});
	                for (int i = 0; logFiles != null && i < logFiles.length; i++) {
						FileUtil.delete(logFiles[i]);
					}
					
					// Runs after the known files and folders are gone, so directories left empty
					// by those deletions are removed too.
					Util.deleteEmptyDirs(configLocation);

		            //removes files that the ConfigurationContributorEditor created in
		            //the install dir.
					if (!context.isP2Managed()) {
						if (editor.getP2DataArea() != null)
							FileUtil.rm_r(editor.getP2DataArea(), true);
						if ((editor.getBundles()).length == 0)
							FileUtil.rm_r(new File(editor.getInstallLocation(), "p2"), true); //$NON-NLS-1$
					}
					// Unlike the p2 cleanup above, the launcher's .ini file is deleted whether or
					// not the context is p2-managed.
					FileUtil.delete(new File(editor.getLauncherLocation(), editor.getLauncherName() + ".ini")); //$NON-NLS-1$
				}
			}
			else if (AgentUserOptions.CIC_FAIL_ON_INVALID_ECLIPSE_CONFIGURATION.isSet()) {
				return validateConfiguration(context, IStatus.ERROR, pm.next());
			}
		} catch (CoreException ce) {
			return ce.getStatus();
		}
		catch (IOException ioe) {
			log.warning(ioe.getLocalizedMessage(), new Object[] { ioe });
		}
		finally {
			pm.done();
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * While an undo is running, the check uses the offerings currently installed in the profile.
	 * Otherwise it uses the offerings that will result from this profile's session jobs, ignoring
	 * fixes. One offering that does not enable the plan verifier is enough to return true. If the
	 * profile has no session jobs, the result is false.
	 */
	private boolean planVerifierShouldBeDisabledAfterInstall(InstallContext context) {
		Profile profile = context.getEnclosingProfile();
		if (context.isAdaptorTransactionUndoing()) {
			// disable if any installed offering does not enable the plan verifier
			IOffering[] offerings = profile.getInstalledOfferings();
			for (int i = 0; i < offerings.length; i++) {
				if (!OfferingProperty.isPlanVerifierEnabled(offerings[i]))
					return true;
			}
			return false;
		}
		ArrayList profileJobs = new ArrayList();
		for (AgentJob sessionJob : sessionJobs) {
			if (profile == sessionJob.getProfile())
				profileJobs.add(sessionJob);
		}
		if (profileJobs.size() != 0) {
			IOfferingOrFix[] offerings = AgentUtil
					.getResultingOfferingsAndFixes(
							profile,
							(AgentJob[]) profileJobs
									.toArray(new AgentJob[profileJobs.size()]),
							false);
			for (IOfferingOrFix candidate : offerings) {
				if (candidate instanceof IOffering) {
					IOffering offering = (IOffering)candidate;
					if (!OfferingProperty.isPlanVerifierEnabled(offering)) {
						log.info(NLS.bind(Messages.EclipseInstallAdaptor_plan_verifier_disabled,profile.getProfileId()));
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Checks run in order, and the first one that applies decides. An existing Eclipse profile, an
	 * agent uninstalling itself, a missing editor or a reconciler error keep the configuration
	 * (false). An empty editor gives true. Otherwise the result is true only when the session's
	 * jobs are the final uninstall of the profile.
	 */
	private boolean configurationIsEmpty(InstallContext context, ConfigurationContributorEditor editor) {
		Profile profile = context.getEnclosingProfile();
		if (profile.isExistingEclipseProfile())
			return false;	
		if (Agent.getInstance().isAgentUninstallingItself())
			return false;
		if (editor == null || editor.reconcilerError)
			return false;	
		if (editor.isEmpty())
			return true;
		return AgentUtil.isFinalUninstall(profile, sessionJobs);
	}

	/**
	 * Only existing Eclipse profiles are qualified. The check is skipped when any job's content
	 * comes from a repository holding a p2 repository and p2 is enabled. The profile's
	 * eclipseContext data names the sub-context to qualify; if that sub-context cannot be found,
	 * OK is returned.
	 */
	public IStatus qualify(AgentJob[] jobToInstall, InstallContextTree sessionContext, Profile profile, IProgressMonitor monitor) {
		if (!(profile.isExistingEclipseProfile())) {
			return Status.OK_STATUS;
		}
		if (isP2Content(jobToInstall) && AgentUserOptions.CIC_AGENT_P2_ENABLED.isSet()) {
			return Status.OK_STATUS;
		}
		String contextId = profile.getData("eclipseContext"); //$NON-NLS-1$
		InstallContextTree contextTree = sessionContext.findSubContext(contextId);
		if (contextTree == null) {
			return Status.OK_STATUS;
		}
		EclipseQualificationOperation op = new EclipseQualificationOperation(jobToInstall, profile, contextId, contextTree);
		return op.qualify(monitor);
	}

	/**
	 * Qualifies a new profile of the product kind.
	 * 
	 * @param profile
	 */
	public IStatus qualifyNewProfile(Profile profile) {
		IStatus status = Status.OK_STATUS;
		String profileKind = profile.getProfileKind();
		// Profiles of any kind other than product pass without checks.
		if(!"product".equals(profileKind)) { //$NON-NLS-1$
			return status;
		}
		NewProfileQualificationOperation op = new NewProfileQualificationOperation(profile);
		return op.qualifyNewProfile();
	}


	/**
	 * Here, we have a new profile that claims to represent an existing eclipse
	 * product. Use the profile to derive the context nodes.
	 * 
	 * @param profile
	 */
	public IStatus initializeNewProfile(Profile profile) {
		IStatus status = Status.OK_STATUS;
		String profileKind = profile.getProfileKind();
		// Only profiles of kind existingEclipse are initialized; all other kinds return OK
		// untouched.
		if(!"existingEclipse".equals(profileKind)) { //$NON-NLS-1$
			return status;
		}

		NewProfileInitializationOperation op = new NewProfileInitializationOperation(profile);
		return op.initializeNewProfile();
	}

	/**
	 * Qualifies a new offering for a profile of an existing Eclipse product.
	 * 
	 * @param profile
	 * @param offering
	 */
	public IStatus qualifyNewOffering(Profile profile, IOffering offering) {
		if (!(profile.isExistingEclipseProfile()))
			return Status.OK_STATUS;
		NewOfferingQualificationOperation op = new NewOfferingQualificationOperation(profile, offering);
		return op.qualifyNewOffering();
	}

	/**
	 * Remember the jobs for the session so we can handle things appropriately
	 * in cleanup.
	 */
	public IStatus preInstallSession(AgentJob[] jobsToInstall, IProgressMonitor monitor) {
		// Keeps a reference to the caller's array rather than a copy. Clearing the editors makes
		// the session start from the configuration on disk.
		sessionJobs = jobsToInstall;
		forgetAllEditors();
		return Status.OK_STATUS;
	}

	/**
	 * Do cleanup after the install session. Post-session work is skipped if
	 * the session failed or was cancelled.
	 */
	public IStatus postInstallSession(AgentJob[] jobsInstalled,
			IStatus sessionStatus, IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		// A failed or cancelled session skips validation, but the editors and session jobs are
		// still reset, so the next session starts clean either way.
		if (!StatusUtil.isErrorOrCancel(sessionStatus)) {			
			status = doPostSessionWork(jobsInstalled, monitor);
		}
		forgetAllEditors();
		sessionJobs = EMPTY_JOBS;
		return status;
	}

	/**
	 * Remember the jobs for the session so we can handle things appropriately
	 * in cleanup.
	 */
	public IStatus preUninstallSession(AgentJob[] jobsToUninstall, IProgressMonitor monitor) {
		sessionJobs = jobsToUninstall;
		forgetAllEditors();
		return Status.OK_STATUS;
	}

	/**
	 * Do cleanup after the uninstall session. Post-session work is skipped if
	 * the session failed or was cancelled.
	 */
	public IStatus postUninstallSession(AgentJob[] jobs, IStatus status, IProgressMonitor monitor) {
		IStatus status2 = Status.OK_STATUS;
		if (!StatusUtil.isErrorOrCancel(status)) {			
			status2 = doPostSessionWork(jobs, monitor);
		}
		forgetAllEditors();
		sessionJobs = EMPTY_JOBS;
		return status2;
	}

	public IStatus completeSession(AgentJob[] jobs, IProgressMonitor monitor) {
		// The user option can defer unloading until stop, which unloads unconditionally.
		if (!AgentUserOptions.shouldUnloadBundlesOnExitOnly()){
			unloadAgentBundles(monitor);
		}
        return Status.OK_STATUS;
	}

	public IStatus stop(IProgressMonitor monitor) {
		unloadAgentBundles(monitor);
		return Status.OK_STATUS;
	}
	private void unloadAgentBundles(IProgressMonitor monitor) {
		RemoveAgentBundleOperation removeBundlesOp = new RemoveAgentBundleOperation(bundleManager);
		removeBundlesOp.perform(monitor);
		
	}

	/**
	 * Each artifact gets one slice of progress and is resolved through the default cache. A cancel
	 * from the cache aborts at once and returns that status. Any other cache error is added as an
	 * ERROR and the loop moves on to the next artifact, so one bad artifact does not stop the
	 * others. Artifacts of other types are resolved but not unpacked here.
	 */
	private IStatus install(IInstallableUnit unit, InstallContext context, IProgressMonitor monitor) {	
		CicMultiStatus result = Statuses.ST.createMultiStatus(
				Messages.EclipseInstallAdaptor_problems_installing_ius, new Object[0]);		
		EclipseAdapterData data = (EclipseAdapterData)unit.getAdapterData();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, data.getArtifacts().size());
		for (Iterator iter = data.getArtifacts().iterator(); iter.hasNext();) {
			EclipseArtifact artifact = (EclipseArtifact) iter.next();
			try {
				File location = CacheManager.getDefaultInstance()
				.getArtifactLocation(unit, artifact, pm.next());	
				// type 1: root files artifact
				if (artifact.getType() == 1) {
					result.add(installRootFiles(location, context));
				}
			} catch (CacheManager.CacheManagerException e) {
				if (e.getStatus().matches(IStatus.CANCEL)) {
					return e.getStatus();
				}
				String msg = NLS.bind(Messages.EclipseInstallAdaptor_error_getting_artifact_location, e.getMessage());
				IStatus status = new Status(IStatus.ERROR, Agent.PI_AGENT, 1,msg, e);
				result.add(status);
			}

			monitor.worked(1);
		}
		monitor.done();
		return result;
	}

	/**
	 * The unzip runs synchronously into the context's install location, so the files are in place
	 * before this returns.
	 */
	private IStatus installRootFiles(File zip, InstallContext context) {
		String rootLocation = context.getInstallLocation();
		boolean sync = true;  // unzip synchronously
		return Util.unzipFile(true, zip, new File(rootLocation), sync);
	}

	/**
	 * Applies the data elements in order. When one fails with error or cancel, the elements
	 * already applied are undone in reverse order by calling doConfiguration with the opposite
	 * flag. Example: with e0, e1 and e2, a failure on e2 undoes e1 and then e0, and nothing after
	 * e2 runs. Failures during that undo are only logged. A warning status does not count as error
	 * or cancel, so processing continues after it.
	 */
	private IStatus configure(IInstallableUnit unit, InstallContext context, 
			boolean unconfigure, IProgressMonitor monitor) {
		EclipseAdapterData adapterData = (EclipseAdapterData) unit.getAdapterData();
		Collection artifacts = adapterData.getArtifacts();
		Collection elements = adapterData.getDataElements();
		monitor.beginTask("", elements.size());
		IEclipseData[] eclipseData = (IEclipseData[]) elements
				.toArray(new IEclipseData[elements.size()]);
		CicMultiStatus result = Statuses.ST.createMultiStatus();
		try {
			for (int index = 0; index < eclipseData.length; index++) {
				try {
					doConfiguration(artifacts, unit, context, eclipseData[index],
						unconfigure, monitor);
					monitor.worked(1);
				} catch (CoreException ce) {
					result.add(ce.getStatus());
					if (result.isErrorOrCancel()) {
						// undo the data elements already processed
						if (index > 0) {
							for (int j = index - 1; j >= 0; j--) {
								try {
									doConfiguration(artifacts, unit, context,
											eclipseData[j], !unconfigure, monitor);
								} catch (CoreException nestedCE) {
									log.error(nestedCE);
								}
							}
						}
						break;
					}
				}
			}
		}
		finally {
			monitor.done();
		}
		// Collapses the multi-status into one status for the caller.
		return StatusUtil.toSingleStatus(result);
	}

	/**
	 * A null context is accepted. The result is an error only when the context allows the eclipse
	 * adaptor and its configLocation is null or blank, because getConfigurationEditor needs that
	 * location.
	 */
	public IStatus isValidEclipseContext(InstallContext context){
		if (context == null) {
			return Status.OK_STATUS;
		}
		String configLocation = context.getLocation("configLocation"); //$NON-NLS-1$
		if (context.allowsAdaptorType("eclipse") && //$NON-NLS-1$
				(configLocation == null || configLocation.trim().length() == 0)) {
			
			String msg = NLS.bind(Messages.EclipseInstallAdaptor_configuration_location_not_set, context.getName(), context.getEnclosingProfile().getProfileId());
			return new Status(IStatus.ERROR, Agent.PI_AGENT, 1,msg, null);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Creates at most one editor per context until the cache is cleared. The configLocation must
	 * be set, since new File(null) throws NullPointerException; isValidEclipseContext reports a
	 * missing location as an error. The launcher location is derived from the context's install
	 * location.
	 */
	public static ConfigurationContributorEditor getConfigurationEditor(
			InstallContext context) throws CoreException {
		ConfigurationContributorEditor editor = 
			(ConfigurationContributorEditor) configEditors.get(context);
		if (editor == null) {
			String configLocation = context.getLocation("configLocation"); //$NON-NLS-1$
			File configDir = new File(configLocation);

			editor = new ConfigurationContributorEditor(configDir,
					PlatformUtils.getLauncherLocation(context.getInstallLocation()),
					null, 
					context
			);

			// The editor is put into agent self-configuration mode when the enclosing profile is
			// the agent profile.
			boolean isAgentConfig = context.getEnclosingProfile().isAgentProfile();
			
			editor.setAgentSelfConfiguration(isAgentConfig);
			editor.setIsP2Managed(context.isP2Managed());

			configEditors.put(context, editor);
		}

		return editor;
	}

	private void forgetAllEditors() {
		// drop the editors cached for the session
		configEditors.clear();		
	}

	private void saveDirtyEditor(ConfigurationContributorEditor editor,
			InstallContext context, IProgressMonitor monitor)
			throws CoreException {
		if (editor != null && editor.isDirty()) {

			boolean isAgentConfig = context.getEnclosingProfile().isAgentProfile();
			boolean platformXmlDirty = editor.isPlatformXmlDirty();
			// Changing a running configuration of a non-agent profile marks the context as needing
			// a restart. A running agent configuration does not set this flag.
			if (editor.isRunning() && !isAgentConfig) {
				context.setNeedsRestart(true);
			}
			editor.save(monitor);
			// only fix up when platform.xml was dirty before saving
			if (isAgentConfig && platformXmlDirty && !editor.configurationIsEmpty()) {
				fixAgentPlatformXml(editor, context);
			}
		}
	}

	/**
	 * Example: an installed agent offering at 1.1.0 is below 1.1.1000, so compareTo is positive
	 * and the fix-up runs; at 1.1.1000 compareTo is 0 and it is skipped. The fix-up is also
	 * skipped when the skip property is set or no agent offering is installed in the profile.
	 */
	private void fixAgentPlatformXml(ConfigurationContributorEditor editor,
			InstallContext context) throws CoreException {
		if (System.getProperty(SKIP_AGENT_PLATFORM_XML_FIXUP_IN_INSTALLER) != null) {
			return;
		}
		
		Profile profile = context.getEnclosingProfile();
		IIdentity individual= new SimpleIdentity("com.ibm.cic.agent"); //$NON-NLS-1$
		IOffering offering = Agent.getInstance().findInstalledOffering(profile, individual);
		if (offering == null) {
			return;
		}
		// agents at version 1.1.1000 or later need no fixup
		Version cutoffVersion = new Version(1,1,1000);
	    if (cutoffVersion.compareTo(offering.getVersion()) <= 0) {
			return;
		}
		
		editor.fixAgentPlatformXml();
	}

	/**
	 * In some cases, we want to suppress post session work.
	 * Such cases are when the agent does not exist in the agent profile
	 * anymore or the agent version is below a cutoff number.
	 */

	private boolean suppressPostSessionWork(Profile profile) {
		// Only agent profiles can be suppressed, and the FORCE_AGENT_CONFIGURATION_VALIDATION
		// property turns suppression off.
		if (!profile.isAgentProfile()) {
			return false;
		}
		if (System.getProperty("FORCE_AGENT_CONFIGURATION_VALIDATION") != null) { //$NON-NLS-1$
			return false;
		}
		IIdentity individual = new SimpleIdentity("com.ibm.cic.agent"); //$NON-NLS-1$
		IOffering[] offerings = Agent.getInstance().getInstalledOfferings(profile, individual); 
		if (offerings == null || offerings.length == 0) {
			// No agent left in the agent profile; remove its install location
			// unless the agent is uninstalling itself.
			if (!Agent.getInstance().isAgentUninstallingItself()) {
				FileUtil.rm_r(new File(profile.getInstallLocation()), true);
			}
			return true;
		}
		
		// Ensure the installed agent has a high enough version;
		// 1.0.4 (with no qualifier) is the cutoff version
		Version minVersion = new Version(1,0,4);
		for (IOffering offering : offerings) {
			Version version = offering.getVersion();
			// Any one agent offering below the cutoff suppresses the work. Example: for 1.0.3,
			// minVersion.compareTo is positive, so true. For 1.0.4 with a qualifier, the OSGi
			// Version puts it above plain 1.0.4, so it passes.
			if (minVersion.compareTo(version) > 0) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * Each profile is handled once, however many jobs name it; pm.next() is still called for every
	 * job so progress totals match. For each profile, p2 initialization runs before validation.
	 * The first status that is not OK, including a warning, ends the whole loop and is returned.
	 * When the agent is skipping installs, nothing is done.
	 */
	private IStatus doPostSessionWork(AgentJob[] jobs,
			IProgressMonitor monitor) {
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, jobs.length);
		HashSet seenBefore = new HashSet();
		try {
			if (Agent.getInstance().isSkipInstall()) {
				return Status.OK_STATUS;
			}
			for (AgentJob job : jobs) {
				Profile profile = job.getProfile();
				IProgressMonitor nextMonitor = pm.next();
				if (seenBefore.contains(profile)) {
					continue;
				}
				seenBefore.add(profile);				

				// Try to suppress post session work. If success, processing the next job. 
				if (suppressPostSessionWork(profile)) {
					continue;
				}
				
				SplitProgressMonitor spm = new SplitProgressMonitor(
						nextMonitor, 2);
				IStatus status = initializeP2Profile(profile, spm.next());
				if (!status.isOK()) {
					return status; // Return early if failure
				}
				status = validateProfileState(profile, spm.next());
				if (!status.isOK()) {
					return status; // Return early if failure
				}
				
			}
		} finally {
			pm.done();
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Initializes every install context of the profile and stops at the first status that is not
	 * OK.
	 */
	private IStatus initializeP2Profile(Profile profile, IProgressMonitor monitor) {
		InstallContext[] installContexts = profile.getAllInstallContexts();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor,
				installContexts.length);

		try {
			for (InstallContext context : installContexts) {
				IStatus status = initializeP2Context(context, pm.next());
				if (!status.isOK()) {
					return status; // Return early if failure
				}
			}
		} finally {
			pm.done();
		}

		return Status.OK_STATUS;
	}
	
	
	/**
	 * Only p2-managed contexts are handled. A failure to load the editor becomes a WARNING status;
	 * because it is not OK, doPostSessionWork stops on it. An empty configuration needs no
	 * initialization, and any other configuration is initialized with WARNING severity.
	 */
	private IStatus initializeP2Context(InstallContext context, IProgressMonitor monitor) {
		if (!context.isP2Managed()) {
			return Status.OK_STATUS;
		}

		// Make sure we don't have stale data compared to disk
		configEditors.remove(context);
		
		ConfigurationContributorEditor editor;
		try {
			editor = EclipseInstallAdaptor.getConfigurationEditor(context);
		} catch (CoreException e) {
			String configLocation = context.getLocation("configLocation"); //$NON-NLS-1$
			File configDir = new File(configLocation);

			return new Status(IStatus.WARNING, "com.ibm.cic.agent.core.eclipseInstallAdaptor", //$NON-NLS-1$
					IStatus.OK, NLS.bind(Messages.EclipseInstallAdaptor_problemLoadingEclipseConfiguration, configDir.toString(), e.toString()), e);
		}
		
		if (configurationIsEmpty(context, editor)) {
			return Status.OK_STATUS;
		}
		
		return editor.runInitialize(IStatus.WARNING, monitor);		
	}

	private IStatus validateProfileState(Profile profile, IProgressMonitor monitor) {
		InstallContext[] installContexts = profile.getAllInstallContexts();
		SplitProgressMonitor pm = new SplitProgressMonitor(monitor, installContexts.length);
		// Names the profile being validated in the progress sub-task.
		pm.subTask(NLS.bind(Messages.EclipseInstallAdaptor_validating_eclipse_configuration, profile.getProfileId()));

		try {
			for (InstallContext context : installContexts) {
				IStatus status = validateConfiguration(context, IStatus.WARNING, pm.next());
				if (!status.isOK()) {
					return status; // Return early if failure
				}
			}
		} finally {
			pm.done();
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * p2-managed contexts are not validated here. Only contexts whose editor was cached in this
	 * session are checked, and an empty configuration is skipped. The severity is passed in by the
	 * caller: WARNING from post-session work, ERROR from complete.
	 */
	private IStatus validateConfiguration(InstallContext context,
			int severity, IProgressMonitor monitor) {
		if (context.isP2Managed()) {
			return Status.OK_STATUS;
		}
		ConfigurationContributorEditor editor = 
			(ConfigurationContributorEditor) configEditors.get(context);
		if (editor == null) {
			return Status.OK_STATUS;
		}
		if (configurationIsEmpty(context, editor)) {
			return Status.OK_STATUS;	
		}
		
		return ConfigurationValidator.validateConfiguration(editor, severity, monitor);		
	}

	/**
	 * Picks the operation from the data kind and runs it through the context. Each operation
	 * receives !unconfigure, so configure can undo an element by calling this again with the flag
	 * reversed. Agent bundle data gets a null editor and uses the shared bundleManager instead. An
	 * unknown kind fails the Assert, which throws a runtime exception rather than a CoreException.
	 */
	private void doConfiguration(Collection artifacts, IInstallableUnit unit,
			InstallContext context, IEclipseData data, boolean unconfigure,
			IProgressMonitor monitor) throws CoreException {
		String dataKind = data.getDataKind();
		ConfigurationContributorEditor targetedConfig = null;
		if (!EclipseAgentBundleData.getKind().equals(dataKind)) {
			// agent bundle data does not use a configuration editor
			targetedConfig = getConfigurationEditor(context);
		}
		
		if (EclipseBundleData.getKind().equals(dataKind)) {
			ConfigureBundleOperation bundleOp = new ConfigureBundleOperation(
					(EclipseBundleData) data, artifacts, unit, context, targetedConfig,
					!unconfigure);
			context.performOperation(bundleOp, monitor);
		} else if (EclipseAgentBundleData.getKind().equals(dataKind)) {
			InstallAgentBundleOperation agentOp = new InstallAgentBundleOperation(
					(EclipseAgentBundleData) data, bundleManager,
					artifacts, unit, context, targetedConfig, !unconfigure);
			context.performOperation(agentOp, monitor);
		} else if (EclipseFeatureData.getKind().equals(dataKind)) {
			ConfigureFeatureOperation featureOp = new ConfigureFeatureOperation(
					(EclipseFeatureData) data, artifacts, unit, context, targetedConfig,
					!unconfigure);
			context.performOperation(featureOp, monitor);
		} else if (EclipseSetVirtualMachineData.getKind().equals(dataKind)) {
			SetVMLocationOperation setvmOp = new SetVMLocationOperation(
					(EclipseSetVirtualMachineData) data, unit, context, targetedConfig,
					!unconfigure);
			context.performOperation(setvmOp, monitor);
		} else if (EclipseAddProgramArgumentsData.getKind().equals(dataKind)) {
			AddProgramArgsOperation programArgsOp = new AddProgramArgsOperation(
					(EclipseAddProgramArgumentsData) data, unit, context, targetedConfig,
					!unconfigure);
			context.performOperation(programArgsOp, monitor);
		} else if (EclipseAddVMArgumentsData.getKind().equals(dataKind)) {
			AddVMArgumentsOperation vmargsOp = new AddVMArgumentsOperation(
					(EclipseAddVMArgumentsData) data, unit, context, targetedConfig,
					!unconfigure);
			context.performOperation(vmargsOp, monitor);
		} else if (EclipseSetPropertyData.getKind().equals(dataKind)) {
			SetPropertyOperation propertyOp = new SetPropertyOperation(
					(EclipseSetPropertyData) data, unit, context, targetedConfig,
					!unconfigure);
			context.performOperation(propertyOp, monitor);
		} else if (EclipseSetConfigPreferenceData.getKind().equals(dataKind)) {
			SetConfigurationPreferenceOperation preferenceOp = new SetConfigurationPreferenceOperation(
					(EclipseSetConfigPreferenceData) data, unit, context, targetedConfig,
					!unconfigure);
			context.performOperation(preferenceOp, monitor);
		} else if (EclipseRestartData.getKind().equals(dataKind)) {
			RestartConfigurationOperation restartOp = new RestartConfigurationOperation(
					unit, context, targetedConfig, !unconfigure);
			context.performOperation(restartOp, monitor);
		} else {
			Assert.isTrue(false, "Unexpected Eclipse Data object."); //$NON-NLS-1$
		}
	}

	/**
	 * The marker file is written only when the configuration is the one currently running.
	 * createNewFile leaves an existing marker unchanged. An IOException is printed, not returned.
	 */
	private void restart(ConfigurationContributorEditor targetedConfig) {
		try {
			if (targetedConfig.isRunning()) {
				new File(targetedConfig.getConfigurationLocation(), "restart").createNewFile(); //$NON-NLS-1$
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns true as soon as one job's offering or fix comes from a p2 repository.
     */
    private boolean isP2Content(AgentJob[] jobToInstall) {
    	for (AgentJob job : jobToInstall) {
    		IOfferingOrFix offeringOrFix = job.getOfferingOrFix();
			if(isP2Content(offeringOrFix)) {
				return true;
			}
		}
		return false;
	}
    
    private boolean isP2Content(IContent content) {
    	// Content with no content repository counts as not p2.
    	IContentRepository repository = RepositoryUtils.getContentRepository(content);
    	if(repository != null && repository.containsP2Repository(null)) {
    		return true;
    	}
    	return false;
    }
}
