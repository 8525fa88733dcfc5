/*
 * Models one p2Unit reference (an id, a version string, an optional force-install setting and
 * optional sizes) and writes it out as the attributes of a p2Unit element. The version is kept as
 * raw text and parsed only when asked, so a malformed value still round-trips. The force-install
 * setting is held both as the matched enum constant and as the raw literal, so an unrecognized
 * literal read from input can be written back unchanged.
 */
package com.ibm.cic.common.p2EclipseAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.downloads.SizeInfo;
import com.ibm.cic.common.p2EclipseAdapterData.internal.Activator;
import com.ibm.cic.common.p2EclipseAdapterData.internal.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Version;

public class P2ReferenceData extends IP2EclipseData implements IP2ReferenceData {

	/**
	 * Raw version text; getVersion parses it on every call instead of caching the result.
	 */
	private final String fVersion;
	private final String fId;
	private ForceInstall fForceInstall;
	private String fForceInstallValue; // can contain out-of-range values for
										// ForceInstall enumeration
	private SizeInfo fSizeInfo;

	public P2ReferenceData(String id, String version) {
		this.fId = id;
		this.fVersion = version;
	}

	public void setForceInstall(ForceInstall value) {
		assert value != null;
		fForceInstallValue = value.getLiteral();
		fForceInstall = value;
	}

	/**
	 * Stores the raw literal before matching, so it is remembered for output even when this
	 * throws. Matching is an exact, case-sensitive comparison with each constant's literal. When
	 * nothing matches, the exception message lists all valid literals.
	 */
	public void setForceInstall(String value) throws IllegalArgumentException {
		// keep the raw value even if it turns out to be unrecognized
		fForceInstallValue = value;
		for (ForceInstall forceInstall : ForceInstall.values()) {
			if (forceInstall.getLiteral().equals(value)) {
				fForceInstall = forceInstall; // return known one corresponding
												// to literal
				return;
			}
		}
		// unrecognized value: throw exception
		throw new IllegalArgumentException(NLS.bind(Messages.P2ReferenceData_invalidEnumValue, value, Util.toString(
				ForceInstall.values(), new Util.Formatter() {
					protected String format(Object object) {
						return ((ForceInstall) object).getLiteral();
					}
				})));
	}

	public String getId() {
		return fId;
	}

	/**
	 * Logs an error and returns null, rather than throwing, when the text is not a valid OSGi
	 * version, e.g. "1.x".
	 */
	public Version getVersion() {
		Version ret = null;

		try {
			ret = new Version(fVersion);
		} catch (Exception e) {
			Activator.getDefault().getLog().log(
					new Status(IStatus.ERROR, "com.ibm.cic.common.p2EclipseAdapterData", //$NON-NLS-1$
							NLS.bind(Messages.P2ReferenceData_errMalformedVersion, fVersion)));
		}

		return ret;
	}

	public String getVersionStr() {
		return fVersion;
	}

	public ForceInstall getForceInstall() {
		return fForceInstall;
	}

	public SizeInfo getSizeInfo() {
		return fSizeInfo;
	}

	public void setSizeInfo(SizeInfo sizeInfo) {
		fSizeInfo = sizeInfo;
	}

	public String getElementName() {
		return "p2Unit"; //$NON-NLS-1$
	}

	/**
	 * A fresh SizeInfo stands in for a null one so the size checks need no null test; a size equal
	 * to Long.MIN_VALUE is treated as unset and left out. At most one forceInstall pair is added:
	 * the raw value when no constant matched, otherwise the literal unless it is DEFAULT.
	 */
	protected CommonAdapterData.NameValuePairs getAttrNameValuePairs() {
		SizeInfo sizeInfo = fSizeInfo != null ? fSizeInfo : new SizeInfo();

		return new CommonAdapterData.NameValuePairs().add("id", fId) //$NON-NLS-1$
				.add("version", fVersion) //$NON-NLS-1$
				.addIf(fForceInstall == null, "forceInstall", fForceInstallValue) // unrecognized 
																					// value 
																					// -> output 
																					// raw value 
																					// found
				.addIf(fForceInstall != null && !fForceInstall.equals(ForceInstall.DEFAULT), "forceInstall", //$NON-NLS-1$
						fForceInstall != null ? fForceInstall.getLiteral() : null) // enumeration or null if no such enumeration value
					.addIf(sizeInfo.getDownloadSize() != Long.MIN_VALUE, "downloadSize", //$NON-NLS-1$
						Long.toString(sizeInfo.getDownloadSize()))
					.addIf(sizeInfo.getInstallSize() != Long.MIN_VALUE, "installSize", //$NON-NLS-1$
							Long.toString(sizeInfo.getInstallSize()));
		
	}
}
