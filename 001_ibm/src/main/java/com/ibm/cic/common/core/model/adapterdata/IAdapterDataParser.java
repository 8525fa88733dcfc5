package com.ibm.cic.common.core.model.adapterdata;

import com.ibm.cic.common.core.model.IInstallableUnit;

import java.net.URL;

import org.xml.sax.Attributes;

/**
 * Receives SAX-style callbacks for one adapter data document and builds the resulting
 * IAdapterData.
 */
public interface IAdapterDataParser {
	
	/**
	 * Returns the URL to the schema for the particular adapter data parser
	 * @return A URL to the schema for this particular parser, will not be null
	 */
	URL getSchema();
	/**
	 * Initializes the parser
	 * @param iu The installable unit for which the adapter data is being 
	 * 				parsed, must not be null
	 * @param reporter The reporter to use in the case of warnings or errors
	 * 					in the adpater data
	 */
	void initialize(IInstallableUnit iu, IErrorReporter reporter);
	void startElement(String uri, String localName,	String qName, Attributes attributes);
	void endElement(String uri, String localName, String qName);
	/**
	 * Called for elements that denote an artifact, in place of startElement; the returned artifact
	 * gets the following content.
	 */
	IArtifact startArtifact(String uri, String localName, String qName,
			Attributes attributes, String forIconsistencyCheck);
	/**
	 * Called in place of startArtifact for artifact elements that name their artifact by the
	 * common attributes (type, id, version) instead of a key; attributes holds the others.
	 */
	IArtifact startArtifactNoKey(String uri, String localName, String qName,
			Attributes attributes, ArtifactCommonAttributes aca);
	void endArtifact();
	void characters(String text);
	IAdapterData getAdapterData();
}
