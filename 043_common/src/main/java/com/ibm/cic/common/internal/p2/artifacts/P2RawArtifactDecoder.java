/*
 * Decodes a raw p2 artifact by putting a chain of processing-step output streams in front of the
 * caller's destination and copying the raw bytes through that chain. Building the chain links,
 * from the destination outward, any post steps, then the descriptor's own processing steps, then
 * zip and MD5 verification. decodeRawArtifact copies the input into the outermost stream and then
 * closes the chain. It merges the copy status with the status that the steps report.
 */
package com.ibm.cic.common.internal.p2.artifacts;

import com.ibm.cic.common.core.utils.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.artifact.processors.md5.MD5Verifier;
import org.eclipse.equinox.p2.repository.artifact.IArtifactDescriptor;
import org.eclipse.equinox.internal.provisional.p2.artifact.repository.processing.ProcessingStep;
import org.eclipse.equinox.internal.provisional.p2.artifact.repository.processing.ProcessingStepHandler;
import org.eclipse.equinox.internal.provisional.p2.artifact.repository.processing.ZipVerifierStep;
import org.eclipse.equinox.internal.provisional.p2.repository.IStateful;
import org.eclipse.osgi.util.NLS;

public class P2RawArtifactDecoder {

	public static IStatus decodeRawArtifact(final IArtifactDescriptor descriptor, final InputStream inputStream,
			final OutputStream destination, final boolean skipMD5check, final IProgressMonitor monitor) {
		P2RawArtifactDecoder decoder = new P2RawArtifactDecoder();
		OutputStream dest = null;
		try {
			// A CoreException here means building the chain reported a severity worse than
			// warning; its status is returned as is and nothing is copied.
			dest = decoder.getRawArtifactDecoder(descriptor, destination, skipMD5check, monitor);
		} catch (CoreException e) {
			return e.getStatus();
		}
		Assert.isNotNull(dest);
		IStatus status = null;
		// The source is always closed after the copy. The destination is left open so that
		// reportStatus can close the step chain itself and read the steps' status.
		boolean closeSource = true;
		boolean closeDest = false;
		status = Status.OK_STATUS;
		try {
			// The copy's own status, such as a cancel, is kept and combined with any step status
			// reported later.
			status = copyStream(inputStream, closeSource, dest, closeDest, monitor);
		} catch (IOException e) {
			status = getErrorStatusDecodeProblem(descriptor, e);
			// The I/O error is also pushed into the outermost step, if that step is stateful, so
			// the chain carries it too.
			status = statusOn(dest, status);
		}
		status = reportStatus(descriptor, dest, status);
		return status;
	}

