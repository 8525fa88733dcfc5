/*
 * Checks MetadataReplacer.computeHash on an installable unit. The hash must be 40 lowercase hex
 * characters and the same for equal metadata. It must change when only the adapter id differs.
 */
package com.ibm.cic.agent.internal.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.internal.InstallableUnit;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

class MetadataReplacerTest {

	/**
	 * Id and version are fixed, so two units differ only in the adapter id passed in.
	 */
	private static InstallableUnit unit(String adapter) {
		InstallableUnit iu = new InstallableUnit(new SimpleIdentity("com.example.iu"), new Version(1, 2, 3));
		iu.setAdapterId(adapter);
		return iu;
	}

	@Test
	void hashFollowsTheMetadata() {
		String hash = MetadataReplacer.computeHash(unit("native"));

		// Forty hex characters are 160 bits.
		assertTrue(hash.matches("[0-9a-f]{40}"), hash);
		assertEquals(hash, MetadataReplacer.computeHash(unit("native")));
		assertNotEquals(hash, MetadataReplacer.computeHash(unit("eclipse")));
	}
}
