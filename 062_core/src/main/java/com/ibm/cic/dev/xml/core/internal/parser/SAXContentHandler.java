package com.ibm.cic.dev.xml.core.internal.parser;

import com.ibm.cic.dev.xml.core.ISourceConverter;
import com.ibm.cic.dev.xml.core.TextProblem;
import com.ibm.cic.dev.xml.core.internal.model.ProcInstruction;
import com.ibm.cic.dev.xml.core.internal.model.XMLElement;
import com.ibm.cic.dev.xml.core.internal.model.XMLModel;
import com.ibm.cic.dev.xml.core.model.IXMLModel;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.NamespaceSupport;

/**
 * SAX content and error handler that builds an XMLModel tree while the parser runs, using the
 * source converter to map locator line and column positions to document offsets so each element
 * gets a text span.
 */
public class SAXContentHandler implements ContentHandler, ErrorHandler {
	
	private static final byte STATE_DOC = 0x0;
	private static final byte STATE_ELEMENT = 0x1;
	private static final byte STATE_CDATA = 0x2;	
	private byte fState;
	
	private static final String COM_END = "-->";
	private static final String COM_START = "<!--";
	private static final String LT = "<"; //$NON-NLS-1$
	private static final String CLOSE_TAG_START = "</"; //$NON-NLS-1$

	private ISourceConverter fConverter;
	private Locator fLocator;
	private XMLModel fRoot = new XMLModel();
	private XMLElement fActiveBranch;
	private ArrayList fTags = new ArrayList();
	private NamespaceSupport fNSSupport = new NamespaceSupport();
	private IXMLTextModelItem fErrorPart;
	private int fLastTagIdx;
	private int wsCount;
	private boolean fFatal;
	
	public SAXContentHandler(){
		super();
	}
	/**
	 * Sets the converter
	 *
	 * @param converter The converter
	 */
	public void setSourceConverter(ISourceConverter converter) {
		fConverter = converter;
		
	}
	
