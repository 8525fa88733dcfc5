/*
 * Parses the sample offering resource and small XML strings, writes the model back with CICWriter
 * and parses the output again, and resolves offerings to their assemblies and shareable units by
 * id and version tolerance. Its startPlatform is shared by the other model test classes: it starts
 * an empty OSGi framework and gives the common core plug-in a proxy bundle of its id. The parser
 * gathers problems in its status, so tests read getStatus after parsing, while input that is not
 * metadata at all throws SAXException.
 */
package com.ibm.cic.common.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.model.internal.CICWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.xml.sax.SAXException;

/**
 * Reading and writing the repository metadata: an offering with features, its assembly, a
 * shareable unit and installable units.
 */
class MetadataParserWriterTest {

	/**
	 * The model reads the platform (os, ws, arch) and the common core plug-in's debug options, so
	 * the tests start an empty framework and give the plug-in a bundle of its id.
	 */
	@BeforeAll
	static void startPlatform(@TempDir File area) throws Exception {
		// Returns early when a plug-in with a bundle is already set, so a later test class reuses
		// the framework an earlier one started.
		if (ComIbmCicCommonCorePlugin.getDefault() != null && ComIbmCicCommonCorePlugin.getDefault().getBundle() != null)
			return;
		// Both areas point into the JUnit temporary directory, given as file URIs.
		System.setProperty("osgi.configuration.area", new File(area, "configuration").toURI().toString());
		System.setProperty("osgi.instance.area", new File(area, "workspace").toURI().toString());
		// Starts the framework with no arguments and no runnable, then starts InternalPlatform on
		// the returned context so the model can read the platform.
		BundleContext context = EclipseStarter.startup(new String[0], null);
		InternalPlatform.getDefault().start(context);
		// The bundle is a dynamic proxy: getSymbolicName returns the plug-in id and every other
		// method returns null; reflection then writes it into Plugin's private bundle field.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class[] { Bundle.class },
				(proxy, method, args) -> "getSymbolicName".equals(method.getName()) ? "com.ibm.cic.common.core" : null);
		Field field = Plugin.class.getDeclaredField("bundle");
		field.setAccessible(true);
		field.set(new ComIbmCicCommonCorePlugin(), bundle);
	}

	/**
	 * Parses the sample.offering resource that sits beside this class, using the caller's parser
	 * so its status can be inspected.
	 */
	private static IOffering parseSample(Parser parser) throws Exception {
		InputStream in = MetadataParserWriterTest.class.getResourceAsStream("sample.offering");
		return parser.parseOffering(in, "sample.offering");
	}

	/**
	 * Parses any kind of metadata document from a string, returning the general content type that
	 * callers cast.
	 */
	private static IContent parse(String xml) throws Exception {
		return new Parser(null).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "test");
	}

	@Test
	void readsOfferingWithFeaturesAndUnits() throws Exception {
		Parser parser = new Parser(null);
		IOffering offering = parseSample(parser);
		// The status text is the failure message, so a parse problem shows up in the output.
		assertTrue(parser.getStatus().isOK(), parser.getStatus().toString());

		assertEquals("com.example.tool", offering.getIdentity().getId());
		assertEquals(new Version(1, 0, 0), offering.getVersion());
		assertEquals("Example Tool", offering.getProperty("default.profile"));

		IFeatureGroup group = offering.getFeatureGroup();
		assertSame(FeatureKind.REQUIRED_VISIBLE, group.getKind());
		IFeature core = (IFeature) group.getFeatures().get(0);
		IFeature docs = (IFeature) group.getFeatures().get(1);
		assertSame(FeatureKind.OPTIONAL_SELECTED, core.getKind());
		assertSame(FeatureKind.OPTIONAL_NOT_SELECTED, docs.getKind());

		// the embedded assembly is resolved and the features point at its selectors
		IAssembly assembly = offering.getAssembly();
		assertNotNull(assembly);
		// The features hold resolved selectors of the embedded assembly: core points at core_sel
		// and docs at docs.
		assertEquals("core_sel", core.getSelector().getIdentity().getId());
		assertEquals("docs", docs.getSelector().getIdentity().getId());
		IIncludedShareableEntity ise = (IIncludedShareableEntity) assembly.getChildren().get(0);
		IShareableUnit su = (IShareableUnit) ise.getShareableEntity();
		assertNotNull(su);

		IInstallableUnit bin = (IInstallableUnit) su.getInstallableUnits().get(0);
		// The qualified id joins the shareable unit's id and the unit's own id with a colon.
		assertEquals("com.example.su:com.example.bin", bin.getQualifiedId().getId());
		assertEquals("native", bin.getAdapterId());
		assertEquals("10", bin.getProperty("size.hint"));
		// The adapter data is serialised back to XML, with single-quoted attributes, and still
		// carries the unit's key.
		assertTrue(bin.getAdapterData().toXML(false).contains("key='native:com.example.bin_2.0.1'"));
	}

	@Test
	void writtenOfferingReadsBackTheSame() throws Exception {
		IOffering offering = parseSample(new Parser(null));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new CICWriter().write(offering, out);
		String xml = out.toString("UTF-8");
		// The writer emits a single-quoted XML declaration followed by a metadata processing
		// instruction that carries the format version.
		assertTrue(xml.startsWith("<?xml version='1.0' encoding='UTF-8'?>"), xml);
		assertTrue(xml.contains("<?metadata version='0.0.4'?>"), xml);

		Parser parser = new Parser(null);
		IOffering again = (IOffering) parser.parse(new ByteArrayInputStream(out.toByteArray()), "written");
		assertTrue(parser.getStatus().isOK(), parser.getStatus().toString());
		assertEquals(offering.getIdentity().getId(), again.getIdentity().getId());
		assertEquals(offering.getAssemblyId().getId(), again.getAssemblyId().getId());
		assertEquals(offering.getInformation().getDescription(), again.getInformation().getDescription());
		// The whole property map must survive the round trip, not only the single property checked
		// above.
		assertEquals(offering.getProperties(), again.getProperties());
		IFeature core = (IFeature) again.getFeatureGroup().getFeatures().get(0);
		// Only the offering was written and read again, with no assembly beside it, so the feature
		// is checked through its selector identity.
		assertEquals("core_sel", core.getSelectorIdentity().getId());
		assertSame(FeatureKind.OPTIONAL_SELECTED, core.getKind());

		// the shareable unit is written on its own and reads back with its units and expressions
		IShareableUnit su = (IShareableUnit) ((IIncludedShareableEntity) offering.getAssembly().getChildren().get(0))
				.getShareableEntity();
		out.reset();
		// Writing the shareable unit on its own gives a standalone su document.
		new CICWriter().write(su, out);
		IShareableUnit suAgain = (IShareableUnit) new Parser(null).parse(new ByteArrayInputStream(out.toByteArray()), "su");
		assertEquals(2, suAgain.getInstallableUnits().size());
		// The doc selector keeps its private flag through the round trip.
		assertTrue(suAgain.getSelector(new SimpleIdentity("doc"), false).isPrivate());
		// Comparing the first unit's serialised XML compares it whole rather than field by field.
		assertEquals(CICWriter.toXML(new CICWriter(), su.getInstallableUnits().get(0)),
				CICWriter.toXML(new CICWriter(), suAgain.getInstallableUnits().get(0)));
	}

	@Test
	void parseAllResolvesAcrossFiles(@TempDir File dir) throws Exception {
		IOffering offering = parseSample(new Parser(null));
		IIncludedShareableEntity ise = (IIncludedShareableEntity) offering.getAssembly().getChildren().get(0);
		CICWriter writer = new CICWriter();
		// Four metadata files and one text file go into the directory; the content count of four
		// below shows that parseAll skips notes.txt.
		writer.write(offering, new File(dir, "tool.offering"));
		writer.write(offering.getAssembly(), new File(dir, "main.assembly"));
		// two versions of the unit: the exact version wins over a higher one in the tolerance
		IShareableEntity su = ise.getShareableEntity();
		writer.write(su, new File(dir, "su_2.0.0.su"));
		// The same object gets a new version and is written again, so the directory holds versions
		// 2.0.0 and 2.5.0 of one unit.
		su.setVersion(new Version(2, 5, 0));
		writer.write(su, new File(dir, "su_2.5.0.su"));
		Files.write(new File(dir, "notes.txt").toPath(), "not metadata".getBytes(StandardCharsets.UTF_8));

		Parser parser = new Parser(null);
		ICicResolver resolver = parser.parseAll(dir);
		assertTrue(parser.getStatus().isOK(), parser.getStatus().toString());
		assertEquals(4, resolver.getContents().size());
		IOffering read = (IOffering) resolver.getContent();
		IIncludedShareableEntity readIse = (IIncludedShareableEntity) read.getAssembly().getChildren().get(0);
		assertEquals(new Version(2, 0, 0), readIse.getShareableEntity().getVersion());
	}

	@Test
	void parseAllReportsAFileWithABadVersionAndReadsTheOthers(@TempDir File dir) throws Exception {
		Files.write(new File(dir, "good.su").toPath(), "<su id='s' version='1.0.0'/>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "bad.su").toPath(), "<su id='t' version='one'/>".getBytes(StandardCharsets.UTF_8));

		Parser parser = new Parser(null);
		ICicResolver resolver = parser.parseAll(dir);
		// The version that does not parse makes the status an error, but parseAll goes on, so
		// good.su alone is among the contents.
		assertEquals(IStatus.ERROR, parser.getStatus().getSeverity());
		assertEquals(1, resolver.getContents().size());
		assertEquals("s", ((IContent) resolver.getContents().get(0)).getIdentity().getId());
	}

	@Test
	void toleranceChoosesHighestVersionInRange() throws Exception {
		IAssembly assembly = (IAssembly) parse("<assembly id='a' version='1.0.0'>"
				+ "<includedShareableEntity id='s' version='1.0.0' tolerance='[1.0.0,2.0.0)'/></assembly>");
		IOffering offering = (IOffering) parse("<offering id='o' version='1.0.0' assemblyId='a' assemblyVersion='1.0.0'/>");
		java.util.List ses = new java.util.ArrayList();
		ses.add(assembly);
		ses.add(parse("<su id='s' version='1.5.0'/>"));
		ses.add(parse("<su id='s' version='1.9.9'/>"));
		ses.add(parse("<su id='s' version='2.0.0'/>"));
		// Of 1.5.0, 1.9.9 and 2.0.0, the first two fall in [1.0.0,2.0.0) and the higher, 1.9.9, is
		// bound; 2.0.0 is past the open upper end.
		IStatus status = com.ibm.cic.common.core.model.internal.CicResolver.resolve(offering, ses);
		assertTrue(status.isOK(), status.toString());
		IIncludedShareableEntity ise = (IIncludedShareableEntity) assembly.getChildren().get(0);
		assertEquals(new Version(1, 9, 9), ise.getShareableEntity().getVersion());

		IOffering orphan = (IOffering) parse("<offering id='p' version='1.0.0' assemblyId='missing' assemblyVersion='1.0.0'/>");
		// An offering whose assembly id matches nothing resolves to an error and keeps a null
		// assembly.
		assertEquals(IStatus.ERROR, com.ibm.cic.common.core.model.internal.CicResolver.resolve(orphan, ses).getSeverity());
		assertNull(orphan.getAssembly());
	}

	@Test
	void selectionExpressionsEvaluate() throws Exception {
		IOffering offering = parseSample(new Parser(null));
		IIncludedShareableEntity ise = (IIncludedShareableEntity) offering.getAssembly().getChildren().get(0);
		Iterator it = ise.getIncludedShareableEntitySelectors().iterator();
		// The test relies on the selectors iterating as main, then doc.
		ISelectionExpression main = ((IncludedShareableEntitySelector) it.next()).getExpression();
		ISelectionExpression doc = ((IncludedShareableEntitySelector) it.next()).getExpression();

		// The main expression holds when core_sel is selected and fails when only docs is.
		assertTrue(main.evaluate(selected("core_sel")).isOK());
		assertFalse(main.evaluate(selected("docs")).isOK());
		// or(docs, not(core_sel))
		assertTrue(doc.evaluate(selected("docs", "core_sel")).isOK());
		assertFalse(doc.evaluate(selected("core_sel")).isOK());
		// With nothing selected, not(core_sel) holds, so the or holds as well.
		assertTrue(doc.evaluate(selected()).isOK());
	}

	@Test
	void rejectsWhatIsNotMetadata() throws Exception {
		// A root element that is not a metadata type, and a metadata version the parser does not
		// accept, are both thrown as SAXException.
		assertThrows(SAXException.class, () -> parse("<profile id='x'/>"));
		assertThrows(SAXException.class, () -> parse("<?metadata version='9.0.0'?><iu id='x' version='1.0.0'/>"));

		Parser parser = new Parser(null);
		// Inside a su, a second unit with the same id and an unknown element become two child
		// problems of an error status instead of exceptions.
		parser.parse(new ByteArrayInputStream(("<su id='s' version='1.0.0'><iu id='x' version='1.0.0'/>"
				+ "<iu id='x' version='2.0.0'/><bogus/></su>").getBytes(StandardCharsets.UTF_8)), "dup");
		assertEquals(IStatus.ERROR, parser.getStatus().getSeverity());
		assertEquals(2, parser.getStatus().getChildren().length);
	}

	/**
	 * Builds an evaluation context in which a selector counts as selected only if its id is among
	 * the given ids; the value argument is ignored.
	 */
	private static ISelectionExpression.EvaluationContext selected(final String... ids) {
		return new ISelectionExpression.EvaluationContext() {
			public IStatus evaluate(String selIdStr, String selValStr) {
				return java.util.Arrays.asList(ids).contains(selIdStr) ? Status.OK_STATUS : Status.CANCEL_STATUS;
			}

			public boolean canEvaluatePredefineds() {
				return false;
			}

			public boolean mustIgnoreBundles() {
				return true;
			}
		};
	}
}
