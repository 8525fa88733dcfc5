package com.ibm.cic.author.eclipse.reader.model;

import java.io.File;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the models read from a file by SAX: the model is its own handler and keeps the status
 * of the read.
 */
public class BaseModel extends DefaultHandler {
	private File file;
	private IStatus status = Status.OK_STATUS;
	private SAXParser parser;

	public BaseModel(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	public IStatus getStatus() {
		return status;
	}

	public void setStatus(IStatus status) {
		this.status = status;
	}

	/**
	 * @return a namespace-aware SAX parser, made on first use.
	 */
	protected SAXParser getParser() throws SAXException {
		if (parser == null) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				parser = factory.newSAXParser();
			} catch (ParserConfigurationException e) {
				throw new SAXException(e);
			}
		}
		return parser;
	}
}
