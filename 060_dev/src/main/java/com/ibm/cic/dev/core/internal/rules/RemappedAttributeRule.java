/*
 * Validates an element's attributes against the schema definition found after rewriting its path.
 * Registered prefix paths are tried in insertion order and the first one the path starts with is
 * stripped. check clears the element's existing validation-category problems, checks each defined
 * attribute's value, and reports attributes the definition lacks; with no definition found, the
 * element itself is flagged unknown.
 */
package com.ibm.cic.dev.core.internal.rules;

import com.ibm.cic.common.xml.core.BaseAttributeRule;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.IAttributeDefinition;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.IXMLPath;
import com.ibm.cic.dev.core.internal.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RemappedAttributeRule extends BaseAttributeRule {
	/**
	 * IXMLPath prefixes; order matters because the first match wins.
	 */
	private ArrayList fMaps = new ArrayList();

	public RemappedAttributeRule() {
		super();
	}

	public void addMap(IXMLPath map) {
		fMaps.add(map);
	}

	@Override
	public void check(ISchema localDef, ISourceConverter sc,
			IXMLTextModelItem value) {
		// drop the category 2 problems so we can refresh
		List problems = value.getProblemList();
		// Removal goes through the iterator, and problems of other categories stay in the list.
		for (Iterator iter = problems.iterator(); iter.hasNext();) {
			IProblem p = (IProblem) iter.next();
			if (p.getCategory() == IProblem.CATEGORY_VALIDATION)
				iter.remove();
		}
		
		IXMLPath path = CicXMLCore.getDefault().xmlItemToPath(value);
		path = remap(path);
		
		IElementDefinition def = localDef.findByPath(path);
		if (def != null) {
			IAttributeDefinition[] adefs = def.getAttributes();
			// Every defined attribute is checked, including ones absent from the element.
			for (int i = 0; i < adefs.length; i++) {
				String val = value.getAttributeValue(adefs[i].getName());
				checkAttribute(value, adefs[i], val, sc);
			}
			// check attributes that aren't defined
			String[] names = value.getAttributeNames();
			// Names present on the element but missing from the definition are errors on that
			// attribute.
			for (int i = 0; i < names.length; i++) {
				IAttributeDefinition attr = def.getAttribueDefinition(names[i]);
				if (attr == null) {
					String val = value.getAttributeValue(names[i]);
					reportAttributeError(Messages.bind(Messages.RemappedAttributeRule_err_unknown_attr, names[i]), 
							value, names[i], val, sc);
				}
			}
		} else {
			reportError(Messages.bind(Messages.RemappedAttributeRule_err_unknown_element, value.getName()), 
					value, value);
		}
	}

	/**
	 * With a map a/b, the path a/b/c/d becomes c/d; x/y is returned unchanged.
	 */
	private IXMLPath remap(IXMLPath path) {
		for (Iterator iter = fMaps.iterator(); iter.hasNext();) {
			IXMLPath map = (IXMLPath) iter.next();
			if (path.startsWith(map)) {
				path = path.removeFirstSegments(map.segmentCount());
				return path;
			}
		}
		return path;
	}

	@Override
	public byte getCategory() {
		return IProblem.CATEGORY_VALIDATION;
	}
}
