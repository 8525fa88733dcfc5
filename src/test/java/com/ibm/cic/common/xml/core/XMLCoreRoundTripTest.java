/*
 * Parses XML text into the xml core model, serializes it and parses the output again, checking
 * that ids, versions, child order and element text survive. It also checks that the tag scanner
 * reads a double-quoted value holding an apostrophe, and that comparing two elements yields one
 * removed or added delta per differing attribute.
 */
package com.ibm.cic.common.xml.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;

import com.ibm.cic.common.xml.core.delta.IXMLDelta;
import com.ibm.cic.common.xml.core.delta.XMLDeltaProcessor;
import com.ibm.cic.common.xml.core.internal.parser.XMLProcessor;
import com.ibm.cic.common.xml.core.internal.parser.XMLTagScanner;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

class XMLCoreRoundTripTest {

	/**
	 * Feeds the text through XMLProcessor with a standard SAX parser factory and returns the root
	 * of the resulting model.
	 */
	private static IXMLModel parse(String xml) throws Exception {
		IXMLProcessor processor = new XMLProcessor(null, SAXParserFactory.newInstance());
		processor.process(new InputSource(new StringReader(xml)));
		return processor.getRoot();
	}

	@Test
	void parsesADocumentAndWritesItBack() throws Exception {
		String xml = "<offering id='a.b' version='1.0'><feature id='main'/><feature id='extra'/></offering>";
		IXMLModel model = parse(xml);
		// The document element is found as the child named offering of the model root.
		IXMLTextModelItem offering = model.getChildrenByName("offering")[0];
		assertEquals("a.b", offering.getAttributeValue("id"));
		assertEquals(2, offering.getChildrenByName("feature").length);

		String written = new CicXMLCore().getSerializer(false, false).serialize(model);
		// The written text is parsed again rather than compared as a string, so layout differences
		// in the output do not matter.
		IXMLTextModelItem again = parse(written).getChildrenByName("offering")[0];
		assertEquals("1.0", again.getAttributeValue("version"));
		assertEquals("extra", again.getChildrenByName("feature")[1].getAttributeValue("id"));
		assertTrue(written.contains("<feature"), written);
	}

	@Test
	void elementTextSurvivesAnUnformattedRoundTrip() throws Exception {
		String written = new CicXMLCore().getSerializer(false, false).serialize(parse("<offering><description>Text</description></offering>"));
		IXMLTextModelItem again = parse(written).getChildrenByName("offering")[0];
		// The written text is the failure message, so a lost text node shows what was actually
		// serialized.
		assertEquals("Text", again.getChildrenByName("description")[0].getElementCDATA(), written);
	}

	@Test
	void aDoubleQuotedValueMayHoldAnApostrophe() {
		// The label value is in double quotes and contains an apostrophe, which must not end the
		// value.
		ITagScanner scanner = new XMLTagScanner("<feature label=\"it's\" id='a'/>");
		assertFalse(scanner.isMalformed());
		// The first two tokens are the tag name and the label attribute name; the third is the
		// label value.
		scanner.nextToken();
		scanner.nextToken();
		assertEquals("it's", scanner.nextToken().get());
		assertEquals("id", scanner.nextToken().get());
	}

	/** An attribute that only the source has is removed in the target, one that only the target has is added; one delta each. */
	@Test
	void attributeDeltasTellAddedFromRemoved() throws Exception {
		// The source element comes first and the target second; the children of the resulting
		// delta are the attribute deltas.
		IXMLDelta[] attrs = new XMLDeltaProcessor().compute(parse("<feature kind='x'/>").getChildrenByName("feature")[0],
				parse("<feature size='1'/>").getChildrenByName("feature")[0]).getChildren();
		// Building a single string lets one assertion show names, delta kinds and the count
		// together when it fails.
		assertEquals("kind=" + IXMLDelta.REMOVED + " size=" + IXMLDelta.ADDED + " of 2",
				attrs[0].getName() + "=" + attrs[0].getDelta() + " " + attrs[1].getName() + "=" + attrs[1].getDelta() + " of " + attrs.length);
	}
}
