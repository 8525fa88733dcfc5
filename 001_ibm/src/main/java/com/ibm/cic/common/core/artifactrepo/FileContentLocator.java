/*
 * Serves a local file as artifact content. The file's length becomes the content info, and
 * existence is checked with File.exists. A download copies the file to a destination path, either
 * through a non-validated request or through a direct copy. The request creates a temp file under
 * the download-in-progress root and registers it with DownloadInProgressManager. The direct copy
 * reports cancellation, a missing source or an I/O failure as the status of the returned
 * DownloadedFile. The static helpers take the locator as a parameter, so JarContentLocator reuses
 * the temp-file request.
 */
package com.ibm.cic.common.core.artifactrepo;

import com.ibm.cic.common.core.artifactrepo.impl.AbstractContentLocator;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.PathUtil;
import com.ibm.cic.common.core.utils.TempUtil;
import com.ibm.cic.common.core.utils.UserNames;
import com.ibm.cic.common.core.utils.UserOptions;
import com.ibm.cic.common.downloads.DownloadInProgressManager;
import com.ibm.cic.common.downloads.DownloadedFile;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloadedFile;
import com.ibm.cic.common.downloads.ITransferMonitor;
import com.ibm.cic.common.downloads.ResumeableDownload;
import com.ibm.cic.common.downloads.SimpleContentInfo;
import com.ibm.cic.common.downloads.SuspendResume;
import com.ibm.cic.common.downloads.TransferMonitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class FileContentLocator extends AbstractContentLocator {
    /**
     * Source file; the existence check, copy, size, temp-file name and user name in this class all
     * read it.
     */
    private File file;

    public FileContentLocator(File file) {
        // The size is read once here, and java.io.File.length gives 0 when the file is absent, so
        // a locator built before the file exists carries size 0.
        super(new SimpleContentInfo(file.length()));
        this.file = file;
    }

    public FileContentLocator(File file, IContentInfo expectedContentInfo) {
        super(new SimpleContentInfo(file.length()), expectedContentInfo);
        this.file = file;
    }

    /**
     * Checks only presence, not readability; context labels the problem status and may be null, as
     * validateExists passes it.
     */
    public static IStatus validateFileExists(int severity, UserNames context, IContentLocator locator, File file) {
        if (!file.exists()) {
            return makeDoesNotExistStatus(severity, context, locator, null);
        }
        return Status.OK_STATUS;
    }

    @Override
    public IStatus validateExists(int severity) {
        return validateFileExists(severity, null, this, file);
    }

    /**
     * The non-validated directory under dipRoot is ensured before TempUtil is asked for a file
     * there, so the temp file is never requested in a missing directory.
     */
    private static File createTempDipFile(File dipRoot, String simpleName) throws IOException, CoreException {
        assert dipRoot != null;
        IPath baseDir = DownloadInProgressManager.getNonValdidatedFileDir(dipRoot);
        File dir = baseDir.toFile();
        FileUtil.ensureDirectory(dir);
        String prefix = "cic";//$NON-NLS-1$
        return TempUtil.createTempFile(prefix, simpleName, dir);
    }

    public static DownloadInProgressManager.NonValidatedDownload createNonValidatedDownloadRequest(AbstractContentLocator locator,
            TempUtil.UniqueTempDir dipRoot, String simpleName, IPath destination) throws CoreException {
        assert dipRoot != null;
        File tempFile = null;
        try {
            // A failure to create the temp file is reported as a download error against the
            // destination, wrapped in a CoreException for the caller.
            tempFile = createTempDipFile(dipRoot.getUniqueTempDir(), simpleName);
        } catch (IOException e) {
            IStatus status = locator.createErrorDownloadToFile(destination.toFile(), e);
            throw new CoreException(status);
        }
        DownloadInProgressManager dipm = DownloadInProgressManager.INSTANCE;
        DownloadInProgressManager.NonValidatedDownload nrd = dipm.getNonValidatedDownload(locator, dipRoot, new Path(tempFile.toString()),
                destination);
        return nrd;
    }

    @Override
    protected DownloadInProgressManager.NonValidatedDownload createNonValidatedDownloadRequest(TempUtil.UniqueTempDir dipRoot, IPath destination)
            throws CoreException {
        String simpleName = PathUtil.getSimpleName(file.toString());
        return createNonValidatedDownloadRequest(this, dipRoot, simpleName, destination);
    }

    public static IDownloadedFile downloadToFileNoValidationNoResumeRetry(AbstractContentLocator locator,
            IArtifactSession session, File file, IPath destination, ITransferMonitor transferPerformance,
            ResumeableDownload.ITransferProgress progress, long[] outReadBytes) {
        File copiedFile = destination.toFile();
        IStatus status = Status.OK_STATUS;

        //force interaction
        class TransferMonitorInteraction extends TransferMonitor {
            @Override
            public boolean isCanceled() {
                SuspendResume.INSTANCE.checkWait();
                return super.isCanceled();
            }
        }
        transferPerformance.addListener(new TransferMonitorInteraction());

        SuspendResume.INSTANCE.setNormalState();

        IContentInfo ci = null;
        try {
            // Cancellation before copying returns CANCEL_STATUS with no file and no content info,
            // and leaves the destination untouched.
            if (transferPerformance.isCanceled()) {
                return new DownloadedFile(Status.CANCEL_STATUS, null, null);
            }
            // Parent directories are created so that a destination under a new folder can be
            // written.
            copiedFile.getParentFile().mkdirs();
            FileUtil
                    .copyFile(file, copiedFile, UserOptions.getDownloadSyncOnClose(), transferPerformance);
            // The byte count and the content size are both taken from the source length after the
            // copy; a 4096-byte file yields outReadBytes[0] = 4096 and a content info of size
            // 4096.
            outReadBytes[0] = file.length();

            SimpleContentInfo sci = new SimpleContentInfo();
            sci.setSize(file.length());
            ci = sci;
        } catch (FileNotFoundException e) {
            // A missing source becomes an ERROR does-not-exist status, and any other I/O failure
            // becomes the locator's download error for the destination; in both cases the result
            // carries no file.
            status = AbstractContentLocator.makeDoesNotExistStatus(IStatus.ERROR, null, locator, e);
            copiedFile = null;
        } catch (IOException e) {
            status = locator.createErrorDownloadToFile(copiedFile, e);
            copiedFile = null;
        }

        return new DownloadedFile(status, copiedFile, ci);
    }

    @Override
    protected IDownloadedFile doDownloadToFileNoValidationNoResumeRetry(IArtifactSession session,
            IPath destination, ITransferMonitor transferPerformance, ResumeableDownload.IProgress progress, long[] outReadBytes) {
        return downloadToFileNoValidationNoResumeRetry(this, session, file, destination, transferPerformance,
                progress, outReadBytes);
    }

    public UserNames getUserNames() {
        return new UserNames(null, file.toString());
    }

}
