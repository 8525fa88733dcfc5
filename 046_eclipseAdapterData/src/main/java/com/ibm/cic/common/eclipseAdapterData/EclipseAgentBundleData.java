package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.eclipseAdapterData.internal.IXMLConstants;

import org.osgi.framework.Version;

/**
 * An agentBundle element: a bundle, by id and version, that is installed into the agent itself.
 */
public class EclipseAgentBundleData extends EclipseIdVersionData {

	public EclipseAgentBundleData(String id, Version version) {
		super(id, version);
	}

	public static String getKind() {
		return IXMLConstants.AGENTBUNDLE_ELEMENT_NAME;
	}

	public String getElementName() {
		return EclipseAgentBundleData.getKind();
	}

	protected String[] getAttrNameValuePairs() {
		return new String[] { IXMLConstants.AGENTBUNDLE_ID_ATTRIBUTE, id,
				IXMLConstants.AGENTBUNDLE_VERSION_ATTRIBUTE, String.valueOf(version) };
	}
}
