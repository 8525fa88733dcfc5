/*
 * Shows a console dialog that lets the user reopen a repository during an operation, then reports
 * the outcome. Each prompt builds a fresh PrivateConManager whose first page is
 * ConPageOpenRepository, gives it a data context that holds an opener, and runs it. Afterwards the
 * context's result status and the opener's opened repository form the returned result. Every
 * manager takes its IO from the static override, so that override must be set before prompting for
 * it to take effect.
 */
package com.ibm.cic.agent.internal.console;

import com.ibm.cic.agent.core.sharedUI.AgentReopenRepositoryUtil;
import com.ibm.cic.agent.internal.console.manager.ConDataCtxtOpenRepository;
import com.ibm.cic.agent.internal.console.pages.ConPageOpenRepository;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.console.manager.AConManager;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.pages.AConPage;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IReopenRepositoryPrompter;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ConAgentReopenRepositoryPrompter implements IReopenRepositoryPrompter {

	private static final Logger log = Logger.getLogger(ConAgentReopenRepositoryPrompter.class);
	/**
	 * Shared by all instances and read each time a PrivateConManager is built; it stays null until
	 * setOverrideConIO is called.
	 */
	private static IConIO m_overrideConIO;

	private String application;
	
	public ConAgentReopenRepositoryPrompter(String application) {
		this.application = application;
	}
	
	public static void setOverrideConIO(IConIO IO) {
		m_overrideConIO = IO;
	}

	@Override
	public ReopenRepositoryResult promptOpenRepository(IRepositoryGroup group, IOfferingOrFix offeringOrFix, IRepositoryInfo repoInfo, IArtifactSession session, IArtifact artifact) {
		PrivateConManager conManager = new PrivateConManager(application);
		AgentReopenRepositoryUtil.RepositoryOpener opener = new AgentReopenRepositoryUtil.RepositoryOpener(group, offeringOrFix, session, artifact, repoInfo) {
			@Override
			public IStatus openAndValidateRepository(String location, IProgressMonitor monitor) {
				// wrap open authenticate to filter out success statuses -> IRepositoryStatus
				IStatus status = super.openAndValidateRepository(location, monitor);
				if (CommonSharedUIUtils.isRepositoryStatusMessage(status))
					return Status.OK_STATUS;
				return status;
			}
		};
		
		ConDataCtxtOpenRepository dc = new ConDataCtxtOpenRepository(application, opener);
		
		conManager.setDataContext(dc);
		// The run status is only logged when it is not OK; the returned result uses the status
		// recorded in the data context, not this one.
		IStatus status = conManager.run();
		log.statusNotOK(status);
		
		return new ReopenRepositoryResult(dc.getResultStatus(), group, opener.getOpenedRepository());
	}

	private static class PrivateConManager extends AConManager {

		public PrivateConManager(String application) {
			super(m_overrideConIO, application);
		}

		@Override
		protected AConPage getWelcomePage() {
			return new ConPageOpenRepository(this);
		}
		
	}

}
