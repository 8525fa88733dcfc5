/*
 * Loads the common core plug-in.xml into a private extension registry and checks each element
 * contributed to the repository types extension point. The class an element names must report the
 * type and version its descriptor reads, each descriptor's priority must be normal, and Dir,
 * Remote and Jar must be among the types. The static setup runs once before the test and gives the
 * plug-in a bundle under its id.
 */
package com.ibm.cic.common.core.internal.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.repository.AbstractReadRepository;
import com.ibm.cic.common.core.repository.RepositoryDescriptor;
import com.ibm.cic.common.core.repository.RepositoryTypePriority;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.Plugin;
import org.junit.jupiter.api.BeforeAll;
import org.osgi.framework.Bundle;
import org.junit.jupiter.api.Test;

/**
 * The repository types the common core plug-in contributes to its own "repositories" extension
 * point, as the repository pool reads them.
 */
class RepositoryTypesPluginXmlTest {

	/** The common core plug-in under its id, as outside a running platform. */
	@BeforeAll
	static void pluginWithItsId() throws Exception {
		// Setup runs only when there is no default plug-in or it has no bundle, so a later test
		// class reuses what an earlier one set up.
		if (ComIbmCicCommonCorePlugin.getDefault() == null || ComIbmCicCommonCorePlugin.getDefault().getBundle() == null) {
			// The bundle is a dynamic proxy: getSymbolicName returns the plug-in id and every
			// other method returns null.
			Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
					(proxy, method, args) -> "getSymbolicName".equals(method.getName()) ? "com.ibm.cic.common.core" : null);
			// Plugin keeps its bundle in a private field named bundle, so reflection writes it on
			// a newly constructed plug-in.
			Field field = Plugin.class.getDeclaredField("bundle");
			field.setAccessible(true);
			field.set(new ComIbmCicCommonCorePlugin(), bundle);
		}
	}

	private static final String PLUGIN_XML = "001_ibm/plugins/com.ibm.cic.common.core/plugin.xml";

	@Test
	void eachTypeNamesAClassOfThatTypeAndVersion() throws Exception {
		Object key = new Object();
		// The same object is both master and user token, which lets this test add a contribution
		// and later stop the registry with it.
		IExtensionRegistry registry = RegistryFactory.createRegistry(null, key, key);
		// The path is relative to the working directory the tests run in.
		InputStream in = new FileInputStream(PLUGIN_XML);
		try {
			// addContribution returns false when nothing is added, which fails here; the finally
			// closes the stream either way.
			assertTrue(registry.addContribution(in, ContributorFactorySimple.createContributor("com.ibm.cic.common.core"), false, "plugin.xml", null, key));
		} finally {
			in.close();
		}
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.ibm.cic.common.core",
				RepositoryPool.REPOSITORY_TYPES_EXTENSION_POINT_ID);
		List types = new ArrayList();
		for (int i = 0; i < elements.length; i++) {
			RepositoryDescriptor rd = new RepositoryDescriptor(elements[i]);
			AbstractReadRepository rep = (AbstractReadRepository) elements[i].createExecutableExtension("class");
			assertEquals(rd.getType(), rep.getType());
			assertEquals(rd.getVersion(), rep.getVersion());
			assertEquals(RepositoryTypePriority.NORMAL, rd.getPriority());
			types.add(rd.getType());
		}
		// containsAll lets other types appear as well; the message lists the types that were
		// found.
		assertTrue(types.containsAll(java.util.Arrays.asList(new String[] { "Dir", "Remote", "Jar" })), types.toString());
		registry.stop(key);
	}
}
