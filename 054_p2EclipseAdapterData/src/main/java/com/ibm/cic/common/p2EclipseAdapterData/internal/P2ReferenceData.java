/*
 * Holds one p2 unit reference (an id, a raw version string and optional size info) and exposes it
 * as a "p2Unit" element whose attributes come from getAttrNameValuePairs. The version string is
 * stored unparsed and is turned into an OSGi Version only when asked for. Size info can be set
 * after construction and is emitted only for sizes that are known.
 */
package com.ibm.cic.common.p2EclipseAdapterData.internal;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.p2EclipseAdapterData.IP2EclipseData;
import com.ibm.cic.common.p2EclipseAdapterData.IP2ReferenceData;

import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

public class P2ReferenceData extends IP2EclipseData implements IP2ReferenceData {
	private final String fVersion;
	private final String fId;
	private SizeInfo fSizeInfo;

	public P2ReferenceData(String id, String version) {
		fId = id;
		fVersion = version;
	}

	public String getId() {
		return fId;
	}

	/**
	 * Parses the stored string on every call. A malformed string is logged as an error and yields
	 * null, so callers must handle a null result.
	 */
	public Version getVersion() {
		try {
			Version ret = new Version(fVersion);
			return ret;
		} catch (Exception e) {
			Activator.getDefault().getLog().log(
					new Status(Status.ERROR, "com.ibm.cic.common.p2EclipseAdapterData", Messages.bind(Messages.P2ReferenceData_errMalformedVersion, fVersion)));
			return null;
		}
	}

	public String getVersionStr() {
		return fVersion;
	}

	public SizeInfo getSizeInfo() {
		return fSizeInfo;
	}

	public void setSizeInfo(SizeInfo sizeInfo) {
		fSizeInfo = sizeInfo;
	}

	protected CommonAdapterData.NameValuePairs getAttrNameValuePairs() {
		// The addIf checks below leave out any size still equal to Long.MIN_VALUE, treated as
		// unset. For example, with download size 1024 and install size unset, the pairs are id,
		// version and downloadSize="1024".
		final SizeInfo sizeInfo = (fSizeInfo != null) ? fSizeInfo : new SizeInfo(); // fall back to unset sizes
		CommonAdapterData.NameValuePairs nvp = new CommonAdapterData.NameValuePairs().add("id", fId).add("version", fVersion).addIf(sizeInfo.getDownloadSize() != Long.MIN_VALUE, "downloadSize", Long.toString(sizeInfo.getDownloadSize())).addIf(sizeInfo.getInstallSize() != Long.MIN_VALUE, "installSize", Long.toString(sizeInfo.getInstallSize()));
		return nvp;
	}

	public String getElementName() {
		return "p2Unit";
	}


}
