package com.ibm.cic.common.xml.core.internal.model.schema;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.internal.Messages;
import com.ibm.cic.common.xml.core.model.schema.IReferencable;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.IValueRestriction;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 *         SimpleType represents a schema simpleType element.  A simple type can contain arbitrary text, or it is described with one or more
 * contraints.  The element nested under the restriction tells which constraints are active.
 */
public class SimpleType extends Type implements IValueRestriction {

	/**
	 * List of String values for those constraints that are sets of values (enumerations)
	 */
	private final ArrayList fValues = new ArrayList();
	/**
	 * List of IValueRefinement constraint OBJECTS
	 */
	private final ArrayList fRefinements = new ArrayList();
	/**
	 * The base type of this type.  Lazy resolved.
	 */
	private IReferencable fBaseType;
	/**
	 * The name of the base type.  
	 */
	private String fBaseName;
	/**
	 * The error message from the most recent attempt to match a value to the constraints of this type
	 */
	private String fErrorMsg;

	/**
	 * Creates a dynamic type.
	 * @param schema the schema this type will belong to
	 */
	public SimpleType(ISchema schema) {
		fSchema = schema;
	}

	/**
	 * Create a type from the DOM source
	 * @param domNode the element in the dom representing this type
	 * @param schema the schema this type belongs to
	 */
	public SimpleType(Element domNode, ISchema schema) {
		super(domNode, schema);
		readContent(domNode);
	}

	/**
	 * @see Type#getType()
	 */
	@Override
	public byte getType() {
		// Only the value 2 is returned, so every SimpleType and subclass reports the same type
		// code.
		return TYPE_SIMPLE;
	}

	/**
	 * Does initial processing on the DOM element.
	 */
	private void readContent(Element domNode) {
		NodeList children = domNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE && "restriction".equals(n.getNodeName())) {
				// Only the base attribute of each restriction child is read; with several
				// restriction children the last one with a base wins.
				fBaseName = XMLUtility.getAttribute(n, "base");
				if (fBaseName != null)
					fBaseType = fSchema.getResolver().lookupType(fBaseName);
				Element restriction = (Element) n;
				//We want only the immediate child nodes
				NodeList refinements = restriction.getChildNodes();
				for (int e = 0; e < refinements.getLength(); e++) {
					if (refinements.item(e).getNodeType() == Node.ELEMENT_NODE) {
						Element refine = (Element) refinements.item(e);
						// Enumerations become allowed values; every other child element is turned
						// into a refinement, and children the factory cannot handle are dropped.
						if ("enumeration".equals(refine.getNodeName())) {
							String val = refine.getAttribute("value");
							if (val != null) {
								addValue(val);
							}
						} else {
							IValueRefinement refinement = SchemaFactory.createRefinement(refine);
							if (refinement != null)
								fRefinements.add(refinement);
						}
					}
				}
			}
		}
	}

	/**
	 * Overriding method should verify that val is consistent with the base type
	 * @param val
	 */
	protected void addValue(String val) {
		//verify that this is a valid base type	
		if (getBaseType() == null || !(getBaseType() instanceof IValueRestriction)) {
			// With no base restriction to check against, every enumeration value is accepted as
			// is.
			fValues.add(val);
		} else {
			IValueRestriction restiction = (IValueRestriction) fBaseType;
			// A value the base type rejects is logged and left out of the list, so it will never
			// validate against this type.
			if (restiction.isValueValid(null, val)) {
				fValues.add(val);
			} else {
				CicXMLCore.getDefault().getLog().log(new Status(Status.ERROR, "com.ibm.cic.common.xml.core", Messages.bind(Messages.intErr_simpleType, fRefName)));
			}
		}
	}

	/**
	 * @return an array of String values for the enumeration values of this type, empty if this
	 * type has no fixed values
	 */
	@Override
	public String[] getValues() {
		String[] ret = new String[fValues.size()];
		// Returns a new array each time, so callers cannot change the value list through it.
		return (String[]) fValues.toArray(ret);
	}

	/**
	 * Checks if fixed value list is set.
	 * @return true if there is a fixed value list returned by {@link #getValues()}
	 */
	@Override
	public boolean isFixedValueSet() {
		// A custom rule registered on the schema for this type name takes precedence over the
		// enumeration values.
		if (fSchema != null) {
			IValueRestriction override = fSchema.getCustomTypeRule(fName);
			if (override != null)
				return override.isFixedValueSet();
		}
		if (fValues.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return the base type for this, or null.
	 */
	public IReferencable getBaseType() {
		// Retried on every call while still unresolved; the lookup result is kept once it is
		// non-null.
		if (fBaseType == null && fBaseName != null && fSchema != null) {
			fBaseType = fSchema.getResolver().lookupType(fBaseName);
		}
		return fBaseType;
	}

	/**
	 * @see IValueRestriction#isValueValid(String, String)
	 */
	@Override
	public boolean isValueValid(String attribute, String value) {
		// Cleared first so getFailureMessage never reports a failure left over from an earlier
		// call.
		fErrorMsg = null;
		if (attribute == null)
			attribute = ""; //$NON-NLS-1$
		// Checks run in a fixed order: base type, refinements, schema custom rule, then
		// enumeration; the first failure ends the check and records its message.
		if (getBaseType() != null && getBaseType() instanceof IValueRestriction) {
			IValueRestriction restrict = (IValueRestriction) fBaseType;
			if (!restrict.isValueValid(null, value)) {
				fErrorMsg = restrict.getFailureMessage(attribute, value);
				return false;
			}
		}
		Iterator iter = fRefinements.iterator();
		while (iter.hasNext()) {
			IValueRefinement ref = (IValueRefinement) iter.next();
			if (!ref.isValueValid(value)) {
				fErrorMsg = ref.getFailureMessage(attribute, value);
				return false;
			}
		}
		if (fSchema != null) {
			IValueRestriction custom = fSchema.getCustomTypeRule(fName);
			if (custom != null) {
				if (!custom.isValueValid(attribute, value)) {
					fErrorMsg = custom.getFailureMessage(attribute, value);
					return false;
				} else if (!custom.isFixedValueSet()) {
					return true;
				}
			}
		}

		if (isFixedValueSet()) {
			// Membership is exact, case-sensitive string equality; a failure here leaves fErrorMsg
			// null.
			return fValues.contains(value);
		}
		return true;
	}

	/**
	 * @see IValueRestriction#getFailureMessage(String, String)
	 */
	@Override
	public String getFailureMessage(String attribute, String value) {
		// Only valid after isValueValid; both arguments are ignored.
		return fErrorMsg;
	}

	/**
	 * @see IValueRestriction#init(ISchema)
	 */
	@Override
	public void init(ISchema applicableSchema) {
		this.fSchema = applicableSchema;
	}

	/**
	 * Returns the proposals of the schema's custom rule for this type if there is one, otherwise the fixed values of this type.
	 */
	@Override
	public String[] getValueProposals(String prefix) {
		if (fSchema != null) {
			IValueRestriction override = fSchema.getCustomTypeRule(fName);
			if (override != null)
				return override.getValueProposals(prefix);
		}
		return getValues();
	}

}
