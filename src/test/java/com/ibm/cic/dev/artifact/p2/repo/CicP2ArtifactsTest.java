/*
 * Loads the repo plug-in's plugin.xml into an extension registry, reusing the default one or
 * creating it when there is none, and contributes provider extensions under a second contributor
 * to check which session CicP2Artifacts hands out. The registry, its token and the ownRegistry
 * flag are static state set once in registry; providers are removed after each test and the
 * plug-in's contribution after all of them.
 */
package com.ibm.cic.dev.artifact.p2.repo;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IDynamicExtensionRegistry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The artifact session comes from the provider registered on the plug-in's extension point
 * (plugin.xml of 061_repo), read through the extension registry.
 */
public class CicP2ArtifactsTest {

	/**
	 * Either the default registry found at start or one created here.
	 */
	private static IExtensionRegistry registry;
	/**
	 * The registry's temporary user token, needed for every addContribution and removeContributor
	 * call.
	 */
	private static Object token;
	/**
	 * True only when this class created the registry, so release stops only a registry it owns.
	 */
	private static boolean ownRegistry;
	/**
	 * Contributes plugin.xml under the plug-in's id, so the extension point is declared by that
	 * plug-in.
	 */
	private static final IContributor HOST = ContributorFactorySimple.createContributor(CicP2Artifacts.PLUGIN_ID);
	/**
	 * A separate contributor for provider extensions, so removing it after each test leaves the
	 * plug-in's own contribution in place.
	 */
	private static final IContributor USER = ContributorFactorySimple.createContributor("com.example.p2.sessions");

	// a session whose every member does nothing: only its identity is checked
	static final IP2ArtifactSession SESSION = (IP2ArtifactSession) Proxy.newProxyInstance(CicP2ArtifactsTest.class.getClassLoader(),
			new Class[] { IP2ArtifactSession.class }, (proxy, method, args) -> method.getName().equals("hashCode") ? Integer.valueOf(0)
					: method.getName().equals("equals") ? Boolean.valueOf(proxy == args[0]) : null);

	/**
	 * Named by class in the contributed XML, so it is a public static class with the implicit
	 * no-argument constructor; it returns the shared SESSION whose identity the tests check.
	 */
	public static class Provider implements IP2ArtifactSessionProvider {
		public IP2ArtifactSession createArtifactSession() {
			return SESSION;
		}
	}

	@BeforeAll
	static void registry() throws Exception {
		// Another test may already have set a default registry; it is reused and not stopped here.
		registry = RegistryFactory.getRegistry();
		if (registry == null) {
			Object key = new Object();
			registry = RegistryFactory.createRegistry(null, key, key);
			final IExtensionRegistry created = registry;
			// The provider returns the registry created here.
			RegistryFactory.setDefaultRegistryProvider(() -> created);
			ownRegistry = true;
		}
		token = ((ExtensionRegistry) registry).getTemporaryUserToken();
		// A relative path, so the tests must run from the directory that holds 061_repo.
		byte[] pluginXml = Files.readAllBytes(new File("061_repo/plugins/com.ibm.cic.dev.artifact.p2.repo/plugin.xml").toPath());
		registry.addContribution(new ByteArrayInputStream(pluginXml), HOST, false, "host", null, token);
	}

	@AfterAll
	static void release() {
		((IDynamicExtensionRegistry) registry).removeContributor(HOST, token);
		// Stopping and releasing the default happen only when this class created the registry.
		if (ownRegistry) {
			registry.stop(token);
			RegistryProviderFactory.releaseDefault();
		}
	}

	/**
	 * Removing the providers after each test keeps one test's extensions from being seen by the
	 * next.
	 */
	@AfterEach
	void removeProviders() {
		((IDynamicExtensionRegistry) registry).removeContributor(USER, token);
	}

	private static void contribute(String providers) {
		// All given provider elements are wrapped in a single extension on the session extension
		// point.
		String xml = "<?xml version='1.0' encoding='UTF-8'?><plugin><extension point='" + CicP2Artifacts.P2_ARTIFACT_SESSION_XPT + "'>" + providers
				+ "</extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), USER, false, "providers", null, token);
	}

	@Test
	void providerRegisteredLaterIsUsedOnceTheRegistryChanges() throws Exception {
		CicP2Artifacts plugin = new CicP2Artifacts();
		// With no provider registered yet, asking for a session throws.
		assertThrows(com.ibm.cic.common.core.utils.UnsupportedOperationException.class, plugin::getP2ArtifactSession);

		contribute("<provider class='" + Provider.class.getName() + "'/>");
		// change events are delivered by a job
		long end = System.currentTimeMillis() + 10000;
		// Polls every 50 ms and rethrows the last failure once ten seconds have passed.
		while (true) {
			try {
				assertSame(SESSION, plugin.getP2ArtifactSession());
				break;
			} catch (UnsupportedOperationException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(50);
			}
		}
	}

	@Test
	void aProviderThatFailsToLoadEndsTheSearch() {
		// The first provider names a class that cannot be loaded; the second would work, yet the
		// test expects the request to fail, so the search stops at the first failure.
		contribute("<provider class='com.example.NoSuchProvider'/><provider class='" + Provider.class.getName() + "'/>");
		CicP2Artifacts plugin = new CicP2Artifacts();
		assertThrows(com.ibm.cic.common.core.utils.UnsupportedOperationException.class, plugin::getP2ArtifactSession);
	}
}
