/*
 * Reopens a repository at a location the user supplies, so an artifact needed by an offering or
 * fix can still be fetched. RepositoryOpener keeps the context of the failed access. Its
 * constructor picks the prompt title and message from the original repository's type, remembering
 * a disk label for volume repositories. openAndValidateRepository opens the new location into the
 * group, checks that the artifact is present and returns a status. getOpenedRepository exposes the
 * repository from the last open, and release clears the group and that reference.
 */
package com.ibm.cic.agent.core.sharedUI;

import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.repository.StatusCodes;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;
import com.ibm.cic.common.core.sharedUI.IRepositoryOpener;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.NLS;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AgentReopenRepositoryUtil {

	public static class RepositoryOpener implements IRepositoryOpener {
		private final IOfferingOrFix offeringOrFix;
		private final IRepositoryInfo originalRepoInfo;
		private final IRepositoryGroup group;
		private final IArtifact artifact;
		private final IArtifactSession session;
		private final String title;
		private final String titleMessage;
		/**
		 * Set only for volume repositories, from the disk set label or else the disk set id; null
		 * for other types or when both properties are missing.
		 */
		private String diskLabel;
		/**
		 * Holds the result of the latest openAndValidateRepository and is cleared by release.
		 */
		private IRepository repo;

		public RepositoryOpener(IRepositoryGroup group, IOfferingOrFix offeringOrFix, IArtifactSession session, IArtifact artifact,
				IRepositoryInfo originalRepoInfo) {
			super();

			this.session = session;
			this.group = group;
			this.offeringOrFix = offeringOrFix;
			this.artifact = artifact;
			this.originalRepoInfo = originalRepoInfo;

			IRepositoryInfo repoInfo = originalRepoInfo;
			// Only an exact "Volume" type gets the disk-specific title, message and label.
			if (repoInfo.getType().equals("Volume")) { //$NON-NLS-1$
				/*
				 * Volume repositories: remember the disk set label (or id) so
				 * the user can tell which disk to look for.
				 */
				diskLabel = repoInfo.getStringProperty("diskSetLabel"); //$NON-NLS-1$
				if (diskLabel == null) {
					diskLabel = repoInfo.getStringProperty("diskSetId"); //$NON-NLS-1$
				}
				title = Messages.AgentReopenRepositoryPrompter_VolumeRepo_title;
				titleMessage = Messages.AgentReopenRepositoryPrompter_VolumeRepo_titleMessage;
			} else {
				title = Messages.AgentReopenRepositoryPrompter_title;
				titleMessage = Messages.AgentReopenRepositoryPrompter_titleMessage;
			}
		}

		public String getTitle() {
			return title;
		}

		public String getTitleMessage() {
			return titleMessage;
		}

		public String getDiskLabel() {
			return diskLabel;
		}

		public IOfferingOrFix getOfferingOrFix() {
			return offeringOrFix;
		}

		public IStatus openAndValidateRepository(String location, IProgressMonitor monitor) {
			// The original disk set id is copied onto the new info so the reopened location keeps
			// the original disk set identity.
			IRepositoryInfo repInfo = RepositoryUtils.createRepInfoForExistingRepository(RepositoryGroup.getDefault(), location, null, null, location,
					null);

			String originalDiskSetId = originalRepoInfo.getStringProperty("diskSetId"); //$NON-NLS-1$
			if (originalDiskSetId != null) {
				repInfo.setProperty("diskSetId", originalDiskSetId); //$NON-NLS-1$
			}

			try {
				repo = RepositoryUtils.openExistingRepository(group, repInfo, monitor);
			} catch (CoreException e) {
				IStatus status = e.getStatus();
				// An error or cancel status is passed back unchanged; any other status, such as a
				// warning, is raised to ERROR, so every failed open reports as a failure.
				if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
					return status;
				}
				status = MultiStatusUtil.recodeLevel(status, IStatus.ERROR);
				return status;
			}

			boolean hasArtifact = false;
			// A null repository leaves hasArtifact false and falls into the not-available message
			// path.
			if (repo != null) {
				IStatus statusExists = RepoAs.IArtifactGet(repo).existsArtifact(session, artifact, monitor);
				hasArtifact = StatusCodes.isContentFound(statusExists);
			}

			if (!hasArtifact) {
				// constructs the message
				String message;
				// Because the original disk set id was copied above, reopening a volume repository
				// takes the disk set branch even when the new location gives no id of its own.
				String diskSetIdNow = repInfo.getStringProperty("diskSetId"); //$NON-NLS-1$

				// no artifact - there are three types of messages

				// The repository belongs to a disk set.
				if (diskSetIdNow != null) {
					String diskLabelNow = repInfo.getStringProperty("diskSetLabel"); //$NON-NLS-1$
					if (diskLabelNow != null) {
						message = NLS.bind(Messages.AgentReopenRepositoryPrompter_VolumeRepo_artifactNotAvailableOnDiskSetLabeled, new Object[] {
								artifact.toUserString(), OfferingUtil.getOfferingOrFixLabel(offeringOrFix, false), diskLabelNow });
					} else {
						// disk set without a label
						message = NLS.bind(Messages.AgentReopenRepositoryPrompter_VolumeRepo_artifactNotAvailableOnUnknownDiskSet, artifact.toUserString(),
								OfferingUtil.getOfferingOrFixLabel(offeringOrFix, false));
					}
				} else {
					// no disk set id: not a volume repository
					message  = NLS.bind(Messages.AgentReopenRepositoryPrompter_offeringNotAvailable, artifact.toUserString(),
							OfferingUtil.getOfferingOrFixLabel(offeringOrFix, false));
				}
				// The group is emptied so the location that lacks the artifact is not left
				// registered; the error status carries code 1.
				group.removeAllRepositories();
				return new Status(IStatus.ERROR, AgentActivator.getPluginId(), 1, message, null);

			}

			// When the artifact is present, the result is built from the repository info through
			// the shared status helpers.
			Map repLocationMsgList = new HashMap();
			CommonSharedUIUtils.generateRepositoryStatusList(repInfo, repLocationMsgList);
			return CommonSharedUIUtils.constructRepositoryStatus(repLocationMsgList);
		}

		public IRepository getOpenedRepository() {
			return repo;
		}

		/**
		 * Empties the whole group, not just this repository, and drops the reference so
		 * getOpenedRepository returns null afterwards.
		 */
		public void release() {
			group.removeAllRepositories();
			repo = null;
		}

		public IRepositoryInfo getRepositoryInfo() {
			return originalRepoInfo;
		}
	}
}
