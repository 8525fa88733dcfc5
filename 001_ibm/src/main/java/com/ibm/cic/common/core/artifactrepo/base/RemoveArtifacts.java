/*
 * Removes a batch of artifacts from repositories by filling in the per-record and TOC hooks of its
 * base class. A caller wraps each artifact's locator in a RemoveInput through createRemoveRequest.
 * doSingleRecord deletes that artifact through the repository's write view without touching the
 * TOC, and stores the result in the record's history. getArtifactForToc gives back the artifact
 * for each remove request, and doUpdateToc hands those artifacts to the TOC updater's remove call.
 */
package com.ibm.cic.common.core.artifactrepo.base;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.impl.IArtifactTocUpdate;
import com.ibm.cic.common.core.artifactrepo.impl.RepoAs;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Remove a set of artifacts from repositories.
 * 
 * 
 */
public class RemoveArtifacts extends AbstractModifyArtifactsAndUpdateToc {

    protected RemoveArtifacts() {
        super(false);

    }
    /**
     * Shared instance; since the constructor is protected, other instances can come only from
     * subclasses.
     */
    public static final IArtifactOperationMultiple INSTANCE = new RemoveArtifacts();

    /**
     * Input request to delete an artifact.
     * 
     * 
     */
    public static class RemoveInput implements IArtifactOperation.IArtifactOperationInput {

        IArtifactLocator locator;

        public RemoveInput(IArtifactLocator locator) {
            this.locator = locator;
        }

        public IArtifactLocator getLocator() {
            return locator;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("locator='");
            // Requires a non-null locator; toString output takes the form locator='<locator
            // text>'.
            sb.append(locator.toString());
            sb.append("'"); //$NON-NLS-1$
            return sb.toString();
        }

    }

    /**
     * Create an artifact remove request.
     * 
     * @param locator locator of the artifact to remove.
     * @return Artifact remove request input.
     */
    public static IArtifactOperation.IArtifactOperationInput createRemoveRequest(IArtifactLocator locator) {

        return new RemoveInput(locator);

    }

    /**
     * @copydoc AbstractModifyArtifactsAndUpdateToc#doSingleRecord(IReadArtifactRepo,
     *          IArtifactSession, SingleArtifactOperationOptions, IArtifactOperationRecord,
     *          IProgressMonitor)
     */
    protected boolean doSingleRecord(IReadArtifactRepo repo,
            IArtifactSession session,
            SingleArtifactOperationOptions options,
            IArtifactOperation.IArtifactOperationRecord record,
            IProgressMonitor monitor) {

        IArtifactOperation.IArtifactOperationInput input = record.getInput();
        // Inputs of any other type are not touched here; returning false tells the caller this
        // record was not handled.
        if (input instanceof RemoveInput) {

            RemoveInput removeInput = (RemoveInput)input;

            // The TOC is deliberately left as is at this point; removed entries are taken out of
            // it separately through doUpdateToc.
            IStatus status = RepoAs.IArtifactWrite(repo).removeArtifactNoTocUpdate(session, removeInput.getLocator(), monitor);

            // The removal status is stored whatever its severity, so a failed delete still returns
            // true below and shows up only in the record's history.
            record.getHistory().setHistoryStatus(session, status);

            return true;
        }

        return false;
    }

    /**
     * @copydoc AbstractModifyArtifactsAndUpdateToc#doUpdateToc(IArtifactTocUpdate,
     *          IArtifactSession, IArtifact[],
     *          IProgressMonitor)
     */
    protected IStatus doUpdateToc(IArtifactTocUpdate tocUpdate,
            IArtifactSession session,
            IArtifact[] artifacts,
            IProgressMonitor monitor) {

        // The updater's status is passed back unchanged, so any error or warning it reports
        // reaches the caller as is.
        IStatus status = tocUpdate.updateArtifactTocRemove(session, artifacts, monitor);

        return status;
    }

    /**
     * @copydoc AbstractModifyArtifactsAndUpdateToc#getArtifactForToc(IArtifactOperationRecord)
     */
    protected IArtifact getArtifactForToc(IArtifactOperation.IArtifactOperationRecord record) {

        IArtifactOperation.IArtifactOperationInput input = record.getInput();
        if (input instanceof RemoveInput) {

            RemoveInput removeInput = (RemoveInput)input;

            // The artifact is read from the locator given when the request was created, so this
            // stays in step with the artifact that doSingleRecord deleted.
            return removeInput.getLocator().getArtifact();
        }

        // A record that is not a remove request contributes no artifact to the TOC update.
        return null;
    }

}
