/*
 * Builds an XMLModel tree from SAX callbacks. When an ISourceConverter is set, it also gives each
 * element character offsets, found by searching the source text, because the SAX locator gives
 * only a line and a column. startDocument resets state and makes the root the active branch.
 * startElement then adds or reuses a child and descends into it, characters records text, and
 * endElement closes the element's span and climbs back to its parent. fLastTagIdx is the shared
 * search cursor: each tag search starts there and moves it past the tag found. Parse errors are
 * recorded in the same tree, and after a fatal error the text after the cursor is read by hand to
 * add the tag the parser stopped on.
 */
package com.ibm.cic.common.xml.core.internal.parser;

import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.TextProblem;
import com.ibm.cic.common.xml.core.internal.model.ProcInstruction;
import com.ibm.cic.common.xml.core.internal.model.XMLElement;
import com.ibm.cic.common.xml.core.internal.model.XMLModel;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.NamespaceSupport;

public class SAXContentHandler implements ContentHandler, ErrorHandler {

	/**
	 * Only characters reads fState. Text is appended to the element's existing CDATA only when the
	 * callback just before was also characters, since SAX may deliver one text run in several
	 * calls.
	 */
	private static final byte STATE_DOC = 0;
	private static final byte STATE_ELEMENT = 1;
	private static final byte STATE_CDATA = 2;
	private byte fState;

	private static final String COM_END = "-->"; //$NON-NLS-1$
	private static final String COM_START = "<!--"; //$NON-NLS-1$
	private static final String LT = "<"; //$NON-NLS-1$
	private static final String CLOSE_TAG_START = "</"; //$NON-NLS-1$

	/**
	 * Maps between line/column positions and character offsets. While it is null, elements get
	 * offset and length 0 and no tag search is done.
	 */
	private ISourceConverter fConverter;

	private Locator fLocator;

	/**
	 * The root stays the same object for the life of the handler; startDocument resets it so the
	 * handler can parse again.
	 */
	private final XMLModel fRoot;

	/**
	 * Element that receives the next child and text. It is null before startDocument, and the
	 * callbacks that check it return early while it is null.
	 */
	private XMLElement fActiveBranch;

	private IXMLTextModelItem fErrorPart;
	/**
	 * Converter offset just past the last open or close tag located. Each new search in the source
	 * starts here, so callbacks must arrive in document order.
	 */
	private int fLastTagIdx;

	/**
	 * True only while fatalError is running error; it turns on the hand parsing of a broken tag.
	 */
	private boolean fFatal;

	private final ArrayList fTags;

	/**
	 * Tracks prefix-to-URI mappings so that startElement can resolve an element's prefix.
	 */
	private final NamespaceSupport fNSSupport;

	/**
	 * Ctor.
	 */
	public SAXContentHandler() {
		fTags = new ArrayList();
		fNSSupport = new NamespaceSupport();
		fRoot = new XMLModel();
	}

	/**
	 * Sets the source delegate.
	 * 
	 * @param converter
	 */
	public void setSourceConverter(ISourceConverter converter) {
		fConverter = converter;
	}

