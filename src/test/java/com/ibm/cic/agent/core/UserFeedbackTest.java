/*
 * Exercises the static UserFeedback calls with and without a provider: with none, each query
 * returns the default its caller passes; with one installed, the provider answers and also
 * receives warnings. The provider is static shared state, so each test removes it afterwards.
 */
package com.ibm.cic.agent.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.utils.CicMultiStatus;
import com.ibm.cic.common.core.utils.UserFeedbackProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UserFeedbackTest {

	/** Answers "no" to every question and records what it was shown. */
	static class RecordingProvider implements UserFeedbackProvider {
		/**
		 * Every status passed to confirmWithUser, in call order, so the test can tell which call
		 * showed the warning.
		 */
		final List<IStatus> shown = new ArrayList<IStatus>();

		public boolean confirmWithUser(IStatus info, boolean prompt) {
			shown.add(info);
			return false;
		}

		public boolean confirmCancelWithUser(String message) {
			return false;
		}

		public boolean keepDownloadedArtifacts(IStatus status, int downloadedCount, long downloadedSize) {
			return false;
		}
	}

	@AfterEach
	void removeProvider() {
		// Without this reset the recording provider would stay installed and could answer later
		// tests' queries.
		UserFeedback.setProvider(null);
	}

	@Test
	void withoutProviderTheCallersDefaultAnswers() {
		assertTrue(UserFeedback.isOkToContinue(Status.OK_STATUS, true, true));
		assertFalse(UserFeedback.isOkToCancel("cancel?", false));
		assertTrue(UserFeedback.keepDownloadedArtifacts(Status.OK_STATUS, 1, 10, true));
	}

	@Test
	void theInstalledProviderAnswersAndSeesForcedWarnings() {
		RecordingProvider provider = new RecordingProvider();
		// setProvider returns the provider it replaces, so null here shows that none was installed
		// before.
		assertNull(UserFeedback.setProvider(provider));

		assertFalse(UserFeedback.isOkToContinue(Status.OK_STATUS, true, true));
		assertFalse(UserFeedback.isOkToCancel("cancel?", true));

		CicMultiStatus warning = new CicMultiStatus("test", 0, null, null, null, "careful");
		UserFeedback.warning(warning);
		// warning sets the status's code to the forcing code and passes the status to the
		// provider.
		assertEquals(UserFeedbackProvider.FORCE_CONTINUE_CODE, warning.getCode());
		// Index 1 because isOkToContinue recorded entry 0, while isOkToCancel goes through
		// confirmCancelWithUser, which records nothing.
		assertSame(warning, provider.shown.get(1));

		assertSame(provider, UserFeedback.setProvider(null));
	}
}
