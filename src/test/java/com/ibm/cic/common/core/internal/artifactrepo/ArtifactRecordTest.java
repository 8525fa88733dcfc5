package com.ibm.cic.common.core.internal.artifactrepo;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperation;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The record of a single artifact operation.
 */
public class ArtifactRecordTest {

	/** The common core plug-in under its id, as outside a running platform. */
	@BeforeAll
	public static void pluginWithItsId() throws Exception {
		if (ComIbmCicCommonCorePlugin.getDefault() == null || ComIbmCicCommonCorePlugin.getDefault().getBundle() == null) {
			Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
					(proxy, method, args) -> "getSymbolicName".equals(method.getName()) ? "com.ibm.cic.common.core" : null);
			Field field = Plugin.class.getDeclaredField("bundle");
			field.setAccessible(true);
			field.set(new ComIbmCicCommonCorePlugin(), bundle);
		}
	}

	@Test
	public void aRecordIsRequestedUntilItsOperationRecordsAStatus() {
		ArtifactRecord record = new ArtifactRecord();
		assertSame(IArtifactOperation.STATUS_OK_REQUESTED, record.getLastStatus());

		IStatus failed = new Status(IStatus.ERROR, "test", "the artifact could not be read");
		record.getHistory().setHistoryStatus(null, failed);
		assertSame(failed, record.getLastStatus());
		assertSame(failed, record.getTotalStatus());
	}
}
