package com.ibm.cic.common.core.utils;

import com.ibm.cic.common.core.model.IIdentity;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * Writes an XML document in UTF-8, one element per line, indented by nesting; attribute values
 * are escaped and written in single quotes. A start tag stays open for attributes until content
 * or the end of the element follows.
 */
public class XMLWriter implements IXMLConstants {

	/**
	 * A processing instruction written after the XML declaration.
	 */
	public static class ProcessingInstruction {
		private final String target;
		private final String data;

		public ProcessingInstruction(String target, String data) {
			this.target = target;
			this.data = data;
		}

		/**
		 * Data made of the attributes names[i]='values[i]'.
		 */
		public ProcessingInstruction(String target, String[] names, String[] values) {
			this.target = target;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < names.length; i++) {
				if (i > 0)
					sb.append(' ');
				sb.append(names[i]).append("='").append(XMLUtil.escape(values[i])).append('\''); //$NON-NLS-1$
			}
			this.data = sb.toString();
		}

		public String toString() {
			return "<?" + target + ' ' + data + "?>"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private static final String INDENT = "  "; //$NON-NLS-1$

	private final PrintWriter pw;
	private final List open = new ArrayList();
	private boolean startTagOpen;
	private boolean hasContent;

	public XMLWriter(OutputStream out, ProcessingInstruction[] instructions) {
		this(out, true);
		for (int i = 0; instructions != null && i < instructions.length; i++)
			pw.println(instructions[i]);
	}

	public XMLWriter(OutputStream out, ProcessingInstruction instruction) {
		this(out, new ProcessingInstruction[] { instruction });
	}

	/**
	 * @param includeXmlDeclaration whether the document starts with the XML declaration
	 */
	public XMLWriter(OutputStream out, boolean includeXmlDeclaration) {
		pw = new PrintWriter(Encodings.UTF8.writer(out));
		if (includeXmlDeclaration)
			pw.println("<?xml version='1.0' encoding='UTF-8'?>"); //$NON-NLS-1$
	}

	public XMLWriter(OutputStream out) {
		this(out, true);
	}

	public void start(String name) {
		closeStartTag(true);
		indent(open.size());
		pw.print('<');
		pw.print(name);
		open.add(name);
		startTagOpen = true;
		hasContent = false;
	}

	/**
	 * Ends the innermost open element.
	 */
	public void end() {
		end((String) open.get(open.size() - 1));
	}

	/**
	 * Ends the innermost open element, which must be name.
	 */
	public void end(String name) {
		if (open.isEmpty() || !open.get(open.size() - 1).equals(name))
			throw new IllegalStateException("End of " + name + " does not match the open elements " + open); //$NON-NLS-1$ //$NON-NLS-2$
		open.remove(open.size() - 1);
		if (startTagOpen) {
			pw.println("/>"); //$NON-NLS-1$
			startTagOpen = false;
		} else {
			if (hasContent)
				indent(open.size());
			pw.print("</"); //$NON-NLS-1$
			pw.print(name);
			pw.println('>');
		}
		hasContent = true;
	}

	public void attribute(String name, String value) {
		if (value == null)
			return;
		if (!startTagOpen)
			throw new IllegalStateException("No open start tag for attribute " + name); //$NON-NLS-1$
		pw.print(' ');
		pw.print(name);
		pw.print("='"); //$NON-NLS-1$
		pw.print(XMLUtil.escape(value));
		pw.print('\'');
	}

	public void attribute(String name, Object value) {
		if (value != null)
			attribute(name, value.toString());
	}

	public void attribute(String name, boolean value) {
		attribute(name, String.valueOf(value));
	}

	/**
	 * Writes the attribute only when value differs from defaultValue.
	 */
	public void attribute(String name, boolean value, boolean defaultValue) {
		if (value != defaultValue)
			attribute(name, value);
	}

	public void attribute(String name, IIdentity value) {
		if (value != null)
			attribute(name, value.getId());
	}

	public void attribute(String name, Version value) {
		if (value != null)
			attribute(name, value.toString());
	}

	public void attribute(String name, VersionRange value) {
		if (value != null)
			attribute(name, value.toString());
	}

	/**
	 * Writes escaped text as the content of the open element.
	 */
	public void cdata(String text) {
		if (text == null)
			return;
		closeStartTag(false);
		pw.print(XMLUtil.escape(text));
	}

	public void comment(List<String> lines) {
		closeStartTag(true);
		indent(open.size());
		pw.println("<!--"); //$NON-NLS-1$
		for (Iterator it = lines.iterator(); it.hasNext();) {
			indent(open.size() + 1);
			pw.println(String.valueOf(it.next()).replaceAll("--", "- -")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		indent(open.size());
		pw.println("-->"); //$NON-NLS-1$
	}

	/**
	 * Writes a property element with name and value attributes.
	 */
	public void writeProperty(String name, String value) {
		start(PROPERTY);
		attribute(PROPERTY_NAME_ATTR, name);
		attribute(PROPERTY_VALUE_ATTR, value);
		end(PROPERTY);
	}

	/**
	 * Writes a property element for each entry that has a value, in the order of the properties.
	 */
	public void write(LinkedProperties properties) {
		if (properties == null)
			return;
		for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			if (entry.getValue() != null)
				writeProperty(String.valueOf(entry.getKey()), entry.getValue().toString());
		}
	}

	public void flush() {
		pw.flush();
	}

	public void close() {
		pw.close();
	}

	private void closeStartTag(boolean newLine) {
		if (startTagOpen) {
			pw.print('>');
			if (newLine)
				pw.println();
			startTagOpen = false;
		}
		hasContent = hasContent || newLine;
	}

	private void indent(int level) {
		for (int i = 0; i < level; i++)
			pw.print(INDENT);
	}
}
