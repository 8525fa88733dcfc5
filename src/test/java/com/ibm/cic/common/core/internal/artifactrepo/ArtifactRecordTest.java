/*
 * Checks that a new artifact record reports the requested-OK status until a status is put into its
 * history, after which that one status is both its last and its total status.
 */
package com.ibm.cic.common.core.internal.artifactrepo;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.cic.common.core.artifactrepo.AssignArtifactsTest;
import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The record of a single artifact operation.
 */
public class ArtifactRecordTest {

	/** The common core plug-in under its id, as outside a running platform. */
	@BeforeAll
	public static void pluginWithItsId() throws Exception {
		AssignArtifactsTest.pluginWithItsId();
	}

	@Test
	public void aRecordIsRequestedUntilItsOperationRecordsAStatus() {
		ArtifactRecord record = new ArtifactRecord();
		assertSame(IArtifactOperation.STATUS_OK_REQUESTED, record.getLastStatus());

		IStatus failed = new Status(IStatus.ERROR, "test", "the artifact could not be read");
		// The first argument is null; only the recorded status matters to these checks.
		record.getHistory().setHistoryStatus(null, failed);
		assertSame(failed, record.getLastStatus());
		assertSame(failed, record.getTotalStatus());
	}
}
