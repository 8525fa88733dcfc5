/*
 * Defines the callback a repository uses to ask for a repository to be reopened, and the result it
 * returns: a status plus the group and repository that were opened. A result made by
 * noLongerAvailable has a warning status with code 2, an empty message and neither a group nor a
 * repository.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Base interface for a Repository to extend factory capabilities to provide prompting for repository re-opens.
 * 
 */
public interface IReopenRepositoryPrompter {

	/**
	 * Codes carried by a result's status; in this file only noLongerAvailable sets one, the
	 * warning code.
	 */
	int STATUS_OK_CODE_OPENED_REPOSITORY = 1;
	int STATUS_WARNING_CODE_NO_LONGER_AVAILABLE = 2;


	/**
	 * Class ReopenRepositoryResult
	 */
	public static class ReopenRepositoryResult {
		
		private IStatus status;
		private IRepositoryGroup group;
		private IRepository repository;
		
		public static ReopenRepositoryResult noLongerAvailable() {
			IStatus status = new Status(IStatus.WARNING, ComIbmCicCommonCorePlugin.getPluginId(), STATUS_WARNING_CODE_NO_LONGER_AVAILABLE, "", null); //$NON-NLS-1$
			return new ReopenRepositoryResult(status, null, null);
		}
		
		public ReopenRepositoryResult(IStatus status, IRepositoryGroup group, IRepository repository) {
			this.status = status;
			this.group = group;
			this.repository = repository;
		}
		public IRepositoryGroup getGroup() {
			return group;
		}
		public IRepository getRepository() {
			return repository;
		}
		public IStatus getStatus() {
			return status;
		}
		
		/**
		 * The repository part prints "null" when there is no repository and its repository info
		 * otherwise; the group is not included.
		 */
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("status="); //$NON-NLS-1$
			sb.append(status);
			sb.append(", repository="); //$NON-NLS-1$
			sb.append((repository != null) ? repository.getRepositoryInfo().toString() : null);
			return sb.toString();
		}
	}

	/**
	 * Prompts for reopening the repository described by reopenRepInfo.
	 */
	public abstract ReopenRepositoryResult promptOpenRepository(IRepositoryGroup group, IOfferingOrFix offeringOrFix, IRepositoryInfo reopenRepInfo, IArtifactSession session, IArtifact artifact);
	
}
