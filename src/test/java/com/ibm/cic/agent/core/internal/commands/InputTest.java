/*
 * Starts the platform once for the agent tests, then checks that a newly created response executes
 * with an OK status and lists no jobs. Other test classes call startPlatform too, so it must cope
 * with an agent plug-in that already has a bundle.
 */
package com.ibm.cic.agent.core.internal.commands;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.core.internal.response.impl.ResponseFactory;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.common.core.repository.RepositoryGroupTest;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.Plugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;

public class InputTest {

	/** The platform, the common core plug-in and the agent plug-in under its id, as outside a running platform. */
	@BeforeAll
	public static void startPlatform(@TempDir File area) throws Exception {
		RepositoryGroupTest.startPlatform(area);
		// Skips the reflection when the agent plug-in already reports a bundle, so repeated calls
		// leave it unchanged.
		if (AgentActivator.getDefault() == null || AgentActivator.getDefault().getBundle() == null) {
			Field bundle = Plugin.class.getDeclaredField("bundle");
			bundle.setAccessible(true);
			// The proxy answers null for every other method, so any Bundle method returning a
			// primitive would throw NullPointerException.
			bundle.set(new AgentActivator(), Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
					(proxy, method, args) -> "getSymbolicName".equals(method.getName()) ? "com.ibm.cic.agent.core" : null));
		}
	}

	@Test
	void anInputWithADocumentRootExecutesAndListsItsJobs() {
		IInput input = ResponseFactory.getInstance().createResponse();
		assertTrue(input.execute().isOK());
		assertTrue(input.getInputAsJobs().isEmpty());
	}
}
