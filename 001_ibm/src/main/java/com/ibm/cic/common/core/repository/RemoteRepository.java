/*
 * Defines a read-only file-based repository of type "Remote". The constructor wires in an artifact
 * repository that reports this object as its owner, a default layout policy and site properties.
 * Initialization runs the parent setup, loads the site properties, checks the version only when
 * those properties exist, and then initializes the artifact repository. It stops at the first
 * status that is not OK. Writing is refused: isWritable is false, the repository info is marked
 * non-writable, and update-offering requests return a cancel status.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.model.IOffering;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The Remote repository is a implemented in most ways as the parent class. There are only a few
 * small modifications.
 */
public class RemoteRepository extends AbstractFileBasedRepository {
	/**
	 * Both values are public, static and mutable; the no-argument constructor reads them when it
	 * runs.
	 */
	public static String REPOSITORY_TYPE = "Remote"; //$NON-NLS-1$
	public static String REPOSITORY_VERSION = "0.0.0.1"; //$NON-NLS-1$

	public RemoteRepository() {
		this(REPOSITORY_TYPE, REPOSITORY_VERSION);
	}
	
	public RemoteRepository(String type, String version) {
		super(type, version);
		// The anonymous subclass overrides getRepository so that the artifact repository points
		// back to this enclosing repository.
		setArtifactRepository(new RemoteArtifactRepository()
		{
			@Override
			public IRepository getRepository()
			{
				return RemoteRepository.this;
			}
		});
		setLayoutPolicy(new LayoutPolicyDefaultLayout(this));
		setSiteProperties(new RepositoryFileBasedSiteProperties(getLP()));
	}

	@Override
	public IStatus initializeRepository(IRepositoryInfo repInfo) {
		IStatus result = super.initializeRepository(repInfo);
		if (result.isOK()) {
			result = getSiteProperties().load();
			// A missing site-properties file skips the version check, and initialization still
			// goes on to the artifact repository.
			if (result.isOK() && getSiteProperties().exists()) {
				result = checkVersion();
			}
			if (result.isOK()) {
				result = getArtifactRepository().initializeArtifactRepository(repInfo);
			}
		}
		return result;
	}

	/**
	 * Classes looked up by name in getAdapter and cached here after the first lookup; each starts
	 * as null.
	 */
	static Class revealFileLocationsClass;
	static Class revealArtifactFileLocationsClass;

	/**
	 * Exposes the artifact roots and their names from the wrapped artifact-locations object; it
	 * reports no temp or extra directory.
	 */
	static class RevealFileLocations implements com.ibm.cic.common.core.repository.IRevealFileLocations {
		private com.ibm.cic.common.core.internal.artifactrepo.IRevealArtifactFileLocations ral;
		public RevealFileLocations(com.ibm.cic.common.core.internal.artifactrepo.IRevealArtifactFileLocations ral) {
			this.ral = ral;
		}

		public File[] revealUsedArtifactRoots() {
			return ral.revealUsedArtifactRoots();
		}

		public String[] revealArtifactRootNames() {
			return ral.revealArtifactRootNames();
		}

		public File getTempDir() {
			return null;
		}

		public File getExtraDir() {
			return null;
		}
	}

	public Object getAdapter(Class adapter) {
		Class revealerClass = revealFileLocationsClass;
		if (revealerClass==null)
		{
			try {
				revealerClass = Class.forName("com.ibm.cic.common.core.repository.IRevealFileLocations"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				// A missing interface class is turned into an error rather than a null adapter.
				throw new NoClassDefFoundError(e.getMessage());
			}
			revealFileLocationsClass = revealerClass;
		}
		if (adapter==revealerClass) {
			Class artifactLocationsClass = revealArtifactFileLocationsClass;
			if (artifactLocationsClass==null)
			{
				try {
					artifactLocationsClass = Class.forName("com.ibm.cic.common.core.internal.artifactrepo.IRevealArtifactFileLocations"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				revealArtifactFileLocationsClass = artifactLocationsClass;
			}
			// The recursive call asks for the artifact-locations type, which does not match the
			// revealer class and so falls through to super.getAdapter.
			com.ibm.cic.common.core.internal.artifactrepo.IRevealArtifactFileLocations ral = (com.ibm.cic.common.core.internal.artifactrepo.IRevealArtifactFileLocations) getAdapter(artifactLocationsClass);
			if (ral != null)
				return new RevealFileLocations(ral);
			return null;
		}
		return super.getAdapter(adapter);
	}

	@Override
	protected void setRepositoryInfo(IRepositoryInfo repInfo) throws CoreException, IOException {
		super.setRepositoryInfo(repInfo);
		// Applied after the parent has stored the info, so this repository is always left
		// non-writable.
		repInfo.setWritable(false);
	}

	@Override
	public IStatus getStatus(boolean reEvaluate) {

		// Access is checked only when re-evaluating. A missing site-properties file returns an
		// error at once without storing it, and an exception is stored as the status.
		if (reEvaluate) {
			try {

					if (!getSiteProperties().exists()) {
					return new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this);
				} else
					// if we got this far, all must be good
					setStatus(Status.OK_STATUS);

			} catch (Exception e) {
				IStatus status = RepositoryStatus.createSpecificStatus(new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this), e);
				setStatus(status);
			}
		}
		return super.getStatus(reEvaluate);
	}

	@Override
	public boolean isWritable() {
		return false;
	}

	@Override
	public IStatus setUpdateOffering(IOffering updateOffering, IOffering baseOffering){
		// Remote repositories accept no update-offering links; the request is refused with a
		// cancel status.
		return Status.CANCEL_STATUS;
	}
	
	@Override
	public IStatus unsetUpdateOffering(IOffering updateOffering){
		return Status.CANCEL_STATUS;
	}

}
