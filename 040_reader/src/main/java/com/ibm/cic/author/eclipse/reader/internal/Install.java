/*
 * Collects the model elements of one install in four lists: shareable units, installable units,
 * assemblies and offerings. Elements are added through the add overloads and found again by id and
 * version. The array getters for shareable units and assemblies first sort each element's contents
 * in place. The list getters return the live lists without sorting.
 */
package com.ibm.cic.author.eclipse.reader.internal;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;
import com.ibm.cic.common.core.model.IncludedShareableEntity;
import com.ibm.cic.common.core.model.IncludedShareableEntitySelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Version;

public class Install {

	/**
	 * Each list keeps insertion order and accepts duplicates; add does no checking.
	 */
	private List sus = new ArrayList();
	private List ius = new ArrayList();
	private List assemblies = new ArrayList();
	private List offerings = new ArrayList();

	/**
	 * The count is the sum of the four lists, duplicates included.
	 */
	public int getNumElements() {
		return offerings.size() + assemblies.size() + sus.size() + ius.size();
	}

	// Comparator for sorting model elements by id
	private static Comparator comparator = new Comparator() {
		// Only two objects of the same listed kind are compared, by their id strings. Any other
		// pair compares as equal, and because Collections.sort is stable, such elements keep their
		// relative order.
		public int compare(Object o1, Object o2) {
			if(o1 instanceof IContent && o2 instanceof IContent){
				return ((IContent) o1).getIdentity().getId().compareTo(((IContent)o2).getIdentity().getId());
			}
			if(o1 instanceof IContentSelector && o2 instanceof IContentSelector){
				return ((IContentSelector) o1).getIdentity().getId().compareTo(((IContentSelector)o2).getIdentity().getId());
			}
			if(o1 instanceof IRequiredShareableEntity && o2 instanceof IRequiredShareableEntity){
				return ((IRequiredShareableEntity) o1).getShareableId().getId().compareTo(((IRequiredShareableEntity)o2).getShareableId().getId());
			}
			if(o1 instanceof IncludedShareableEntitySelector && o2 instanceof IncludedShareableEntitySelector){
				return ((IncludedShareableEntitySelector) o1).getSelectorId().getId().compareTo(((IncludedShareableEntitySelector)o2).getSelectorId().getId());
			}
			if(o1 instanceof IncludedShareableEntity && o2 instanceof IncludedShareableEntity){
				return ((IncludedShareableEntity) o1).getIdentity().getId().compareTo(((IncludedShareableEntity)o2).getIdentity().getId());
			}
			return 0;
		}
	};


	/**
	 * Sorts three levels in place: the entity's children, the selectors inside each included
	 * shareable entity, and the entity's selectors along with each selector's required entities.
	 * Selector lists are sorted as copies and then written back with clear and addAll.
	 */
	private void sortSEContents(IShareableEntity se) {
		//Sort children by id
		Collections.sort(se.getChildren(), comparator);
		//Sort children IS and ISSelectors by id
		for(Iterator iter = se.getChildren().iterator(); iter.hasNext();){
			Object element = iter.next();
			if(element instanceof IIncludedShareableEntity){
				IIncludedShareableEntity ise = (IIncludedShareableEntity) element;
				List list = new ArrayList(ise.getIncludedShareableEntitySelectors());
				Collections.sort(list, comparator);
				ise.getIncludedShareableEntitySelectors().clear();
				ise.getIncludedShareableEntitySelectors().addAll(list);
			}
		}
		//Sort all Selectors by id
		List list = new ArrayList(se.getSelectors());
		Collections.sort(list, comparator);
		se.getSelectors().clear();
		se.getSelectors().addAll(list);
		// This walks the sorted copy, which holds the same selectors now stored on the entity.
		for(Iterator iter = list.iterator(); iter.hasNext();){
			IContentSelector s = (IContentSelector)iter.next();
			List rseList = new ArrayList(s.getRequiredShareableEntities());
			Collections.sort(rseList, comparator);
			s.getRequiredShareableEntities().clear();
			s.getRequiredShareableEntities().addAll(rseList);
		}
	}
	/**
	 * The units are re-sorted on every call, which changes the stored units themselves as well as
	 * the returned array.
	 */
	public IShareableUnit[] getShareableUnits() {
		for (Iterator iter = sus.iterator(); iter.hasNext();) {
			IShareableEntity su = (IShareableEntity) iter.next();
			sortSEContents(su);
		}
		return (IShareableUnit[]) sus.toArray(new IShareableUnit[sus.size()]);
	}

	/**
	 * Returns the internal list itself, so any change made through it changes this Install.
	 */
	public List getShareableUnitList() {
		return sus;
	}

	public IOffering[] getOfferings() {
		return (IOffering[]) offerings.toArray(new IOffering[offerings.size()]);
	}

	public List getOfferingList() {
		return offerings;
	}

	public IInstallableUnit[] getInstallableUnits() {
		return (IInstallableUnit[]) ius
				.toArray(new IInstallableUnit[ius.size()]);
	}

	public List getInstallableUnitList() {
		return ius;
	}
	
	/**
	 * Like getShareableUnits, each call sorts every assembly's contents in place.
	 */
	public IAssembly[] getAssemblies() {
		for (Iterator iter = assemblies.iterator(); iter.hasNext();) {
			IAssembly assembly = (IAssembly) iter.next();
			sortSEContents(assembly);
		}
		return (IAssembly[]) assemblies
				.toArray(new IAssembly[assemblies.size()]);
	}

	public List getAssemblyList() {
		return assemblies;
	}

	public void add(IShareableUnit unit) {
		sus.add(unit);
	}

	public void add(IInstallableUnit unit) {
		ius.add(unit);
	}

	public void add(IAssembly assembly) {
		assemblies.add(assembly);
	}

	public void add(IOffering offering) {
		offerings.add(offering);
	}

	/**
	 * A linear search that returns the first unit whose id and Version are equal to the arguments,
	 * or null if none match. For example, Version "1.0" equals Version "1.0.0".
	 */
	public IInstallableUnit getInstallableUnit(String id, Version version) {
		for (Iterator iter = ius.iterator(); iter.hasNext();) {
			IInstallableUnit unit = (IInstallableUnit) iter.next();
			if (unit.getIdentity().getId().equals(id)
					&& unit.getVersion().equals(version)) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * Same first-match linear search as getInstallableUnit, over the shareable units.
	 */
	public IShareableUnit getShareableUnit(String id, Version version) {
		for (Iterator iter = sus.iterator(); iter.hasNext();) {
			IShareableUnit unit = (IShareableUnit) iter.next();
			if (unit.getIdentity().getId().equals(id)
					&& unit.getVersion().equals(version)) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * Same first-match linear search, over the assemblies.
	 */
	public IAssembly getAssembly(String id, Version version) {
		for (Iterator iter = assemblies.iterator(); iter.hasNext();) {
			IAssembly assembly = (IAssembly) iter.next();
			if (assembly.getIdentity().getId().equals(id)
					&& assembly.getVersion().equals(version)) {
				return assembly;
			}
		}
		return null;
	}
}
