/*
 * Copies an XML log from an input stream to an output stream as UTF-8, passing its text through a
 * Translator on the way. filter sets the translator and the writer, writes the XML declaration,
 * then runs the SAX parse with this object as handler, so each callback below streams its element
 * straight to the XMLWriter as it is reported; the writer is closed once parsing ends. Text that
 * comes before a child element is retranslated and written in place. Text that closes an element
 * is retranslated only for key, arg and message, the elements XMLFormatter uses for message keys
 * and arguments.
 */
package com.ibm.cic.common.logging;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.utils.XMLParser;
import com.ibm.cic.common.core.utils.XMLUtil;
import com.ibm.cic.common.logging.parser.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class ParserWriter extends XMLParser {

	
	/**
	 * Created anew by each filter call; the handler callbacks need it set, so they work only
	 * during a parse started by filter.
	 */
	XMLWriter writer;

	/**
	 * Filter a log file.
	 * 
	 * @param in  the <code>InputStream</code> to parse
	 * @param out the <code>OutputStream</code> to write to
	 * @param msgChanger the <code>Translator</code> which does translations for this parser
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public void filter(InputStream in, OutputStream out, Translator msgChanger) throws SAXException, IOException, ParserConfigurationException {

		// Set before parsing because both element callbacks call retranslate on it.
		this.translator = msgChanger;
		
		writer = new XMLWriter(out);
		
		// The encoding named in the declaration matches the UTF8 writer built just above; NLS.bind
		// fills the {0} in XML_HEADER.
		writer.processingInstruction("xml", NLS.bind(XML_HEADER, "UTF-8"));
		
		getParser().parse(in, this);
		
		writer.close();
	}

	private static final String XML_HEADER = "version=\"1.0\" encoding=\"{0}\" standalone=\"no\""; //$NON-NLS-1$


	private Translator translator;
	
	/* Parsing methods */

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String name, String qName, Attributes attr) throws SAXException {
		// Text gathered before a nested start tag, as in mixed content, is written here so it
		// lands ahead of the new element.
		String data = finishCharacters();
		if (data != null) {
			writer.cdata(translator.retranslate(data));
		}
		writer.startElement(name, attr);		
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.common.core.utils.XMLParser#processingInstruction(java.lang.String, java.lang.String)
	 */
	public void processingInstruction(String target, String data) throws SAXException {
		writer.processingInstruction(target, data);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String name, String qName) throws SAXException {		
		String data = finishCharacters();
		if (data != null) {
			// Only these three names hold translatable message text; other elements, such as
			// logger or stack, keep their text unchanged.
			if (name.equals("key") || name.equals("arg") || name.equals("message")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				data = translator.retranslate(data);
			}
			writer.endElement(name, data);
		} else {
			writer.endElement(name);
		}
	}
	
	/* Construction */
	
	public ParserWriter(OutputStream out) {
		// Takes its bundle context from the core plugin's running instance, so that plugin's
		// default instance must exist.
		this(ComIbmCicCommonCorePlugin.getDefault().getContext());		
	}


	protected ParserWriter(BundleContext context) {
		super(context, ComIbmCicCommonCorePlugin.getPluginId());
		this.context = context;
	}


	protected String getErrorMessage() {
		return Messages.CicLogParser_error_parsing_log_record;
	}

	protected Logger getLogger() {
		return Logger.getLogger(ParserWriter.class);
	}

	protected Object getRootObject() {
		return null;
	}

	/**
	 * No conversion is applied here, so the text is kept exactly as given.
	 */
	protected String processCharacters(String trimmedChars) {
		return trimmedChars;
	}
	
	private class XMLWriter {
		
		private PrintWriter pw;

		public XMLWriter(OutputStream out) throws UnsupportedEncodingException {
		    pw = new PrintWriter(new OutputStreamWriter(out, "UTF8"), true); //$NON-NLS-1$
		}

		/**
		 * Prints the text and end tag on the same line as the start tag, then undoes the indent
		 * that startElement added. If the escaped text has a newline after its first character, a
		 * line break is printed first, so multi-line text starts on its own line.
		 */
		public void endElement(String name, Object data) {
			if (data != null) {
				String text = LogUtil.fixNewlines(LogUtil.escape(LogUtil.toString(data)));
				if (text != null) {
					if (text.indexOf(LogUtil.NEWLINE) > 0) {
						newline();
						pw.print(text);
					} else {
						pw.print(text);
					}
					end(name);
					indent--;
				}
			}
		}

		private void end(String name) {
			pw.print('<');
			pw.print('/');
			pw.print(name);
			pw.print('>');
		}

		public void endElement(String name) {
			newline();
			indent();
			end(name);
			newline();
			indent--;
		}

		private void indent() {
			for (int i = 0; i < indent; i++) {
				pw.print(INDENT);
			}
		}

		public void cdata(String string) {
			newline();
			pw.print(string);
		}

		/**
		 * Each start tag opens on a new line, indented by the current depth, and raises the depth
		 * for its children; the endElement methods lower it again.
		 */
		public void startElement(String name, Attributes attr) {
			newline();
			indent();
			indent++;
			pw.print('<');
			pw.print(name);
			for (int i = 0; i < attr.getLength(); i++) {
				pw.print(' ');
				// Attributes are written with single quotes and their values are escaped here.
				pw.print(attr.getLocalName(i));
				pw.print('=');
				pw.print('\'');
				pw.print(XMLUtil.escape(attr.getValue(i)));
				pw.print('\'');
			}
			pw.print('>');
		}

		private static final char INDENT = ' ';
		private int indent = 0;

		private void newline() {
			pw.print(LogUtil.NEWLINE);
		}

		/**
		 * The newline comes after the instruction rather than before it, as it does for elements,
		 * so the declaration sits on the first line of output.
		 */
		public void processingInstruction(String target, String data) {
			pw.print('<');
			pw.print('?');
			pw.print(target);
			pw.print(' ');
			pw.print(data);
			pw.print('?');
			pw.print('>');
			newline();
		}

		public void close() {
			pw.close();
		}
	}
}
