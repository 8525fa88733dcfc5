/*
 * Starts the platform once so the extension registry declares the download handlers, then
 * downloads a file: URL through the handler for its protocol. It checks size and digest validation
 * of a downloaded stream, and that a cancelled credential prompt is remembered until forget is
 * called. The credential test changes the shared CredentialPrompter singleton and sets it back to
 * null at its end.
 */
package com.ibm.cic.common.downloads;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.repository.RepositoryGroupTest;
import com.ibm.cic.common.internal.core.ecf.provider.RetrieveFileTransferFactoryFile;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Downloads from file: URLs through the transfer manager's handler for the protocol, and the
 * checks made on the content.
 */
class FileDownloadTest {

	/**
	 * Known bytes written as the source file; both the copy and the size and digest checks compare
	 * against them.
	 */
	private static final byte[] CONTENT = "artifact content\n".getBytes(StandardCharsets.UTF_8);

	/** The registry declares the file download handler (see RepositoryGroupTest). */
	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		// Runs once before all tests, in a temporary directory JUnit deletes afterwards.
		RepositoryGroupTest.startPlatform(area);
	}

	/**
	 * Writes CONTENT to source.jar in the given directory and returns its file: URL; a second call
	 * in the same directory overwrites the same file.
	 */
	private static URL source(File dir) throws Exception {
		File file = new File(dir, "source.jar");
		Files.write(file.toPath(), CONTENT);
		return file.toURI().toURL();
	}

	@Test
	void fileUrlIsCopiedByTheHandlerOfItsProtocol(@TempDir File dir) throws Exception {
		DownloadHandler handler = TransferManager.INSTANCE.getHandler("file");
		assertNotNull(handler);
		// The sub directory does not exist yet, so the copy only succeeds if the download creates
		// the target's parent directory.
		File target = new File(dir, "sub/target.jar");
		// One-element array used as an out parameter: the handler leaves the number of bytes read
		// in read[0], which must equal CONTENT.length.
		long[] read = new long[1];
		handler.download(source(dir).toExternalForm(), target.getAbsolutePath(), new TransferMonitor(), read);
		assertArrayEquals(CONTENT, Files.readAllBytes(target.toPath()));
		assertEquals(CONTENT.length, read[0]);
	}

	/** The ECF factory for file URLs transfers through the file handler (the only one declared here). */
	@Test
	void fileTransferFactoryTakesTheFileHandler() {
		// Only checks that the factory yields an instance.
		assertNotNull(new RetrieveFileTransferFactoryFile().newInstance());
	}

	@Test
	void validatedStreamChecksSizeAndDigest(@TempDir File dir) throws Exception {
		URL url = source(dir);
		// Size and MD5 digest both match CONTENT, so this stream must open and return the content
		// unchanged.
		SimpleContentInfo expected = new SimpleContentInfo(CONTENT.length);
		expected.setDigestValue("MD5", MessageDigest.getInstance("MD5").digest(CONTENT));
		try (InputStream in = DownloadUtil.getValidatedStream(IDownloadSession.NO_SESSION, url, expected, null)) {
			assertArrayEquals(CONTENT, in.readAllBytes());
		}

		// One byte more than the real size, so the size check throws CoreException.
		SimpleContentInfo wrongSize = new SimpleContentInfo(CONTENT.length + 1);
		assertThrows(CoreException.class, () -> DownloadUtil.getValidatedStream(IDownloadSession.NO_SESSION, url, wrongSize, null));
		SimpleContentInfo wrongDigest = new SimpleContentInfo(CONTENT.length);
		// The size matches here, so the CoreException expected below has to come from the digest
		// check.
		wrongDigest.setDigestValue("MD5", new byte[16]);
		assertThrows(CoreException.class, () -> DownloadUtil.getValidatedStream(IDownloadSession.NO_SESSION, url, wrongDigest, null));
	}

	@Test
	void cancelledCredentialPromptIsNotRepeatedUntilForgotten() {
		// A one-element array so the lambda can count its calls.
		int[] asked = new int[1];
		// A prompter that counts each call and always answers with a cancel status.
		ICredentialPrompter prompter = (validator, message, requested, previous, ret) -> {
			asked[0]++;
			return Status.CANCEL_STATUS;
		};
		CredentialPrompter.INSTANCE.setPrompter(prompter);
		CredentialRequested requested = new CredentialRequested("basic", "host", 80, "realm", Boolean.FALSE);
		// While this object is live, two identical requests must reach the prompter only once:
		// asked[0] stays 1 although both answers are CANCEL.
		RememberDownloadUserPrompts remember = new RememberDownloadUserPrompts();
		try {
			ICredentialPrompter current = CredentialPrompter.INSTANCE.getPrompter();
			IStatus first = current.askUserIdAndPassword(null, "m", requested, null, new CredentialInfo[1]);
			IStatus second = current.askUserIdAndPassword(null, "m", requested, null, new CredentialInfo[1]);
			assertEquals(IStatus.CANCEL, first.getSeverity());
			assertEquals(IStatus.CANCEL, second.getSeverity());
			assertEquals(1, asked[0]);
		} finally {
			// Forgetting in finally clears the remembered cancel even when an assertion above
			// fails.
			remember.forget();
		}
		assertEquals(prompter, CredentialPrompter.INSTANCE.getPrompter());
		// Clears the shared singleton so later tests do not reach this prompter.
		CredentialPrompter.INSTANCE.setPrompter(null);
	}
}
