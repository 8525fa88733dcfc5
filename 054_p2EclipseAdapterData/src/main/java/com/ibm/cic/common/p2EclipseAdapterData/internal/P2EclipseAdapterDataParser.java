/*
 * Builds p2 adapter data from XML parse callbacks. initialize must run first, because it creates
 * the P2EclipseAdapterData that collects results, stores the reporter that receives every problem,
 * and creates the size-info helper. startElement turns each p2Unit element into a P2ReferenceData
 * with its force-install and size attributes. It adds each sizeInfo element both as data and as
 * active install-size info. Any other element, including artifact elements, is reported as
 * unexpected.
 */
package com.ibm.cic.common.p2EclipseAdapterData.internal;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.ArtifactCommonAttributes;
import com.ibm.cic.common.core.model.adapterdata.IAdapterData;
import com.ibm.cic.common.core.model.adapterdata.IAdapterDataParser;
import com.ibm.cic.common.core.model.adapterdata.IAdapterDataResolver;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IErrorReporter;
import com.ibm.cic.common.core.model.adapterdata.IInstallSizeInfo;
import com.ibm.cic.common.core.model.adapterdata.SizeInfoParserHelper;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.p2EclipseAdapterData.IP2ReferenceData;
import com.ibm.cic.common.p2EclipseAdapterData.P2EclipseAdapterData;
import com.ibm.cic.common.p2EclipseAdapterData.P2ReferenceData;
import com.ibm.cic.common.p2EclipseAdapterData.P2SizeInfoData;

import java.net.URL;

import org.xml.sax.Attributes;

public class P2EclipseAdapterDataParser implements IXMLConstants, IAdapterDataParser {

	private P2EclipseAdapterData fData;
	private IErrorReporter fReporter;
	private SizeInfoParserHelper fCommonParser;

	/**
	 * Returns the shared P2ArtifactResolver when a resolver is requested, this parser for any type
	 * it implements, and null otherwise.
	 */
	public Object getAdapter(Class adapter) {
		if (adapter.equals(IAdapterDataResolver.class)) {
			return P2ArtifactResolver.getInstance();
		} else if (adapter.isInstance(this)) {
			return this;
		} else {
			return null;
		}
	}

	public void characters(String chars) {
	}

	public void endArtifact() {
	}

	public void endElement(String uri, String name, String qName) {
	}

	public IAdapterData getAdapterData() {
		return fData;
	}

	public URL getSchema() {
		return null;
	}

	public void initialize(IInstallableUnit parentIU, IErrorReporter reporter) {
		this.fReporter = reporter;
		this.fData = new P2EclipseAdapterData();
		this.fCommonParser = new SizeInfoParserHelper(reporter);
	}

	/**
	 * Registers the sizes with the install-size flag false and no artifact, and adds no
	 * P2SizeInfoData. Only the install size is exposed, and it is read from sizeInfo each time it
	 * is asked for.
	 */
	public void addSizeInfo(final SizeInfo sizeInfo) {
		fData.addInstallSizeInfo(new IInstallSizeInfo() {
			public IArtifact getArtifact() {
				return null;
			}

			public long getInstallSize() {
				return sizeInfo.getInstallSize();
			}

		}, false);
	}

	public IArtifact startArtifact(String uri, String name, String qName, Attributes attributes, String key) {
		fReporter.unexpectedElement(name, attributes);
		return null;
	}

	public IArtifact startArtifactNoKey(String uri, String name, String qName, Attributes attributes,
			ArtifactCommonAttributes aca) {
		fReporter.unexpectedElement(name, attributes);
		return null;
	}

	public void startElement(String uri, String name, String qName, Attributes attributes) {
		if ("p2Unit".equals(name)) { //$NON-NLS-1$
			// Both checks run before the null test so that each missing attribute is reported on
			// its own; the unit is then skipped instead of being built from partial data.
			fReporter.checkRequiredAttribute(name, "id", attributes.getValue("id")); //$NON-NLS-1$ //$NON-NLS-2$
			fReporter.checkRequiredAttribute(name, "version", attributes.getValue("version")); //$NON-NLS-1$ //$NON-NLS-2$

			String id = attributes.getValue("id"); //$NON-NLS-1$
			String ver = attributes.getValue("version"); //$NON-NLS-1$
			if (id != null && ver != null) {
				P2ReferenceData dat = new P2ReferenceData(id, ver);
				fData.addData(dat);

				setForceInstallAttribute(dat, name, attributes);

				// size info given directly on the unit
				SizeInfo sizeInfo = new SizeInfo();
				Long l = getLongAttribute(name, "downloadSize", attributes); //$NON-NLS-1$
				if (l != null) {
					sizeInfo.setDownloadSize(l);
				}
				l = getLongAttribute(name, "installSize", attributes); //$NON-NLS-1$
				if (l != null) {
					sizeInfo.setInstallSize(l);
				}
				dat.setSizeInfo(sizeInfo);
			}
		} else if ("sizeInfo".equals(name)) { //$NON-NLS-1$
			IInstallSizeInfo installSizeInfo = fCommonParser.parseSizeInfoElement(name, qName, attributes);
			if (installSizeInfo != null) {
				addSizeInfo(installSizeInfo);
			}
		} else {
			fReporter.unexpectedElement(name, attributes);
		}
	}

	/**
	 * A missing attribute becomes DEFAULT, which the reference then leaves out on output. A given
	 * value is trimmed before matching. If it matches no literal, it is reported both as an
	 * invalid attribute and as an error, and the reference keeps the trimmed raw text.
	 */
	private void setForceInstallAttribute(P2ReferenceData dat, String name, Attributes attributes) {
		String value = attributes.getValue("forceInstall"); //$NON-NLS-1$
		if (value != null) {
			value = value.trim();
			try {
				dat.setForceInstall(value);
			} catch (IllegalArgumentException e) {
				fReporter.invalidAttributeValue(name, "forceInstall", value); //$NON-NLS-1$
				fReporter.error(e.toString());
			}
		} else {
			dat.setForceInstall(IP2ReferenceData.ForceInstall.DEFAULT);
		}
	}

	/**
	 * Returns null for an absent or unparsable value. For example, " 42 " yields 42 after
	 * trimming, but "4k" is reported as invalid and yields null.
	 */
	private Long getLongAttribute(String name, String attrName, Attributes attributes) {
		String value = attributes.getValue(attrName);
		if (value != null) {
			value = value.trim();
			try {
				long l = Long.parseLong(value);
				return Long.valueOf(l);
			} catch (NumberFormatException e) {
				fReporter.invalidAttributeValue(name, attrName, value);
			}
		}
		return null;
	}

	private void addSizeInfo(IInstallSizeInfo installSizeInfo) {
		P2SizeInfoData data = new P2SizeInfoData(installSizeInfo);
		fData.addData(data);
		boolean isActive = true;
		fData.addInstallSizeInfo(installSizeInfo, isActive);
	}

}
