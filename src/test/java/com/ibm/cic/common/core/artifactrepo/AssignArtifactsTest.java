/*
 * Calls AssignArtifacts.assignArtifact with a group of one repository. That repository's artifact
 * lookup answers a MultiStatus of severity OK but code CONTENT_NOT_FOUND, and the test expects an
 * ERROR with that code and the artifact not recorded. Every collaborator is a
 * java.lang.reflect.Proxy that answers only the methods checked by name and gives a fixed value
 * for all others. Before all tests, the plug-in class gets a proxy bundle named
 * com.ibm.cic.common.core, as the method's own comment says.
 */
package com.ibm.cic.common.core.artifactrepo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.cic.common.core.artifactrepo.impl.IArtifactGet;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.StatusCodes;
import com.ibm.cic.common.core.utils.MultiStatus;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * Assigning an artifact to the source repositories that hold it.
 */
public class AssignArtifactsTest {

	/** The common core plug-in under its id, as outside a running platform. */
	@BeforeAll
	public static void pluginWithItsId() throws Exception {
		// Only steps in when there is no default plug-in or it has no bundle; a plug-in with a
		// bundle already in place is left as it is.
		if (ComIbmCicCommonCorePlugin.getDefault() == null || ComIbmCicCommonCorePlugin.getDefault().getBundle() == null) {
			// The bundle proxy answers getSymbolicName with the plug-in id and returns null for
			// every other method.
			Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
					(proxy, method, args) -> "getSymbolicName".equals(method.getName()) ? "com.ibm.cic.common.core" : null);
			// Plugin keeps its bundle in a private field, so reflection writes the proxy into a
			// new ComIbmCicCommonCorePlugin.
			Field field = Plugin.class.getDeclaredField("bundle");
			field.setAccessible(true);
			field.set(new ComIbmCicCommonCorePlugin(), bundle);
		}
	}

	/**
	 * The handler receives every call, including hashCode, equals and toString.
	 */
	private static Object proxy(Class type, java.lang.reflect.InvocationHandler handler) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler);
	}

	@Test
	public void anArtifactNoRepositoryHoldsIsAnErrorWhenTheRepositoryAnswersWithAMultiStatus() {
		// The outer severity is OK even though the code is CONTENT_NOT_FOUND, and it carries one
		// OK child status.
		IStatus notFound = new MultiStatus(IStatus.OK, "test", StatusCodes.CONTENT_NOT_FOUND, "not found",
				new IStatus[] { new Status(IStatus.OK, "test", "looked in the repository") }, null);
		// Every IArtifactGet method answers with the same not-found status.
		IArtifactGet get = (IArtifactGet) proxy(IArtifactGet.class, (p, m, a) -> notFound);
		IRepository repo = (IRepository) proxy(IRepository.class, (p, m, a) -> {
			switch (m.getName()) {
			case "isOpen": return Boolean.TRUE;
			case "getLocationStr": return "repo";
			// getAdapter hands out the IArtifactGet only when asked for that exact class.
			case "getAdapter": return a[0] == IArtifactGet.class ? get : null;
			default: return null;
			}
		});
		IRepositoryGroup group = (IRepositoryGroup) proxy(IRepositoryGroup.class, (p, m, a) ->
				"iterator".equals(m.getName()) ? Collections.singletonList(repo).iterator() : Integer.valueOf(1));
		// hashCode and equals are identity-based so the artifact works as a key in hashed
		// collections; every other method answers the string "artifact".
		IArtifact artifact = (IArtifact) proxy(IArtifact.class, (p, m, a) -> "hashCode".equals(m.getName())
				? Integer.valueOf(System.identityHashCode(p)) : "equals".equals(m.getName()) ? Boolean.valueOf(p == a[0]) : "artifact");

		AssignArtifacts assign = new AssignArtifacts(group, null, null);
		IStatus status = assign.assignArtifact(null, null, null, artifact, new NullProgressMonitor());

		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(StatusCodes.CONTENT_NOT_FOUND, status.getCode());
		// contains is false because the lookup found the artifact in no repository.
		assertFalse(assign.contains(artifact));
	}
}
