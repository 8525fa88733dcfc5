/*
 * Implements adding and removing artifacts in a writable artifact repository, and keeps the
 * repository's artifact TOC in step when it has one. The public add and remove entry points first
 * check that the repository status is OK. When no session is given, they open a temporary session
 * and close it afterwards. addArtifactNoTocUpdateChecked looks for an existing target, compares
 * digests and applies the AddOption's mode before handing the copy to the subclass's
 * doAddArtifact. addArtifact and removeArtifact then update the TOC using the artifact held by the
 * target locator, and log TOC failures without changing the returned status.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactLocator;
import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.IArtifactSessionFactory;
import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.artifactrepo.IReadArtifactRepo;
import com.ibm.cic.common.core.artifactrepo.base.ArtifactNewContentInfo;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.utils.MultiStatusUtil;
import com.ibm.cic.common.core.utils.SplitProgressMonitor;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.SimpleContentInfo;

import java.util.HashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Common code for write capabilities.
 */
public abstract class  AbstractWriteArtifactRepo extends AbstractReadArtifactRepo implements IArtifactWrite {

    /**
     * Returns null when no content info is given; otherwise returns the artifact rebuilt by
     * ArtifactNewContentInfo so it carries at least that content info. Callers store the result on
     * the target locator so that a later TOC update records the target's digests and size.
     */
    public static IArtifact getArtifactForToc(IArtifact artifact, IContentInfo newBestContentInfo) {
        if (newBestContentInfo != null) {
            // transform the artifact stored on the target locator if needed such that it matches the children.
            IArtifact replacementArtifact = ArtifactNewContentInfo
                    .getArtifactWithAtLeastGivenContentInfo(artifact, newBestContentInfo);
            return replacementArtifact;
        }
        return null;
    }

    /**
     * Adds without touching the TOC, so callers such as addArtifact must update it themselves. The
     * arguments are checked before anything else, and outTargetLocator must be a one-slot array
     * that receives the target locator. If the repository status is not OK, that status is
     * returned and nothing is added. Any non-OK result from the checked add is logged to the
     * session that was used.
     */
    public IStatus addArtifactNoTocUpdate(IArtifactSession session, AddOption addOption, IArtifact artifact,
            IContentLocator sourceLocator, boolean verifyTarget, IProgressMonitor monitor,
            IArtifactLocator[] outTargetLocator) {

        if (artifact == null) {
            throw new NullPointerException();
        }
        if (monitor == null) {
            throw new NullPointerException();
        }
        if (sourceLocator == null) {
            throw new NullPointerException();
        }
        if (outTargetLocator == null) {
            throw new NullPointerException();
        }
        if (outTargetLocator.length != 1) {
            throw new IllegalArgumentException();
        }

        IStatus status = getRepository().getStatus(false);
        if (status.isOK()) {
            if (session == null) {
                // A temporary session is opened only for this call and is closed in the finally
                // block, even when the add throws.
                IArtifactSession session2 = IArtifactSessionFactory.INSTANCE.createArtifactSession();
                try {
                    status = addArtifactNoTocUpdateChecked(session2, addOption, artifact, sourceLocator, verifyTarget, monitor,
                            outTargetLocator);
                    if (!status.isOK()) {
                        session2.log(status);
                    }
                } finally {
                    session2.close();
                }
            } else {
                status = addArtifactNoTocUpdateChecked(session, addOption, artifact, sourceLocator, verifyTarget, monitor,
                        outTargetLocator);
                if (!status.isOK()) {
                    session.log(status);
                }
            }
        }

        return status;
    }

    /**
     * Fills result[0] through getArtifactLocator. When a target locator was found and verification
     * is requested, its existence is also checked. If validateExists reports content-not-found,
     * that status replaces the lookup status, so the caller takes the same path as when no target
     * exists.
     */
    private IStatus getLocator(IArtifactSession session, IArtifact artifact, boolean verifyExistingTargetExists, IProgressMonitor monitor, IArtifactLocator[] result) {
        IStatus foundLocatorStatus = getArtifactLocator(session, artifact, monitor, result);
        // code 1: no existing target locator
        if (foundLocatorStatus.getCode() != IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND && verifyExistingTargetExists) {
            // when we found an existing locator but we're asked to verify it
            // exists, do so, but if it doesn't exist, end the search
            IStatus existsStatus = result[0].validateExists(IStatus.OK);
            if (existsStatus.getCode() == IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) { // target doesn't exist
                return existsStatus;
            }
        }
        return foundLocatorStatus;
    }
    
