/*
 * Runs an assembly in phases. Each contribution in the build document whose referenced document is
 * an EclipseBuildContribution is wrapped in an IESComponentBuild, and each build's content is
 * resolved. Metadata is then copied on a work group, followed by artifacts, and the outputs are
 * linked into metadata and artifact composites under the build folder root, validated and recorded
 * in the known-builds file. Listeners get a builds-defined event, one event per resolved build,
 * and a build-done event from the finally block. Errors from every phase collect in one
 * MultiStatus, which getStatus exposes while the run is still going.
 */
package com.ibm.cic.dev.core.ies.internal;

import com.ibm.cic.dev.artifact.p2.repo.CicP2Artifacts;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSession;
import com.ibm.cic.dev.artifact.p2.repo.IP2ArtifactSource;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.concurrent.CICDevCoreWork;
import com.ibm.cic.dev.core.concurrent.WorkGroup;
import com.ibm.cic.dev.core.concurrent.WorkItem;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildContribution;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildDescription;
import com.ibm.cic.dev.core.eclipse.build.EclipseBuildDocument;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.p2.internal.OpUtils;
import com.ibm.cic.p2.model.IP2MetadataSource;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This is the main engine that guides the execution of the assembly.
 */
public class IESBuildExecutor {
	
	public interface IIESBuildListener
	{
		public void onEvent(IESBuildEvent ev);
	}
	
	/**
	 * Listeners are called in the order they were added; the list is empty until addListener is
	 * called.
	 */
	private ArrayList fListeners = new ArrayList(1);
	private CollectorParameters	fParams;
	/**
	 * Stays null until execute builds it, and getComponentBuilds returns an empty array until
	 * then.
	 */
	private ArrayList			fCompBuilds;
	private KnownBuilds	fKnown;
	private IESContentLocator fLocator;
	private IESEventFactory fEvents;
	/**
	 * Null before execute, then the same MultiStatus that execute fills, so readers see errors as
	 * they are added.
	 */
	private IStatus			fStatus;

	public IESBuildExecutor(CollectorParameters params) {
		fParams = params;
		fEvents = new IESEventFactory(this);
	}
	
	public void addListener(IIESBuildListener listener)
	{
		fListeners.add(listener);
	}
	
	/**
	 * Listeners run on the calling thread; if one throws, the listeners after it do not get the
	 * event.
	 */
	protected void emitEvent(IESBuildEvent event)
	{
		Iterator iter = fListeners.iterator();
		while (iter.hasNext())
		{
			((IIESBuildListener)iter.next()).onEvent(event);
		}
	}
	
