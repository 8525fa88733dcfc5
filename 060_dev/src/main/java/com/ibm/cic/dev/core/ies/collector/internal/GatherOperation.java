package com.ibm.cic.dev.core.ies.collector.internal;

import com.ibm.cic.dev.core.eclipse.build.EclipseBuildDescription;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildDocFactory;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.concurrent.CICDevCoreWork;
import com.ibm.cic.dev.core.concurrent.WorkItem;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.reports.ies.ComponentBuildSection;
import com.ibm.cic.dev.core.reports.ies.IESCollectorReport;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.CicP2Model;
import com.ibm.cic.p2.model.IP2ArtifactSource;
import com.ibm.cic.p2.model.IP2MetadataSource;
import com.ibm.cic.p2.model.IP2Session;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Resolves every component definition, publishes each resolved one on the shared work queue, waits
 * for all publishing to finish, then builds one metadata and one artifact composite over the
 * per-component repositories.
 */
public class GatherOperation  {
	private CollectorDocument fDoc;
	private ArrayList fResolvedComps;
	private EclipseBuildDocFactory fFactory;
	private File fOutput;
	private String fBuildId;
	private boolean fFailOnError;
	private IOpLogger fLog;
	private IESCollectorReport fReport;

	public GatherOperation(CollectorDocument cd, EclipseBuildDescription buildDoc, EclipseBuildDocFactory factory, File output, String buildId, boolean failOnError, IOpLogger log, IESCollectorReport report) {
		this.fDoc = cd;
		this.fLog = log;
		this.fFactory = factory;
		this.fOutput = output;
		this.fBuildId = buildId;
		this.fResolvedComps = new ArrayList();
		this.fFailOnError = failOnError;
		this.fReport = report;
	}


	/**
	 * Execute the operation.
	 * @param monitor
	 * @return
	 */
	public IStatus execute(IProgressMonitor monitor) {
		// The monitor is replaced before use, and the finally block calls done() on this
		// replacement.
		monitor = OpUtils.checkMonitor(monitor);
		MultiStatus ms = OpUtils.newMultiStatus();
		IP2Session session = CicP2Model.getDefault().getP2Session();
		try {
			// With fail-on-error set, the first resolve failure comes back here and no component
			// is published. The composite step still runs over whatever was resolved before that
			// failure.
			IStatus s = resolveComponents(monitor);
			if (!s.isOK())
				ms.add(s);
			if (s.isOK() || (!fFailOnError && !s.matches(IStatus.CANCEL))) {
				// Created before any work item so that each PublishWorkItem constructor registers
				// its component as pending before the item is queued. Without this, waitFor could
				// see an empty list and return early.
				WorkMutex mutex = new WorkMutex();
				ComponentDefinition def;
				for (Iterator iter = fResolvedComps.iterator(); iter.hasNext();) {
					def = (ComponentDefinition) iter.next();
					ComponentPublisher pub = new ComponentPublisher(session, def, this.fDoc.getPlatforms(), this.fOutput, this.fLog, this.fReport);
					PublishWorkItem work = new PublishWorkItem(mutex, def, pub, new IPublishWorkListener() {

						public void complete(ComponentDefinition deff, IStatus ss, boolean failed) {
							if (!ss.isOK()) {
								fReport.addStatus(ss);
								fLog.logStatus(ss);
							}
							if (failed) {
								fReport.addStatus(CICDevCore.getDefault().createErrorStatus(Messages.bind("The component build {0} completed with errors.", deff.getLabel()), null));
							}
						}
					});

					CICDevCoreWork.getInstance().addWork(work);
				}

				// Now wait for all the publishing to finish
				try {
					// Blocks until every queued component has called workDone. An interrupt
					// abandons the wait and skips the composite step, but the finally block still
					// runs.
					mutex.waitFor();
				} catch (InterruptedException e) {
					return CICDevCore.getDefault().createErrorStatus("[INTERNAL ERROR]", e);
				}
			}

			// Now tie together all the publishers into composites for each -
			// artifacts & metadata
			Iterator iter = fResolvedComps.iterator();
			ComponentDefinition def;
			ArrayList metaRepos = new ArrayList(fResolvedComps.size());
			ArrayList artRepos = new ArrayList(fResolvedComps.size());
			IP2MetadataSource mdRepo;
			IP2ArtifactSource artRepo;
			while (iter.hasNext()) {
				def = (ComponentDefinition) iter.next();
				mdRepo = def.getAllMetadataRepo();
				if (mdRepo != null) {
					URI uri = mdRepo.getLocation();

					// Get the "path" part of the URI, convert to a File location, and make a web path from it, and then create a URI
					File f = new File(uri);
					// Each child location is rewritten as a web URL relative to the parent of the
					// build root, so the composite points at published locations rather than local
					// files.
					String loc = IESCollectorReport.makeWebPath(fReport.getWebRoot(), fReport.getBuildRoot().getParentFile(), f);
					URI sub = URI.create(loc);
					metaRepos.add(sub);
				}
				
				artRepo = def.getAllArtifactRepo();
				if (artRepo != null){
					URI uri = artRepo.getLocation();
					
					File f = new File(uri);
					String loc = IESCollectorReport.makeWebPath(fReport.getWebRoot(), fReport.getBuildRoot().getParentFile(), f);
					URI sub = URI.create(loc);
					artRepos.add(sub);
				}

			}
			URI[] childmeta = new URI[metaRepos.size()];
			childmeta = (URI[]) metaRepos.toArray(childmeta);
			
			// Create the composite, and then if valid, record the location to the main report
			try {
				IP2MetadataSource metaComp = session.createMetadataComposite(fOutput, fBuildId, childmeta, null);
				if (metaComp != null)
					fReport.setMainMetadataComposite(this.fOutput);
			} catch (CoreException e) {
				ms.add(e.getStatus());
				fLog.logError(e);
				fReport.addStatus(e.getStatus());
			}
			URI[] childArts = new URI[artRepos.size()];			
			childArts = (URI[]) artRepos.toArray(childArts);
			try {
				IP2ArtifactSource artComp = session.createArtifactComposite(fOutput, fBuildId, childArts, null);
				if (artComp != null)
					fReport.setMainArtifactComposite(this.fOutput);				
			} catch (CoreException e) {
				ms.add(e.getStatus());
				fLog.logError(e);
				fReport.addStatus(e.getStatus());
			}
			
			return ms;
		} finally {
			// Runs on every exit, including the interrupted return, so the session is always
			// disposed and the report is always written. A report write failure is only logged.
			monitor.done();
			session.dispose();
			try {
				fReport.write(false);
			} catch (CoreException e1) {
				fLog.logException(e1);
			}
		}
	}

