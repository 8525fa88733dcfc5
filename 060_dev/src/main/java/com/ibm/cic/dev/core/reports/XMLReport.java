package com.ibm.cic.dev.core.reports;

import com.ibm.cic.dev.core.XMLUtility;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;

/**
 * Represents a report with CSS / XSL header 
 */
public class XMLReport extends XMLReportSection {

	private File fFile;
	private String fStyleSheet;
	private boolean fIsXSLT;
	
	/**
	 * @param elementName
	 * @param id
	 */
	public XMLReport(String elementName, String id) {
		super(elementName, id);
	}

	public XMLReport() {
		super();
	}
	
	/**
	 * Set the reference style sheet
	 * @param ref
	 * @param isXSL
	 */
	public void setStyleSheet(String ref, boolean isXSL) {
		this.fIsXSLT = isXSL;
		this.fStyleSheet = ref;
	}

	/**
	 * @param f
	 */
	public void setFile(File f) {
		this.fFile = f;
	}

	/**
	 * Update the report if it is dirty
	 * 
	 * @param force
	 *            if true, writes the file regardless of if it is dirty or not
	 * @throws CoreException
	 */
	public synchronized void write(boolean force) throws CoreException {
		// With no file set nothing is written, even when force is true.
		if (fFile == null) {
			return;
		}
		if (isDirty() || force) {
			Document doc = XMLUtility.createDocument();
			// The stylesheet instruction is appended before the root so it comes first. For
			// example, ref "r.xsl" with isXSL gives href="r.xsl" type="text/xsl".
			if (fStyleSheet != null) {
				StringBuffer dat = new StringBuffer("href=\""); //$NON-NLS-1$
				dat.append(fStyleSheet);
				dat.append("\" type=\""); //$NON-NLS-1$
				if (fIsXSLT) {
					dat.append("text/xsl\""); //$NON-NLS-1$
				} else {
					dat.append("text/css\""); //$NON-NLS-1$
				}
				ProcessingInstruction proc = doc.createProcessingInstruction("xml-stylesheet", dat.toString()); //$NON-NLS-1$
				doc.appendChild(proc);
			}
			// toElement clears the dirty flags, so a following write(false) does nothing until
			// something changes.
			Element root = toElement(doc);
			doc.appendChild(root);
			XMLUtility.writeXML(doc, fFile);
		}
	}
}
