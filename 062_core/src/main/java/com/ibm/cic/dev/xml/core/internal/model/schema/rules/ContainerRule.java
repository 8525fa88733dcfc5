/*
 * Checks that an element's children fit the content model of its complex type. check maps the item
 * to a schema path, finds its definition and, for a ComplexType, hands the children to
 * checkComplexType. The children sit in one working list; each container check removes the items
 * it matches, so whatever is left at the end was claimed by no container and is reported as not
 * allowed unless the model holds an any wildcard. Sequences count each local element against its
 * multiplicity, choices also catch elements from different branches and an unmet minimum, and
 * checkInstallContext removes nothing and only warns.
 */
package com.ibm.cic.dev.xml.core.internal.model.schema.rules;

import com.ibm.cic.dev.xml.core.CicXMLCore;
import com.ibm.cic.dev.xml.core.ISourceConverter;
import com.ibm.cic.dev.xml.core.internal.Messages;
import com.ibm.cic.dev.xml.core.internal.model.schema.ComplexType;
import com.ibm.cic.dev.xml.core.internal.model.schema.Multiplicity;
import com.ibm.cic.dev.xml.core.model.IProblem;
import com.ibm.cic.dev.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.xml.core.model.schema.BaseRule;
import com.ibm.cic.dev.xml.core.model.schema.IAny;
import com.ibm.cic.dev.xml.core.model.schema.IChoice;
import com.ibm.cic.dev.xml.core.model.schema.IComplexType;
import com.ibm.cic.dev.xml.core.model.schema.IContainerContainer;
import com.ibm.cic.dev.xml.core.model.schema.IElementContainer;
import com.ibm.cic.dev.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.dev.xml.core.model.schema.IGroup;
import com.ibm.cic.dev.xml.core.model.schema.IReferencable;
import com.ibm.cic.dev.xml.core.model.schema.ISchema;
import com.ibm.cic.dev.xml.core.model.schema.ISequence;
import com.ibm.cic.dev.xml.core.model.schema.IXMLPath;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Container Rules ensure that the element contains the items it should, 
 */
public class ContainerRule extends BaseRule {
	

	
	

	/**
	 * @param schema
	 * @param converter
	 * @param item
	 * 
	 */
	public void check(ISchema schema, ISourceConverter converter, IXMLTextModelItem item) {
		IXMLPath schemaPath = CicXMLCore.getDefault().xmlItemToPath(item);
		// With no definition for the path, nothing is checked.
		IElementDefinition def = schema.findByPath(schemaPath);
		if (def!=null){
			IReferencable ref = def.getElementType();
			if( ref instanceof ComplexType){
				ComplexType realDef = (ComplexType)ref;
				if (realDef != null){
					IXMLTextModelItem[] children = item.getChildren();
					checkComplexType(schema, item,children,realDef);
				}
			}
		}
	}
	

	
	protected void checkComplexType(ISchema schema, IXMLTextModelItem parent, IXMLTextModelItem[] children, IComplexType def){
		ArrayList toProcess = new ArrayList(children.length);
		for (int i = 0; i < children.length; i++) {
			// Children with no prefix, or whose prefix equals the schema namespace string, are
			// checked; all others are skipped.
			if (children[i].getNSPrefix()== null || children[i].getNSPrefix().equals(schema.getNamespace()))
				toProcess.add(children[i]);
		}
		IElementContainer[] containers = def.containerList();
		for (int i = 0; i < containers.length; i++) {
			// Each top-level container removes the children it declares, so a child taken by one
			// container is not seen by the ones after it; a fresh Multiplicity serves as the
			// parent.
			ArrayList containerElems = addContainerItems(containers[i], toProcess);
			checkContainerElements(schema, containers[i], new Multiplicity(), containerElems, parent); 
		}		
		// Leftover children are errors, except when a container, at any depth, is an any wildcard.
		if (!toProcess.isEmpty() && !containsAny(containers)){
			Iterator iter = toProcess.iterator();
			while (iter.hasNext()) {
				IXMLTextModelItem item = (IXMLTextModelItem) iter.next();
				reportError(Messages.bind(Messages.ContainerRule_elementNotAllowed,
						item.getName(), parent.getName()), item, item);
			}
		}
	}