	private static IStatus getErrorStatusDecodeProblem(IArtifactDescriptor descriptor, IOException e) {
		String msg = NLS.bind(Messages.P2RawArtifactDecoder_ProblemDecodingArtifact, descriptor.getArtifactKey()
				.toExternalForm());
		IStatus status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, msg, e);
		return status;
	}

	/**
	 * With no steps linked, the destination is the caller's own stream: it is not closed and the
	 * copy status is returned unchanged.
	 */
	private static IStatus reportStatus(IArtifactDescriptor descriptor, OutputStream destination, IStatus status) {
		if (destination instanceof ProcessingStep == false) {
			return status;
		}
		try {
			// The chain is closed before its status is read so that the steps can finish their
			// work.
			destination.close();
		} catch (IOException e) {
			return getErrorStatusDecodeProblem(descriptor, e);
		}
		IStatus mgr = ProcessingStepHandler.getStatus(destination, true);
		// A non-OK or multi status is wrapped in a MultiStatus titled with the decode-problem
		// message. The copy status is merged first and the steps' status second, and the wrapper
		// takes the highest severity of the two.
		if (mgr.isMultiStatus() || !mgr.isOK()) {
			MultiStatus merged = new MultiStatus(Activator.PLUGIN_ID, Status.OK, new IStatus[0],
					getErrorStatusDecodeProblem(descriptor, null).getMessage(), null);
			merged.merge(status);
			merged.merge(mgr);
			status = merged;
		}
		return status;
	}

	private static IStatus statusOn(OutputStream target, IStatus status) {
		if (target instanceof IStateful) {
			((IStateful) target).setStatus(status);
		}
		return status;
	}

	/**
	 * Copies in 8192-byte chunks and checks the monitor before each read. For example, a
	 * 20000-byte source is read as 8192, 8192 and 3616 bytes, then -1 ends the loop. A cancel
	 * returns CANCEL_STATUS at once, and the finally block still closes whichever streams are
	 * flagged.
	 */
	private static IStatus copyStream(InputStream source, boolean closeSource, OutputStream dest, boolean closeDest,
			IProgressMonitor monitor) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			while (true) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				int count = source.read(buffer);
				if (count == -1) {
					break;
				}
				dest.write(buffer, 0, count);
			}
			return Status.OK_STATUS;
		} finally {
			if (closeSource) {
				FileUtil.close(source);
			}
			if (closeDest) {
				FileUtil.close(dest);
			}
		}
	}

	public OutputStream getRawArtifactDecoder(final IArtifactDescriptor descriptor, final OutputStream destination,
			final boolean skipMD5check, final IProgressMonitor monitor) throws CoreException {
		ProcessingStepHandler handler = new ProcessingStepHandler();
		OutputStream dest = processDestination(handler, descriptor, destination, skipMD5check, monitor);
		// Warnings are accepted; any other non-OK status is thrown as a CoreException instead of
		// returning the chain.
		IStatus status = ProcessingStepHandler.checkStatus(dest);
		if (status.isOK() || status.getSeverity() == IStatus.WARNING) {
			return dest;
		}
		throw new CoreException(status);
	}

	/**
	 * Each link wraps the current stream, so the pre steps added last are written to first and see
	 * the raw bytes. The post steps, nearest the destination, see the fully processed bytes.
	 */
	private OutputStream processDestination(ProcessingStepHandler handler, IArtifactDescriptor descriptor,
			OutputStream destination, boolean skipMD5check, IProgressMonitor monitor) {
		// Add the 'post process' steps, if any.
		OutputStream dest = addPostSteps(handler, descriptor, destination, monitor);
		// Add any specific steps required, in order specified by descriptor..
		dest = handler.createAndLink(descriptor.getRepository().getProvisioningAgent(), descriptor.getProcessingSteps(), descriptor, dest, monitor);
		// Add the standard 'pre process' steps.
		dest = addPreSteps(handler, descriptor, dest, skipMD5check, monitor);
		return dest;
	}

	/*
	 * Adds the defined post processing steps.
	 */
	private synchronized OutputStream addPostSteps(ProcessingStepHandler handler, IArtifactDescriptor descriptor,
			OutputStream destination, IProgressMonitor monitor) {
		ArrayList needed = new ArrayList();
		// no post-processing steps are currently defined
		if (needed.isEmpty()) {
			return destination;
		}
		ProcessingStep[] steps = (ProcessingStep[]) needed.toArray(new ProcessingStep[needed.size()]);
		return handler.link(steps, destination, monitor);
	}

	private OutputStream addPreSteps(ProcessingStepHandler handler, IArtifactDescriptor descriptor,
			OutputStream destination, boolean skipMD5check, IProgressMonitor monitor) {
		// Zip verification is added only when the content type is application/zip. MD5
		// verification is added only when a digest property exists and skipMD5check is false.
		ArrayList needed = new ArrayList();
		if ("application/zip".equals(descriptor.getProperty("download.contentType"))) { //$NON-NLS-1$ //$NON-NLS-2$
			needed.add(new ZipVerifierStep());
		}
		// if there is a MD5 attribute, then verify it unless told to skip.
		if (!skipMD5check && descriptor.getProperty("download.md5") != null) { //$NON-NLS-1$
			needed.add(new MD5Verifier(descriptor.getProperty("download.md5"))); //$NON-NLS-1$
		}
		// When neither check applies, the stream passes through unchanged.
		if (needed.isEmpty()) {
			return destination;
		}
		ProcessingStep[] steps = (ProcessingStep[]) needed.toArray(new ProcessingStep[needed.size()]);
		return handler.link(steps, destination, monitor);
	}
}
