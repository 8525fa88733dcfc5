package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IArtifactSession;
import com.ibm.cic.common.core.artifactrepo.NotValidatedPolicy;
import com.ibm.cic.common.core.internal.artifactrepo.StatusUtil;
import com.ibm.cic.common.core.repository.IStatusCodes;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.IDownloaded;
import com.ibm.cic.common.downloads.ResumeableDownload;
import com.ibm.cic.common.downloads.SimpleContentInfo;

import java.io.IOException;
import java.util.Arrays;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Checks downloaded bytes against the content info they are expected to have.
 */
public class ArtifactValidationUtil {

	/**
	 * Computes the digest of the downloaded bytes for one of the expected algorithms and compares
	 * size and digests with the expected info. Without an expected digest only the size is
	 * compared, and the policy says whether that is reported as a warning.
	 * 
	 * @param outValidated if not null, receives the digests that matched
	 */
	public static IStatus validateDownloadedBytes(IArtifactSession session, NotValidatedPolicy nvp, IContentInfo expected, IDownloaded dl,
			ResumeableDownload.IVerificationProgress progress, SimpleContentInfo outValidated) {
		boolean silent = nvp != NotValidatedPolicy.NVP_WARNING;
		IContentInfo actual = dl.getDownloadContentInfo();
		if (expected == null)
			return Status.OK_STATUS;
		String[] algorithms = expected.getAvailableMessageDigestAlgorithms();
		if (algorithms.length > 0) {
			ContentInfoComputation cic = session.getContentInfoComputer();
			try {
				IContentInfo computed = cic.computePreferredDigest(dl, Arrays.asList(algorithms), progress);
				if (computed == null)
					return Status.CANCEL_STATUS;
				actual = ContentInfoUtil.union(computed, actual);
			} catch (IOException e) {
				return StatusUtil.getError(IStatusCodes.ERROR_STATUS_EXCEPTION, NLS.bind(Messages.digest_validation_exception, e.getMessage()), e);
			} finally {
				session.releaseContentInfoComputer(cic);
			}
		}
		return ContentInfoUtil.validate(silent, expected, actual, outValidated);
	}
}
