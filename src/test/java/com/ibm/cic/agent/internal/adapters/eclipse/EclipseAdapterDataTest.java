/*
 * Feeds the eclipse adapter data parser SAX-style start, character and end events directly,
 * without an XML document. It then checks both the data elements the parser builds and the reports
 * it makes. Each report goes through the reporter set up in the constructor, which turns it into a
 * short string in problems, so a test can compare the whole list. JUnit makes a new instance for
 * each test method by default, so each test starts with an empty list and a new parser.
 */
package com.ibm.cic.agent.internal.adapters.eclipse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.core.model.adapterdata.ArtifactCommonAttributes;
import com.ibm.cic.common.core.model.adapterdata.IErrorReporter;
import com.ibm.cic.common.eclipseAdapterData.EclipseAdapterData;
import com.ibm.cic.common.eclipseAdapterData.EclipseAddVMArgumentsData;
import com.ibm.cic.common.eclipseAdapterData.EclipseArtifact;
import com.ibm.cic.common.eclipseAdapterData.EclipseBundleData;
import com.ibm.cic.common.eclipseAdapterData.IEclipseData;
import com.ibm.cic.common.eclipseAdapterData.internal.EclipseAdapterDataParser;
import com.ibm.cic.common.eclipseAdapterData.internal.EclipseDataRepositoryAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The eclipse adapter data of a unit, read as the configure operations get it: bundles, VM
 * arguments, sizes and artifacts.
 */
class EclipseAdapterDataTest {

	private final List<String> problems = new ArrayList<String>();
	private final EclipseAdapterDataParser parser = new EclipseAdapterDataParser();

	EclipseAdapterDataTest() {
		// Each method adds one prefixed line, so the order of problems is the order of the
		// reports.
		parser.initialize(null, new IErrorReporter() {
			public void invalidAttributeValue(String element, String attribute, String value) {
				problems.add("invalid " + element + '.' + attribute);
			}
			public void unexpectedElement(String name, Attributes attributes) {
				problems.add("unexpected " + name);
			}
			public void unexpectedAttribute(String element, String name, String value) {
				problems.add("unexpected " + element + '.' + name);
			}
			public void error(String string) {
				problems.add(string);
			}
			public void unexpectedCharacterData(String chars) {
				problems.add("text " + chars);
			}
			// Records only a null value, so a required attribute whose value failed to parse shows
			// up as missing.
			public void checkRequiredAttribute(String element, String name, Object value) {
				if (value == null)
					problems.add("missing " + element + '.' + name);
			}
		});
	}

	/**
	 * Takes name and value pairs; an odd count throws ArrayIndexOutOfBoundsException on the last
	 * name.
	 */
	private static Attributes attrs(String... pairs) {
		AttributesImpl a = new AttributesImpl();
		for (int i = 0; i < pairs.length; i += 2)
			a.addAttribute("", pairs[i], pairs[i], "CDATA", pairs[i + 1]);
		return a;
	}

	private void element(String name, String... pairs) {
		parser.startElement("", name, name, attrs(pairs));
	}

	private void end(String name) {
		parser.endElement("", name, name);
	}

	@Test
	void bundleAndVmArgumentsAreReadAndWrittenBack() {
		// Level 4 and state active are expected as start level 4 and Bundle.ACTIVE.
		element("bundle", "id", "org.example", "version", "1.2.0", "level", "4", "state", "active");
		end("bundle");
		element("vmargs");
		element("arg");
		// The argument text arrives in two calls and is expected joined as -Xmx512m.
		parser.characters("-Xmx");
		parser.characters("512m");
		end("arg");
		element("arg");
		parser.characters("-Dx=y");
		end("arg");
		end("vmargs");
		element("sizeInfo", "installSize", "1024");
		end("sizeInfo");

		assertEquals(new ArrayList<String>(), problems);
		// The iterator is expected to give the bundle first and the VM arguments second, in the
		// order of the elements.
		Iterator<IEclipseData> data = ((EclipseAdapterData) parser.getAdapterData()).getDataElements().iterator();
		EclipseBundleData bundle = (EclipseBundleData) data.next();
		assertEquals(4, bundle.getStartLevel());
		assertEquals(Bundle.ACTIVE, bundle.getExpectedState());
		EclipseAddVMArgumentsData vmArgs = (EclipseAddVMArgumentsData) data.next();
		assertEquals("-Xmx512m", vmArgs.getArguments()[0].getArgument());
		assertEquals("-Dx=y", vmArgs.getArguments()[1].getArgument());
		assertTrue(bundle.toXML(false).contains("version='1.2.0'"), bundle.toXML(false));
	}

	@Test
	void badValuesAndMisplacedElementsAreReported() {
		// No end events are sent here. In order, the expected reports are: arg outside vmargs is
		// unexpected, and many is not a size. The bad version gives both invalid and missing,
		// since the required check then received null.
		element("arg");
		element("sizeInfo", "installSize", "many");
		element("bundle", "id", "org.example", "version", "not.a.version", "level", "4", "state", "active");

		assertEquals(List.of("unexpected arg", "invalid sizeInfo.installSize", "invalid bundle.version", "missing bundle.version"), problems);
		// the bundle is still added, the size is not
		assertEquals(1, ((EclipseAdapterData) parser.getAdapterData()).getDataElements().size());
	}

	@Test
	void aFeatureArtifactWithoutKeyIsExplodedAndNamedByItsCanonicalPath() {
		// exploded is given as false, yet the feature artifact is expected to be exploded with
		// exactly one report, and version 2.0 appears as 2.0.0 in its path.
		EclipseArtifact artifact = (EclipseArtifact) parser.startArtifactNoKey("", "artifact", "artifact", attrs("exploded", "false"),
				new ArtifactCommonAttributes("feature", "org.example.feature", "2.0"));

		assertEquals(1, problems.size());
		assertTrue(artifact.isExploded());
		assertEquals(new Path("features/org.example.feature_2.0.0.jar"), artifact.toNamespaceUniquePath());
		EclipseDataRepositoryAdapter adapter = new EclipseDataRepositoryAdapter();
		// The adapter maps the normalized path back to the same key, and the unnormalized 2.0 form
		// is expected to map to null.
		assertEquals(artifact.getKey(), adapter.toNamespaceArtifactKey(new Path("features/org.example.feature_2.0.0.jar")));
		assertNull(adapter.toNamespaceArtifactKey(new Path("features/org.example.feature_2.0.jar")));
	}
}