	public IStatus execute(IProgressMonitor monitor) {
		monitor = OpUtils.checkMonitor(monitor);
		MultiStatus ms = OpUtils.newMultiStatus();
		// Set before any phase runs, so listeners reading getStatus see partial results as they
		// accrue.
		fStatus = ms;
		IP2ArtifactSession session = null;
		try {
			session = CicP2Artifacts.getDefault().getP2ArtifactSession();

			// - build artifact and metadata composites for final assembly
			// - track components for error reporting
			
			EclipseBuildDescription.ContributionReference[] contribs = fParams.BuildDoc.getContributions();
			fCompBuilds = new ArrayList(contribs.length);
			monitor.beginTask(Messages.IESBuildExecutor_msgBuilding, contribs.length);
			
			for (int i = 0; i < contribs.length; i++)
			{
					EclipseBuildDocument doc = contribs[i].getReferencedBuildDocument();
					// Other document types are skipped, so there can be fewer builds than
					// contributions, while the monitor task is still sized by contribs.length.
					if (doc instanceof EclipseBuildContribution)
					{
						IESComponentBuild build = new IESComponentBuild(session, this, fParams, (EclipseBuildContribution) doc);
						fCompBuilds.add(build);
					}
			}
			
			// emit event for list of components to build
			IESBuildEvent ev = fEvents.buildsDefined();
			// Fired before KnownBuilds and the locator exist, so a listener calling getLocator at
			// this point gets null.
			emitEvent(ev);
			
			// - read known builds
			fKnown = new KnownBuilds(fParams.KnownBuildsFile, session, session, fParams.Logger);
			// - instantiate locator		
			fLocator = new IESContentLocator(session, fKnown, fParams.WildcardResolve);
			
			// - resolve content
			
			Iterator iter = fCompBuilds.iterator();
			while (iter.hasNext())
			{
				IESComponentBuild build = (IESComponentBuild) iter.next();
				// Builds resolve one after another in contribution order, and each one's event
				// fires right after it resolves.
				build.resolveContent(monitor);		
				// add event for build resolved()
				emitEvent(fEvents.buildResolved(build));
			}
			
			// check for resolution errors
			iter = fCompBuilds.iterator();
			while (iter.hasNext())	
			{
				IESComponentBuild build = (IESComponentBuild) iter.next();
				if (build.getStatus().matches(IStatus.ERROR))
				{
				ms.add(CICDevCore.getDefault().createErrorStatus(
						Messages.bind(Messages.IESBuildExecutor_errResolve, build.getName()),
						null));
					// report subbuild errors
					OpUtils.addToStatus(ms, build.getStatus());
					
				}
			}	
		
			
			// Without FailEarly the run continues, and the status checks below keep failed builds
			// out of the copy phases.
			if (ms.matches(IStatus.ERROR) && fParams.FailEarly) {
				return ms;
			}

			// - do parallel copy for metadata
			CICDevCoreWork.getInstance().setThreadPoolSize(2);
			
			WorkGroup copyGroup = new WorkGroup();
				
			iter = fCompBuilds.iterator();
			while (iter.hasNext()) {
				IESComponentBuild build = (IESComponentBuild) iter.next();
				if (!build.getStatus().matches(IStatus.ERROR))
				{
					CopyMetadataWork work = new CopyMetadataWork(build);
					copyGroup.addWork(work);
				}
			}
			copyGroup.start();
			// waitFor blocks until every copy item ends, so the check below reads each build's
			// final status.
			copyGroup.waitFor();
			
			
			// test for copy errors
			iter = fCompBuilds.iterator();
			while (iter.hasNext()) {
				IESComponentBuild build = (IESComponentBuild) iter.next();
				// A build that failed resolution and was not copied still has an error status, so
				// without FailEarly it is reported here again.
				if (build.getStatus().matches(IStatus.ERROR)) {
					ms.add(CICDevCore.getDefault().createErrorStatus(
							Messages.bind
							("Error copying metadata for component.", build.getName()), //$NON-NLS-1$
							null));
					// report subbuild errors
					OpUtils.addToStatus(ms, build.getStatus());
				}
			}	
			// The artifact copy below runs with the default pool sizes.
			CICDevCoreWork.getInstance().setDefaultPoolsSize();
	
			// - do parallel copy for artifacts
			if (ms.matches(IStatus.ERROR) && fParams.FailEarly) {
				return ms;
			}
			
			WorkGroup artifactCopyGroup = new WorkGroup();
			
			iter = fCompBuilds.iterator();
			while (iter.hasNext()) {
				IESComponentBuild build = (IESComponentBuild) iter.next();
				
				// Builds that failed the metadata copy are skipped here.
				if (!build.getStatus().matches(IStatus.ERROR))
				{
					CopyArtifactWork work = new CopyArtifactWork(build);
					artifactCopyGroup.addWork(work);
				}
			}
			
			artifactCopyGroup.start();
			artifactCopyGroup.waitFor(); // wait for all jobs to finish before running validation
			
			iter = fCompBuilds.iterator();
			ArrayList artRepos = new ArrayList(fCompBuilds.size());
			ArrayList metaRepos = new ArrayList(fCompBuilds.size());
			// Children are linked by paths relative to the root; for example, a root of file:/b/
			// and an output of file:/b/comp1/ give comp1/.
			URI outURI = fParams.BuildFolderRoot.toURI();
			
			while (iter.hasNext())
			{
				IESComponentBuild build = (IESComponentBuild) iter.next();
				 // Info-level statuses are not OK but add no summary entry; they are only logged.
				 if (!build.getStatus().isOK()) {
					if (build.getStatus().matches(IStatus.ERROR)) {
						ms.add(CICDevCore.getDefault().createErrorStatus(
								Messages.bind
								(Messages.IESBuildExecutor_buildError, build.getName()),
								null));
					} else if (build.getStatus().matches(IStatus.WARNING)) {
						ms.add(CICDevCore.getDefault().createWarningStatus(
								Messages.bind
								(Messages.IESBuildExecutor_buildWarning, build.getName()),
								null));
					}
					// message logging
					fParams.Logger.logStatus(build.getStatus());
				 }
				
				 //link repositories
				 if (build.getArtifactOutput() != null) {
					// Outputs are linked regardless of the build's status, so a failed build that
					// produced output still joins the composite.
					URI aURI = build.getArtifactOutput().getLocation();
					artRepos.add(outURI.relativize(aURI));
				}

				if (build.getMetadataOutput() != null) {
					URI mURI = build.getMetadataOutput().getLocation();
					metaRepos.add(outURI.relativize(mURI));
				}

			}
			URI[] arts = new URI[artRepos.size()];
			arts = (URI[])artRepos.toArray(arts);
			URI[] meta = new URI[metaRepos.size()];
			meta = (URI[])metaRepos.toArray(meta);
			
			// Both composites use the build root and BuildId; if no build produced output, the
			// arrays are empty.
			IP2ArtifactSource artifactOut = session.createArtifactComposite(fParams.BuildFolderRoot, fParams.BuildId, arts, null);
			IP2MetadataSource metadataOut = session.createMetadataComposite(fParams.BuildFolderRoot, fParams.BuildId, meta, null);
			// validate the assembled composites
			IESValidator validate = new IESValidator(metadataOut, artifactOut);
			
			// add validation errors to log
			IStatus status = validate.validate();
			// Validation problems are only logged and never added to ms, so they change neither
			// the returned severity nor the severity recorded for the build.
			if (!status.isOK()) {
				fParams.Logger.logStatus(status);
			}
			
			// update known build file after build
			if (fParams.ReportFileName != null)
				fKnown.addBuild(
					new File(fParams.BuildFolderRoot, fParams.ReportFileName),
					System.currentTimeMillis(),
					fParams.BuildId,
					ms.getSeverity());
			else
				fKnown.addBuild(fParams.BuildFolderRoot, System.currentTimeMillis(), fParams.BuildId, ms.getSeverity());
			
			// Reached only on the normal path, so runs that return early or throw are not
			// recorded.
			fKnown.write();
		
			return ms;
		} catch (Throwable t) {
			t.printStackTrace();
			// Any Throwable, including one from a listener or the session, is appended to the same
			// ms, so statuses gathered earlier are kept.
			ms.add(CICDevCore.getDefault().createErrorStatus(t.toString(), t));
			return ms;
		} finally {
			if (session != null) {
				// Runs on every exit, including the FailEarly returns.
				session.dispose();
			}
			// Fired on every exit after the session is disposed, so the report sees the final
			// status and builds.
			emitEvent(fEvents.buildDone());
			monitor.done();
		}
	}
	
