/*
 * Records one installed offering as an "offering" XML element in the history tree. Its identity,
 * version and display information are stored as string attributes, and the matching typed objects
 * are rebuilt from those attributes on first access after a reload, then cached. Features are
 * stored as child elements.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.agent.internal.core.history.IFeatureInfo;
import com.ibm.cic.agent.internal.core.history.IOfferingInfo;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;

import java.util.Iterator;

import org.osgi.framework.Version;

public class OfferingInfoImpl extends XMLElement implements IOfferingInfo {
	
	public OfferingInfoImpl(){
		super("offering"); //$NON-NLS-1$

	}
	
	public  OfferingInfoImpl(IOfferingOrFix offering){
		this();
		// The identity and version must not be null, because their setters call getId() and
		// toString() on them without checking.
		setOfferingIdentity(offering.getIdentity());
		setOfferingVersion(offering.getVersion());
		setInformation(offering.getInformation());
	}

   private Information information = null;
	
	public Information getInformation(){
		// Built only when a "name" attribute exists; otherwise this returns null, and the
		// attributes are checked again on each call.
		if(information == null){
			String name = super.getAttribute("name"); //$NON-NLS-1$
			String localizedVersion = super.getAttribute("localizedVersion");			 //$NON-NLS-1$
			String provider = super.getAttribute("provider");			 //$NON-NLS-1$
			String desc = super.getAttribute("description");			 //$NON-NLS-1$

			if(name != null){				
				information = new Information(name, localizedVersion ,desc, provider);				
			} 
		}
		return information;
	}
	
	/**
	 * The provider is stored as an attribute here, so after a reload the Information is built
	 * with the provider attribute, if any.
	 */
	public void setInformation(Information info){
		if(info != null){
			String name = info.getName();
			if(name != null)
				super.addAttribute("name", name); //$NON-NLS-1$

			String locale = info.getVersion();
			// The Information version is stored under "localizedVersion", apart from the OSGi
			// "version" attribute that setOfferingVersion writes.
			if(locale != null){
				super.addAttribute("localizedVersion", locale); //$NON-NLS-1$

			}
			String desc = info.getDescription();
			if(desc != null)
				super.addAttribute("description", desc);

			String provider = info.getProvider();
			if(provider != null)
				super.addAttribute("provider", provider); //$NON-NLS-1$

			information = info;
		}
	}
	
	private IIdentity  offeringIdentity = null;
	public IIdentity getOfferingIdentity(){
		if(offeringIdentity == null){
			String id = super.getAttribute("id");   //$NON-NLS-1$
			if(id != null){
				offeringIdentity = new SimpleIdentity(id);
			}
		}
		return offeringIdentity;
	}
	
	public void setOfferingIdentity(IIdentity identity){
			String id = identity.getId();			
			super.addAttribute("id", id); //$NON-NLS-1$
			this.offeringIdentity = identity;
	}
	
	private Version offeringVersion = null;
	public  Version getOfferingVersion(){
		if(offeringVersion == null){
        	String offeringVer = super.getAttribute("version"); //$NON-NLS-1$
        	if(offeringVer != null){
        		// For example, "1.2.3" parses to Version 1.2.3, while a string that isn't a valid
        		// version leaves the field null and is parsed again on the next call.
        		try {
					this.offeringVersion = Version.parseVersion(offeringVer);
				} catch (IllegalArgumentException e) {
					 offeringVersion = null;
				}
        	}
		}
		return this.offeringVersion;
	}
	
	public  void setOfferingVersion(Version version){
		String offeringVer = version.toString(); 
		super.addAttribute("version", offeringVer);		 //$NON-NLS-1$
		this.offeringVersion = version;
	}
	
	public void addFeature(IFeatureInfo fInfo) {
		 super.addChild(fInfo);
	}

	public Iterator getFeatures() {
		return super.getChildren();
	}

	public int getNumberofFeatures() {
		return super.getNumberofChildren();
	}
	

	/**
	 * Uses the display name when it is non-empty; otherwise it falls back to the offering id.
	 */
	public String getOfferingName() {
		
		Information info = getInformation();
		if(info != null){
			String name = info.getName();
		 	if(name != null && name.length() != 0) return name;	 
		}
		return getOfferingIdentity().getId();		 
	}
   
	/**
	 * Uses the localized version string when it is non-empty; otherwise it falls back to the raw
	 * OSGi version attribute.
	 */
	public String getLocalizedVersion(){
		Information info = getInformation();
		if(info != null){
			String loc =  info.getVersion();
			if(loc != null && loc.length() != 0) return loc;
		}
		return super.getAttribute("version"); //$NON-NLS-1$
	}

}
