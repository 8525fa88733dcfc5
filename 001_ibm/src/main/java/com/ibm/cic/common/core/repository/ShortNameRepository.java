/*
 * A file-based repository type whose artifact repository resolves artifacts through short file
 * names, paired with a short-name layout policy and file-based site properties. Initialization
 * succeeds only when base setup succeeds, the site properties load and exist, and the version
 * check passes; otherwise it returns CANCEL_STATUS.
 */
package com.ibm.cic.common.core.repository;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ShortNameRepository extends AbstractFileBasedRepository {

	public static String REPOSITORY_TYPE = "ShortName"; //$NON-NLS-1$
	public static String REPOSITORY_VERSION = "0.0.0.1"; //$NON-NLS-1$
	
	public ShortNameRepository() {
		super(REPOSITORY_TYPE, REPOSITORY_VERSION);
		
		// The anonymous subclass binds the artifact repository to this instance, which
		// getRepositoryURL uses for the location and names.
		setArtifactRepository(new ShortNameArtifactRepository() {
			
			public IRepository getRepository() {
				return ShortNameRepository.this;
			}
		});
		
		setLayoutPolicy(new LayoutPolicyShortName(this));
		setSiteProperties(new RepositoryFileBasedSiteProperties(getLP()));
	}
	
	public IStatus initializeRepository(IRepositoryInfo repInfo) {
		if (super.initializeRepository(repInfo).isOK()) {
			getSiteProperties().load();
			if (getSiteProperties().exists() && checkVersion().isOK()) {
				return getArtifactRepository().initializeArtifactRepository(repInfo);
			}
		}
		return Status.CANCEL_STATUS;
	}

	public IStatus getStatus(boolean reEvaluate) {
		// A missing site-properties file returns an error directly without storing it, while an
		// exception is stored through setStatus before the base class reports.
		if (reEvaluate) {
			try {
				if (!getSiteProperties().exists()) {
					return new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this);
				}
				setStatus(Status.OK_STATUS);
			} catch (Exception e) {
				IStatus status = RepositoryStatus.createSpecificStatus(new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, this), e);
				setStatus(status);
			}
		}
		return super.getStatus(reEvaluate);
	}
	
}