	/**
	 * Resolves each definition in order and records its features and bundles in the report. Only
	 * definitions that resolve without an exception are added to fResolvedComps.
	 */
	private IStatus resolveComponents(IProgressMonitor monitor) {		
		ComponentDefinition[] defs = fDoc.getComponentDefinitions();
		monitor.beginTask("Resolving components.", defs.length);
		MultiStatus ms = OpUtils.newMultiStatus();
		ComponentBuildSection reportEntry = null;
		try {
			for (int i = 0; i < defs.length; i++) {
				try {
					defs[i].resolve(fFactory);
					reportEntry = fReport.getComponentSection(defs[i]);
					ComponentFeature[] features = defs[i].getFeatures();
					for (int j = 0; j < features.length; j++) {
						reportEntry.addFeature(features[j].getId(), features[j].getVersionStr());
					}
					ComponentPlugin[] plugins = defs[i].getPlugins();
					for (int j = 0; j < plugins.length; j++) {
						reportEntry.addBundle(plugins[j].getId(), plugins[j].getVersionStr());
					}
					fResolvedComps.add(defs[i]);
				} catch (CoreException ce) {
					// The status is returned without being added to the report. The finally block
					// still writes the report.
					if (fFailOnError)
						return ce.getStatus();
	
					// Record status in report
					reportEntry = fReport.getComponentSection(defs[i]);
					reportEntry.addStatus(ce.getStatus());
	
					OpUtils.addToStatus(ms, ce.getStatus());
				}
				monitor.worked(1);
				// Cancellation is checked only after a whole definition has been handled, so a
				// definition in progress is never left half-recorded.
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
			}
			
			return ms;
		} finally {
			monitor.done();
			try {
				fReport.write(false);
			} catch (CoreException e) {
				fLog.logException(e);
			}			
		}
	}

	private interface IPublishWorkListener {
		
		/**
		 * A set of work for a component has completed.
		 * @param def
		 * @param ss
		 * @param failed true if any part of the publishing failed.
		 */
		void complete(ComponentDefinition def, IStatus ss, boolean failed);
		
	}
	
	
	private class PublishWorkItem extends WorkItem {

		private ComponentPublisher fPublisher;
		private IPublishWorkListener fListener;
		private ComponentDefinition fDef;
		/**
		 * Shared by every work item from one execute call.
		 */
		private WorkMutex Mutex;

		public PublishWorkItem(WorkMutex mutex, ComponentDefinition def, ComponentPublisher pub, IPublishWorkListener listener) {
			this.fPublisher = pub;
			this.fListener = listener;
			this.fDef = def;
			this.Mutex = mutex;
			this.Mutex.addWork(def);
		}

		/**
		 * The listener is called before workDone so that its report entries exist before the
		 * waiting thread continues. workDone is reached even if execute or complete throws.
		 */
		public void doWork() throws CoreException {
			try {
				IStatus s = this.fPublisher.execute(new NullProgressMonitor());
				this.fListener.complete(fDef, s, fPublisher.failed());
			} finally {
				Mutex.workDone(fDef);
			}
		}
		
	}

	/**
	 * Holds onto a list of pending work. We need to know when the last work item is completed before continuing.
	 *
	 */
	private class WorkMutex {
		
		private ArrayList Pending;
		
		public WorkMutex() {
			Pending = new ArrayList();
		}
		
		/**
		 * Add the item to the list of pending items
		 * @param def
		 */
		void addWork(ComponentDefinition def) {
			synchronized(Pending) {
				Pending.add(def);
			}
		}
		
		/**
		 * Finished working with the item, so it is removed from the pending list, and waiters are notified that the list may have changed.
		 * @param def
		 */
		void workDone(ComponentDefinition def) {
			synchronized(Pending) {
				// This removes only the first equal entry, so a definition added twice needs two
				// workDone calls before the wait ends.
				this.Pending.remove(def);	
				Pending.notifyAll();
			}
		}
		
		/**
		 * Enter a wait state until the pending list becomes empty
		 * @throws InterruptedException
		 */
		void waitFor() throws InterruptedException {
			synchronized(Pending) {
				while (Pending.size() > 0) {
					// A timed wait in a loop re-checks the list at least every 30 seconds, which
					// covers a missed notify as well as spurious wakeups.
					Pending.wait(30000);
				}
			}
		}
	}
	
	
}
