/*
 * Keeps one shared registry of downloads in progress, so that callers asking for the same content
 * at the same target get the same request object. Validated requests are grouped by digest and
 * non-validated ones by artifact object. Callers obtain a request from getValidatedDownload or
 * getNonValidatedDownload, which also register the manager as a transfer session listener. They
 * then report the outcome through completed, one of the failed methods or forget, each of which
 * sets a final state and drops the request from its group. Static helpers derive the layout under
 * a unique temp root, and close cleans empty directories under every recorded root and resets all
 * state.
 */
package com.ibm.cic.common.downloads;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.StatusUtil;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Handles files downloads in progress.
 */
public class DownloadInProgressManager implements ITransferSessionListener {
    /**
     * Name prefix handed to TempUtil.getUniqueTempDir when it builds a unique download-in-progress
     * root.
     */
    private static final String CICDIP = "cicdip"; //$NON-NLS-1$
    /**
     * Subdirectory names below a root: "na" and "nf" for the non-validated helpers, "v" for
     * validated in-progress files and "failed" for the morgue.
     */
    private static final String NON_VALIDATED_ARTIFACTS = "na"; //$NON-NLS-1$
    private static final String NON_VALIDATED_FILES = "nf"; //$NON-NLS-1$
    private static final String VALIDATED = "v"; //$NON-NLS-1$
    private static final String FAILED_DIR = "failed"; //$NON-NLS-1$
    private static final Logger log = Logger.getLogger(DownloadInProgressManager.class, ComIbmCicCommonCorePlugin.getDefault());
    /**
     * The singleton; the constructor is private, so every caller shares these maps.
     */
    public static final DownloadInProgressManager INSTANCE = new DownloadInProgressManager();

    /**
     * Typesafe constant class whose constructor is private, so the three constants are the only
     * instances and the == comparisons elsewhere in this class are enough.
     */
    public static class State {
        private int val;
        private String name;
        public static final int INITIAL_VALUE = 1;
        public static final int FAILED_VALUE = 2;
        public static final int SUCCEEDED_VALUE = 3;

        public static final State INITIAL = new State("INITIAL", INITIAL_VALUE); //$NON-NLS-1$
        public static final State FAILED = new State("FAILED", FAILED_VALUE); //$NON-NLS-1$
        public static final State SUCCEEDED = new State("SUCCEEDED", SUCCEEDED_VALUE); //$NON-NLS-1$
        /**
         * The lookup order is INITIAL, SUCCEEDED, FAILED, which differs from the numeric values 1,
         * 3, 2; nothing here relies on either order.
         */
        private static final State[] VALUES_ARRAY = { INITIAL, SUCCEEDED, FAILED };
        public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

        /**
         * Matches the exact, case-sensitive name: "FAILED" returns FAILED, while "failed" or an
         * unknown name returns null.
         */
        public static State get(String key) {
            for (int i = 0; i < VALUES_ARRAY.length; i++) {
                State result = VALUES_ARRAY[i];
                if (result.toString().equals(key))
                    return result;
            }
            return null;
        }

        private State(String name, int val) {
            this.name = name;
            this.val = val;
        }

        public final int getValue() {
            return this.val;
        }

        public final String toString() {
            return this.name;
        }
    }

    public interface IDownloadInProgress {
        public abstract Object getArtifact();

        public abstract State getState();

        public abstract void setState(State state);

        public abstract TempUtil.UniqueTempDir getDipRoot();

        public abstract IPath getInProgressLocation();

        public abstract IPath getTargetLocation();

        public abstract boolean isValidated();
    }

    /**
     * Holds the fields common to both request kinds; a new request starts INITIAL. Neither this
     * class nor its subclasses override equals, so list lookups in removeRequest match by
     * identity.
     */
    private static abstract class DownloadRequest {
        Object artifact;
        TempUtil.UniqueTempDir dipRoot;
        IPath inProgressLocation;
        IPath targetLocation;
        State state;

        public DownloadRequest(Object artifact, TempUtil.UniqueTempDir dipRoot, IPath inProgressLocation, IPath targetLocation) {
            this.artifact = artifact;
            this.dipRoot = dipRoot;
            this.inProgressLocation = inProgressLocation;
            this.targetLocation = targetLocation;
            this.state = State.INITIAL;
        }

