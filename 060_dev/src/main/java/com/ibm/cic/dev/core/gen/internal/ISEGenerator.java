/*
 * Builds an includedShareableEntity XML fragment. The constructor finds that element under
 * assembly in the schema for the target version and roots a skeleton at one value provider, and
 * the setters put id, version and tolerance on that provider. setSelectExpression and
 * addIncludedSelector each append a new includedSelector child: the first from a tree of selector
 * nodes, the second from a flat list of ids joined by and or by or. The inherited generate renders
 * whatever has been attached by then.
 */
package com.ibm.cic.dev.core.gen.internal;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.gen.SimpleValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.IXMLPath;
import com.ibm.cic.common.xml.core.model.schema.XMLPathFactory;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.gen.IISEGenerator;
import com.ibm.cic.dev.core.selector.ISelectBy;
import com.ibm.cic.dev.core.selector.ISelectorNode;
import com.ibm.cic.dev.core.selector.ISelectorNodeContainer;

import org.eclipse.core.runtime.Assert;
import org.osgi.framework.Version;

public class ISEGenerator extends Generator implements IISEGenerator {
	private SimpleValueProvider fValueProvider;
	private IElementDefinition fISEDef;
	
	public ISEGenerator(Version imTarget)
	{
		ISchema cicDef = CICDevCore.getDefault().getMetaDataDefinition(imTarget);
		IXMLPath defPath = XMLPathFactory.newRoot();
		defPath = XMLPathFactory.appendSegment(defPath, "assembly"); //$NON-NLS-1$
		defPath = XMLPathFactory.appendSegment(defPath, "includedShareableEntity"); //$NON-NLS-1$
		// The path is /assembly/includedShareableEntity. If the schema for this version has no
		// such element, the assertion fails and construction stops.
		fISEDef = cicDef.findByPath(defPath);
		Assert.isNotNull(fISEDef);
		fValueProvider = new SimpleValueProvider(fISEDef);

		// No processing instructions are added here, and the line delimiter stays the "\n" set by
		// Generator unless setLineDelim is called.
		fSkeleton = CicXMLCore.getDefault().newDocumentSkeleton(fISEDef, fValueProvider);
	}
	
	/**
	 * @see com.ibm.cic.dev.core.gen.IISEGenerator#setSelectExpression(String, ISelectorNode)
	 */
	@Override
	public void setSelectExpression(String includedSelector, ISelectorNode node)
	{
		// Every call attaches another includedSelector, so two calls give two sibling elements.
		IElementDefinition incSelector = fISEDef.getElementByName("includedSelector"); //$NON-NLS-1$
		Assert.isNotNull(incSelector);
		SimpleValueProvider selectorProvider = new SimpleValueProvider(incSelector);
		selectorProvider.addAttributeValue("selectorId", includedSelector); //$NON-NLS-1$
		this.fValueProvider.addChild(selectorProvider);

		// A container root is wrapped in a selectedByExpression element, and any other node goes
		// straight under includedSelector.
		if (node instanceof ISelectorNodeContainer) {
			IElementDefinition expr = incSelector.getElementByName("selectedByExpression"); //$NON-NLS-1$
			Assert.isNotNull(expr);
			SimpleValueProvider expProvider = new SimpleValueProvider(expr);
			selectorProvider.addChild(expProvider);
			addSelectorNode(expProvider, node);
		} 
		else
		{
			addSelectorNode(selectorProvider, node);
		}		
	}
	