	protected void checkInstallContext(ISchema installContextSchema, ISchema adapterSchema,
			IXMLTextModelItem parent, IXMLTextModelItem[] children, IComplexType installContextDef, IComplexType adapterDef){
		ArrayList toProcess = new ArrayList(children.length);
		for (int i = 0; i < children.length; i++) {
			if (children[i].getNSPrefix()== null || children[i].getNSPrefix().equals(adapterSchema.getNamespace()))
				toProcess.add(children[i]);
		}
		
		// These lists stay null until the first container is processed.
		ArrayList adapterContainerElems = null;
		IElementContainer[] adapterContainers = adapterDef.containerList();
		for (int i = 0; i < adapterContainers.length; i++) {
			// The matches of all containers are collected; items are not removed, so every
			// container sees every child.
			ArrayList matched = addContainerItems(adapterContainers[i], toProcess, false);
			if (adapterContainerElems == null)
				adapterContainerElems = matched;
			else
				adapterContainerElems.addAll(matched);
		}		

		ArrayList installContextContainerElems = null;
		IElementContainer[] installContextContainers = installContextDef.containerList();
		for (int i = 0; i < installContextContainers.length; i++) {
			ArrayList matched = addContainerItems(installContextContainers[i], toProcess, false);
			if (installContextContainerElems == null)
				installContextContainerElems = matched;
			else
				installContextContainerElems.addAll(matched);
		}
		
		// If the children toProcess are not in installContextContainerElems, but they *are* in adapterContainerElems,
		// then they will cause an NoOp.
		Iterator iter = toProcess.iterator();
		while (iter.hasNext()) {
			IXMLTextModelItem item = (IXMLTextModelItem) iter.next();
			// Warns about a child the adapter type accepts but the install-context type does not
			// declare.
			if (adapterContainerElems.contains(item) &&
				!installContextContainerElems.contains(item))
			{			
				reportWarning(Messages.bind(Messages.ContainerRule_NoOpInInstallContext,item.getName()),item, item);
			}
		}
		return;
	}	
	protected ArrayList addContainerItems(IElementContainer container, ArrayList items){
		return addContainerItems(container, items, true);
	}
	/**
	 * A child matches when the container declares an element of that name; with remove set,
	 * matches leave the caller's list, so each container's checks see only its own items and
	 * unclaimed ones remain.
	 */
	protected ArrayList addContainerItems(IElementContainer container, ArrayList items, boolean remove){		
		ArrayList ret = new ArrayList(2);
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			IXMLTextModelItem i = (IXMLTextModelItem) iter.next();
			if (container.getElementByName(i.getName()) != null){
				ret.add(i);
				if (remove)
					iter.remove();
			}
		}
		return ret;
	}
	
	
	/**
	 * Returns how many items the container consumed; any other container kind consumes nothing and
	 * returns 0.
	 */
	protected int checkContainerElements(ISchema schema, IElementContainer container, Multiplicity parentMulti, ArrayList items, IXMLTextModelItem parent){
		if (container instanceof ISequence) {			
			return checkSequence(schema, items, (ISequence) container, parentMulti, parent);

		} else if (container instanceof IChoice) {			
			return checkChoice(schema, items, (IChoice) container, parentMulti, parent);

		} else if (container instanceof IGroup) {	
			return checkGroup(schema, (IGroup)container, parentMulti,items, parent);
		}
		return 0;
	}
	
	protected int checkSequence(ISchema schema,ArrayList items, ISequence sequence, Multiplicity parentMulti, IXMLTextModelItem parent){
		//		Traverse the container containers first
		int start = items.size();		
		if (sequence instanceof IContainerContainer){
			IContainerContainer cc  = (IContainerContainer)sequence;
			IElementContainer[] inner = cc.containerList();
			for (int i = 0; i < inner.length; i++) {
				// Nested containers take their items out first, so the local counts below see only
				// what remains.
				ArrayList innerItems = addContainerItems(inner[i], items);
				checkContainerElements(schema,inner[i], sequence.getMultiplicity(), innerItems,parent);				
			}
		}
		//Then look for local sequence elements
		IElementDefinition [] defs = sequence.getLocalElements();
		for (int i =0; i< defs.length; i++){			
			int count = 0;
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				IXMLTextModelItem item = (IXMLTextModelItem) iter.next();
				// Each occurrence is counted and removed; for a definition with min 1, max 1 and
				// two matching children, count is 2.
				if (defs[i].getName().equals(item.getName())) {
					iter.remove();
					count++;
				}
			}
			// A positive result is reported as too many and a negative one as too few, both
			// against the parent element.
			int val = defs[i].getMultiplicity().check(count);
			if (val > 0)
				reportError(Messages.bind("The element {0} can only contain {1} {2} element(s).",
						new Object[]{parent.getName(), new Integer(defs[i].getMultiplicity().getMax()), defs[i].getName()}),
					parent,parent);//$NON-NLS-1$
			else if (val < 0)
				reportError(Messages.bind("The element {0} must contain at least {1} {2} element(s).",
						new Object[]{parent.getName(), new Integer(defs[i].getMultiplicity().getMin()), defs[i].getName()}),
					parent,parent);//$NON-NLS-1$
		}
		// Consumed count, as the list shrank by this much.
		return start -items.size();
	}
	
	protected int checkGroup(ISchema schema, IGroup group, Multiplicity parentMulti, ArrayList items, IXMLTextModelItem parent){		
		// The caller's multiplicity object is changed in place.
		parentMulti.applyParent(group.getMultiplicity());
		// A referenced group is swapped for the group the resolver returns; if the lookup is not a
		// group, the referencing group's own containers are used.
		if (group.isReference()) {
			String name = group.getTypeName();
			IReferencable ref = schema.getResolver().lookupType(name);
			if (ref instanceof IGroup) {
				group = (IGroup)ref;
			}
		}
		IElementContainer[] containers = group.containerList();
		int ret = 0;
		for (int i = 0; i < containers.length; i++) {
			ArrayList inner = addContainerItems(containers[i], items);
			ret += checkContainerElements(schema,containers[i], parentMulti, inner, parent);
		}
		return ret;		
	}
	
	protected int checkChoice(ISchema schema, ArrayList items, IChoice choice, Multiplicity parentMulti, IXMLTextModelItem parent){
		/*Find the first element in the choice list that matches
		 * 
		 */
		IElementDefinition[] def  = choice.getLocalElements();		
		String found = null;
		int foundCount = 0;
		// Copy of the parent multiplicity, used for the choice's combined minimum and in its error
		// message.
		Multiplicity multi = new Multiplicity(parentMulti);
		//Iterate through all elements in choice Elements first
		for (int i =0; i < def.length; i++){
			// Effective multiplicity for this branch combines its own bounds with those of the
			// choice and the parent.
			Multiplicity appliedMulti = new Multiplicity(def[i].getMultiplicity());
			appliedMulti.applyParent(choice.getMultiplicity());
			appliedMulti.applyParent(parentMulti);			
			Iterator iter = items.iterator();
			int curCount = 0;
			while (iter.hasNext()){
				IXMLTextModelItem item = (IXMLTextModelItem)iter.next();
				if( def[i].getName().equals(item.getName())){
					iter.remove();
					foundCount++;
					curCount ++;
						
					if (found == null)
						found = def[i].getName();
					// A match from a branch other than the first found breaks the choice once the
					// running total passes the max; with max 1, finding "a" then "b" gives
					// foundCount 2 > 1, so "b" is reported.
					if (!found.equals(item.getName()) && !appliedMulti.isUnbounded()){
						if (foundCount > appliedMulti.getMax()){
							reportError(Messages.bind(Messages.ContainerRule_noCoExist,new Object[] { item.getName(), found, parent.getName() }), 
									item, item);
						}
					}
					if (!appliedMulti.isUnbounded()){
						// Per-branch count above the max is reported on each extra item.
						if (curCount > appliedMulti.getMax()){
							reportError(Messages.bind(Messages.ContainerRule_multiplicityErr,new Object[] { item.getName(), new Integer(appliedMulti.getMax()), parent.getName()}), item, item);
						}
					}
				}
			}
		}
		//Now check all of the containers 
		IElementContainer[] containers = choice.containerList();
		Multiplicity choiceMulti = new Multiplicity(choice.getMultiplicity());
		choiceMulti.applyParent(multi);
		// The choice's minimum is reduced by the local matches; min 1 with one local match becomes
		// 0, so nested containers need supply nothing.
		choiceMulti.setMin(Math.max(choiceMulti.getMin() - foundCount, 0));
		// Saved so only the nested-container matches are compared with the reduced minimum.
		int localCount = foundCount;
		
		for (int i = 0; i < containers.length; i++) {
			ArrayList inner =  addContainerItems(containers[i], items);			
			foundCount += checkContainerElements(schema,containers[i], choiceMulti, inner, parent);
		}		
		// Min 1 with no local matches and no nested matches gives 1 > 0, an error; the message
		// shows the minimum of the parent copy.
		if (choiceMulti.getMin() > foundCount - localCount) {
			reportError(Messages.bind(Messages.ContainerRule_multiplicityUnderErr,
					new Object[]{parent.getName(), new Integer(multi.getMin()), makeCSV(choice.getElements())}),
					parent,parent);//$NON-NLS-1$
		}
		// The total covers both local and nested matches, letting an enclosing group sum it.
		return foundCount;
	}
	
	/**
	 * Names joined by commas without spaces, such as "a,b,c"; an empty array gives an empty
	 * string.
	 */
	protected String makeCSV(IElementDefinition[] defs){
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < defs.length; i++) {			
			buf.append(defs[i].getName());
			if (i < defs.length-1)
				buf.append(',');
		}
		return buf.toString();
	}

	/**
	 * Searches nested container lists recursively and stops at the first any wildcard.
	 */
	protected boolean containsAny(IElementContainer[] containers) {
		for (int i = 0; i < containers.length; i++) {
			if (containers[i] instanceof IAny)
				return true;
			if (containers[i] instanceof IContainerContainer){
				IContainerContainer cc =(IContainerContainer)containers[i];
				if (containsAny(cc.containerList()))
					return true;
			}

		}
		return false;
	}
	
	public byte getCategory() {
		return IProblem.CATEGORY_VALIDATION;
	}	

}