        public Object getArtifact() {
            return artifact;
        }

        public TempUtil.UniqueTempDir getDipRoot() {
            return dipRoot;
        }

        public State getState() {
            return state;
        }

        public void setState(State state) {
            this.state = state;
        }

        public IPath getInProgressLocation() {
            return inProgressLocation;
        }

        public IPath getTargetLocation() {
            return targetLocation;
        }

        /**
         * Appends the fields as quoted name='value' pairs; the subclasses put their own label in
         * front.
         */
        public void toString(StringBuffer sb) {
            sb.append("artifact='"); //$NON-NLS-1$
            sb.append(artifact);
            sb.append("'"); //$NON-NLS-1$
            sb.append(" state='"); //$NON-NLS-1$
            sb.append(state);
            sb.append("'"); //$NON-NLS-1$
            sb.append(" dipRoot='"); //$NON-NLS-1$
            sb.append(dipRoot);
            sb.append("'"); //$NON-NLS-1$
            sb.append(" inProgressLoc='"); //$NON-NLS-1$
            sb.append(inProgressLocation);
            sb.append("'"); //$NON-NLS-1$
            sb.append(" targetLocation='"); //$NON-NLS-1$
            sb.append(targetLocation);
            sb.append("'"); //$NON-NLS-1$
        }

    }

    /**
     * A request whose in-progress path is derived from its digest; it is grouped in
     * validatedRequests under that DigestValue, so grouping follows DigestValue's equals and
     * hashCode.
     */
    public static class ValidatedDownload extends DownloadRequest implements IDownloadInProgress {

        private DigestValue digestValue;

        public ValidatedDownload(Object artifact, TempUtil.UniqueTempDir dipRoot, DigestValue digestValue, IPath inProgressLocation, IPath targetLocation) {
            super(artifact, dipRoot, inProgressLocation, targetLocation);
            this.digestValue = digestValue;
        }

        public boolean isValidated() {
            return true;
        }

        public DigestValue getDigestValue() {
            return digestValue;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("Validated "); //$NON-NLS-1$
            sb.append(digestValue);
            sb.append(' ');
            super.toString(sb);
            return sb.toString();
        }

    }

    /**
     * A request grouped in nonValidatedRequests under its artifact object, with an in-progress
     * path chosen by the caller.
     */
    public static class NonValidatedDownload extends DownloadRequest implements IDownloadInProgress {

        public NonValidatedDownload(Object artifact, TempUtil.UniqueTempDir dipRoot, IPath inProgressLocation, IPath targetLocation) {
            super(artifact, dipRoot, inProgressLocation, targetLocation);
        }

        public boolean isValidated() {
            return false;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("NonValidated "); //$NON-NLS-1$
            super.toString(sb);
            return sb.toString();
        }
    }

    /**
     * Builds <absolute root>/v/<lowercased algorithm>/<digest>; for example, algorithm "MD5" with
     * digest "ab12" under /tmp/r gives /tmp/r/v/md5/ab12.
     */
    public static IPath getValidatedInProgressPath(File dipRoot, DigestValue dv) {
        String algorithm = dv.getAlgorithm().toLowerCase();
        String digest = dv.getDigestAsString();
        IPath path = getValdidatedDir(dipRoot).append(algorithm).append(digest);
        return path;
    }

    /**
     * Same shape as the in-progress path but below the "failed" directory, so a rejected file
     * keeps its algorithm and digest in its path.
     */
    public static IPath getValidatedMorguePath(File dipRoot, DigestValue dv) {
        String algorithm = dv.getAlgorithm().toLowerCase();
        String digest = dv.getDigestAsString();
        IPath path = getMorgueDir(dipRoot).append(algorithm).append(digest);
        return path;
    }

    /**
     * Computes the unique root and then calls create on it; a CoreException from create reaches
     * the caller.
     */
    public static TempUtil.UniqueTempDir createUniqueDownloadInProgressRoot(File tmpDir, int uniqueMask) throws CoreException {
        TempUtil.UniqueTempDir utd = getUniqueDownloadInProgressRoot(tmpDir, uniqueMask);
        utd.create();
        return utd;
    }