    /**
     * Splits the monitor into weights 1 and 10, so the target lookup takes 1/11 of the work and
     * the copy by doAddArtifact takes 10/11. Any status code other than content-not-found means a
     * target exists or the lookup failed. That case is handled by the mode rules; otherwise the
     * artifact is simply added, or only checked when check-only is set.
     */
    private IStatus addArtifactNoTocUpdateChecked(IArtifactSession session, AddOption addOption, IArtifact artifact,
            IContentLocator sourceLocator, boolean verifyTarget, IProgressMonitor monitor,
            IArtifactLocator[] outTargetLocator) {
        IArtifactLocator[] result = new IArtifactLocator[1];
        SplitProgressMonitor pm = new SplitProgressMonitor(monitor, new int[] { 1, 10 });
        try {
            IStatus status = getLocator(session, artifact, verifyTarget, pm.next(), result);
            if (status.getCode() != IStatusCodes.STATUS_CODE_CONTENT_NOT_FOUND) {
                if (status.matches(IStatus.CANCEL)) {
                    return status;
                }
                
                // This is ERROR only for ADD_LOG_MISMATCH_AS_ERROR and OK for ADD and OVERWRITE.
                // With OK, digest mismatches are still recorded in the option's mismatch map but
                // add nothing to the returned status.
                int actionWhenCDataMismatchSeverity = addOption.getDigestMismatchSeverity();
                
                // Parent status for every note gathered below; its code of 14 is what addArtifact
                // tests to decide whether to skip the TOC update.
                MultiStatus ms = getAddArtifactMultiStatus(artifact, sourceLocator);
        
                // A digest failure reported by the lookup does not end the method. After it is
                // reported and recorded, control falls through to the explicit source/target
                // digest comparison below.
                if (status.getCode() == IStatusCodes.DIGEST_VALIDATION_FAILED) {
                    // source and target digests mismatch
                    if (actionWhenCDataMismatchSeverity != IStatus.OK) {
                        //inject a note from addArtifact, if option specifies to fail:
                        ms.add(StatusUtil.getStatus(IStatus.OK,
                                status.getCode(),
                                Messages.add_artifact_error_when_checking_for_existing_target, null));
                        // In the error-reporting mode, the note and the original failure are
                        // returned right away, so nothing is copied and the TOC is not updated.
                        if (addOption.getUpdateMode().equals(AddOption.UpdateMode.ADD_LOG_MISMATCH_AS_ERROR)) {
                            ms.add(status);
                            return ms;
                        }
                        // For any other mode with a non-OK severity, ERROR children are recoded to
                        // that severity and processing continues.
                        ms.add(MultiStatusUtil.recodeLevel(status, IStatus.ERROR, actionWhenCDataMismatchSeverity));
                    }
                    addOption.addMismatchedArtifact(artifact);
                } else if (status.matches(IStatus.ERROR)) {
                    ms.add(StatusUtil.getStatus(IStatus.OK,
                            status.getCode(),
                            Messages.add_artifact_error_when_checking_for_existing_target, null));
                    ms.add(status);
                    return ms;
                }
                IArtifactLocator targetLocator = result[0];
                // compare the source and target digest
                AbstractContentLocator.LocatorDigestCmp ldcSource = new AbstractContentLocator.LocatorDigestCmp(sourceLocator);
                AbstractContentLocator.LocatorDigestCmp ldcTarget = new AbstractContentLocator.LocatorDigestCmp(targetLocator);
                
                String msgExpectedVsGivenFailed = Messages.digest_validation_expected_digest_mismatch;
                String msgLocatorVsGivenFailed = Messages.digest_validation_locator_digest_mismatch;
                
                // Compares the digests known to the source locator with those of the existing
                // target. The two messages are the texts used for expected-versus-given and
                // locator-versus-given mismatches.
                IStatus digestStatus = ldcSource.compare(ldcTarget, msgExpectedVsGivenFailed, msgLocatorVsGivenFailed);
                if (digestStatus.matches(IStatus.ERROR)) {
                    if (actionWhenCDataMismatchSeverity != IStatus.OK) {
                        // inject a note from addArtifact, if option specifies
                        // to fail:
                        IStatus digestRequiredFailureContext = StatusUtil.getInfo(IStatus.OK,
                                Messages.add_artifact_exist_target_digest_issue, null);
                        ms.add(digestRequiredFailureContext);
                        if (addOption.getUpdateMode().equals(AddOption.UpdateMode.ADD_LOG_MISMATCH_AS_ERROR)) {
                            ms.add(digestStatus);
                            return ms;
                        }
                        ms.add(MultiStatusUtil.recodeLevel(digestStatus, IStatus.ERROR, actionWhenCDataMismatchSeverity));
                    }
                    addOption.addMismatchedArtifact(artifact);
                }
                // matches takes a severity mask, so a WARNING or INFO result is kept as context,
                // but only when mismatches are reported.
                if (digestStatus.matches(IStatus.WARNING | IStatus.INFO) && actionWhenCDataMismatchSeverity != IStatus.OK) {
                    ms.add(digestStatus);
                }
                // In add mode an existing target is never replaced. The method only checks that
                // the target can be listed in the TOC and returns the gathered notes with code 14,
                // so addArtifact skips the TOC update.
                if (addOption.isAddMode()) {
                    // make sure the existing target has the digests and size the TOC needs
                    status = verifyTargetLocatorContentInfo(session, targetLocator);
                    if (!status.isOK()) {
                        ms.add(status);
                        return ms;
                    }
                    if (outTargetLocator != null) {
                        // replace the artifact stored with the locator by one carrying the target content info
                        IArtifact betterArtifact = getArtifactForToc(artifact, targetLocator.getContentInfo());
                        AbstractArtifactLocator al = (AbstractArtifactLocator)targetLocator;
                        al.setArtifact(betterArtifact);
                        
                        outTargetLocator[0] = targetLocator;
                    }
                    return ms;
                }

                // overwrite mode
                assert addOption.isOverwriteMode();

                // Check-only in overwrite mode stops after the digest checks and leaves the
                // existing target untouched.
                if (addOption.getCheckOnly()) {
                    return ms;
                }

                // code 27: source and target content info are identical
                boolean identical = ContentInfoUtil.validate(true, sourceLocator.getContentInfo(),
                        targetLocator.getContentInfo(), null).getCode() == IStatusCodes.DIGEST_VALIDATION_DIGESTS_VALIDATED;
                IStatus innerStatus = Status.OK_STATUS;
                if (!identical) {
                    // pm.next() gives the second, larger slice of the split monitor to the copy.
                    innerStatus = doAddArtifact(session, artifact, sourceLocator, pm.next(), outTargetLocator);
                } else if (outTargetLocator != null) {
                    IArtifact betterArtifact = getArtifactForToc(artifact, targetLocator.getContentInfo());
                    AbstractArtifactLocator al = (AbstractArtifactLocator)targetLocator;
                    al.setArtifact(betterArtifact);
                    outTargetLocator[0] = targetLocator;
                }
                // Keeps the notes gathered in ms together with the result of the copy, or with OK
                // when the copy was skipped.
                IStatus resultStatus = com.ibm.cic.common.core.utils.StatusUtil.newStatusKeepOldChildren(ms, innerStatus);
                
                return resultStatus;
            } else {
                // no target locator available
                if (addOption.getCheckOnly()) {
                    return Status.OK_STATUS;
                }
                return doAddArtifact(session, artifact, sourceLocator, pm.next(), outTargetLocator);
            }
        } finally {
            // Completes the split monitor on every return path, including early returns and
            // exceptions.
            pm.done();
        }
    }

