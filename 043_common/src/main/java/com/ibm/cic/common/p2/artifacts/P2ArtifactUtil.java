/*
 * Static helpers for p2 artifact repositories: loading one from a file path or a URI string,
 * unwrapping the wrapper, decoding raw artifact bytes, and describing a raw artifact as a content
 * locator. getRawContentLocator combines getRawArtifactURL with getContentInfo. getRawArtifactURL
 * finds the download URL by starting a raw fetch and cancelling it at its first transfer.
 * getContentInfo reads the size and MD5 from descriptor properties.
 */
package com.ibm.cic.common.p2.artifacts;

import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.downloads.DownloadContextThreadLocalInheritedAndGlobal;
import com.ibm.cic.common.core.ecf.provider.ECFSpy;
import com.ibm.cic.common.core.ecf.provider.IECFSpyListener;
import com.ibm.cic.common.core.ecf.provider.ITransfer;
import com.ibm.cic.common.core.repository.URLContentLocator;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.downloads.DigestUtil;
import com.ibm.cic.common.downloads.DownloadContext;
import com.ibm.cic.common.downloads.IContentInfo;
import com.ibm.cic.common.downloads.SimpleContentInfo;
import com.ibm.cic.common.internal.p2.artifacts.Activator;
import com.ibm.cic.common.internal.p2.artifacts.Messages;
import com.ibm.cic.common.internal.p2.artifacts.P2ArtifactRepository;
import com.ibm.cic.common.internal.p2.artifacts.P2RawArtifactDecoder;
import com.ibm.cic.common.logging.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.equinox.p2.repository.artifact.IArtifactDescriptor;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.osgi.util.NLS;

public class P2ArtifactUtil {

	private static final Logger log = Logger.getLogger(P2ArtifactUtil.class);

	public static IP2ArtifactRepository loadP2ArtifactRepository(String location, IProgressMonitor monitor) throws CoreException {
		URI uri = null;
		try {
			// File locations become file URIs and anything else is parsed as a URI. Any failure in
			// either path becomes a CoreException with the invalid-location message.
			if (FileURLUtil.isFileLocation(location)) {
				uri = FileURLUtil.locationToFile(location).toURI();
			} else {
				uri = URIUtil.fromString(location);
			}
		} catch (Exception e) {
			IStatus status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, NLS
					.bind(Messages.P2ArtifactUtil_RepositoryLocationInvalid, location), e);
			throw new CoreException(status);
		}
		// Needs the activator to be started, because the manager comes from its service tracker.
		IArtifactRepositoryManager arm = Activator.getDefault().getArtifactRepositoryManager();
		assert arm != null;
		IArtifactRepository ar = arm.loadRepository(uri, monitor);
		assert ar != null;
		// The wrapper keeps the manager so that its close can remove this repository's location
		// from it.
		return new P2ArtifactRepository(arm, ar);
	}

	/**
	 * Gets the raw artifact URL behind the specified artifact repository. This will NOT handle any content transformations or compression of the
	 * artifact content.
	 */
	public static URL getRawArtifactURL(IArtifactRepository repo, IArtifactDescriptor descriptor) {
		// The spy for the calling thread's download context watches the transfers started by the
		// fetch below.
		DownloadContext ctxt = DownloadContextThreadLocalInheritedAndGlobal.getThreadContext();
		final ArrayList transfers = new ArrayList();
		// records each started transfer and cancels it at once; only its URL is needed
		IECFSpyListener listener = new IECFSpyListener() {
			public void onStart(ITransfer transfer) {
				transfers.add(transfer);
				transfer.cancel();
			}
		};
		ECFSpy spy = ECFSpy.getECFSpy(ctxt);
		spy.addListener(listener);
		try {
			// The bytes go to a discarding stream. A cancel status or an
			// OperationCanceledException is the expected outcome, because the listener cancels the
			// transfer as soon as it starts.
			IStatus status = repo.getRawArtifact(descriptor, new Util.NullOutputStream(), new NullProgressMonitor());
			if (status.matches(IStatus.CANCEL) == false) {
				log.debug("Unexpected status for getRawArtifact() with canceling spy listener: {0}", status); //$NON-NLS-1$
			}
		} catch (OperationCanceledException e) {
		} finally {
			// The listener is removed in finally so that it cannot cancel later downloads in this
			// context.
			spy.removeListener(listener);
		}
		// Exactly one transfer is expected, and the first one recorded supplies the URL.
		assert transfers.size() == 1;
		ITransfer transfer = (ITransfer) transfers.get(0);
		return transfer.getURL();
	}

	public static IArtifactRepository asArtifactRepo(IP2ArtifactRepository p2Repo) {
		IArtifactRepository repo = p2Repo.getAdapter(IArtifactRepository.class);
		assert repo != null;
		return repo;
	}

	/**
	 * Return true if the given artifact exists in a "canonical" format, or false if it requires some sort of transformation to get to a
	 * "canonical" format.
	 */
	public static boolean isCanonical(IArtifactDescriptor descriptor) {
		// Any value of the format property marks the descriptor as non-canonical; only an absent
		// property counts as canonical.
		String format = descriptor.getProperty("format"); //$NON-NLS-1$
		if (null == format)
			return true;
		return false;
	}

	public static IStatus decodeRawArtifact(final IArtifactDescriptor descriptor, final InputStream inputStream,
			final OutputStream destination, final boolean skipMD5check, final IProgressMonitor monitor) {
		return P2RawArtifactDecoder.decodeRawArtifact(descriptor, inputStream, destination, skipMD5check, monitor);
	}

	/**
	 * This one is an instance method. It builds a fresh step chain and throws CoreException if
	 * building reports a status worse than warning.
	 */
	public OutputStream getRawArtifactDecoder(final IArtifactDescriptor descriptor, final OutputStream destination, final boolean skipMD5check,
			final IProgressMonitor monitor) throws CoreException {
		P2RawArtifactDecoder decoder = new P2RawArtifactDecoder();
		return decoder.getRawArtifactDecoder(descriptor, destination, skipMD5check, monitor);
	}

	public static IContentInfo getContentInfo(IArtifactDescriptor ad) {
		String val = ad.getProperty("download.size"); //$NON-NLS-1$
		// A missing size is stored as Long.MIN_VALUE, and a non-numeric value throws
		// NumberFormatException; for example, "1048576" gives 1048576.
		long dlSize = val != null ? Long.parseLong(val) : Long.MIN_VALUE;
		val = ad.getProperty("download.md5"); //$NON-NLS-1$
		SimpleContentInfo sci = new SimpleContentInfo(dlSize);
		if (val != null) {
			// The MD5 hex string is converted to bytes and stored under the digest name MD5.
			sci.setDigestValue("MD5", DigestUtil.hexStringToBytes(val)); //$NON-NLS-1$
		}
		return sci;
	}

	public static IContentLocator getRawContentLocator(IArtifactRepository repo, IArtifactDescriptor descriptor) {
		URL url = getRawArtifactURL(repo, descriptor);
		IContentInfo contentInfo = getContentInfo(descriptor);
		return new URLContentLocator(url, contentInfo);
	}
}
