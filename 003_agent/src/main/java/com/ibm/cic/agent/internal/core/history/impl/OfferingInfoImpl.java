/*
 * Records one offering inside a history activity as an offering element. Identity, version and
 * descriptive information are written as attributes, so saving the element keeps them, and are
 * also cached in fields. After a parse only the attributes are set, and each getter rebuilds its
 * field from them on first use. Its children mix feature records and resolves groups, which the
 * getters separate by type.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.agent.internal.core.history.IFeatureInfo;
import com.ibm.cic.agent.internal.core.history.IOfferingInfo;
import com.ibm.cic.agent.internal.core.history.IProblemsResolvedInfo;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Version;

public class OfferingInfoImpl extends XMLElement implements IOfferingInfo {

    
    public OfferingInfoImpl() {
        super("offering"); //$NON-NLS-1$
    }
    
	/**
	 * Requires an offering whose identity and version are non-null, since both setters dereference
	 * them.
	 */
	public OfferingInfoImpl(IOfferingOrFix offering) {
        this();
        setOfferingIdentity(offering.getIdentity());
        setOfferingVersion(offering.getVersion());
        setInformation(offering.getInformation());	
	}

    /**
     * These initializers run inside the no-argument constructor, before the setters called by the
     * other constructor, so the values those setters store are not reset.
     */
    private Information information = null;
    private IIdentity offeringIdentity = null;
    private Version offeringVersion = null;

    /**
     * Returns null when no name attribute exists, and then retries on each call. Attributes are
     * read as name, localizedVersion, provider, description but passed to Information in the order
     * name, version, description, provider.
     */
    public Information getInformation() {
        if (information == null) {
            String name = super.getAttribute("name"); //$NON-NLS-1$
            String version = super.getAttribute("localizedVersion"); //$NON-NLS-1$
            String provider = super.getAttribute("provider"); //$NON-NLS-1$
            String description = super.getAttribute("description"); //$NON-NLS-1$
            if (name != null) {
                information = new Information(name, version, description, provider);
            }
        }
        return information;
    }

    /**
     * Provider is written as an attribute, so getInformation reads it back after a reload.
     */
    public void setInformation(Information information) {
        // A null argument leaves the element unchanged; null parts are not written, so after a
        // reload they come back as null.
        if (information != null) {
            String name = information.getName();
            if (name != null)
                super.addAttribute("name", name); //$NON-NLS-1$
            String version = information.getVersion();
            if (version != null)
                super.addAttribute("localizedVersion", version); //$NON-NLS-1$
            String description = information.getDescription();
            if (description != null)
                super.addAttribute("description", description); //$NON-NLS-1$
            String provider = information.getProvider();
            if (provider != null)
                super.addAttribute("provider", provider); //$NON-NLS-1$

            this.information = information;
        }

    }

    /**
     * Built from the id attribute when parsed from a file; stays null when no id attribute exists.
     */
    public IIdentity getOfferingIdentity() {
        if (offeringIdentity == null) {
            String attrValue = super.getAttribute("id"); //$NON-NLS-1$
            if (attrValue != null) {
                offeringIdentity = new SimpleIdentity(attrValue);
            }
        }
        return offeringIdentity;
    }

    public void setOfferingIdentity(IIdentity offeringIdentity) {
        String attrValue = offeringIdentity.getId();
        super.addAttribute("id", attrValue); //$NON-NLS-1$
        this.offeringIdentity = offeringIdentity;
    }

    /**
     * An unparsable version attribute such as 1.x gives null rather than an exception. Because the
     * field stays null, the parse is tried again on the next call.
     */
    public Version getOfferingVersion() {
        if (offeringVersion == null) {
            String attrValue = super.getAttribute("version"); //$NON-NLS-1$
            if (attrValue != null) {
                try {
                    offeringVersion = Version.parseVersion(attrValue);
                } catch (IllegalArgumentException e) {
                	offeringVersion = null;
                }
            }
        }
        return offeringVersion;
    }

    /**
     * Stored through toString, so a version created from 1 is written as 1.0.0 and reads back
     * equal.
     */
    public void setOfferingVersion(Version offeringVersion) {
        String attrValue = offeringVersion.toString();
        super.addAttribute("version", attrValue); //$NON-NLS-1$
        this.offeringVersion = offeringVersion;
    }

    public void addFeature(IFeatureInfo featureInfo) {
        super.addChild(featureInfo);
    }

    /**
     * Returns an iterator over a fresh list, so changes through it do not touch the children; for
     * children feature, resolves, feature it yields the two features.
     */
    public Iterator getFeatures() {
        List children = super.getChildrenAsList();
        List featuresList = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof IFeatureInfo)
                featuresList.add(children.get(i));
        }
        return featuresList.iterator();
    }

    public int getNumberofFeatures() {
        int numOfFeatures = 0;
        List children = super.getChildrenAsList();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof IFeatureInfo)
                numOfFeatures++;
        }
        return numOfFeatures;
    }

    /**
     * Falls back to the offering id when the information is missing or its name is null or empty.
     */
    public String getOfferingName() {
        Information info = getInformation();
        if (info != null) {
            String name = info.getName();
            if (name != null && name.length() != 0)
                return name;
        }
        return getOfferingIdentity().getId();
    }

    public String getLocalizedVersion() {
        Information info = getInformation();
        if (info != null) {
            String version = info.getVersion();
            if (version != null && version.length() != 0)
                return version;
        }
        // show identity version if localized version
        // is missing
        return super.getAttribute("version"); //$NON-NLS-1$
    }

    public void addProblemsResolved(IProblemsResolvedInfo problemsResolved) {
        super.addChild(problemsResolved);
    }

    /**
     * Filters children by type like getFeatures; the resolves groups keep their relative order
     * among the children.
     */
    public Iterator getProblemsResolvedLists() {
        List children = super.getChildrenAsList();
        List problemsResolvedList = new ArrayList();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof IProblemsResolvedInfo)
                problemsResolvedList.add(children.get(i));
        }

        return problemsResolvedList.iterator();
    }

    public int getNumberofProblemsResolvedLists() {
        int numOfProblemsResolved = 0;
        List children = super.getChildrenAsList();
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof IProblemsResolvedInfo)
                numOfProblemsResolved++;
        }
        return numOfProblemsResolved;
    }
}
