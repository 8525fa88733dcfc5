/*
 * Builds a tree of generator value providers. A subclass supplies the root provider for its own
 * element. Each child source added through addChild is then asked for a provider and attached to
 * that root, in the order the children were added. The children are rebuilt on every call.
 */
package com.ibm.cic.dev.core.gen.model;

import com.ibm.cic.dev.core.gen.IValueProviderSource;
import com.ibm.cic.common.xml.core.model.gen.IGeneratorValueProvider;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Base implementation of a compound {@link IValueProviderSource}.
 */
public abstract class BaseParentValueProviderSource implements IValueProviderSource {
	
	protected ArrayList fChildren = new ArrayList();
	
	protected void addChild(IValueProviderSource child) {
		// The field is protected, so a subclass may have set it to null; the list is recreated
		// rather than failing.
		if (fChildren == null)
			fChildren = new ArrayList();
		fChildren.add(child);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cic.dev.core.gen.IValueProviderSource#getValueProvider(com.ibm.cic.dev.xml.core.model.schema.IElementDefinition)
	 */
	public IGeneratorValueProvider getValueProvider(IElementDefinition parent) {
		IGeneratorValueProvider root = getRootProvider(parent);
	
		if (fChildren != null) {
			Iterator iter = fChildren.iterator();
			while (iter.hasNext()) {
				IValueProviderSource child = (IValueProviderSource) iter.next();
				// Children are resolved against the root's definition, not the caller's parent, so
				// each child element must be declared inside this element in the schema.
				IGeneratorValueProvider provider = child.getValueProvider(root.getDefinition());
				root.addChild(provider);
			}
			
			return root;
		} 
		return root;
	}
	
	/**
	 * @param parent the parent element definition
	 * @return the root provider.
	 */
	public abstract IGeneratorValueProvider getRootProvider(IElementDefinition parent);
}
