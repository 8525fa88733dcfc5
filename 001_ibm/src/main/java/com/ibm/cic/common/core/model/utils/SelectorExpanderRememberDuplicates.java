package com.ibm.cic.common.core.model.utils;

import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.IShareableUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A selector expander that remembers, instead of reporting, the units met more than once with
 * the same id and version, so a validator can compare them afterwards.
 */
public class SelectorExpanderRememberDuplicates extends SelectorExpander {

	private final List duplicateIUs = new ArrayList();

	public SelectorExpanderRememberDuplicates(IShareableEntity rootEntity, Set rootSelectors) {
		super(rootEntity, rootSelectors);
	}

	protected boolean putInstallableUnitThrows(IInstallableUnit iu) throws Exception {
		for (Iterator it = getInstallableUnits(iu.getQualifiedId()).iterator(); it.hasNext();) {
			IInstallableUnit known = (IInstallableUnit) it.next();
			if (known != iu && known.getVersion().equals(iu.getVersion())) {
				if (!containsSame(duplicateIUs, known))
					duplicateIUs.add(known);
				duplicateIUs.add(iu);
			}
		}
		return super.putInstallableUnitThrows(iu);
	}

	private static boolean containsSame(List list, Object o) {
		for (Iterator it = list.iterator(); it.hasNext();) {
			if (it.next() == o)
				return true;
		}
		return false;
	}

	/**
	 * @return every unit met more than once with the same id and version, each occurrence
	 */
	public Collection getDuplicateIUs() {
		return duplicateIUs;
	}

	public Collection getSelectedIUs() {
		return Arrays.asList(getIUs());
	}

	/**
	 * @return the units of the expanded shareable units that no selection took
	 */
	public Collection getIgnoredUnits() {
		List selected = Arrays.asList(getIUs());
		List ignored = new ArrayList();
		for (Iterator it = getShareableEntitiesAndSelection().iterator(); it.hasNext();) {
			IShareableEntity se = ((ShareableEntityAndSelection) it.next()).getSE();
			if (se instanceof IShareableUnit) {
				for (Iterator iit = ((IShareableUnit) se).getInstallableUnits().iterator(); iit.hasNext();) {
					Object iu = iit.next();
					if (!selected.contains(iu))
						ignored.add(iu);
				}
			}
		}
		return ignored;
	}
}
