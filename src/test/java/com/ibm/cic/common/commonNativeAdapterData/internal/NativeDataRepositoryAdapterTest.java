/*
 * Checks NativeDataRepositoryAdapter.toNamespaceUniquePath. A native zip key with an empty path
 * maps to native/<id>_<version>.zip, a key with its own path keeps that path, and a key of another
 * namespace is rejected with IllegalArgumentException.
 */
package com.ibm.cic.common.commonNativeAdapterData.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.adapterdata.impl.ArtifactKey;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/**
 * Where the native artifacts (zips) live in a repository: a key's own path, else native/id_version.zip.
 */
class NativeDataRepositoryAdapterTest {

	private final NativeDataRepositoryAdapter adapter = new NativeDataRepositoryAdapter();

	@Test
	void keysWithoutPathMapToIdAndVersionUnderTheNativeDir() {
		// Path.EMPTY means the key has no path of its own; id com.example.payload and version
		// 1.0.0 give native/com.example.payload_1.0.0.zip.
		ArtifactKey byId = new ArtifactKey(Path.EMPTY, "native", "zip", new SimpleIdentity("com.example.payload"), new Version("1.0.0"));
		// The key's own path wins, so its id x and its version play no part in the result.
		ArtifactKey byPath = new ArtifactKey(new Path("native/a.zip"), "native", "zip", new SimpleIdentity("x"), new Version("1.0.0"));
		assertEquals(new Path("native/com.example.payload_1.0.0.zip"), adapter.toNamespaceUniquePath(byId));
		assertEquals(new Path("native/a.zip"), adapter.toNamespaceUniquePath(byPath));
		// Namespace "eclipse" with type "plugin" is not a native key, so the call must throw.
		ArtifactKey other = new ArtifactKey(Path.EMPTY, "eclipse", "plugin", new SimpleIdentity("x"), new Version("1.0.0"));
		assertThrows(IllegalArgumentException.class, () -> adapter.toNamespaceUniquePath(other));
	}
}
