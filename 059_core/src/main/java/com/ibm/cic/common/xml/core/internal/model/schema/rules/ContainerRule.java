package com.ibm.cic.common.xml.core.internal.model.schema.rules;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.ISourceConverter;
import com.ibm.cic.common.xml.core.internal.Messages;
import com.ibm.cic.common.xml.core.internal.model.schema.ComplexType;
import com.ibm.cic.common.xml.core.internal.model.schema.Multiplicity;
import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.model.schema.BaseRule;
import com.ibm.cic.common.xml.core.model.schema.IAny;
import com.ibm.cic.common.xml.core.model.schema.IChoice;
import com.ibm.cic.common.xml.core.model.schema.IComplexType;
import com.ibm.cic.common.xml.core.model.schema.IContainerContainer;
import com.ibm.cic.common.xml.core.model.schema.IElementContainer;
import com.ibm.cic.common.xml.core.model.schema.IElementDefinition;
import com.ibm.cic.common.xml.core.model.schema.IGroup;
import com.ibm.cic.common.xml.core.model.schema.IReferencable;
import com.ibm.cic.common.xml.core.model.schema.ISchema;
import com.ibm.cic.common.xml.core.model.schema.ISequence;
import com.ibm.cic.common.xml.core.model.schema.IXMLPath;

import java.util.ArrayList;
import java.util.Iterator;

public class ContainerRule extends BaseRule {

	@Override
	public void check(ISchema schema, ISourceConverter converter, IXMLTextModelItem item) {
		IXMLPath schemaPath = CicXMLCore.getDefault().xmlItemToPath(item);
		IElementDefinition def = schema.findByPath(schemaPath);
		if (def != null) {
			IReferencable ref = def.getElementType();
			if (ref instanceof ComplexType) {
				ComplexType realDef = (ComplexType) ref;
				IXMLTextModelItem items[] = item.getChildren();
				//verify that all children elements are allowed under their parent elements
				checkComplexType(schema, item, items, realDef);
			}
		}
	}

	/**
	 * Verify all children of parent are allowed under this rule set
	 * @param schema
	 * @param parent
	 * @param children
	 * @param def the complex type of parent
	 */
	protected void checkComplexType(ISchema schema, IXMLTextModelItem parent, IXMLTextModelItem children[], IComplexType def) {

		// Children from other namespaces are left out, so they are neither checked nor reported as
		// not allowed.
		ArrayList toProcess = new ArrayList(children.length);
		for (IXMLTextModelItem element : children) {
			if (element.getNSPrefix() == null || element.getNSPrefix().equals(schema.getNamespace())) {
				toProcess.add(element);
			}
		}
		IElementContainer[] containers = def.containerList();
		for (IElementContainer container : containers) {
			// Each container takes its matching children out of toProcess, so whatever is left at
			// the end matched no container.
			ArrayList containerElems = addContainerItems(container, toProcess);
			checkContainerElements(schema, container, new Multiplicity(), containerElems, parent);
		}
		// An any container anywhere in the tree allows unmatched children, so they are not
		// reported.
		if (!toProcess.isEmpty() && !containsAny(containers)) {
			Iterator iter = toProcess.iterator();
			while (iter.hasNext()) {
				IXMLTextModelItem item = (IXMLTextModelItem) iter.next();
				reportError(Messages.bind(Messages.ContainerRule_elementNotAllowed, item.getName(), parent.getName()), item, item);
			}
		}

	}

	/**
	 * Warns about children that the adapter type allows but the install context type does not.
	 */
	protected void checkInstallContext(ISchema installContextSchema, ISchema adapterSchema, IXMLTextModelItem parent, IXMLTextModelItem children[], IComplexType installContextDef,
			IComplexType adapterDef) {

		ArrayList toProcess = new ArrayList(children.length);
		for (IXMLTextModelItem element : children) {
			if (element.getNSPrefix() == null || element.getNSPrefix().equals(adapterSchema.getNamespace())) {
				toProcess.add(element);
			}
		}
		ArrayList adapterContainerElems = new ArrayList();
		IElementContainer[] adapterContainers = adapterDef.containerList();
		for (IElementContainer adapterContainer : adapterContainers) {
			// The matches of every container are collected in the list; nothing is removed
			// from toProcess here.
			adapterContainerElems.addAll(addContainerItems(adapterContainer, toProcess, false));
		}
		ArrayList installContextContainerElems = new ArrayList();
		IElementContainer[] installContextContainers = installContextDef.containerList();
		for (IElementContainer installContextContainer : installContextContainers) {
			installContextContainerElems.addAll(addContainerItems(installContextContainer, toProcess, false));
		}
		Iterator iter = toProcess.iterator();
		while (iter.hasNext()) {
			IXMLTextModelItem item = (IXMLTextModelItem) iter.next();

			// Warns only about children the adapter allows and the install context does not.
			if (adapterContainerElems.contains(item) && installContextContainerElems.contains(item) == false) {
				reportWarning(Messages.bind(Messages.ContainerRule_NoOpInInstallContext, item.getName()), item, item);
			}

		}

	}

