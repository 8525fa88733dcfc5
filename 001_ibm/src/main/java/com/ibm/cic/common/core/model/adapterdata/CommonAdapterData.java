package com.ibm.cic.common.core.model.adapterdata;

import com.ibm.cic.common.core.utils.XMLUtil;
import com.ibm.cic.common.downloads.ContentInfoUtil;

/**
 * Base for adapter data written as XML; subclasses supply the element name, attributes, text and
 * children.
 */
public abstract class CommonAdapterData {
	protected static final String NO_INDENT = ""; //$NON-NLS-1$
	protected static final String[] NO_ATTRIBUTES = new String[0];
	protected static final String NO_ELEMENT_TEXT = ""; //$NON-NLS-1$
	protected static final CommonAdapterData[] NO_CHILDREN = new CommonAdapterData[0];
	
	public CommonAdapterData() {
	}

	public String toString() {
		return toXML(false);		
	}
	
	/**
	 * Return a string representation of this object.
	 * @param forInconsistentIUCheck indicates whether the string representation should include all information
	 * for parse consistency checking purposes.
	 * @return the XML string
	 */
	public String toXML(boolean forInconsistentIUCheck) {
		StringBuffer sb = new StringBuffer();
		toXML(sb, NO_INDENT, forInconsistentIUCheck);
		return sb.toString();
	}
	
	public IArtifact getArtifact() {
		return null;
	}
	
	protected abstract String getElementName();
	
	/**
	 * The attributes as a String[] of name, value pairs or as a NameValuePairs.
	 */
	protected Object getAttrNameValuePairs() {
		return NO_ATTRIBUTES;
	}
	
	protected String getElementText() {
		return NO_ELEMENT_TEXT;
	}
	
	public CommonAdapterData[] getChildren() {
		return NO_CHILDREN;
	}
	
	/**
	 * Writes an element that closes itself when it has no children and no text, and otherwise
	 * emits the escaped text, then each child on its own line indented two more spaces.
	 */
	protected void toXML(StringBuffer sb, String indent, boolean forInconsistentIuCheck) {
		String elemName = getElementName();
		Object pairs = getAttrNameValuePairs();
		String[] nameValuePairs = pairs instanceof NameValuePairs ? ((NameValuePairs) pairs).toArray() : (String[]) pairs;
		XMLUtil.unterminatedElement(elemName, nameValuePairs, sb, indent);
		IArtifact artifact = getArtifact();
		// Artifact content info goes before the start tag is closed, so it must be written as
		// attributes.
		if (artifact != null) {
			ContentInfoUtil.appendContentInfoXML(sb, artifact.getContentInfo(), forInconsistentIuCheck);
		}
		CommonAdapterData[] children = getChildren();
		String elemText = getElementText();
		if (children.length == 0 && elemText.length() == 0) {
			sb.append("/>"); //$NON-NLS-1$
		} else {
			sb.append('>');
			sb.append(XMLUtil.escape(elemText));
			StringBuffer newIndentSB = new StringBuffer(indent);
			newIndentSB.append("  "); //$NON-NLS-1$
			String newIndent = newIndentSB.toString();
			for (int i = 0; i < children.length; i++) {
				CommonAdapterData child = children[i];
				sb.append('\n');
				child.toXML(sb, newIndent, forInconsistentIuCheck);
			}
			// Only when children were written does the end tag go on its own indented line;
			// text-only elements close on the same line.
			if (children.length != 0)
				sb.append('\n').append(indent);
			sb.append("</").append(elemName).append('>'); //$NON-NLS-1$
		}
	}

	/**
	 * Attribute names and values in the order added, for getAttrNameValuePairs.
	 */
	public static class NameValuePairs {
		private final java.util.List pairs = new java.util.ArrayList();

		public NameValuePairs() {
		}

		public NameValuePairs(String name, String value) {
			add(name, value);
		}

		public NameValuePairs add(String name, String value) {
			pairs.add(name);
			pairs.add(value);
			return this;
		}

		/**
		 * Adds the pair only when the value differs from the default, so a default value is not
		 * written.
		 */
		public NameValuePairs add(String name, String value, String defaultValue) {
			if (value == null ? defaultValue != null : !value.equals(defaultValue))
				add(name, value);
			return this;
		}

		/**
		 * Adds the version as text; a null version is left out when written.
		 */
		public NameValuePairs add(String name, org.osgi.framework.Version value) {
			return add(name, value == null ? null : value.toString());
		}

		public NameValuePairs add(String name, boolean value) {
			return add(name, Boolean.toString(value));
		}

		public NameValuePairs addIfTrue(String name, boolean value) {
			return addIf(value, name, Boolean.TRUE.toString());
		}

		public NameValuePairs addIfFalse(String name, boolean value) {
			return addIf(!value, name, Boolean.FALSE.toString());
		}

		public NameValuePairs addIf(boolean condition, String name, String value) {
			if (condition)
				add(name, value);
			return this;
		}

		public String[] toArray() {
			return (String[]) pairs.toArray(new String[pairs.size()]);
		}
	}
}
