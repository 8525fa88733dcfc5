/*
 * Checks that XMLWriter output is a document a standard DOM parser reads back with the same
 * values, and that XMLUtil.simpleElement escapes values and drops null ones. The writer is driven
 * by start, attribute, write, cdata and end calls, then closed before its bytes are read and
 * parsed.
 */
package com.ibm.cic.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class XMLWriterTest {

	@Test
	void writtenDocumentParsesBackWithPropertiesInOrder() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLWriter w = new XMLWriter(out, new XMLWriter.ProcessingInstruction("installRegistry", "version='1.0.0'"));
		w.start("profile");
		// The value holds a less-than sign, an ampersand and apostrophes, so the parsed value only
		// matches if each one is escaped in the written attribute.
		w.attribute("id", "a<b & 'c'");
		w.attribute("version", new Version(1, 2, 3));
		// The test expects an attribute whose value equals the third argument to be left out and
		// one that differs to be written: shareable (true, true) must be absent and qualifiable
		// (true, false) present.
		w.attribute("shareable", true, true);
		w.attribute("qualifiable", true, false);
		// Insertion order is what the test checks: z is expected as the first property element
		// even though a sorts before it.
		LinkedProperties props = new LinkedProperties();
		props.setProperty("z", "1");
		props.setProperty("a", "2");
		w.write(props);
		w.start("note");
		w.cdata("x > y");
		w.end("note");
		w.end("profile");
		w.close();

		String text = Encodings.UTF8.toString(out);
		// The XML declaration must open the document, ahead of the processing instruction given to
		// the constructor, or the DOM parse below would reject it.
		assertEquals(0, text.indexOf("<?xml"));
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
		Element root = doc.getDocumentElement();
		assertEquals("a<b & 'c'", root.getAttribute("id"));
		assertEquals("1.2.3", root.getAttribute("version"));
		assertNull(root.getAttributeNode("shareable"));
		assertEquals("true", root.getAttribute("qualifiable"));
		NodeList properties = root.getElementsByTagName("property");
		assertEquals("z", ((Element) properties.item(0)).getAttribute("name"));
		assertEquals("2", ((Element) properties.item(1)).getAttribute("value"));
		assertEquals("x > y", root.getElementsByTagName("note").item(0).getTextContent());
	}

	@Test
	void simpleElementEscapesAndSkipsNullValues() {
		assertEquals("<profile id='a&amp;b'/>", XMLUtil.simpleElement("profile", new String[] { "id", "a&b", "kind", null }));
	}
}
