package com.ibm.cic.common.core.model.adapterdata;

import org.xml.sax.Attributes;

/**
 * Parses the sizeInfo element that adapter data documents share: an installSize attribute in
 * bytes, which is required.
 */
public class SizeInfoParserHelper {

	private static final String INSTALL_SIZE = "installSize"; //$NON-NLS-1$

	private final IErrorReporter reporter;

	public SizeInfoParserHelper(IErrorReporter reporter) {
		this.reporter = reporter;
	}

	/**
	 * @return the size the element states, or null when installSize is missing or not a
	 * non-negative number (the problem is reported)
	 */
	public IInstallSizeInfo parseSizeInfoElement(String name, String qName, Attributes attributes) {
		Long installSize = null;
		for (int i = 0; i < attributes.getLength(); i++) {
			String attr = attributes.getLocalName(i).length() > 0 ? attributes.getLocalName(i) : attributes.getQName(i);
			String value = attributes.getValue(i).trim();
			if (INSTALL_SIZE.equals(attr)) {
				try {
					installSize = Long.valueOf(value);
					if (installSize.longValue() < 0) {
						installSize = null;
						reporter.invalidAttributeValue(name, attr, value);
					}
				} catch (NumberFormatException e) {
					reporter.invalidAttributeValue(name, attr, value);
				}
			} else {
				reporter.unexpectedAttribute(name, attr, value);
			}
		}
		reporter.checkRequiredAttribute(name, INSTALL_SIZE, attributes.getValue(INSTALL_SIZE));
		if (installSize == null)
			return null;
		final long size = installSize.longValue();
		return new IInstallSizeInfo() {
			public long getInstallSize() {
				return size;
			}
		};
	}
}