	public IESComponentBuild[] getComponentBuilds() {
		if (fCompBuilds == null) { 
			return new IESComponentBuild[0];
		}
		IESComponentBuild[] ret = new IESComponentBuild[fCompBuilds.size()];
		return (IESComponentBuild[]) fCompBuilds.toArray(ret);
	}
	
	public IESContentLocator getLocator() {
		return fLocator;
	}
	
	public IStatus getStatus()
	{
		return fStatus;
	}
	
	/**
	 * Used by the report to store component outputs relative to BuildFolderRoot.
	 */
	public String makeBuildRelativePath(File input)
	{
		return OpUtils.makeRelativePath(fParams.BuildFolderRoot, input);
	}
	
	/**
	 * Runs on a work group thread, which is why it gets its own monitor instead of the shared one.
	 */
	private class CopyMetadataWork extends WorkItem
	{
		private IESComponentBuild fBuild;
		public CopyMetadataWork(IESComponentBuild build)
		{
			super();
			fBuild = build;
		}
		
		public void doWork()
		{
			// no progress reporting
			fBuild.copyMetadata(new NullProgressMonitor());
		}		
	}
	private class CopyArtifactWork extends WorkItem
	{
		private IESComponentBuild fBuild;
		public CopyArtifactWork(IESComponentBuild build)
		{
			super();
			fBuild = build;
		}
		
		public void doWork()
		{
			// no progress reporting
			fBuild.copyArtifacts(new NullProgressMonitor());
		}		
	}
}
