/*
 * Declares an offering entry inside a history activity. Its identity, version and information can
 * be read and replaced. Features and resolved-problem lists are added one at a time and read back
 * through iterators, each with a matching count method.
 */
package com.ibm.cic.agent.internal.core.history;

import com.ibm.cic.agent.internal.core.history.impl.IXMLElement;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.Information;

import java.util.Iterator;

import org.osgi.framework.Version;

/**
 * An offering recorded in an activity, with its features and resolved problems.
 */
public interface IOfferingInfo extends IXMLElement {

	IIdentity getOfferingIdentity();

	void setOfferingIdentity(IIdentity offeringIdentity);

	Version getOfferingVersion();

	void setOfferingVersion(Version offeringVersion);

	Information getInformation();

	void setInformation(Information information);

	String getOfferingName();

	String getLocalizedVersion();

	void addFeature(IFeatureInfo featureInfo);

	Iterator getFeatures();

	int getNumberofFeatures();

	void addProblemsResolved(IProblemsResolvedInfo problemsResolved);

	Iterator getProblemsResolvedLists();

	int getNumberofProblemsResolvedLists();
}
