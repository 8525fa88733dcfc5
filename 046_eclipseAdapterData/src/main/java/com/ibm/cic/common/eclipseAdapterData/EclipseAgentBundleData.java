package com.ibm.cic.common.eclipseAdapterData;

import com.ibm.cic.common.core.model.adapterdata.CommonAdapterData;
import com.ibm.cic.common.eclipseAdapterData.internal.IXMLConstants;

import org.osgi.framework.Version;

/**
 * An agentBundle element: a bundle, by id and version, that is installed into the agent itself,
 * with the default start level and state of a bundle.
 */
public class EclipseAgentBundleData extends EclipseBundleData {

	public EclipseAgentBundleData(String id, Version version) {
		super(id, version);
	}

	public static String getKind() {
		return IXMLConstants.AGENTBUNDLE_ELEMENT_NAME;
	}

	public String getElementName() {
		return EclipseAgentBundleData.getKind();
	}

	protected CommonAdapterData.NameValuePairs getAttrNameValuePairs() {
		return new CommonAdapterData.NameValuePairs().add(IXMLConstants.AGENTBUNDLE_ID_ATTRIBUTE, id)
				.add(IXMLConstants.AGENTBUNDLE_VERSION_ATTRIBUTE, String.valueOf(version));
	}
}