    /**
     * Returns null when the repository has no TOC. Otherwise returns a one-element array holding
     * the TOC's preferred digest algorithm.
     */
    protected String[] getTocPreferredDigests(IArtifactSession session, IProgressMonitor monitor) {
        boolean usesToc = hasArtifactToc(session, monitor);
        if (!usesToc) {
            return null;
        }
        IReadArtifactRepo.IArtifactTocCapabilities tc = getArtifactTocCapabilities();
        String[] digests = new String[] { tc.getPreferredDigestAlgorithm()};
        return digests;
    }
    
    /**
     * Stays OK when the repository has no TOC, because there is then nothing the target must
     * supply.
     */
    private IStatus verifyTargetLocatorContentInfo(IArtifactSession session, IArtifactLocator targetLocator) {
        IStatus status = Status.OK_STATUS;
        String[] tocPreferredDigests = getTocPreferredDigests(session, new NullProgressMonitor());
        if (tocPreferredDigests != null) {
            SimpleContentInfo outContentInfo = new SimpleContentInfo();
            status = computeOutContentInfoFromTargetLocator(session, targetLocator, tocPreferredDigests, outContentInfo);
        }
        return status;
    }

    /**
     * Copies each requested digest found in the target's content info into outContentInfo and
     * collects the missing names. An empty request returns OK at once. Example: with the preferred
     * list holding one algorithm the target lacks, the error message lists that one name, and size
     * is not checked.
     */
    private IStatus computeOutContentInfoFromTargetLocator(IArtifactSession session, IArtifactLocator targetLocator,
            String[] tocPreferredDigests, SimpleContentInfo outContentInfo) {

        if (tocPreferredDigests == null)
            throw new NullPointerException();
        IStatus status = Status.OK_STATUS;
        String[] digestsToCompute = tocPreferredDigests;
        if (digestsToCompute.length == 0)
            return status;
        HashSet remainingDigests = new HashSet();
        IContentInfo contentInfo = targetLocator.getContentInfo();
        for (int i = 0; i < digestsToCompute.length; i++) {
            String digestName = digestsToCompute[i];
            byte[] digest = contentInfo.getMessageDigest(digestName);
            if (digest != null) {
                outContentInfo.setDigestValue(digestName, digest);
            } else
                remainingDigests.add(digestName);
        }
        if (remainingDigests.size() > 0) {
            String msg = NLS.bind(Messages.add_artifact_exist_target_has_missing_digests, remainingDigests.toString());
            // The error names every missing digest, using the set's string form.
            return StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_ADD_ARTIFACT, msg,  null);
        }
        // Long.MIN_VALUE: size unknown
        if (contentInfo.getSizeInfo().getDownloadSize() == Long.MIN_VALUE) {
            String msg = Messages.add_artifact_exist_target_missing_size;
            return StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_ADD_ARTIFACT, msg, null);
        }
        outContentInfo.setSize(contentInfo.getSizeInfo().getDownloadSize());
        return status;
    }
    
    /**
     * Returns null, meaning no TOC update, when the operation ended in error or cancel or when the
     * repository has no TOC. Otherwise returns the TOC-update view of this repository.
     */
    private IArtifactTocUpdate canUpdateToc(IArtifactSession session, IStatus status, IProgressMonitor monitor) {
        if (status.matches(IStatus.ERROR | IStatus.CANCEL)) {
            return null;
        }
        if (!hasArtifactToc(session, monitor)) {
            return null;
        }
        IArtifactTocUpdate tocUpdate = RepoAs.IArtifactTocUpdate(this);
        return tocUpdate;
    }

    private void addToToc(IArtifactSession session, IStatus status, IArtifactLocator targetLocator, IProgressMonitor monitor) {
        // A zero-work sub-monitor lets the TOC check report progress without consuming any of the
        // caller's ticks.
        IArtifactTocUpdate tocUpdate = canUpdateToc(session, status, new SubProgressMonitor(monitor, 0));
        if (tocUpdate == null) {
            return;
        }
        // Uses the artifact held by the target locator, which the add path may have replaced with
        // one carrying the target's content info.
        IArtifact artifactForRepo = targetLocator.getArtifact();
        
        IStatus result = tocUpdate.updateArtifactTocAddOrChange(session, new IArtifact[] { artifactForRepo }, monitor);
        logTocUpdateStatus(session, result);
    }

    /**
     * A cancelled TOC update is silently ignored. Other non-OK results are logged both to the
     * session and to the plugin log, and are never returned to the caller.
     */
    private void logTocUpdateStatus(IArtifactSession session, IStatus result) {
        if (result.matches(IStatus.CANCEL)) {
            return;
        }
        if (!result.isOK()) {
            session.log(result);
            ComIbmCicCommonCorePlugin.log(result);
        }
    }

    /**
     * Adds the artifact and then records it in the TOC. Arguments are validated like
     * addArtifactNoTocUpdate, and existence of a found target is not verified here (false is
     * passed). A TOC failure is only logged; the returned status is the add status.
     */
    public IStatus addArtifact(IArtifactSession session, AddOption addOption, IArtifact artifact,
            IContentLocator sourceLocator, IProgressMonitor monitor, IArtifactLocator[] outTargetLocator) {
        
        if (artifact == null) {
            throw new NullPointerException();
        }
        if (monitor == null) {
            throw new NullPointerException();
        }
        if (sourceLocator == null) {
            throw new NullPointerException();
        }
        if (outTargetLocator == null) {
            throw new NullPointerException();
        }
        if (outTargetLocator.length != 1) {
            throw new IllegalArgumentException();
        }

        IStatus status = getRepository().getStatus(false);
        if (status.isOK()) {
            if (session == null) {
                IArtifactSession session2 = IArtifactSessionFactory.INSTANCE.createArtifactSession();
                try {
                    // The recursive call runs with a non-null session, so it takes the normal path
                    // once and the temporary session is closed afterwards.
                    return addArtifact(session2, addOption, artifact, sourceLocator, monitor, outTargetLocator);
                } finally {
                    session2.close();
                }
            }

            status = addArtifactNoTocUpdate(session, addOption, artifact, sourceLocator, false, monitor, outTargetLocator);
            // Errors and cancellation stop before the TOC is touched.
            if(status.matches(IStatus.ERROR | IStatus.CANCEL)){
                return status;
            }
            // Check-only runs never change the TOC. The TOC is also skipped when no target locator
            // was produced, or when the status has code 14, the code of the multistatus from
            // getAddArtifactMultiStatus, for example when add mode kept an existing target.
            if (!addOption.getCheckOnly()) { // need target locator
                if (outTargetLocator[0] != null && status.getCode() != 14) {
                    addToToc(session, status, outTargetLocator[0], monitor);
                }
            }
        }

        return status;
    }

    protected abstract IStatus doAddArtifact(IArtifactSession session, IArtifact artifact,
            IContentLocator sourceLocator, IProgressMonitor monitor, IArtifactLocator[] outTargetLocator);

    /**
     * Removes the artifact without touching the TOC. The monitor gets a single unit of work,
     * labelled with the artifact's user string, and that unit is passed to doRemoveArtifact. A
     * non-OK repository status is returned unchanged, and a non-OK removal result is logged to the
     * session that was used.
     */
    public IStatus removeArtifactNoTocUpdate(IArtifactSession session, IArtifactLocator locator,
            IProgressMonitor monitor) {

        if (locator == null) {
            throw new NullPointerException();
        }
        if (monitor == null) {
            throw new NullPointerException();
        }

        IStatus status = getRepository().getStatus(false);
        if (status.isOK()) {
            String nls = NLS.bind(Messages.task_remove_artifact, locator.getArtifact().toUserString());
            // The empty task name means only the subtask label identifies the removal.
            monitor.beginTask("", 1); //$NON-NLS-1$
            try {
                monitor.subTask(nls);

                if (session == null) {
                    IArtifactSession session2 = IArtifactSessionFactory.INSTANCE.createArtifactSession();
                    try {
                        status = doRemoveArtifact(session2, locator, new SubProgressMonitor(monitor, 1));
                        if (!status.isOK()) {
                            session2.log(status);
                        }
                    } finally {
                        session2.close();
                    }
                } else {
                    status = doRemoveArtifact(session, locator, new SubProgressMonitor(monitor, 1));
                    if (!status.isOK()) {
                        session.log(status);
                    }
                }
            } finally {
                // done is called in the finally block so the monitor is completed even if the
                // removal throws.
                monitor.done();
            }
        }

        return status;
    }

    /**
     * Checks cancellation before the repository status, so a cancelled monitor returns
     * CANCEL_STATUS without opening a session. After removal, the TOC entry is removed only when
     * canUpdateToc allows it, that is, when the removal neither failed nor was cancelled and a TOC
     * exists.
     */
    public IStatus removeArtifact(IArtifactSession session, IArtifactLocator locator, IProgressMonitor monitor) {
        if (locator == null) {
            throw new NullPointerException();
        }
        if (monitor == null) {
            throw new NullPointerException();
        }
        if (monitor.isCanceled()) {
            return Status.CANCEL_STATUS;
        }

        IStatus status = getRepository().getStatus(false);
        if (status.isOK()) {
            if (session == null) {
                IArtifactSession session2 = IArtifactSessionFactory.INSTANCE.createArtifactSession();
                try {
                    return removeArtifact(session2, locator, monitor);
                } finally {
                    session2.close();
                }
            }

            status = removeArtifactNoTocUpdate(session, locator, monitor);
            
            IArtifactTocUpdate tocUpdate = canUpdateToc(session, status, new SubProgressMonitor(monitor, 0));
            if (tocUpdate == null) {
                return status;
            }

            // Removes the entry for the artifact held by the locator. Failures are only logged,
            // and the removal status is what gets returned.
            IStatus result = tocUpdate.updateArtifactTocRemove(session, new IArtifact[] { locator.getArtifact()}, monitor);
            logTocUpdateStatus(session, result);
        }
        return status;
    }

    protected abstract IStatus doRemoveArtifact(IArtifactSession session, IArtifactLocator locator,
            IProgressMonitor monitor);
    
    /**
     * With no status, builds an error that carries the exception. With a status, wraps it in a
     * multistatus through the array overload, and the exception is not attached in that case. The
     * message is built from the repository's user names and the artifact's user string, chosen
     * from the two add-failure templates.
     */
    protected IStatus createAddArtifactError(IArtifact artifact, IStatus status, Exception e) {
        if (status == null) {
            String msg = Messages.getLocalizedMessage(getRepository().getUserNames(), artifact.toUserString(), new String[] {
                    Messages.add_artifact_failed, Messages.add_artifact_failed_to_repo});

            return StatusUtil.getError(
                    IStatusCodes.ERROR_STATUS_CANT_ADD_ARTIFACT,
                    msg, e);
        } 
        return createAddArtifactError(artifact, new IStatus[] { status });
    }
    /**
     * Groups the given statuses under one ERROR_STATUS_CANT_ADD_ARTIFACT parent with the localized
     * add-failure message.
     */
    protected IStatus createAddArtifactError(IArtifact artifact, IStatus[] stati) {
        String msg = Messages.getLocalizedMessage(getRepository().getUserNames(), artifact.toUserString(), new String[] {
                Messages.add_artifact_failed, Messages.add_artifact_failed_to_repo});
        IStatus status = StatusUtil.getMultiStatus(IStatusCodes.ERROR_STATUS_CANT_ADD_ARTIFACT, msg, stati);
        return status;
    }
    
    /**
     * The message is chosen from four templates using the repository's user names and those of the
     * artifact and source locator. Code 14 marks this parent, and addArtifact compares against
     * that code.
     */
    protected MultiStatus getAddArtifactMultiStatus(IArtifact artifact, IContentLocator sourceLocator) {
        String msg = Messages.getLocalizedMessage(getRepository().getUserNames(), 
                Messages.getUserNames(artifact, sourceLocator), 
                new String[] { Messages.add_artifact,
                        Messages.add_artifact_with_location,
                        Messages.add_artifact_to_repo,
                        Messages.add_artifact_to_repo_with_location });
        
        MultiStatus status = StatusUtil.getMultiStatus(14, msg);
        return status;
    }
    
    /**
     * Mirrors createAddArtifactError for removal: a single error carrying the exception when no
     * status is given, otherwise a multistatus that wraps the status.
     */
    protected IStatus createRemoveArtifactError(IArtifact artifact, IStatus status, Exception e) {
        String msg = NLS.bind(Messages.remove_artifact_failed, artifact.toUserString());

        if (status == null) {
            return StatusUtil.getError(IStatusCodes.ERROR_STATUS_CANT_REMOVE_ARTIFACT, msg, e);
        } 
        return StatusUtil.getMultiStatus(IStatusCodes.ERROR_STATUS_CANT_REMOVE_ARTIFACT, msg, new IStatus[] { status });
        
    }

    
    /**
     * Resolves IArtifactWrite by name once and caches the Class object in a static field. A
     * missing class is rethrown as NoClassDefFoundError. Asking for that interface returns this
     * repository, and any other adapter is left to the superclass.
     */
    public Object getAdapter(Class adapter) {
        Class iArtifactWrite = iArtifactWriteClass;
        if (iArtifactWrite == null) {
            try {
                iArtifactWriteClass = iArtifactWrite = Class.forName("com.ibm.cic.common.core.artifactrepo.impl.IArtifactWrite");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
        if (adapter == iArtifactWrite) {
            return this;
        }
        return super.getAdapter(adapter);
    }
    /**
     * Lazily filled cache for getAdapter; it stays null until the first call.
     */
    static Class iArtifactWriteClass;
}