	/**
	 * Each node's element is looked up by name under its parent's definition, so names resolve by
	 * nesting. Containers then recurse with the new provider as the parent. For example, an OR
	 * node with selectBy children a and b yields or holding selectedBy id a and selectedBy id b.
	 */
	private void addSelectorNode(SimpleValueProvider parent, ISelectorNode node)
	{
		IElementDefinition def = null;
		SimpleValueProvider provider = null;
		
		switch(node.getType()){
		case ISelectorNode.OR:
			def = parent.getDefinition().getElementByName("or"); //$NON-NLS-1$
			provider = new SimpleValueProvider(def);
			break;
		case ISelectorNode.AND:
			def = parent.getDefinition().getElementByName("and"); //$NON-NLS-1$
			provider = new SimpleValueProvider(def);
			break;
		case ISelectorNode.NOT:
			def = parent.getDefinition().getElementByName("not"); //$NON-NLS-1$
			provider = new SimpleValueProvider(def);
			break;
		case ISelectorNode.SELECTBY:
			def = parent.getDefinition().getElementByName("selectedBy"); //$NON-NLS-1$
			provider = new SimpleValueProvider(def);
			
			ISelectBy by = (ISelectBy)node;
			provider.addAttributeValue("id", by.getId()); //$NON-NLS-1$
			// The value attribute is written only for a non-null, non-empty value, while id is
			// always written.
			if (by.getValue() != null && by.getValue().length() > 0)
			{
				provider.addAttributeValue("value", by.getValue());				 //$NON-NLS-1$
			}
			break;
		}
		// A type outside the four cases, or a name missing from the parent definition, leaves def
		// null and fails here before the provider is attached.
		Assert.isNotNull(def);
		Assert.isNotNull(provider);
		parent.addChild(provider);
		
		if (node instanceof ISelectorNodeContainer) {
			ISelectorNodeContainer container = (ISelectorNodeContainer)node;
			ISelectorNode[] children = container.getChildren();
			for (int i = 0; i < children.length; i++) {
				addSelectorNode(provider, children[i]);					
			}
		} 		
	}
	
	/**
	 * Flat form of a selector. One id becomes a selectedBy directly under includedSelector.
	 * Several ids become a selectedByExpression holding an or (useOr true) or an and, with one
	 * selectedBy per id. For example, x and y with useOr true give includedSelector containing
	 * selectedByExpression, then or, then selectedBy x and selectedBy y.
	 */
	public void addIncludedSelector(String selector, String[] selectBy, boolean useOr)
	{
		//Build out the selector matrix
		IElementDefinition incSelector = fISEDef.getElementByName("includedSelector"); //$NON-NLS-1$
		Assert.isNotNull(incSelector);
		SimpleValueProvider selectorProvider = new SimpleValueProvider(incSelector);
		selectorProvider.addAttributeValue("selectorId", selector); //$NON-NLS-1$
		this.fValueProvider.addChild(selectorProvider);
		
		// The includedSelector is already attached, so a null array leaves it with only its
		// selectorId. An empty array falls through both branches with the same result.
		if(selectBy == null) return;
		else if(selectBy.length == 1) {
			IElementDefinition defSelectBy = incSelector.getElementByName("selectedBy"); //$NON-NLS-1$
			SimpleValueProvider vpSB = new SimpleValueProvider(defSelectBy);
			vpSB.addAttributeValue("id", selectBy[0]); //$NON-NLS-1$
			selectorProvider.addChild(vpSB);
		}
		else if(selectBy.length > 1){
			IElementDefinition selExp = incSelector.getElementByName("selectedByExpression"); //$NON-NLS-1$
			Assert.isNotNull(selExp);
			SimpleValueProvider vpExpSel = new SimpleValueProvider(selExp);
			selectorProvider.addChild(vpExpSel);
			
			IElementDefinition mod = null;
			if(useOr) mod = selExp.getElementByName("or"); //$NON-NLS-1$
			else mod = selExp.getElementByName("and"); //$NON-NLS-1$
			Assert.isNotNull(mod);
			SimpleValueProvider modVP = new SimpleValueProvider(mod);
			vpExpSel.addChild(modVP);
			
			IElementDefinition elemSelectBy = mod.getElementByName("selectedBy"); //$NON-NLS-1$
			Assert.isNotNull(elemSelectBy);
			for(int i=0;i<selectBy.length;i++) {
				SimpleValueProvider provider = new SimpleValueProvider(elemSelectBy);
				provider.addAttributeValue("id", selectBy[i]); //$NON-NLS-1$
				modVP.addChild(provider);
			}
		}
	}
	
	/**
	 * @see com.ibm.cic.dev.core.gen.IISEGenerator#setId(String)
	 */
	@Override
	public void setId(String id) 
	{
		fValueProvider.addAttributeValue("id", id); //$NON-NLS-1$
	}
	
	/**
	 * @see com.ibm.cic.dev.core.gen.IISEGenerator#setTolerance(String)
	 */
	@Override
	public void setTolerance(String tolerance)
	{
		fValueProvider.addAttributeValue("tolerance", tolerance);		 //$NON-NLS-1$
	}
	
	/**
	 * @see com.ibm.cic.dev.core.gen.IISEGenerator#setVersion(String)
	 */
	@Override
	public void setVersion(String version)
	{
		fValueProvider.addAttributeValue("version", version); //$NON-NLS-1$
	}
}
