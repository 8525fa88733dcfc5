package com.ibm.cic.common.core.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.cic.common.logging.Logger;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;

/**
 * The attribute and nesting checks the metadata parsers share: a broken document is reported in
 * the parse status, and the parse goes on.
 */
class XMLParserTest {

	private static final int ROOT = 0, UNIT = 1, VERSION = 2, LEAF = 3;

	/** Reads &lt;unit id&gt;&lt;version value [repo]&gt;&lt;selector id/&gt; nesting. */
	private static class UnitParser extends XMLParser {
		final List values = new ArrayList();

		UnitParser() {
			super(null, "test");
			stateStack = new StateStack(new String[] { "root", "unit", "version", "leaf" });
		}

		protected Logger getLogger() {
			return null;
		}

		protected Object getRootObject() {
			return null;
		}

		protected String processCharacters(String chars) {
			unexpectedCharacterData(chars);
			return null;
		}

		public void startDocument() {
			stateStack.clear();
			stateStack.push(ROOT, null);
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (qName.equals("unit")) {
				values.add(parseRequiredAttribute(qName, attributes, "id"));
				stateStack.push(UNIT, null);
			} else if (qName.equals("version")) {
				values.add(parseAttributes(qName, attributes, new String[] { "value" }, new String[] { "repo" }));
				stateStack.push(VERSION, null);
			} else {
				values.add(parseRequiredAttributes(qName, attributes, new String[] { "id" })[0]);
				checkParentState(UNIT, qName);
				stateStack.push(LEAF, null);
			}
		}

		public void endElement(String uri, String localName, String qName) {
			finishCharacters();
			stateStack.pop();
		}

		IStatus parse(String xml) throws Exception {
			getParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), this);
			return getStatus();
		}
	}

	@Test
	void wellFormedDocumentGivesAttributesInOrderAndAnOKStatus() throws Exception {
		UnitParser parser = new UnitParser();
		IStatus status = parser.parse("<unit id='u'><version value='1.0'><selector id='s'/></version></unit>");
		// callers read getStatus().isOK() after a parse
		assertTrue(status.isOK());
		assertEquals("u", parser.values.get(0));
		// Optional attributes follow the required ones; a missing one is null.
		assertArrayEquals(new String[] { "1.0", null }, (String[]) parser.values.get(1));
		assertEquals("s", parser.values.get(2));
	}

	@Test
	void missingRequiredAttributeMisplacedElementAndTextAreErrors() throws Exception {
		UnitParser parser = new UnitParser();
		IStatus status = parser.parse("<unit><version repo='r'><selector id='s'><selector id='t'/></selector>text</version></unit>");
		assertTrue(status.matches(IStatus.ERROR));
		assertTrue(!parser.isValidXML());
		IStatus[] problems = status.getChildren();
		// unit and version miss their required attribute; the inner selector sits in a selector,
		// not in a unit's version; the version holds text.
		assertEquals(4, problems.length);
		assertTrue(problems[0].getMessage().contains("id"), problems[0].getMessage());
		assertTrue(problems[1].getMessage().contains("value"), problems[1].getMessage());
		assertTrue(problems[2].getMessage().contains("selector"), problems[2].getMessage());
		assertTrue(problems[3].getMessage().contains("text"), problems[3].getMessage());
		assertArrayEquals(new String[] { null, "r" }, (String[]) parser.values.get(1));
	}
}