	/**
	 * Returns all known tags from the source file
	 * 
	 * @return an array list of tag names as <code>String</code>
	 */
	public String[] getTags() {
		// toArray fills the presized array, so the result has exactly one slot per stored tag.
		String[] tags = new String[fTags.size()];
		return (String[]) fTags.toArray(tags);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) {
		if (fActiveBranch == null)
			return;
		if (length > 0) {
			// The text is copied out because SAX may reuse the ch buffer after this call returns.
			char[] chars = new char[length];
			System.arraycopy(ch, start, chars, 0, length);
			String value = new String(chars);
			if (value.length() > 0) {
				// Example: a run delivered as "ab" and then "cd" gives CDATA "abcd". Text that
				// follows a child element replaces the CDATA instead, because startElement has set
				// fState to STATE_ELEMENT.
				if (fState == STATE_CDATA) {
					String existing = fActiveBranch.getElementCDATA();
					if (existing != null) {
						StringBuffer cdata = new StringBuffer(existing);
						cdata.append(value);
						value = cdata.toString();
						cdata = null;
					}
				}
				fActiveBranch.setElementCDATA(value);
			}
		}
		// The span grows by the raw text length, so the element covers its text before endElement
		// fixes its final length.
		fActiveBranch.getTextSpan().setLength(fActiveBranch.getTextSpan().getLength() + length);
		fState = STATE_CDATA;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() {
		fRoot.setEndColumn(fLocator.getColumnNumber());
		// SAX lines are 1-based and the converter is 0-based, hence the minus one. The root span
		// then runs from its start offset to the document's end position.
		fRoot.setEndLineNumber(fLocator.getLineNumber() - 1);

		if (fConverter != null) {
			fRoot.getTextSpan().setLength(fConverter.getOffset(fLocator.getLineNumber() - 1, fLocator.getColumnNumber()) - fRoot.getTextSpan().getOffset());
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localname, String qname) {
		if (fActiveBranch == null)
			return;
		int line = fLocator.getLineNumber() - 1;
		int col = fLocator.getColumnNumber();
		final XMLElement branch = fActiveBranch;
		branch.setEndColumn(col);
		branch.setEndLineNumber(line);
		branch.setValid();
		int offset = 0;
		// A self-closing tag such as <a/> has no close tag to find, so its span ends where its
		// open tag ends.
		if (branch.isSingleLine()) {
			offset = branch.getOpenTagEnd();
			branch.getTextSpan().setLength(offset - branch.getTextSpan().getOffset());
		} else {
			// Otherwise the close tag is searched from the cursor to the end of the locator's
			// line. Example: cursor 20 and text "text</a>" give idx 4, and 20 + 4 + 1 + 3 = 28,
			// just past '>', where the 3 counts "</" and '>'. With no match, the span ends at the
			// cursor.
			offset = fLastTagIdx;
			if (fConverter != null) {
				int lineOff = fConverter.getOffsetOfLine(line);
				int lineLen = fConverter.getLengthOfLine(line);
				String content = fConverter.getTextRange(offset, (lineOff + lineLen) - offset);
				int idx = -1;
				if (content != null) {
					idx = content.indexOf(CLOSE_TAG_START + qname);
					if (idx >= 0) {
						offset += idx + qname.length() + 3;
					}
				}
			}
		}
		branch.getTextSpan().setLength(offset - branch.getTextSpan().getOffset());
		// Moving the cursor past the close tag keeps later searches from matching it again.
		fLastTagIdx = offset;
		fActiveBranch.updateLengthForChild(branch);
		// Climbing to the parent comes last, so that later children and text go to the enclosing
		// element.
		fActiveBranch = (XMLElement) branch.getParent();
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	public void endPrefixMapping(String prefix) {
		// Pops the namespace context that startPrefixMapping pushed.
		fNSSupport.popContext();
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) {
		// NOP for XML file, this is just [\t\n\r]
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	public void processingInstruction(String target, String data) {
		ProcInstruction inst = new ProcInstruction();
		inst.setData(data);
		inst.setTarget(target);
		// Instructions are kept only on the root; XMLProcessor scans them for a "nonstrict" target
		// before it applies schema rules.
		fRoot.addProcessingInstruction(inst);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator(Locator locator) {
		fLocator = locator;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
	 */
	public void skippedEntity(String name) {
		System.out.println(name);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startDocument()
	 */
	public void startDocument() {
		// The locator is read here without a null check, so setDocumentLocator must have run
		// first. Resetting state lets one handler and root serve several parses, and the root
		// counts as well formed until error runs.
		fState = STATE_DOC;
		fErrorPart = null;
		fLastTagIdx = 0;
		fRoot.setStartColumn(fLocator.getColumnNumber());
		fRoot.setStartLineNumber(fLocator.getLineNumber());
		fRoot.setWellFormed(true);

		if (fConverter != null) {
			// Like the other position calls in this class, the 1-based locator line is reduced by
			// one for the 0-based converter.
			fRoot.getTextSpan().setOffset(fConverter.getOffset(fLocator.getLineNumber() - 1, fLocator.getColumnNumber()));
		}
		// Earlier instructions are cleared so that a reparse keeps no stale ones; the root then
		// becomes the first active branch.
		fRoot.clearProcessingIntructions();
		fActiveBranch = fRoot;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName, Attributes attrs) {
		fState = STATE_ELEMENT;
		int offset = 0;
		int startTagEnd = 0;
		int line = fLocator.getLineNumber() - 1;
		int col = fLocator.getColumnNumber();
		boolean single = false;

		if (fConverter != null) {
			// The search text runs from the cursor to the end of the locator's line.
			offset = fLastTagIdx;
			int lineOffset = fConverter.getOffsetOfLine(line) - 1;
			int lineLen = fConverter.getLengthOfLine(line);
			String lineContent = fConverter.getTextRange(fLastTagIdx, (lineOffset + lineLen) - fLastTagIdx);
			// now calculate the offset based on the qName, line @ line no
			if (qName != null && lineContent != null) {
				int idx = 0;
				// A comment that ends in the search text is skipped first, so a tag name inside a
				// comment is not taken for the tag. A match at index 0 leaves offset at the
				// cursor, the same result as adding 0.
				idx = checkForComments(lineContent);
				idx = lineContent.indexOf(LT + qName, idx);
				if (idx > 0) {
					int idxNext = idx + 1;
					while (offset + idx < fLastTagIdx) {
						idxNext = lineContent.indexOf(LT + qName, idxNext + 1);
						if (idxNext <= 0) {
							break;
						}
						idx = idxNext;
					}
					offset += idx;
				}
			}
			// Scans forward to the first '>' to find where the open tag ends; a '/' just before it
			// marks a self-closing tag. Example: "<a/>" at offset 10 gives startTagEnd 14 and
			// single true.
			startTagEnd = offset;
			char tminus = ' ';
			while (startTagEnd < fConverter.getLength()) {
				char t = fConverter.charAt(startTagEnd);
				if (t == '>') {
					if (tminus == '/') {
						single = true;
					}
					startTagEnd++;
					break;
				}
				startTagEnd++;
				tminus = t;
			}
		}
		// Without a converter, startTagEnd stays 0, so the cursor is reset to 0.
		fLastTagIdx = startTagEnd;
		if (fActiveBranch != null) {
			XMLElement child = null;
			if (fConverter != null) {
				// An element that already exists at this offset with this name is reused instead
				// of adding a duplicate.
				child = fActiveBranch.findElement(offset, qName);
			}
			if (child == null) {
				child = new XMLElement(qName);
				fActiveBranch.addChild(child);
			}
			child.getTextSpan().setOffset(offset);
			child.getTextSpan().setLength(startTagEnd - offset);
			child.setOpenTagEnd(startTagEnd);
			child.setSingleLine(single);
			child.setStartColumn(col);
			child.setStartLineNumber(line);
			child.setValid();

			// Attributes are cleared before being set again, because a reused child may still hold
			// old values.
			child.clearAttributes();
			String[] split = new String[3];
			// processName splits qName into URI, local name and raw name, and returns null when
			// the prefix is not declared. The name is set only when a URI is found.
			split = fNSSupport.processName(qName, split, false);
			if (split != null && split[0] != null) {
				String prefix = fNSSupport.getPrefix(split[0]);
				child.setName(prefix, split[1], split[2]);
			}
			for (int i = 0; i < attrs.getLength(); i++) {
				child.setAttributeValue(attrs.getQName(i), attrs.getValue(i));
			}
			if (fConverter != null) {
				// The parent's span is widened to cover the new child before the handler descends
				// into it.
				fActiveBranch.updateLengthForChild(child);
			}
			fActiveBranch = child;
		}
	}

	/**
	 * Returns the index just past the end of the last comment that starts in content, or 0 if
	 * there is none or it is unclosed. Example: "<!-- a --><x>" gives comStart 0, the loop finds
	 * no later "<!--", and "-->" is at 7, so the result is 10, where "<x" begins.
	 */
	private int checkForComments(String content) {
		int comStart = content.indexOf(COM_START);
		if (comStart > -1) {
			int more = comStart + 1;
			while (more > -1) {
				comStart = more + 1;
				more = content.indexOf(COM_START, comStart);
			}
			int endCom = content.indexOf(COM_END, comStart);
			if (endCom > -1) {
				return endCom + 3;
			}
			return 0;
		} else {
			return 0;
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
	 */
	public void startPrefixMapping(String prefix, String uri) {
		fNSSupport.declarePrefix(prefix, uri);
		fNSSupport.pushContext();
	}

	/**
	 * Returns the document root.
	 * 
	 * @return a <code>IXMLModel</code>
	 */
	public IXMLModel getDocRoot() {
		return fRoot;
	}

	/**
	 * Returns the last error part.
	 * 
	 * @return a <code>IXMLTextModelItem</code>
	 */
	public IXMLTextModelItem getLastErrorPart() {
		return fErrorPart;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error(SAXParseException ex) {
		// Any error marks the whole document as not well formed, and the active element takes the
		// error position as its end.
		fRoot.setWellFormed(false);
		if (fActiveBranch != null) {
			fActiveBranch.setEndColumn(ex.getColumnNumber());
			fActiveBranch.setEndLineNumber(ex.getLineNumber());
			if (fConverter != null) {
				// The new end offset is the larger of the error position and the open tag end.
				// With no column, the start of the error line is used instead.
				int offset = fActiveBranch.getOpenTagEnd();
				int line = ex.getLineNumber() - 1;
				int col = ex.getColumnNumber();
				if (col != -1) {
					int exOff = (fConverter.getOffset(line, col));
					if (exOff > offset) {
						offset = exOff;
					}
				} else {
					int lineOffset = fConverter.getOffsetOfLine(ex.getLineNumber() - 1);
					if (lineOffset > offset) {
						offset = lineOffset;
					}

				}
				// The span is only lengthened past the open tag, never cut back inside it.
				if (fActiveBranch.getOpenTagEnd() < offset) {
					fActiveBranch.getTextSpan().setLength(offset - fActiveBranch.getTextSpan().getOffset());
				}
				IXMLTextModelItem[] items = fActiveBranch.getChildren();
				for (IXMLTextModelItem element : items) {
					if (element.isValid() && element.getTextSpan().getOffset() > offset) {
						offset = element.getTextSpan().getOffset() + element.getTextSpan().getLength();
					}
				}

				// After a fatal error, text after the last located tag is parsed by hand so that a
				// tag the parser stopped on still appears in the model.
				String dat = fConverter.getTextRange(fLastTagIdx, fConverter.getLength() - fLastTagIdx - 1);
				if (fFatal && dat != null && dat.trim().length() > 0 && dat.indexOf('<') > -1) {
					XMLElement element = parseBrokenTag(fLastTagIdx + 1, dat);
					if (element != null) {
						element.setValid();
						fActiveBranch = element;
					}
				}
			}
		}
		// Code 2 marks an error. The problem goes on the active element, which may be the tag just
		// read by hand.
		reportSAXError(ex, fActiveBranch, 2);
	}

	/**
	 * Characters that end a tag name in parseBrokenTag.
	 */
	private boolean isBreak(char c) {
		switch (c) {
		case '\n':
			return true;
		case '\r':
			return true;
		case ' ':
			return true;
		case '!':
			return true;
		case '/':
			return true;
		case '=':
			return true;
		case '>':
			return true;
		case '\\':
			return true;
		}
		return false;
	}

	/**
	 * Reads a tag by hand from text the parser could not finish. It takes the name up to a break
	 * character, then name=value pairs up to '<' or '>', leaving quote characters out of values.
	 * Example: from cursor 50, "  <foo a='1'" gives element foo with a=1 at offset 50 + 2 + 1 =
	 * 53, the position after '<'.
	 */
	private XMLElement parseBrokenTag(int startOffset, String tag) {
		int sidx = tag.indexOf('<');
		if (sidx > -1) {
			tag = tag.substring(sidx + 1);
		}
		startOffset = startOffset + sidx + 1;
		StringBuffer name = new StringBuffer();
		int pos = 0;
		while (pos < tag.length()) {
			char c = tag.charAt(pos);
			if (isBreak(c)) {
				pos++;
				break;
			}
			name.append(c);
			pos++;
		}
		// A name starting with '?' is a processing instruction, so no element is made for it.
		if (name.toString().startsWith("?")) { //$NON-NLS-1$
			return null;
		}
		XMLElement elem = new XMLElement(name.toString());
		boolean val = false;
		StringBuffer attr = new StringBuffer();
		StringBuffer value = new StringBuffer();
		while (pos < tag.length()) {
			char c = tag.charAt(pos);
			if (c == '<' || c == '>') {
				break;
			}
			if (!val) {
				if (c != '=') {
					attr.append(c);
				} else {
					value.setLength(0);
					val = true;
				}
			} else {
				if (c == '\'' || c == '\"') {
					if (isBreak(c)) {
						elem.setAttributeValue(attr.toString(), value.toString());
						attr.setLength(0);
						val = false;
					}
				} else {
					value.append(c);
				}
			}
			pos++;
		}
		if (attr.length() > 0) {
			elem.setAttributeValue(attr.toString(), value.toString());
		}
		elem.getTextSpan().setOffset(startOffset - 1);
		elem.getTextSpan().setLength(pos);
		// The element becomes a child of the active branch and then the active branch itself.
		fActiveBranch.addChild(elem);
		fActiveBranch = elem;
		return elem;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError(SAXParseException ex) {
		// fFatal is set only for the duration of this error call, so plain errors never read tags
		// by hand.
		fFatal = true;
		error(ex);
		fFatal = false;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
	 */
	public void warning(SAXParseException ex) {
		// Warnings pass no part, so reportSAXError records nothing for them.
		reportSAXError(ex, null, 1);
	}

	/**
	 * Adds a SAX error to the end of the problems list.
	 * 
	 * @param exception exception that occurred
	 * @param part the part to add the problem to
	 * @param code code to assign
	 */
	public void reportSAXError(SAXParseException exception, IXMLTextModelItem part, int code) {
		// The problem takes the part's current span and start line, so it must be reported after
		// the span is updated, as error does. fErrorPart keeps the latest part for
		// getLastErrorPart.
		if (part != null) {
			part.addProblem(new TextProblem(code, exception.getLocalizedMessage(), part.getTextSpan().getOffset(), part.getTextSpan().getLength(), part.getStartLineNumber()));
			fErrorPart = part;
		}
	}

}