	/**
	 * Adds the elements that belong to container to a list for this complex type and removes them from the
	 * items list.
	 * @param container
	 * @param items
	 * @return the elements of items that belong to container
	 */
	protected ArrayList addContainerItems(IElementContainer container, ArrayList items) {
		return addContainerItems(container, items, true);
	}

	/**
	 * Adds the elements that belong to container to a list for this complex type. If remove is true, the items are removed from the
	 * items list.
	 * @param container
	 * @param items
	 * @param remove true to remove the items from items list
	 * @return the elements of items that belong to container
	 */
	protected ArrayList addContainerItems(IElementContainer container, ArrayList items, boolean remove) {
		ArrayList ret = new ArrayList(2);
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			IXMLTextModelItem i = (IXMLTextModelItem) iter.next();
			// Matching is by local name only; prefixes are not compared.
			if (container.getElementByName(i.getName()) != null) {
				ret.add(i);
				if (remove)
					iter.remove();
			}
		}
		return ret;
	}

	/**
	 * Checks if the elements in the items list can be satisfied by the container.
	 * @param container the container to check
	 * @param parentMulti the multiplicity allowed from parent containers
	 * @param items the actual items, reduced until their only items left are unmatched
	 * @param parent the element containing the items
	 * @return the number of items valid in this container.
	 */
	protected int checkContainerElements(ISchema schema, IElementContainer container, Multiplicity parentMulti, ArrayList items, IXMLTextModelItem parent) {
		if (container instanceof ISequence) {
			return checkSequence(schema, items, (ISequence) container, parentMulti, parent);
		} else if (container instanceof IChoice) {
			return checkChoice(schema, items, (IChoice) container, parentMulti, parent);
		} else if (container instanceof IGroup) {
			return checkGroup(schema, (IGroup) container, parentMulti, items, parent);
		}
		return 0;
	}

	protected int checkSequence(ISchema schema, ArrayList items, ISequence sequence, Multiplicity parentMulti, IXMLTextModelItem parent) {
		// Kept to return how many items this sequence consumed.
		int start = items.size();
		if (sequence instanceof IContainerContainer) {
			IContainerContainer cc = (IContainerContainer) sequence;
			IElementContainer[] inner = cc.containerList();
			for (IElementContainer element : inner) {
				ArrayList innerItems = addContainerItems(element, items);
				// Nested containers claim their items first, before the local elements of the
				// sequence are counted.
				checkContainerElements(schema, element, sequence.getMultiplicity(), innerItems, parent);
			}
		}
		IElementDefinition[] defs = sequence.getLocalElements();
		for (IElementDefinition def : defs) {
			int count = 0;
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				IXMLTextModelItem item = (IXMLTextModelItem) iter.next();
				if (def.getName().equals(item.getName())) {
					iter.remove();
					count++;
				}
			}
			// check returns a positive value for too many occurrences and a negative one for too
			// few, from which the message is chosen.
			int val = def.getMultiplicity().check(count);
			if (val > 0) {
				reportError(Messages.bind("The element {0} can only contain {1} {2} element(s).", new Object[] { parent.getName(),
						Integer.valueOf(def.getMultiplicity().getMax()), def.getName() }), parent, parent);
			} else if (val < 0) {
				reportError(Messages.bind("The element {0} must contain at least {1} {2} element(s).", new Object[] { parent.getName(),
						Integer.valueOf(def.getMultiplicity().getMin()), def.getName() }), parent, parent);
			}
		}
		// Counts items removed from the list, including those claimed by nested containers.
		return (start - items.size());
	}

	/**
	 * Checks that the group contents match
	 * @param schema
	 * @param group
	 * @param parentMulti
	 * @param items
	 * @param parent
	 * @return the number of items valid in this group
	 */
	protected int checkGroup(ISchema schema, IGroup group, Multiplicity parentMulti, ArrayList items, IXMLTextModelItem parent) {
		// Changes the caller's multiplicity object, so later containers that share it see the
		// group's limits as well.
		parentMulti.applyParent(group.getMultiplicity());
		//if we have a reference group, gotta follow it
		if (group.isReference()) {
			String name = group.getTypeName();
			IReferencable ref = schema.getResolver().lookupType(name);
			if (ref instanceof IGroup) {
				//use that group now
				group = (IGroup) ref;
			}
		}
		IElementContainer[] containers = group.containerList();
		int ret = 0;
		for (IElementContainer container : containers) {
			ArrayList inner = addContainerItems(container, items);
			ret += checkContainerElements(schema, container, parentMulti, inner, parent);
		}
		return ret;
	}

	protected int checkChoice(ISchema schema, ArrayList items, IChoice choice, Multiplicity parentMulti, IXMLTextModelItem parent) {
		IElementDefinition[] def = choice.getLocalElements();
		String found = null;
		int foundCount = 0;
		// Copy taken before any element changes it, for the under-count check after nested
		// containers.
		Multiplicity multi = new Multiplicity(parentMulti);
		for (IElementDefinition element : def) {
			Multiplicity appliedMulti = new Multiplicity(element.getMultiplicity());
			//impose the multiplicity constraints of the choice on this element
			appliedMulti.applyParent(choice.getMultiplicity());
			//then those of the parent
			appliedMulti.applyParent(parentMulti);
			int curCount = 0;
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				IXMLTextModelItem item = (IXMLTextModelItem) iter.next();
				if (element.getName().equals(item.getName())) {
					iter.remove();
					foundCount++;
					curCount++;
					if (found == null) {
						found = element.getName();
					}
					// A second different element in the same choice is an error once the total
					// goes past the combined maximum.
					if (!found.equals(item.getName()) && !(appliedMulti.isUnbounded()) && foundCount > appliedMulti.getMax()) {
						reportError(Messages.bind(Messages.ContainerRule_noCoExist, new Object[] { item.getName(), found, parent.getName() }), item, item);
					}
					if (!appliedMulti.isUnbounded() && curCount > appliedMulti.getMax()) {
						reportError(
								Messages.bind(Messages.ContainerRule_multiplicityErr, new Object[] { item.getName(),
										Integer.valueOf(appliedMulti.getMax()), parent.getName() }), item, item);
					}
				}
			}
		}
		IElementContainer[] containers = choice.containerList();
		//create multiplicity based on this choice's multiplicity
		Multiplicity choiceMulti = new Multiplicity(choice.getMultiplicity());
		//then apply the parent multiplicity
		choiceMulti.applyParent(multi);
		//then reduce it by the found items
		choiceMulti.setMin(Math.max(choiceMulti.getMin() - foundCount, 0));
		int localCount = foundCount;
		for (IElementContainer container : containers) {
			ArrayList inner = addContainerItems(container, items);
			foundCount += checkContainerElements(schema, container, choiceMulti, inner, parent);
		}
		// E.g. minimum 1 with no element found reports the choice's alternatives as a comma list.
		if (choiceMulti.getMin() > foundCount - localCount) {
			reportError(Messages.bind(Messages.ContainerRule_multiplicityUnderErr, new Object[] { parent.getName(),
					Integer.valueOf(multi.getMin()), makeCSV(choice.getElements()) }), parent, parent);
		}
		return foundCount;
	}

	/**
	 * @param defs
	 * @return the names of defs, separated by commas
	 */
	protected String makeCSV(IElementDefinition[] defs) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < defs.length; i++) {
			buf.append(defs[i].getName());
			// No trailing comma: names a,b,c give "a,b,c".
			if (i < defs.length - 1) {
				buf.append(',');
			}
		}
		return buf.toString();
	}

	/**
	 * @param containers
	 * @return true if any of the containers, or any nested container, is an any
	 */
	protected boolean containsAny(IElementContainer[] containers) {
		for (IElementContainer container : containers) {
			if (container instanceof IAny) {
				return true;
			}
			// Recurses into nested containers, so an any at any depth counts.
			if (container instanceof IContainerContainer) {
				IContainerContainer cc = (IContainerContainer) container;
				if (containsAny(cc.containerList())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public byte getCategory() {
		// Only category 2 is returned, the same as the attribute rules.
		return IProblem.CATEGORY_VALIDATION;
	}
}
