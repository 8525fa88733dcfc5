package com.ibm.cic.common.core.model.adapterdata;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.utils.XMLUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Parser for adapter data of an adapter that no extension handles. It does not interpret the
 * data: it keeps the elements, attributes, artifact keys and text as XML, so the data is written
 * back unchanged.
 */
public class DefaultAdapterDataParser implements IAdapterDataParser {

	private final StringBuffer xml = new StringBuffer();
	private String indent = ""; //$NON-NLS-1$
	private boolean startTagOpen;
	private final List names = new ArrayList();

	/**
	 * Adapter data that writes back the XML it was read from.
	 */
	private static class DefaultAdapterData extends IAdapterData {
		private final String xml;

		DefaultAdapterData(String xml) {
			this.xml = xml;
		}

		public String toXML(boolean forInconsistentIUCheck) {
			return xml;
		}
	}

	public URL getSchema() {
		return null;
	}

	public void initialize(IInstallableUnit iu, IErrorReporter reporter) {
		xml.setLength(0);
		names.clear();
		indent = ""; //$NON-NLS-1$
		startTagOpen = false;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		start(localName, attributes, null);
	}

	public IArtifact startArtifact(String uri, String localName, String qName, Attributes attributes, String key) {
		start(localName, attributes, key);
		return null;
	}

	public IArtifact startArtifactNoKey(String uri, String localName, String qName, Attributes attributes,
			ArtifactCommonAttributes aca) {
		// the common attributes are written back with the others
		AttributesImpl all = new AttributesImpl(attributes);
		String[] names = { "type", "id", "version" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String[] values = { aca.getType(), aca.getId(), aca.getVersion() };
		for (int i = 0; i < names.length; i++)
			if (values[i] != null)
				all.addAttribute("", names[i], names[i], "CDATA", values[i]); //$NON-NLS-1$ //$NON-NLS-2$
		start(localName, all, null);
		return null;
	}

	public void endArtifact() {
		end();
	}

	public void endElement(String uri, String localName, String qName) {
		end();
	}

	private void end() {
		String localName = (String) names.remove(names.size() - 1);
		indent = indent.substring(2);
		if (startTagOpen) {
			xml.append("/>\n"); //$NON-NLS-1$
			startTagOpen = false;
		} else {
			if (xml.length() == 0 || xml.charAt(xml.length() - 1) == '\n')
				xml.append(indent);
			xml.append("</").append(localName).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void characters(String text) {
		closeStartTag(false);
		xml.append(XMLUtil.escape(text.trim()));
	}

	public IAdapterData getAdapterData() {
		return new DefaultAdapterData(xml.toString());
	}

	private void start(String name, Attributes attributes, String key) {
		closeStartTag(true);
		String[] pairs = new String[attributes.getLength() * 2 + (key == null ? 0 : 2)];
		int n = 0;
		if (key != null) {
			pairs[n++] = "key"; //$NON-NLS-1$
			pairs[n++] = key;
		}
		for (int i = 0; i < attributes.getLength(); i++) {
			pairs[n++] = attributes.getLocalName(i).length() > 0 ? attributes.getLocalName(i) : attributes.getQName(i);
			pairs[n++] = attributes.getValue(i);
		}
		XMLUtil.unterminatedElement(name, pairs, xml, indent);
		names.add(name);
		indent += "  "; //$NON-NLS-1$
		startTagOpen = true;
	}

	private void closeStartTag(boolean newLine) {
		if (startTagOpen) {
			xml.append(newLine ? ">\n" : ">"); //$NON-NLS-1$ //$NON-NLS-2$
			startTagOpen = false;
		}
	}
}