    /**
     * When the user option is set, the given root is replaced by null before it reaches TempUtil;
     * uniqueMask is passed through unchanged.
     */
    public static TempUtil.UniqueTempDir getUniqueDownloadInProgressRoot(File tmpDir, int uniqueMask) {
        if (UserOptions.getDownloadAlwaysUseTempForDip()) {
            log.debug("UserOption -D{0}=true: Ignoring root location ''{1}''", "cic.download.alwaysTempForDownloadInProgress", tmpDir); //$NON-NLS-1$ //$NON-NLS-2$
            tmpDir = null;
        }
        TempUtil.UniqueTempDir udip = TempUtil.getUniqueTempDir(tmpDir, CICDIP, uniqueMask);
        return udip;
    }

    /**
     * The asserts only run with assertions enabled; unlike the other dir helpers, this one uses
     * dipRoot.toString() rather than the absolute path.
     */
    public static IPath getMorgueDir(File dipRoot) {
        assert dipRoot != null;
        assert dipRoot.getParent() != null;
        return new Path(dipRoot.toString()).append(FAILED_DIR);
    }

    private static IPath convertToPath(File f) {
        return new Path(f.getAbsolutePath());
    }

    private static IPath getValdidatedDir(File udipDir) {
        return convertToPath(udipDir).append(VALIDATED);
    }

    public static IPath getNonValdidatedArtifactDir(File udipDir) {
        assert udipDir != null;
        return convertToPath(udipDir).append(NON_VALIDATED_ARTIFACTS);
    }

    public static IPath getNonValdidatedFileDir(File udipDir) {
        assert udipDir != null;
        return convertToPath(udipDir).append(NON_VALIDATED_FILES);
    }

    /**
     * Both maps go from a key to a List of requests. A list stays in its map even after it
     * empties, and only initRequestMaps discards it.
     */
    private Map validatedRequests;
    private Map nonValidatedRequests;
    /** set of TempUtil.UniqueTempDir */
    private HashSet rootDirs;

    private DownloadInProgressManager() {
        initRequestMaps();
    }

    /**
     * Replaces all three collections at once, so any pending request, including INITIAL ones, is
     * forgotten.
     */
    private void initRequestMaps() {
        this.validatedRequests = new HashMap();
        this.nonValidatedRequests = new HashMap();
        rootDirs = new HashSet();
    }

    /**
     * Appends to the digest's list, creating that list on first use, and records the request's
     * root for later cleanup.
     */
    private void addValidatedRequest(ValidatedDownload dr) {
        DigestValue dv = dr.getDigestValue();
        List requests = (List) validatedRequests.get(dv);
        if (requests == null) {
            requests = new ArrayList();
            validatedRequests.put(dv, requests);
        }
        requests.add(dr);
        rootDirs.add(dr.getDipRoot());
        log.debug("Added download request for: {0}", dr); //$NON-NLS-1$
    }

    private void addNonValidatedRequest(NonValidatedDownload dr) {
        Object key = dr.getArtifact();
        List requests = (List) nonValidatedRequests.get(key);
        if (requests == null) {
            requests = new ArrayList();
            nonValidatedRequests.put(key, requests);
        }
        requests.add(dr);
        rootDirs.add(dr.getDipRoot());
        log.debug("Added download request for: {0}", dr); //$NON-NLS-1$
    }

    /**
     * Returns the first INITIAL request with the same artifact and an equal target location.
     * Requests already marked SUCCEEDED or FAILED are skipped, so asking again after completion
     * yields a fresh request.
     */
    private NonValidatedDownload findNonValidatedRequest(NonValidatedDownload dr) {
        Object key = dr.getArtifact();
        List requests = (List) nonValidatedRequests.get(key);
        if (requests == null)
            return null;
        for (Iterator iter = requests.iterator(); iter.hasNext();) {
            NonValidatedDownload dlr = (NonValidatedDownload) iter.next();
            if (dlr.getState() == State.INITIAL && dlr.getTargetLocation().equals(dr.getTargetLocation())) {
                return dlr;
            }
        }
        return null;
    }

