/*
 * Deep-copies an offering by serializing it with CICWriter to UTF-8 XML. The XML of its assembly
 * and of each shareable entity reachable through included-entity children is spliced in before the
 * closing offering tag, and the result is parsed back into a new offering. SAX and parser
 * configuration errors surface as CoreException with the plugin's id.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.internal.CicAuthorCorePlugin;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.Parser;
import com.ibm.cic.common.core.model.internal.CICWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

/**
 * Copies metadata, so that a copy can be changed without changing the original.
 */
public class CloneMetadataUtil {

	/**
	 * Marks the splice point for the extra entity XML.
	 */
	private static final String OFFERING_END = "</offering>"; //$NON-NLS-1$

	/**
	 * Copies the offering with its resolved assembly and the shareable entities under it, by
	 * writing them and reading them back.
	 * 
	 * @param withRepository not read: the copy belongs to no repository
	 */
	public static IOffering cloneOffering(IOffering original, boolean withRepository) throws CoreException, IOException {
		CICWriter writer = new CICWriter();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.write(original, out);
		// UTF-8 is used both when decoding here and when encoding for the parser, so non-ASCII
		// text survives the round trip.
		String xml = out.toString("UTF-8"); //$NON-NLS-1$
		StringBuffer embedded = new StringBuffer();
		// The set stops repeats, so an entity included from several places is written once and
		// include cycles end.
		appendEntities(writer, original.getAssembly(), new HashSet(), embedded);
		// The last occurrence is taken so the entities land inside the outer offering element,
		// after everything the writer produced.
		int end = xml.lastIndexOf(OFFERING_END);
		xml = xml.substring(0, end) + embedded + xml.substring(end);
		try {
			return new Parser().parseOffering(new ByteArrayInputStream(xml.getBytes("UTF-8")), original.toString()); //$NON-NLS-1$
		} catch (SAXException e) {
			throw new CoreException(new Status(IStatus.ERROR, CicAuthorCorePlugin.getPluginId(), 0, e.getMessage(), e));
		} catch (ParserConfigurationException e) {
			throw new CoreException(new Status(IStatus.ERROR, CicAuthorCorePlugin.getPluginId(), 0, e.getMessage(), e));
		}
	}

	private static void appendEntities(CICWriter writer, IShareableEntity se, Set written, StringBuffer xml) {
		// Nothing is appended for a null entity, such as an offering without an assembly, or for
		// one already written.
		if (se == null || !written.add(se))
			return;
		// Each parent is written before its children, one entity per line.
		xml.append(CICWriter.toXML(writer, se)).append('\n');
		for (Iterator i = se.getChildren().iterator(); i.hasNext();) {
			Object child = i.next();
			// Only included shareable entities are followed; other kinds of children are not
			// written.
			if (child instanceof IIncludedShareableEntity)
				appendEntities(writer, ((IIncludedShareableEntity) child).getShareableEntity(), written, xml);
		}
	}
}
