/*
 * Expands the sample offering's assembly with SelectorExpander for given selector sets and checks
 * the installable units and the shareable entity map that result. It also checks that an
 * unresolved include is reported as an error, and drives the protected hooks a subclass overrides
 * to place entities in installation contexts and to record which entity was used. Each test parses
 * a fresh assembly, since one of them alters the model.
 */
package com.ibm.cic.common.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.SimpleIdentity;
import com.ibm.cic.common.core.model.utils.SelectorExpander;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The common selector expander: included entities with their selections, units, and the hooks an
 * installing expander uses.
 */
class SelectorExpanderBaseTest {

	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		MetadataParserWriterTest.startPlatform(area);
	}

	private static IAssembly sampleAssembly() throws Exception {
		IOffering offering = new Parser(null).parseOffering(
				SelectorExpanderBaseTest.class.getResourceAsStream("/com/ibm/cic/common/core/model/sample.offering"), "sample.offering");
		return offering.getAssembly();
	}

	/**
	 * Looks up each id as a selector of the entity; the LinkedHashSet keeps the given order.
	 */
	private static Set selectors(IShareableEntity se, String... ids) {
		Set result = new LinkedHashSet();
		for (String id : ids)
			result.add(se.getSelector(new SimpleIdentity(id), false));
		return result;
	}

	/**
	 * Maps units and selectors to their ids so assertions compare plain strings; any other item
	 * type fails the cast.
	 */
	private static List<String> ids(Collection items) {
		List<String> ids = new ArrayList<String>();
		for (Object item : items)
			ids.add(item instanceof IInstallableUnit ? ((IInstallableUnit) item).getIdentity().getId()
					: ((IContentSelector) item).getIdentity().getId());
		return ids;
	}

	@Test
	void expandsIncludedEntitiesWithTheirSelection() throws Exception {
		IAssembly assembly = sampleAssembly();
		// Selecting core_sel alone yields only com.example.bin, and the shared unit's map entry
		// holds the main selector.
		SelectorExpander expander = new SelectorExpander(assembly, selectors(assembly, "core_sel"));
		assertTrue(expander.expand(null).isOK());
		assertEquals(List.of("com.example.bin"), ids(List.of(expander.getIUs())));
		IShareableEntity su = expander.getShareableEntityMap().getOne(new SimpleIdentity("com.example.su")).getSE();
		assertEquals(List.of("main"), ids(expander.getShareableEntityMap().get(su)));

		// Adding docs brings in com.example.doc after bin.
		expander = new SelectorExpander(assembly, selectors(assembly, "core_sel", "docs"));
		assertTrue(expander.expand(null).isOK());
		assertEquals(List.of("com.example.bin", "com.example.doc"), ids(List.of(expander.getIUs())));
	}

	@Test
	void unresolvedIncludeIsReported() throws Exception {
		IAssembly assembly = sampleAssembly();
		((IIncludedShareableEntity) assembly.getChildren().get(0)).setShareableEntity(null);
		SelectorExpander expander = new SelectorExpander(assembly, selectors(assembly, "core_sel"));
		assertEquals(IStatus.ERROR, expander.expand(null).getSeverity());
		assertEquals(1, expander.getShareableEntityMap().size());
		assertEquals(0, expander.getIUs().length);
	}

	/**
	 * An entity that requires an installation context goes into that context's map, and the
	 * choice of an included entity is recorded.
	 */
	@Test
	void entityIsPlacedInTheInstallationContextItRequires() throws Exception {
		IAssembly assembly = sampleAssembly();
		// The required context is a proxy answering null to every method; only its identity is
		// compared below.
		final IRequiredShareableEntity ide = (IRequiredShareableEntity) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IRequiredShareableEntity.class }, (proxy, method, args) -> null);
		final SelectorExpander.ShareableEntityMap ideMap = new SelectorExpander.ShareableEntityMap();
		final List<Object> used = new ArrayList<Object>();
		SelectorExpander expander = new SelectorExpander(assembly, selectors(assembly, "core_sel")) {
			private boolean inIde;

			// Every entity but the assembly requires the ide context, so the shared unit is
			// expanded inside it.
			protected Collection getRequiredInstallationContexts(IShareableEntity se) {
				return se instanceof IAssembly ? Collections.EMPTY_SET : Collections.singleton(ide);
			}

			// Returning true enters the context, and getShareableEntityMap answers ideMap until
			// popInstallationContext runs.
			protected boolean pushInstallationContext(IRequiredShareableEntity rse) {
				inIde = rse == ide;
				return inIde;
			}

			protected void popInstallationContext() {
				inIde = false;
			}

			public ShareableEntityMap getShareableEntityMap() {
				return inIde ? ideMap : super.getShareableEntityMap();
			}

			// Records the chosen and installed entities in that order; the included one is not
			// kept.
			protected void recordUse(IShareableEntity chosen, IShareableEntity installed, IShareableEntity included) {
				used.add(chosen);
				used.add(installed);
			}
		};
		assertTrue(expander.expand(null).isOK());
		// After expand the context has been popped, so the default map is back and holds only the
		// assembly.
		assertEquals(1, expander.getShareableEntityMap().size());
		assertTrue(expander.getShareableEntityMap().contains(assembly));
		IShareableEntity su = ideMap.getOne(new SimpleIdentity("com.example.su")).getSE();
		assertFalse(expander.getShareableEntityMap().contains(su));
		assertSame(su, used.get(0));
		// No installed entity is known, so the second recorded value is null.
		assertNull(used.get(1));
	}
}