    /**
     * Removes the entry equal to dip from the list under key. With removeInitialsAsWell false, a
     * request still INITIAL is left in place and false is returned. Every caller in this class
     * first sets SUCCEEDED or FAILED, so the entry does get removed.
     */
    private static boolean removeRequest(IDownloadInProgress dip, Object key, Map map, boolean removeInitialsAsWell) {
        List requests = (List) map.get(key);
        if (requests == null)
            return false;
        for (Iterator iter = requests.iterator(); iter.hasNext();) {
            IDownloadInProgress dlr = (IDownloadInProgress) iter.next();
            if (dlr.equals(dip)) {
                if (!removeInitialsAsWell && dlr.getState() == State.INITIAL)
                    return false;
                iter.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Anything that is not a ValidatedDownload is cast to NonValidatedDownload, so any other
     * IDownloadInProgress implementation would raise a ClassCastException here.
     */
    private boolean removeRequest(IDownloadInProgress dip, boolean removeInitialsAsWell) {
        if (dip instanceof ValidatedDownload) {
            ValidatedDownload dr = (ValidatedDownload) dip;
            DigestValue dv = dr.getDigestValue();
            return removeRequest(dr, dv, validatedRequests, removeInitialsAsWell);
        } else {
            NonValidatedDownload dr = (NonValidatedDownload) dip;
            return removeRequest(dr, dr.getArtifact(), nonValidatedRequests, removeInitialsAsWell);
        }
    }

    /**
     * Like findNonValidatedRequest, but matched by digest, so two requests for different artifacts
     * with the same digest and target share one request.
     */
    private ValidatedDownload findValidatedRequest(ValidatedDownload dr) {
        DigestValue dv = dr.getDigestValue();
        List requests = (List) validatedRequests.get(dv);
        if (requests == null)
            return null;
        for (Iterator iter = requests.iterator(); iter.hasNext();) {
            ValidatedDownload dlr = (ValidatedDownload) iter.next();
            if (dlr.getState() == State.INITIAL && dlr.getTargetLocation().equals(dr.getTargetLocation())) {
                return dlr;
            }
        }
        return null;
    }

    /**
     * Counts INITIAL requests under the same key, whatever their target. For example, two open
     * requests for one digest with different targets give 2.
     */
    private int countOpenRequests(IDownloadInProgress dip) {
        List requests;
        if (dip instanceof ValidatedDownload) {
            ValidatedDownload rd = (ValidatedDownload) dip;
            requests = (List) validatedRequests.get(rd.getDigestValue());
        } else {
            requests = (List) nonValidatedRequests.get(dip.getArtifact());
        }
        if (requests == null)
            return 0;
        int count = 0;
        for (Iterator iter = requests.iterator(); iter.hasNext();) {
            IDownloadInProgress dlr = (IDownloadInProgress) iter.next();
            if (dlr.getState() == State.INITIAL)
                count++;
        }
        return count;
    }

    /**
     * The result of getSession is unused; it is called, together with listener registration,
     * before the lookup. An existing open request for the same artifact and target is returned in
     * place of the new one.
     */
    public synchronized NonValidatedDownload getNonValidatedDownload(Object artifact, TempUtil.UniqueTempDir dipRoot, IPath inProgressPath, IPath downloadLocation) {
        TransferSessionManager.INSTANCE.getSession();
        TransferSessionManager.INSTANCE.addSessionListener(this);
        NonValidatedDownload dr = new NonValidatedDownload(artifact, dipRoot, inProgressPath, downloadLocation);
        NonValidatedDownload open = findNonValidatedRequest(dr);
        if (open != null) {
            log.debug("Download already requested: {0}", open); //$NON-NLS-1$
            return open;
        }
        addNonValidatedRequest(dr);
        return dr;
    }

    /**
     * A null digest returns null before any listener is registered. The dip root is not part of
     * the match, so the returned open request may carry a different root than the one passed in.
     */
    public synchronized ValidatedDownload getValidatedDownload(Object artifact, TempUtil.UniqueTempDir dipRoot, DigestValue dv, IPath downloadLocation) {
        assert (dipRoot != null);
        if (dv == null)
            return null;
        IPath inProgressPath = getValidatedInProgressPath(dipRoot.getUniqueTempDir(), dv);
        ValidatedDownload dr = new ValidatedDownload(artifact, dipRoot, dv, inProgressPath, downloadLocation);
        TransferSessionManager.INSTANCE.getSession();
        TransferSessionManager.INSTANCE.addSessionListener(this);
        ValidatedDownload open = findValidatedRequest(dr);
        if (open != null) {
            log.debug("Download already requested: {0}", open); //$NON-NLS-1$
            return open;
        }
        addValidatedRequest(dr);
        return dr;
    }

    /**
     * The count is taken before this request's state changes. If it is exactly 1, the file is
     * moved. Otherwise it is copied and the in-progress file stays for the others: with n=3 it
     * copies and logs 2 others, and with n=0 (already finished) it also copies.
     */
    public synchronized void completed(IDownloadInProgress dip, IProgressMonitor monitor) throws CoreException {
        int n = countOpenRequests(dip);
        boolean lastRequester = (n == 1);

        File file = dip.getInProgressLocation().toFile();
        IPath finalLocation = dip.getTargetLocation();
        try {
            // State and removal happen before any file work, so if the move or copy fails, the
            // request is already gone and marked SUCCEEDED when the CoreException is thrown.
            dip.setState(State.SUCCEEDED);
            removeRequest(dip, false);
            //This can be either validated and, ow, non-validated files 
            File finalFile = finalLocation.toFile();
            if (lastRequester) {
                // Each transfer consumes one tick of the caller's monitor through a
                // SubProgressMonitor.
                FileUtil.mv(file, finalFile, true, new SubProgressMonitor(monitor, 1));
                log.debug("Moving file to target location as this is the last request\nMoved from {0} to {1}\nrequest={2}", file, finalFile, dip); //$NON-NLS-1$

            } else {
                FileUtil.copyFile(file, finalFile, new SubProgressMonitor(monitor, 1));
                log.debug("Copied file to target location as there are {3} other requests\nCopied from {0} to {1}\nrequest={2}", new Object[] { file, finalFile, dip, new Integer(n - 1) }); //$NON-NLS-1$
            }
        } catch (FileNotFoundException e) {
            log.debug(e);
            handleFileNotFound(dip, e);
        } catch (IOException e) {
            log.debug(e);
            handleIOException(dip, finalLocation, e);
        }
    }

    /**
     * Moves the in-progress file to the morgue path and returns an info status. If the move
     * throws, it returns a multi-status holding the move error plus the outcome of deleting the
     * file. Either way, the finally block marks the request FAILED and removes it.
     */
    public synchronized IStatus failedWrongDigest(ValidatedDownload dip) {
        File file = dip.getInProgressLocation().toFile();

        DigestValue dv = dip.getDigestValue();
        File morgue = getValidatedMorguePath(dip.getDipRoot().getUniqueTempDir(), dv).toFile();
        try {
            FileUtil.ensureDestinationDirectory(morgue);
            FileUtil.mv(file, morgue, true, null);
            String msg = NLS.bind(Messages.DownloadInProgressManager_moved_dip_file_to_morgue, file.toString(), morgue.toString());
            log.debug("Digest mismatch moving file to morgue\nMoved from {0} to {1}\nrequest={2}", file, morgue, dip); //$NON-NLS-1$
            return StatusUtil.getInfo(0, msg, null);
        } catch (IOException e) {
            log.debug(e);
            // do not rethrow, original status will be reported. do note status
            String msg = NLS.bind(Messages.DownloadInProgressManager_handle_moved_dip_file_to_morgue_failed, file.toString(), morgue.toString());
            MultiStatus ms = StatusUtil.getMultiStatus(0, msg);

            msg = NLS.bind(Messages.DownloadInProgressManager_moved_dip_file_to_morgue_failed, file.toString(), morgue.toString());
            IStatus moveFailedStatus = StatusUtil.getError(0, msg, e);
            ms.merge(moveFailedStatus);
            //attempt to remove file
            FileUtil.rm(file);
            IStatus removedStatus;
            if (file.exists()) {
                msg = NLS.bind(Messages.DownloadInProgressManager_removed_dip_file_failed, file.toString());
                removedStatus = StatusUtil.getError(0, msg, null);
            } else {
                msg = NLS.bind(Messages.DownloadInProgressManager_removed_dip_file, file.toString());
                removedStatus = StatusUtil.getInfo(0, msg, null);
            }
            ms.merge(removedStatus);
            return ms;
        } finally {
            dip.setState(State.FAILED);
            removeRequest(dip, false);
        }
    }

    /**
     * Unlike failedNotFound, this leaves the in-progress file on disk and only marks and removes
     * the request.
     */
    public synchronized void failedNotDone(ValidatedDownload dip) {
        dip.setState(State.FAILED);
        removeRequest(dip, false);
        log.debug("Download failed (not complete). Keep downloaded part around\nrequest={0}", dip); //$NON-NLS-1$
    }

    /**
     * Deletes the in-progress file before marking the request FAILED and removing it.
     */
    public synchronized void failedNotFound(ValidatedDownload dip) {
        File file = dip.getInProgressLocation().toFile();
        FileUtil.rm(file);
        dip.setState(State.FAILED);
        removeRequest(dip, false);
        log.debug("Download failed (not found). Removed {0}\nrequest={1}", file, dip); //$NON-NLS-1$
    }

    /**
     * Same as failedNotFound for a non-validated request: its in-progress file is deleted and the
     * request is dropped.
     */
    public synchronized void forget(NonValidatedDownload dip) {
        File file = dip.getInProgressLocation().toFile();
        FileUtil.rm(file);
        dip.setState(State.FAILED);
        removeRequest(dip, false);
        log.debug("Download failed. Removed {0}\nrequest={1}", file, dip); //$NON-NLS-1$
    }

    /**
     * Always throws; the status carries ERROR_STATUS_DOWNLOAD_IN_PROGRESS_FAILED, the source and
     * target paths, and the original exception as cause.
     */
    private void handleIOException(IDownloadInProgress dip, IPath finalLocation, IOException e) throws CoreException {
        String msg = NLS.bind(Messages.DownloadInProgressManager_Move_To_Final_Destination_Failed, dip.getInProgressLocation(), finalLocation);
        Status status = new Status(IStatus.ERROR, IStatusCodes.PLUGIN_ID, IStatusCodes.ERROR_STATUS_DOWNLOAD_IN_PROGRESS_FAILED, msg, e);
        throw new CoreException(status);
    }

    /**
     * Always throws, with the same status code as handleIOException but a message naming only the
     * missing in-progress file.
     */
    private void handleFileNotFound(IDownloadInProgress dip, FileNotFoundException e) throws CoreException {
        String msg = NLS.bind(Messages.DownloadInProgressManager_Downloaded_File_Not_Found, dip.getInProgressLocation());
        Status status = new Status(IStatus.ERROR, IStatusCodes.PLUGIN_ID, IStatusCodes.ERROR_STATUS_DOWNLOAD_IN_PROGRESS_FAILED, msg, e);
        throw new CoreException(status);
    }

    /**
     * An IOException for one root is only logged, so cleanup still goes on to the remaining roots.
     * The set built afterwards is used only for the debug message.
     */
    public synchronized void deleteEmptyDirs() {
        for (Iterator iter = rootDirs.iterator(); iter.hasNext();) {
            TempUtil.UniqueTempDir utd = (TempUtil.UniqueTempDir) iter.next();
            try {
                utd.cleanEmptyDirs();
            } catch (IOException e) {
                log.debug("IO exception deleting empty director {0}: {1}", utd, e); //$NON-NLS-1$
                //ignore
            }
        }
        if (log.isDebugLoggable()) {
            LinkedHashSet lhs = new LinkedHashSet();
            for (Iterator iter = rootDirs.iterator(); iter.hasNext();) {
                TempUtil.UniqueTempDir utd = (TempUtil.UniqueTempDir) iter.next();
                lhs.add(utd);
            }
            log.debug("Removing empty directories {0}", lhs); //$NON-NLS-1$
        }
    }

    /**
     * Returns a new array of each root's directory, in HashSet iteration order, which is
     * unspecified.
     */
    public synchronized File[] getRootDirs() {
        ArrayList list = new ArrayList(rootDirs.size());
        for (Iterator iter = rootDirs.iterator(); iter.hasNext();) {
            TempUtil.UniqueTempDir utd = (TempUtil.UniqueTempDir) iter.next();
            list.add(utd.getUniqueTempDir());
        }
        return (File[]) list.toArray(new File[list.size()]);
    }

    /**
     * The session listener callback: cleans empty directories first, while rootDirs still lists
     * the roots, then discards every request and root.
     */
    public void close(ITransferSession session) {
        deleteEmptyDirs();
        initRequestMaps();
    }
}