	public String[] getTags(){
		String[] tags = new String[fTags.size()];
		return (String[])fTags.toArray(tags);
	}
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) {
		if (fActiveBranch != null){
			if (length > 0){
				char[] chars = new char[length];
				System.arraycopy(ch, start, chars, 0, length);
				String value = new String(chars);
				if (value.length() > 0){
					if (fState == STATE_CDATA){
						String existing = fActiveBranch.getElementCDATA();
						if (existing != null){
							StringBuffer cdata = new StringBuffer(existing);
							cdata.append(value);
							value = cdata.toString();
							cdata = null;
								
						}
					}
					fActiveBranch.setElementCDATA(value);
				}
			}
			// The span grows by the full character count even when the text is not stored, so
			// spans keep covering text between tags.
			fActiveBranch.getTextSpan().setLength(fActiveBranch.getTextSpan().getLength() + length);
			// Marking CDATA state here makes the next characters call for this element append to
			// the stored text instead of replacing it.
			fState = STATE_CDATA;
		}
	}
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endDocument()
	 */
	public void endDocument() {
		if (fRoot != null){
			fRoot.setEndColumn(fLocator.getColumnNumber());
			// The locator's lines are 1-based while the converter's are 0-based, hence the minus
			// one used in most places that call the converter.
			fRoot.setEndLineNumber(fLocator.getLineNumber() - 1);
			if (fConverter != null){
				fRoot.getTextSpan().setLength(fConverter.getOffset(
						fLocator.getLineNumber() -1, 
						fLocator.getColumnNumber()) - fRoot.getTextSpan().getOffset());
			}
		}
		
	}
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localname, String qname) {
		//If the active branch is not null
		if (fActiveBranch != null){
			//Setup tracking locations
			int line = fLocator.getLineNumber() - 1;
			int col = fLocator.getColumnNumber();
			//Retrieve the active element
			XMLElement part = fActiveBranch;
			
			if (part != null){
				//Set the end column and end line number of the element
				part.setEndColumn(col);
				part.setEndLineNumber(line);
				//Mark the part as valid (closed = valid)
				part.setValid();
				int offset = 0;
				//If the active element stays on one line
				if (part.isSingleLine()){ 
					//Retain its ending within the document
					offset = part.getOpenTagEnd();
					part.getTextSpan().setLength(offset - part.getTextSpan().getOffset());
				} else {
					// Multi-line elements start searching for their close tag from the end of the
					// last tag seen, not from their own open tag.
					offset = fLastTagIdx;
					//If there's a converter
					if (fConverter != null){
						//Attempt to find the offset of the current element
						int lineOff = fConverter.getOffsetOfLine(line);
						int lineLen = fConverter.getLengthOfLine(line);
						String content = fConverter.getTextRange(
								offset, 
								(lineOff + lineLen) - offset);
						int idx = -1;
						if (content != null){
							idx = content.indexOf(CLOSE_TAG_START + qname);
							//Cheat to set most likely position, save processing
							if (idx >= 0){
								// Adds the length of "</" plus the name plus ">" (3 extra
								// characters), so for "</item>" found at idx 4 the offset moves 11
								// past the search start.
								offset += idx + qname.length() + 3;
							}
						}
					}
				}
				//Set the text span
			    part.getTextSpan().setLength(offset - part.getTextSpan().getOffset());
			    // Later searches start here, so endElement and startElement must keep fLastTagIdx
			    // moving forward through the text.
			    fLastTagIdx = offset;
			    //Update the parent
			    fActiveBranch.updateLengthForChild(part);
			}
			//Set the active part to the parent
			fActiveBranch = (XMLElement)part.getParent();
			
		}
		
		
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
	 */
	public void endPrefixMapping(String prefix) {
		// This pops a context once per prefix, matching startPrefixMapping, which pushes once per
		// prefix.
		fNSSupport.popContext();
		
	}
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) {
		wsCount += length;
	}
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
	 */
	public void processingInstruction(String target, String data) {
		ProcInstruction inst = new ProcInstruction();
		inst.setData(data);
		inst.setTarget(target);
		//Not appended to current branch since this will function as a 
		//root level attribute
		if (fRoot != null){
			fRoot.addProcessingInstruction(inst);
		}
		
		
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
		// Resets the per-parse state so one handler can be reused across documents; the root model
		// itself is reused and its instructions cleared.
		fState = STATE_DOC;
		wsCount = 0;
		fErrorPart = null;
		fLastTagIdx = 0;
		//Set the start column and start line number
		fRoot.setStartColumn(fLocator.getColumnNumber());
		fRoot.setStartLineNumber(fLocator.getLineNumber());
		//State that the document is well formed 
		fRoot.setWellFormed(true);
		//If there's a converter set the offset
		if (fConverter != null){
			fRoot.getTextSpan().setOffset(fConverter.getOffset(
					fLocator.getLineNumber() - 1, 
					fLocator.getColumnNumber()));
		}
		fRoot.clearProcessingIntructions();
		// The root acts as the first active branch, so top-level elements become its children.
		fActiveBranch = fRoot;
		
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) {
		fState = STATE_ELEMENT;
		//Setup information for the element
		//The offset of the element
		int offset = 0;
		//The location within the document where the open tag ends ">"
		int startTagEnd = 0;
		//The line and column location of the element
		int line = fLocator.getLineNumber() - 1;
		int col = fLocator.getColumnNumber();
		boolean single = false;
		
		//Compute content offset data
		if (fConverter != null) {
			//This represents the offset of the element relative to the start
			//of the document
			offset = fLastTagIdx;
			//The text and the length of the document line
			int lineOffset = fConverter.getOffsetOfLine(line) - 1;
			int lineLen = fConverter.getLengthOfLine(line);
			//get the text from the end of the last tag up to the end
			//of the current line
			String lineContent = fConverter.getTextRange(
					fLastTagIdx, 
					(lineOffset + lineLen) - fLastTagIdx);
			//If the qname is null we cannot continue
			if (qName != null && lineContent != null){
				int idx = 0;
				// The tag search starts after the last complete comment on the line, so a
				// commented-out tag with the same name is not matched.
				idx = checkForComments(lineContent);
				idx = lineContent.indexOf(LT+qName, idx);
				// A match at index 0 is ignored, so a tag at the very start of the range keeps
				// offset equal to fLastTagIdx, which is the same position.
				if (idx > 0){
					int idxNext = idx + 1;
					// Moves on to later matches of the same tag name while the candidate still
					// falls before the end of the previous tag.
					while (offset + idx < fLastTagIdx){
						idxNext = lineContent.indexOf(LT+qName, idxNext + 1);
						if (idxNext > 0){
							idx = idxNext;
						} else {							
							break;
						}		
					}
					offset += idx;
				}
			}
			startTagEnd = offset;
			char tminus = ' ';
			// Scans forward to the first '>' to find where the open tag ends; a '/' right before
			// it marks an empty element such as "<a/>".
			while (startTagEnd < fConverter.getLength()){
				char t = fConverter.charAt(startTagEnd);
				//If we've found an element end
				if (t == '>'){
					if (tminus == '/'){
						single = true;
					}
					startTagEnd++;
					break;
				}
				startTagEnd++;
				tminus = t;

			}
		}
		// Without a converter startTagEnd stays 0, so offsets are only meaningful when a converter
		// is set.
		fLastTagIdx = startTagEnd;
		//Only aquire a new handle if we have a active branch
		//active branches should only be empty once (when we start parsing
		//we should have one with the assumption that the first element is the one)
		if (fActiveBranch != null){
			XMLElement newElement = null;
			//Try to retrieve the element using the content offset and 
			//qName as a key
			if (fConverter != null){
				// Reuses an existing child found by offset and name, so parsing the same text
				// again updates nodes instead of adding duplicates.
				newElement = fActiveBranch.findElement(offset, qName);
			}
			//If no existing element was found
			if (newElement == null){				
				//create it
				newElement = new XMLElement(qName);
				//Add it to the active element
				fActiveBranch.addChild(newElement);			    
			} 			
			//Set the start info for the element
			//The text span
			newElement.getTextSpan().setOffset(offset);
			newElement.getTextSpan().setLength(startTagEnd - offset);
			newElement.setOpenTagEnd(startTagEnd);
			//Copy spanning info
			newElement.setSingleLine(single);
			//Location info
			newElement.setStartColumn(col);
			newElement.setStartLineNumber(line);
			//Set the element valid, valid = open tag's finished
			newElement.setValid();
			//Set the element's attributes
			newElement.clearAttributes();
			String[] split = new String[3];
			// processName returns null for an undeclared prefix, and then the element keeps the
			// plain qName given to its constructor.
			split = fNSSupport.processName(qName, split, false);
			if (split != null){
			    if (split[0] != null){
			    	String prefix = fNSSupport.getPrefix(split[0]);
			    	newElement.setName(prefix, split[1], split[2]);
			    }
			}
			
			for (int i = 0 ; i < attrs.getLength() ; i++ ) {
			    newElement.setAttributeValue(attrs.getQName(i), attrs.getValue(i));
			}
			
		    //Update the child (pass upward changes)
			if (fConverter != null){
				fActiveBranch.updateLengthForChild(newElement);
			}
			//Set the new active element to be the one just created
			fActiveBranch = newElement;
		} 
		
	}
	
	
	/**
	 * Finds the position just after the comment that follows the last
	 * comment start in the content
	 * @param content
	 * @return int The position after the comment end, or 0
	 */
	private int checkForComments(String content) {
		//Look for the start of a comment
		int comStart = content.indexOf(COM_START);
		// Moves to the last comment start in the content, and the end marker is then searched for
		// only after it.
		if (comStart > -1){
			int more = comStart + 1;
			while (more > -1){
				comStart = more + 1;
				more = content.indexOf(COM_START, comStart );

			}
			int endCom = content.indexOf(COM_END, comStart);
			//Look for the end of the comment section
			if (endCom > -1){
				// The returned index is just past "-->", for example 10 for "<!-- x -->".
				return endCom + COM_END.length();
			} else {
				//If we didn't find the end to the comment tag assume we need to
				//restart the search from the beginning
				return 0;
			}
		}		
		return 0;
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
	 */
	public void startPrefixMapping(String prefix, String uri) {
		fNSSupport.declarePrefix(prefix, uri);
		fNSSupport.pushContext();
		
	}
	
	
	public IXMLModel getDocRoot(){
		return fRoot;
	}
	
	public IXMLTextModelItem getLastErrorPart(){
		return fErrorPart;
	}
	
	/**
	 * No error behave will be forced by the handler
	 * 
	 * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
	 */
	public void error(SAXParseException ex) {
		// Any reported error marks the whole document as not well formed.
		if (fRoot != null){
			fRoot.setWellFormed(false);
		}
		//Make sure the active branch is known
		if (fActiveBranch != null){
			//Setup tracking
			fActiveBranch.setEndColumn(ex.getColumnNumber());
			fActiveBranch.setEndLineNumber(ex.getLineNumber());
			//If there's a converter loaded
			if (fConverter != null){
				//Start from the end of the open tag and move to the error location
				int offset = fActiveBranch.getOpenTagEnd();
				int line = ex.getLineNumber() - 1;
				int col = ex.getColumnNumber();
				// A column of -1 means the parser gave no column, so the start of the error line
				// is used instead.
				if (col != -1){
					int exOff = fConverter.getOffset(line, col);
					if (exOff > offset){
						offset = exOff;
					}
				} else {
					int lineOffset = fConverter.getOffsetOfLine(ex.getLineNumber() - 1);
					if (lineOffset > offset){
						offset = lineOffset;
					}
				}
				//Update the style (will force the text to be marked if the error occured
				//while reading attributes)
				if (fActiveBranch.getOpenTagEnd() < offset){
					fActiveBranch.getTextSpan().setLength(offset - fActiveBranch.getTextSpan().getOffset());
				}
				
				//Correct the text offsets if the children threw them off
				//in the child(ren)
				IXMLTextModelItem[] children = fActiveBranch.getChildren();
				for (int i = 0; i < children.length; i++){
					if (children[i].isValid()){
						int o = children[i].getTextSpan().getOffset();
						// A valid child lying after the error position pushes the offset to that
						// child's end.
						if (o > offset){
							offset = children[i].getTextSpan().getOffset() + children[i].getTextSpan().getLength();
						}
					}
				}
				// After a fatal error, leftover text after the last tag is read again by hand, so
				// a tag the parser stopped inside can still appear in the tree.
				String dat = fConverter.getTextRange(
						fLastTagIdx, 
						fConverter.getLength() - fLastTagIdx - 1);
				if (fFatal && dat != null && dat.trim().length() > 0){					
					if (dat.indexOf('<') > -1){
						// parseBrokenTag adds the element to the active branch and makes it
						// active, so the error below is reported against it.
						XMLElement element = parseBrokenTag(fLastTagIdx + 1, dat);
						if (element != null){
							element.setValid();
							fActiveBranch = element;	
						}
					} 
				}
			}
		}  
		//Forward the error to the other errors
		reportSAXError(ex, fActiveBranch, 2);
	}
	
	private boolean isBreak(char c){
		switch(c){
			case ' ':
			case '\n':
			case '=':
			case '/':
			case '!':
			case '>':
			case '\\':
			case '\r':
				return true;
			default: return false;
		}
	}
	/**
	 * Builds an element from tag text the parser rejected: reads the name up to a break character,
	 * then rough name=value pairs up to '<' or '>'; processing instructions starting with '?' give
	 * null.
	 */
	private XMLElement parseBrokenTag(int startOffset, String tag) {
		int sidx = tag.indexOf('<');
		if (sidx > -1){
			tag = tag.substring(sidx + 1);			
		}
		// When the text has no '<', sidx is -1, so this line leaves startOffset unchanged.
		startOffset = startOffset + sidx + 1;
		StringBuffer name = new StringBuffer();
		//Parse past the element name
		int pos = 0;
		while (pos < tag.length()){
			char c = tag.charAt(pos);
			if (isBreak(c)){				
				pos++;
				break;
			}
			name.append(c);
			pos++;
		}
		
		if (name.toString().startsWith("?")){
			return null;
		}
		XMLElement elem = new XMLElement(name.toString());
		//Parse the attribute name/value pairs		
		boolean val = false;
		StringBuffer attr = new StringBuffer();
		StringBuffer value = new StringBuffer();
		
		while (pos < tag.length()){
			char c = tag.charAt(pos);

			if (c == '<' || c == '>'){
				break;
			}
			if (!val){
				if (c == '='){
					value.setLength(0);
					val = true;
				} else {
					attr.append(c);
				}
			} else {
				if (c == '\'' || c == '"'){
					if (isBreak(c)){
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
		if (attr.length() > 0){
			elem.setAttributeValue(attr.toString(), value.toString());
		}
		elem.getTextSpan().setOffset(startOffset - 1);
		elem.getTextSpan().setLength(pos);
		fActiveBranch.addChild(elem);
		fActiveBranch = elem;
		return elem;
	}
	/**
	 * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	public void fatalError(SAXParseException ex) {
			// Fatal errors are handled like ordinary errors, so the model keeps whatever was built
			// up to that point.
			fFatal = true;
			error(ex);
			fFatal = false;
		
	}
	/**
	 * 
	 * A warning will freeze the validation as well but should not fill the 
	 * problem list
	 * 
	 * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
	 */
	public void warning(SAXParseException ex) {
		reportSAXError(ex, null, 1);
	}
	
	/**
	 * Reports an error to the problem tracker
	 *
	 * @param exception The exception to integrate
	 * @param part The part with the error in it
	 * @param severity The severity of the error
	 */
	public void reportSAXError(SAXParseException exception, 
			IXMLTextModelItem part,
			int severity ) {
		// With a part, the problem covers that part's whole text span and it becomes the last
		// error part.
		if (part != null){
			part.addProblem(new TextProblem(
					severity, 
					exception.getLocalizedMessage(),
					part.getTextSpan().getOffset(), 
					part.getTextSpan().getLength(),
					part.getStartLineNumber()));
			fErrorPart = part;
		} else {
			int line = 0;
			int col = 0;
			int offset = 0;
			if (fConverter != null){
				line = exception.getLineNumber();
				col = exception.getColumnNumber();				
				offset = fConverter.getOffset(line, col);
			}
			// part is already null on this branch, so nothing is added to the root here.
			if (part != null){				
				if (offset != 1){
					fRoot.addProblem(new TextProblem(
							severity, 
							exception.getLocalizedMessage(), 
							offset,
							1,
							part.getStartLineNumber()));
				}
			}
		}
		
	}
	
}
