/*
 * Reads a schema simpleType element's restriction child into a base type name, a list of
 * enumeration values and a list of other refinements, and uses them to check and propose values.
 * The base type is looked up through the schema resolver while parsing and again lazily in
 * getBaseType. isValueValid tests the base type, then each refinement, then the schema's custom
 * rule for fName, then the enumeration set, and stops at the first failure. Every failing check
 * except the enumeration check stores its message in fErrorMsg, so getFailureMessage is only
 * meaningful right after isValueValid.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.internal.Messages;
import com.ibm.cic.dev.xml.core.model.schema.IReferencable;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.xml.core.model.schema.IValueRestriction;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Simple type restricts an existing type to create a new one IE 
 * <simpleType name="UpperCaseString">
 *       <restriction base="string">
 *          <pattern value="[A-Z]"/>
 *       </restriction>
 *  </simpleType>
 *  
 *  This creates a new type (UpperCaseString) that is basically a string value, that only match pattern A-Z
 * 
 * 
 */
public class SimpleType extends Type implements IValueRestriction{
	
	
	/**
	 * Enumeration values in document order; a non-empty list makes this a fixed value set unless a
	 * custom rule says otherwise.
	 */
	private ArrayList fValues = new ArrayList();
	/**
	 * IValueRefinement objects built by SchemaFactory for every restriction child that is not an
	 * enumeration.
	 */
	private ArrayList fRefinements = new ArrayList(); // patterns, etc
	private IReferencable fBaseType;
	private String fBaseName;
	/**
	 * Message of the most recent failed check; cleared at the start of each isValueValid call.
	 */
	private String fErrorMsg;
	/**
	 * @param domNode
	 * @param schema
	 */
	public SimpleType(Element domNode, ISchema schema) {
		// The super constructor sets fSchema before readContent runs, and readContent needs it for
		// the resolver lookup.
		super(domNode, schema);
		readContent(domNode);		
	}
	
	
	/**
	 * @param manager
	 */
	public SimpleType(ISchema manager) {
		// For built-in types with no DOM node; fName and fRefName stay unset unless a subclass
		// assigns them.
		super();
		fSchema = manager;
	}


	public byte getType() {
		return TYPE_SIMPLE;
	}
	/**
	 * @param domNode
	 */
	private void readContent(Element domNode) {
		// Only element children named "restriction" are read; annotations and other children are
		// ignored.
		NodeList children = domNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if(n.getNodeType() == n.ELEMENT_NODE){
				if("restriction".equals( n.getNodeName())){
					fBaseName = XMLUtility.getAttribute(n,"base");
					if (fBaseName != null)
						fBaseType = fSchema.getResolver().lookupType(fBaseName); //$NON-NLS-1$
					Element restriction = (Element) n;
					NodeList refinements = restriction.getChildNodes();
					for (int e = 0; e < refinements.getLength(); e++){						
						if (refinements.item(e).getNodeType() == n.ELEMENT_NODE) {
							Element refine = (Element) refinements.item(e);
							if ("enumeration".equals(refine.getNodeName())) { //$NON-NLS-1$
								String val = refine.getAttribute("value"); //$NON-NLS-1$
								if (val != null) {
									addValue(val);
								}
							}
							else{
								//All other types of restriction refinement
								IValueRefinement refinement = SchemaFactory.createRefinement(refine);
								// createRefinement may return null for a child it does not handle,
								// and such children are dropped.
								if (refinement != null)
									fRefinements.add(refinement);
							}
							
						}
					}
				}
			}
		}		
	}
	protected void addValue(String value){
		// When the base type can validate values, an enumeration value it rejects is logged as an
		// error under fRefName and left out of fValues; with no such base, every value is kept.
		if (getBaseType() != null && getBaseType() instanceof IValueRestriction) {
			IValueRestriction restiction = (IValueRestriction) fBaseType;
			if (restiction.isValueValid(null,value))
				fValues.add(value);
			else {
				CicXMLCore.getDefault().getLog().log(
						new Status(IStatus.ERROR, "com.ibm.cic.dev.xml.core", 
								Messages.bind(Messages.intErr_simpleType, fRefName)));
			}
		} else
			fValues.add(value);
	}
	public String[] getValues(){
		String[] ret = new String[fValues.size()];
		return (String[])fValues.toArray(ret);
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.IValueRestriction#isFixedValueSet()
	 */
	public boolean isFixedValueSet() {
		if (fSchema != null ){
			IValueRestriction override = fSchema.getCustomTypeRule(fName);
			if (override != null)
				return override.isFixedValueSet();			
		}
		// Without a custom rule, the set is fixed exactly when at least one enumeration value was
		// read.
		return fValues.size() > 0;
	}


	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.ISimpleType#getBaseType()
	 */
	public IReferencable getBaseType() {
		// If the lookup during parsing gave null, it is retried on every call until it yields a
		// type.
		if (fBaseType == null && fBaseName != null && fSchema != null) {
			fBaseType = fSchema.getResolver().lookupType(fBaseName); //$NON-NLS-1$
		}
		return fBaseType;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.model.schema.IValueRestriction#isValueValid(java.lang.String, java.lang.String)
	 */
	public boolean isValueValid(String attribute, String value) {
		fErrorMsg = null;
		// An empty string stands in for a missing attribute name so failure messages never get
		// null.
		if (attribute == null)
			attribute ="";
		if (getBaseType() != null && getBaseType()  instanceof IValueRestriction){
			IValueRestriction restrict = (IValueRestriction)fBaseType;
			// The base type is always checked with a null attribute name.
			if (!restrict.isValueValid(null,value)) {
				fErrorMsg = restrict.getFailureMessage(attribute, value);				
				return false;
			}
		}
		Iterator iter = fRefinements.iterator();
		while (iter.hasNext()){
			IValueRefinement ref = (IValueRefinement)iter.next();
			if (!ref.isValueValid(value)){
				fErrorMsg = ref.getFailureMessage(attribute,value);
				return false;
			}
		}
		if (fSchema != null){
			IValueRestriction override = fSchema.getCustomTypeRule(fName);
			if (override != null) {
				if (!override.isValueValid(attribute,value)){
					fErrorMsg = override.getFailureMessage(attribute, value);
					return false;
				}
				// A custom rule without its own fixed set accepts the value here and skips the
				// enumeration check.
				if (!override.isFixedValueSet())
					return true;
			}
		}
		// Reached with no custom rule, or with one that reports a fixed set; the value must then
		// be among the enumeration values, and a miss leaves fErrorMsg null.
		if (isFixedValueSet()) {
			return fValues.contains(value);
		}
		return true;
	}


	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.model.schema.IValueRestriction#getFailureMessage(java.lang.String, java.lang.String)
	 */
	public String getFailureMessage(String attribute, String value) {
		// Both arguments are ignored; the message comes from the last isValueValid call.
		return fErrorMsg;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.model.schema.IValueRestriction#init(com.ibm.cic.dev.xml.core.model.schema.ISchema)
	 */
	public void init(ISchema applicableSchema) {
		fSchema = applicableSchema;
	}


	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.xml.core.model.schema.IValueRestriction#getValueProposals(java.lang.String)
	 */
	public String[] getValueProposals(String existing) {
		// A custom rule for fName supplies the proposals; otherwise the enumeration values are
		// returned, an empty array when there are none.
		if (fSchema != null) {
			IValueRestriction override = fSchema.getCustomTypeRule(fName);
			if (override != null) {
				return override.getValueProposals(existing);
			}
		}
		return getValues();
	}

}
