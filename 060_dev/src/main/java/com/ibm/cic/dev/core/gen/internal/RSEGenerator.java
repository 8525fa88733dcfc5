package com.ibm.cic.dev.core.gen.internal;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.IXMLPath;
import com.ibm.cic.common.xml.core.model.schema.XMLPathFactory;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.gen.IRSEGenerator;

import org.eclipse.core.runtime.Assert;
import org.osgi.framework.Version;

/**
 * This class is used to construct an rse XML fragment
 * from java code.  Provide the necessary information with the various
 * set commands then call generate.  For a more in depth discussion
 * on how this class is used read IXMLGenerator documentation. 
 * 
 *  @noextend This class is not intended to be subclassed by clients.
 * 
 * @see com.ibm.cic.dev.core.gen.IRSEGenerator
 */
public class RSEGenerator extends Generator implements IRSEGenerator {

	private IElementDefinition fRSEDef;

	private SimpleValueProvider fValueProvider;
	
	/** 
	 * @param imTarget the version of IM this rse is targeting
	 */
	public RSEGenerator(Version imTarget){
		ISchema cicDef = CICDevCore.getDefault().getMetaDataDefinition(imTarget);
		
		IXMLPath defPath = XMLPathFactory.newRoot();
		defPath = XMLPathFactory.appendSegment(defPath, "su"); //$NON-NLS-1$
		defPath = XMLPathFactory.appendSegment(defPath, "selector"); //$NON-NLS-1$
		defPath = XMLPathFactory.appendSegment(defPath, "requiredShareableEntity"); //$NON-NLS-1$
		// Path is root, then su, then selector, then requiredShareableEntity. A schema without it
		// fails construction at the assertion below.
		fRSEDef = cicDef.findByPath(defPath);
		Assert.isNotNull(fRSEDef);
		
		fValueProvider = new SimpleValueProvider(fRSEDef);
		fSkeleton = CicXMLCore.getDefault().newDocumentSkeleton(fRSEDef, fValueProvider);
	}
	
	/**
	 * @see com.ibm.cic.dev.core.gen.IRSEGenerator#addRequiredSelector(String)
	 */
	@Override
	public void addRequiredSelector(String name){
		// Each call appends another requiredSelector child; repeated names are not checked.
		IElementDefinition rSelector = fRSEDef.getElementByName("requiredSelector"); //$NON-NLS-1$
		Assert.isNotNull(rSelector, "Unable to find requiredSelector tag"); //$NON-NLS-1$
		SimpleValueProvider provider = new SimpleValueProvider(rSelector);
		provider.addAttributeValue("selectorId", name); //$NON-NLS-1$
		this.fValueProvider.addChild(provider);
	}
	
	/**
	 * @see com.ibm.cic.dev.core.gen.IRSEGenerator#setId(String)
	 */
	@Override
	public void setId(String id) {
		// The id is stored in the "shareableId" attribute, not "id".
		fValueProvider.addAttributeValue("shareableId", id); //$NON-NLS-1$
	}
	
	/**
	 * @see com.ibm.cic.dev.core.gen.IRSEGenerator#setTolerance(String)
	 */
	@Override
	public void setTolerance(String tolerance)
	{
		fValueProvider.addAttributeValue("tolerance", tolerance);		 //$NON-NLS-1$
	}
}
