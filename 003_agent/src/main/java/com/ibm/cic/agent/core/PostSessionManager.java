/*
 * Runs the post-session actions that offerings and fixes request through an offering property once
 * a batch of agent jobs has finished. For each profile, it reads the property from everything now
 * installed and from everything the jobs removed. Each entry is parsed into a bundle id with an
 * optional class name and matched against the elements loaded for the postSessionExtenders
 * extension point. Uninstall actions run for matches found only on removed content, then install
 * actions run for matches on installed content. Problems are gathered into one multi-status as
 * warnings and never stop the remaining extenders.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.api.IAgent;
import com.ibm.cic.agent.core.api.IAgentJob;
import com.ibm.cic.agent.core.api.IPostSessionContext;
import com.ibm.cic.agent.core.api.IProfile;
import com.ibm.cic.agent.core.api.PostSessionExtender;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.extensions.ExtensionManager;
import com.ibm.cic.common.core.model.IFix;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingProperty;
import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

public class PostSessionManager {

	/**
	 * Created on the first call to getInstance and reused by every later call.
	 */
	private static PostSessionManager instance = null;

	private static final String PT_POST_SESSION = "postSessionExtenders"; //$NON-NLS-1$

	private static final String PT_CLASS_ATTR = "class"; //$NON-NLS-1$
	
	
	private static final Logger log = Logger.getLogger(PostSessionManager.class);

	public static PostSessionManager getInstance() {
		if (instance == null) {
			instance = new PostSessionManager();
		}
		return instance;
	}
	
	private PostSessionManager() {}
	
	/**
	 * The jobs are split into per-profile groups, and each group is an array whose first job
	 * supplies the profile. The returned status combines the results of every group.
	 */
	public IStatus run(AgentJob[] jobs, IProgressMonitor monitor) {
		Collection profileJobsList = AgentUtil.groupByProfile(jobs, true);
		CicMultiStatus retStatus = Statuses.ST.createMultiStatus();
		
		for (Iterator i = profileJobsList.iterator(); i.hasNext();) {
			AgentJob[] profileJobs = (AgentJob[]) i.next();
			IProfile thisProfile = profileJobs[0].getProfile();
			// The same context object goes to every extender run for this profile, both uninstall
			// and install.
			IPostSessionContext context = new PostSessionContext(thisProfile, profileJobs);
			IConfigurationElement[] loadedElements = ExtensionManager.getInstance().getConfigurationElements(Agent.PI_AGENT, PT_POST_SESSION);

			//postSession Information needs to be retrieved from both the installed and Uninstalled versions;
			//extenders already found for the installed versions are not run again as uninstall actions
	
		
			
			IOfferingOrFix [] installedOfferingOrFixList=getInstalledOfferingOrFixList(thisProfile);
			Set installedbundleSet= getBundles(installedOfferingOrFixList);
			if (log.isDebugLoggable()) {

				log.debug("Post session bundles from installed offering version or fix="+installedbundleSet); //$NON-NLS-1$

			}
			// Filled by the first lookup, then passed as the exclusion set to the second. An
			// extender matched from both the old and the new version of an offering (say bundle
			// a.b named in both) therefore runs only its install action.
			Set installedPostSessions = new HashSet();
		
			retStatus.add(getPostSessionExtenders(installedbundleSet, loadedElements, new HashSet(), installedPostSessions));
	
			IOfferingOrFix [] uninstalledOfferingOrFixList=getUninstalledOfferingOrFixList(profileJobs);
			Set UninstalledbundleSet= getBundles(uninstalledOfferingOrFixList);
			
			if (log.isDebugLoggable()) {

				log.debug("Post session bundles from uninstalled offering version or fix="+UninstalledbundleSet); //$NON-NLS-1$

			}

			Set uninstalledPostSessionsToRemove = new HashSet();
			retStatus.add(getPostSessionExtenders(UninstalledbundleSet, loadedElements, installedPostSessions, uninstalledPostSessionsToRemove));
		
			// The monitor gets two units: the first for the uninstall run and the second for the
			// install run.
			SubMonitor sm = SubMonitor.convert(monitor, 2);
		
			retStatus.add(runPostUninstallActions(uninstalledPostSessionsToRemove, context, sm.newChild(1)));

			// Resets the remaining work to one unit, so the install run gets the final share
			// whatever the uninstall child reported.
			sm.setWorkRemaining(1);
			retStatus.add(runPostInstallActions(installedPostSessions, context, sm.newChild(1)));
		}
		return retStatus;
	}

	/**
	 *  @param jobs
	 *  
	 *  @return uninstalledOfferingOrFixList list of offering or fix that is removed from the system
	 */
	private IOfferingOrFix[] getUninstalledOfferingOrFixList(AgentJob[] jobs) {
		List offeringOrFixList = new  ArrayList();
		
		// Only three job kinds add anything. Uninstall adds its own offering or fix, rollback adds
		// the offering rolled back from, and update adds the offering it replaced. Any other job
		// leaves the value null and is not added.
		for (AgentJob job : jobs) {
			IOfferingOrFix uninstalledOfferingOrFix = null;
			
			if (job.isUninstall()) {			
									uninstalledOfferingOrFix = job.getOfferingOrFix();
			}else if (job.isRollback()) {
				
			
				RollbackJob rollbackJob=(RollbackJob)job;
				
				IOffering rollbackToOffering = rollbackJob.getOffering(); // - this is what gets installed
				// A rollback with no target offering adds nothing.
				if (rollbackToOffering != null) {
					String offeringId = rollbackToOffering.getIdentity().getId();
					
					IOffering offeringInProfile = rollbackJob.getProfile().findOffering(offeringId);
					// The rollback target must be the offering the profile holds now. If the
					// profile holds some other version, or none, the job is skipped and nothing
					// counts as removed.
					if (!rollbackToOffering.equals(offeringInProfile)) { 
						continue;
					}
					
					uninstalledOfferingOrFix = rollbackJob.getRollbackFromOffering();
				}
			} else if (job.isUpdate()) {
				UpdateOfferingJob updateJob= (UpdateOfferingJob)job;
				IOffering updateToOffering = updateJob.getOffering(); // - this is what gets installed
				if (updateToOffering != null) {
					String offeringId = updateToOffering.getIdentity().getId();
					
					IOffering offeringInProfile = updateJob.getProfile().findOffering(offeringId);
					if (!updateToOffering.equals(offeringInProfile)) { // - the updated offering must be the one now in the profile
						
						continue;
					}
					uninstalledOfferingOrFix = updateJob.getUpdatedOffering();
				}
			
			}
			if (uninstalledOfferingOrFix!= null) {
				offeringOrFixList.add(uninstalledOfferingOrFix);
			}
		}
				
		return (IOfferingOrFix[])offeringOrFixList.toArray(new IOfferingOrFix[offeringOrFixList.size()]);		
}
/**
 * @param profile
 * @return installedOfferingOrFixList list of offering or fix that is already installed in the system
 */

	private IOfferingOrFix[] getInstalledOfferingOrFixList(IProfile profile) {
		// Each installed offering is followed in the list by its installed fixes.
		List offeringOrFixList = new ArrayList();
		for (IOffering offering : profile.getInstalledOfferings()) {
			offeringOrFixList.add(offering);
			for (IFix fix : profile.getInstalledFixes(offering)) {
				offeringOrFixList.add(fix);
			}
		}
		return (IOfferingOrFix[])offeringOrFixList.toArray(new IOfferingOrFix[offeringOrFixList.size()]);
	}


	/**
	 * Adds to postSessionExtenders, in place, the element matched for each bundle, unless that
	 * element is in excludedElements. A bundle with no matching element yields a logged warning.
	 * Returns OK_STATUS when every bundle matched, otherwise the multi-status of those warnings.
	 */
	private IStatus getPostSessionExtenders(Set bundleSet, IConfigurationElement[] loadedElements, Set excludedElements, Set postSessionExtenders) {
		CicMultiStatus status = Statuses.ST.createMultiStatus();
		
		for (Iterator i = bundleSet.iterator(); i.hasNext();) {
			PostSessionBundle bundle = (PostSessionBundle) i.next();
			IConfigurationElement element = findMatchingConfigElement(bundle, loadedElements);
			if (element != null) {
				if (!excludedElements.contains(element)) {
					postSessionExtenders.add(element);
				}
			} else {
				IStatus result = bundleNotFoundWarning(bundle);
				status.add(result);
				log.statusNotOK(result);
			}
		}
		if(!status.isOK()) {
			return status;
		}
		return Status.OK_STATUS;
	}
	
	
	/**
	 * Merges the bundles from all given offerings and fixes. Items without the property are
	 * skipped, and repeated entries collapse because PostSessionBundle compares by value.
	 */
	private Set getBundles(IOfferingOrFix [] offeringOrFixList) {
		Set bundleSet = new HashSet();
		
		for (IOfferingOrFix offeringOrFix : offeringOrFixList) {
		
			
			String postSessionBundlesPropertyValue = OfferingProperty.getPostSessionBundlesProperty(offeringOrFix);
			
			if(postSessionBundlesPropertyValue != null) {
				Set bundlesFromBundleListStr = getBundlesFromBundleListStr(postSessionBundlesPropertyValue);
				bundleSet.addAll(bundlesFromBundleListStr);
			}
		}
		return bundleSet;
	}

	/**
	 * Entries are comma-separated, each either bundleId or bundleId:className. For "a.b, c.d:Foo,
	 * ,x:y:z" this yields a.b with no class and c.d with class Foo. The blank entry is skipped,
	 * and x:y:z is logged as invalid and dropped.
	 */
	private Set getBundlesFromBundleListStr(String bundleListStr) {
		Set bundleSet = new HashSet();
		for (String rawBundleStr : bundleListStr.split(",")) { //$NON-NLS-1$
			String bundleStr = rawBundleStr.trim();
			if (bundleStr.length() == 0) {
				continue;
			}
			// String.split drops trailing empty segments, so an entry like "a:" has one segment
			// and becomes bundle a with no class name.
			String[] bundleSegments = bundleStr.split(":"); //$NON-NLS-1$
			String bundleId = null;
			String className = null;
			switch (bundleSegments.length) {
			case 1:
				bundleId = bundleSegments[0];
				break;
			case 2:
				bundleId = bundleSegments[0];
				className = bundleSegments[1];
				break;
			default:
				log.error("Invalid format:" + bundleStr); //$NON-NLS-1$
				continue;
			}

			bundleSet.add(new PostSessionBundle(bundleId, className));
		}
		return bundleSet;
	}

	private IStatus runPostInstallActions(Set postSessionExtSet, IPostSessionContext context, IProgressMonitor monitor) {
		return runActions(postSessionExtSet, context, true, monitor);
	}
	
	private IStatus runPostUninstallActions(Set postSessionExtSet, IPostSessionContext context, IProgressMonitor monitor ) {
		return runActions(postSessionExtSet, context, false, monitor);
	}
	/**
	 * Each element's class is instantiated anew through createExecutableExtension on every run,
	 * and each extender gets one unit of progress. The set is a HashSet, so the order in which
	 * extenders run is not defined.
	 */
	private IStatus runActions(Set postSessionExts, IPostSessionContext context, boolean runPostInstall, IProgressMonitor monitor) {
		CicMultiStatus retStatus = Statuses.ST.createMultiStatus();
		SubMonitor sm = SubMonitor.convert(monitor, postSessionExts.size());
		for (Iterator j = postSessionExts.iterator(); j.hasNext();) {
			IConfigurationElement element = (IConfigurationElement) j.next();
			try {
				Object extensionClass = element.createExecutableExtension(PT_CLASS_ATTR);
				IStatus result = Status.OK_STATUS;
				if(extensionClass instanceof PostSessionExtender) {
					if(runPostInstall) {
						log.debug("Run post session install action from "+extensionClass.getClass());
						result = ((PostSessionExtender)extensionClass).runPostInstall(context,sm.newChild(1));
					}
					else {
						log.debug("Run post session uninstall action from "+extensionClass.getClass());
						result = ((PostSessionExtender)extensionClass).runPostUninstall(context,sm.newChild(1));
					}
					// errors from extenders are only reported as warnings
					if (!result.isOK()) {
						// Only error or cancel results are rewritten. Other non-OK results, such
						// as warnings, are added unchanged.
						result = convertErrorToWarning(result);
						retStatus.add(result);
						log.statusNotOK(result);
					}
				}
				else {
					result = new Status(IStatus.WARNING ,(Agent.PI_AGENT),
							0, NLS.bind(Messages.PostSessionExtender_class_not_instance_of, 
									new Object[]{element.getAttribute(PT_CLASS_ATTR), PT_POST_SESSION, 
																													PostSessionExtender.class.getName()}), null );

					retStatus.add(result);
					log.statusNotOK(result);
				}
			}
			catch (Exception e) {
				IStatus result = new Status(IStatus.WARNING ,(Agent.PI_AGENT),
						0, e.getLocalizedMessage(), e );
				retStatus.add(result);
				log.statusNotOK(result);
			}
		}
		return retStatus;
	}
	
	/**
	 * Returns the first element whose contributor name equals the bundle id and, when the bundle
	 * names a class, whose class attribute ends with that name. For example, c.d:Foo matches an
	 * element from contributor c.d with class c.d.impl.Foo, and also one with class
	 * c.d.impl.BarFoo. With no class name, the first element from that contributor is returned.
	 * Returns null when nothing matches.
	 */
	private IConfigurationElement findMatchingConfigElement(PostSessionBundle bundle, 
			IConfigurationElement[] elements) {
		for (IConfigurationElement element : elements) {
			IContributor contributor = element.getContributor();
			String bundleId = contributor.getName();
			String actionClassName  = element.getAttribute(PT_CLASS_ATTR);
			if (bundle.getBundleId().equals(bundleId)
					&& (bundle.getClassName() == null || actionClassName.endsWith(bundle.getClassName()))) {
				return element;
			}
		}
		return null;
	}
	/**
	 * The message names the class as well as the bundle when the entry gave one.
	 */
	private IStatus bundleNotFoundWarning(PostSessionBundle bundle) {
		if (bundle.getClassName() != null) {
			return new Status(IStatus.WARNING ,(Agent.PI_AGENT),
						0, NLS.bind(Messages.PostSessionExtender_bundle_class_not_found, 
						bundle.getClassName(), bundle.getBundleId()), null );
		}
		else {
			return new Status(IStatus.WARNING ,(Agent.PI_AGENT),
					0, NLS.bind(Messages.PostSessionExtender_bundle_not_found, bundle.getBundleId()), null );
		}
	}

	/**
	 * The warning keeps the original code and any exception found in the status tree, and joins
	 * the failure messages with newlines.
	 */
	private IStatus convertErrorToWarning(IStatus status) {
		boolean convertErrorToWarning = StatusUtil.isErrorOrCancel(status);
		
		if(convertErrorToWarning) {
			return Statuses.WARNING.get(
					status.getCode(),
					MultiStatusUtil.getAnyException(status),
					MultiStatusUtil.getFailureMessage(status, "\n"), new Object[0]);
		}
		else {
			return status;
		}
	}

	/**
	 * One parsed property entry. The bundle id is required, and the class name is null when the
	 * entry gave none. Equality covers both fields, so a.b and a.b:Foo are separate entries.
	 */
	private static class PostSessionBundle {		
		private final String bundleId;
		private final String className;
		
		PostSessionBundle(String bundleId, String className) {
			if (bundleId == null) {
				throw new IllegalArgumentException("bundleId cannot be null.");
			}
			this.bundleId = bundleId;
			this.className = className;
		}
		
		public String getBundleId() {
			return bundleId;
		}
		
		public String getClassName() {
			return className;
		}
		
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((bundleId == null) ? 0 : bundleId.hashCode());
			result = prime * result + ((className == null) ? 0 : className.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			PostSessionBundle other = (PostSessionBundle) obj;
			if (!bundleId.equals(other.bundleId))
				return false;
			if (className == null) {
				if (other.className != null)
					return false;
			} else if (!className.equals(other.className))
				return false;
			return true;
		}

		/**
		 * Rebuilds the property form of the entry, bundleId or bundleId:className, for the debug
		 * logs in run.
		 */
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(bundleId);
			if (className != null)
				sb.append(":").append(className); //$NON-NLS-1$
			return sb.toString();
		}
	}
	
	/**
	 * Handed to every extender for one profile. It exposes that profile, the array of jobs grouped
	 * under it, and the Agent singleton.
	 */
	private static class PostSessionContext implements IPostSessionContext { 

		private AgentJob [] jobs = null;
		private IProfile profile = null;
		
		public PostSessionContext(IProfile profile, AgentJob[] jobs) {
			this.jobs = jobs;
			this.profile = profile;
		}
	        @Override
		public IAgent getAgent() {
			return Agent.getInstance();
			
		}
		@Override
		public IProfile getProfile() {
			return profile;
		}
		@Override
		public IAgentJob[] getJobs() {
			return jobs;
		}

	}
}
