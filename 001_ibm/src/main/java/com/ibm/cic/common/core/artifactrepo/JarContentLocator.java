/*
 * Serves an entry inside a jar repository as artifact content. Existence checks and downloads open
 * the repository's zip file by name, look up the entry and close the file again. Non-validated
 * download requests reuse FileContentLocator's temp-file helper with the entry's simple name. The
 * direct download copies the entry stream to the destination. It turns a cancel, a missing entry
 * or an I/O failure into the status of the returned DownloadedFile, which never carries content
 * info.
 */
package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.impl.AbstractContentLocator;
import com.ibm.cic.common.core.internal.artifactrepo.JarArtifactLocator;
import com.ibm.cic.common.core.repository.JarRepository;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.PathUtil;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.UserNames;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.downloads.DownloadInProgressManager;
import com.ibm.cic.common.downloads.DownloadedFile;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.ITransferMonitor;
import com.ibm.cic.common.downloads.ResumeableDownload;
import com.ibm.cic.common.downloads.SimpleContentInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class JarContentLocator extends AbstractContentLocator {
    // location within jar file
    private String m_file;
    /**
     * Repository whose jar holds the entry; the static download reads this field directly when its
     * context is a JarContentLocator.
     */
    private JarRepository m_repository;

    public JarContentLocator(String file, JarRepository repo) {
        super(new SimpleContentInfo(file.length()));
        m_file = file;
        m_repository = repo;

    }

    /**
     * Only a repository whose status is OK is opened. Otherwise, or when opening fails and the
     * IOException is printed, entry stays null and a does-not-exist status labelled with the
     * repository's user names is returned.
     */
    public static IStatus validateFileExists(JarRepository repo, int severity, IContentLocator locator, String file) {
        ZipEntry entry = null;
        try {
            if (repo.getStatus(true).isOK()) {
                ZipFile zfi = new ZipFile(repo.getJHandler().getName());
                entry = zfi.getEntry(file);
                zfi.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (entry == null) {
            return makeDoesNotExistStatus(severity, repo.getUserNames(), locator, null);
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus validateExists(int severity) {
        return validateFileExists(m_repository, severity, this, m_file);
    }

    @Override
    protected DownloadInProgressManager.NonValidatedDownload createNonValidatedDownloadRequest(TempUtil.UniqueTempDir dipRoot, IPath destination)
            throws CoreException {
        String simpleName = PathUtil.getSimpleName(m_file);
        // Delegates to the shared static helper, so the temp file is created the same way as for
        // plain files.
        return FileContentLocator.createNonValidatedDownloadRequest(this, dipRoot, simpleName, destination);
    }

    /**
     * Copies the entry to the destination when the context is a JarArtifactLocator or a
     * JarContentLocator; any other context copies nothing, leaves the byte count at 0 and still
     * returns OK.
     */
    public static IStatus downloadToFileNoValidation(Object context, IArtifactSession session, String file,
            IPath destination, ITransferMonitor transferPerformance, ResumeableDownload.ITransferProgress progress,
            long[] outReadBytes) throws FileNotFoundException, IOException {
        File copiedFile = destination.toFile();
        // The count is cleared first, so a cancelled, unsupported or failed call never leaves a
        // stale value from an earlier call.
        outReadBytes[0] = 0;
        if (transferPerformance.isCanceled()) {
            return Status.CANCEL_STATUS;
        }

        ZipEntry entry = null;
        try {
            if (context instanceof JarArtifactLocator || context instanceof JarContentLocator) {

                // A JarArtifactLocator supplies its repository through getArtifactRepository, cast
                // to JarRepository; a JarContentLocator supplies its own field.
                JarRepository zir = context instanceof JarArtifactLocator
                        ? (JarRepository) ((JarArtifactLocator) context).getArtifactRepository()
                        : ((JarContentLocator) context).m_repository;
                ZipFile zfi = new ZipFile(zir.getJHandler().getName());
                entry = zfi.getEntry(file);

                // A missing entry makes getEntry return null; it is reported as a
                // FileNotFoundException.
                if (entry == null) {
                    zfi.close();
                    throw new FileNotFoundException(file);
                }
                // The entry's recorded size is passed as the expected length, and the byte count
                // returned by copyStream becomes outReadBytes[0]; for a 1000-byte entry that is
                // normally 1000.
                outReadBytes[0] = FileUtil.copyStream(entry.getSize(), zfi.getInputStream(entry),
                        copiedFile, UserOptions.getDownloadSyncOnClose(), progress);
                zfi.close();
            }
        } catch (IOException e) {
            // IOExceptions are printed and rethrown here, so the caller's catch blocks report them
            // as a download error.
            e.printStackTrace();
            throw e;
        }
        return Status.OK_STATUS;
    }

    @Override
    protected IDownloadedFile doDownloadToFileNoValidationNoResumeRetry(IArtifactSession session, IPath destination,
            ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress, long[] outReadBytes) {
        File copiedFile = destination.toFile();
        IStatus status;
        try {
            status = downloadToFileNoValidation(this, session, m_file, destination, transferPerformance, progress,
                    outReadBytes);
        } catch (FileNotFoundException e) {
            // Both exception kinds map to the same download error here, so a missing entry is not
            // reported as does-not-exist, and the result then carries no file.
            status = createErrorDownloadToFile(copiedFile, e);
            copiedFile = null;
        } catch (IOException e) {
            status = createErrorDownloadToFile(copiedFile, e);
            copiedFile = null;
        }

        // A cancelled call reaches here with CANCEL_STATUS and the destination file still set,
        // unlike FileContentLocator, which returns no file on cancel.
        return new DownloadedFile(status, copiedFile, null);
    }

    public UserNames getUserNames() {
        // The entry path within the jar is the second name; the first is null.
        return new UserNames(null, m_file.toString());
    }

}
