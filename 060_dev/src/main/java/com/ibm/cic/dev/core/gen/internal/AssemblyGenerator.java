package com.ibm.cic.dev.core.gen.internal;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IProcessingInstruction;
import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.gen.IAssemblyGenerator;
import com.ibm.cic.dev.core.gen.IValueProviderSource;
import com.ibm.cic.dev.core.gen.model.IncludedShareableEntity;
import com.ibm.cic.dev.core.gen.model.Selector;
import com.ibm.cic.dev.core.internal.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.osgi.framework.Version;

/**
 * This class is used to construct an assembly XML document
 * from java code.  Provide the necessary information with the various
 * set commands then call generate.  For a more in depth discussion
 * on how this class is used read IXMLGenerator documentation. 
 * 
 *  @noextend This class is not intended to be subclassed by clients.
 * 
 * @see com.ibm.cic.dev.core.gen.IAssemblyGenerator
 */
public class AssemblyGenerator extends Generator implements IAssemblyGenerator {

	private SimpleValueProvider fRootProvider;
	
	private ArrayList fSelectors;
	private ArrayList fISEs;
	private ArrayList fAttached = new ArrayList();
	
	private IElementDefinition fAssemblyDef;

	/**
	 * @param imTarget the version of IM this assembly is targeting
	 */
	public AssemblyGenerator(Version imTarget) {
		fSelectors = new ArrayList();
		fISEs = new ArrayList();
		ISchema schema = CICDevCore.getDefault().getMetaDataDefinition(imTarget);
		IElementDefinition [] roots = schema.getRootElements();
		
		for (int i = 0; i < roots.length; i++) {
			if ("assembly".equals(roots[i].getName())) { //$NON-NLS-1$
				fAssemblyDef = roots[i];
				break;
			}
		}
		// The schema for imTarget must define a root element named "assembly", otherwise
		// construction fails here.
		Assert.isNotNull(fAssemblyDef);
		
		fRootProvider = new SimpleValueProvider(fAssemblyDef);
		// The skeleton is built around fRootProvider, so attributes and children added to it later
		// still reach the generated document.
		fSkeleton = CicXMLCore.getDefault().newDocumentSkeleton(fAssemblyDef, fRootProvider);
		
		IProcessingInstruction[] procs = CICDevCore.getDefault().getDefaultProcessingInstructions();
		for (int i = 0; i < procs.length; i++) {
			fSkeleton.addProcessinginstruction(procs[i]);
		}
		
		// Replaces the "\n" default set by Generator with the core's configured delimiter.
		fDelim = CICDevCore.getDefault().getLineDelimeter();
	}

	@Override
	public void setId(String id)
	{
		this.fRootProvider.addAttributeValue("id", id); //$NON-NLS-1$
	}
	
	@Override
	public void setVersion(Version version)
	{
		this.fRootProvider.addAttributeValue("version", version.toString()); //$NON-NLS-1$
	}
	
	/**
	 * @see com.ibm.cic.dev.core.gen.IAssemblyGenerator#addSelector(com.ibm.cic.dev.core.gen.model.Selector)
	 */
	@Override
	public void addSelector(Selector s)
	{
		fSelectors.add(s);
	}
	
	/**
	 * @see com.ibm.cic.dev.core.gen.IAssemblyGenerator#addIncludedShareableEntity(com.ibm.cic.dev.core.gen.model.IncludedShareableEntity)
	 */
	@Override
	public void addIncludedShareableEntity(IncludedShareableEntity ise)
	{
		fISEs.add(ise);
	}
	
	/**
	 * Both id and version must have been set before generate; only presence is checked, not
	 * format.
	 */
	private void validateParameters() throws Exception
	{
		if(fRootProvider.getAttributeValue("id") == null)
			throw new IllegalArgumentException(Messages.AssemblyGenerator_err_no_id);
		if(fRootProvider.getAttributeValue("version") == null)
			throw new IllegalArgumentException(Messages.AssemblyGenerator_err_no_version);
	}
	
	private void addSelectors()
	{
		addProviderSourcesFromList(fSelectors, fRootProvider);
	}
	
	private void addISEs()
	{
		addProviderSourcesFromList(fISEs, fRootProvider);
	}
	
	/**
	 * Every list element must implement IValueProviderSource or the cast throws
	 * ClassCastException. Each source builds its provider against the parent's element definition.
	 */
	private void addProviderSourcesFromList(List list, IGeneratorValueProvider parent)
	{
		for(Iterator iter = list.iterator(); iter.hasNext();) {
			IValueProviderSource src = (IValueProviderSource)iter.next();
			IGeneratorValueProvider provider = src.getValueProvider(parent.getDefinition());
			parent.addChild(provider);
			fAttached.add(provider);
		}
	}
	
	@Override
	public String generate() throws Exception {
		// Validation runs before any children are attached, so a missing id or version leaves the
		// root provider unchanged.
		validateParameters();
		// Selectors are attached before included shareable entities. Each generate call first
		// takes off the providers the last one attached.
		for (Iterator iter = fAttached.iterator(); iter.hasNext();)
			fRootProvider.removeChild((IGeneratorValueProvider) iter.next());
		fAttached.clear();
		addSelectors();
		addISEs();
		return super.generate();
	}
}
