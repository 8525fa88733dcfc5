/*
 * Tracks which selectors are selected for one installation manager target version. Authored
 * selectors are kept in a duplicate-free list. Predefined selectors, decided by
 * VersionedPredefinedSelectors against fIMTarget, are answered from override value lists, a fixed
 * rule for os, ws and arch, or a version check. The state also maps selector ids to install
 * context ids. dispose nulls every collection, so methods that use them fail afterwards.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.dev.core.im.VersionedPredefinedSelectors;
import com.ibm.cic.dev.core.model.IAuthorSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.osgi.framework.Version;

public class SelectionState {

	private static final String TRUE = "true"; //$NON-NLS-1$
	private Version fIMTarget;
	/**
	 * Ids selected by setSelected; kept free of duplicates.
	 */
	private ArrayList fSelected;
	private IAuthorSelector[] fAllSelectors;

	/**
	 * Maps a predefined selector id to a List of accepted values. A non-null entry marks the id as
	 * overridden.
	 */
	private HashMap fBuiltinOverrides;
	/**
	 * Maps a selector id to the String[] of install context ids associated with it.
	 */
	private HashMap fInstallContextMap;

	public SelectionState(Version imVersion) {
		fIMTarget = imVersion;
		fSelected = new ArrayList(3);
		fAllSelectors = new IAuthorSelector[0];
		fBuiltinOverrides = new HashMap();
		fInstallContextMap = new HashMap();
	}

	public boolean isPredefinedSelector(String id) {
		return VersionedPredefinedSelectors.isPrefinedSelector(id, fIMTarget);
	}

	/**
	 * Non-predefined ids ignore value and test membership only. For predefined ids, overrides take
	 * priority over the os/ws/arch rule and the version check. Example: id "isBeta", value null
	 * and override list ["false"] gives value "true", which is not in the list, so the result is
	 * false.
	 */
	public boolean isSelectorSelected(String id, String value) {
		if (VersionedPredefinedSelectors.isPrefinedSelector(id, fIMTarget)) {
			if ("isBeta".equals(id) && (value == null || value.length() == 0)) { //$NON-NLS-1$
				value = TRUE;
			}
			if (isOverridden(id)) {
				return isOverrideSelected(id, value);
			}
			if ("os".equals(id) || "ws".equals(id) || "arch".equals(id)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// os, ws and arch always count as selected.
				return true;
			}
			return VersionedPredefinedSelectors.checkValue(id, value, fIMTarget);
		} else {
			return fSelected.contains(id);
		}
	}

	/**
	 * True only for a stored non-null list, so setBuiltinOverride(id, null) leaves the id not
	 * overridden.
	 */
	public boolean isOverridden(String id) {
		if (fBuiltinOverrides.get(id) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Answer whether an overriden selector is really selected. Overridden
	 * Selectors must be explicitly set against the SelectionState.
	 * 
	 * @param id
	 * @param value
	 * @return
	 */
	protected boolean isOverrideSelected(String id, String value) {
		List vals = (List) fBuiltinOverrides.get(id);
		if (vals != null) {
			return vals.contains(value);
		}
		return false;
	}

	/**
	 * Answers true for every bundle id.
	 */
	public boolean isBundleSelected(String bundleId) {
		return true;
	}

	public void setSelected(String[] ids) {
		for (int i = 0; i < ids.length; i++) {
			setSelected(ids[i]);
		}
	}

	/**
	 * Skipping duplicates lets deselect's single remove clear an id completely.
	 */
	public void setSelected(String id) {
		if (!fSelected.contains(id)) {
			fSelected.add(id);
		}

	}

	/**
	 * An id is known if it is declared in fAllSelectors, currently selected, or predefined for the
	 * target version.
	 */
	public boolean isKnownSelector(String id) {
		// All known...
		for (int i = 0; i < fAllSelectors.length; i++) {
			if (id.equals(fAllSelectors[i].getId())) {
				return true;
			}
		}
		// Support foreign or unknown selectors but have explicit or implicit
		// selection against them.
		for (Iterator iter = fSelected.iterator(); iter.hasNext();) {
			String sel = (String) iter.next();
			if (sel.equals(id)) {
				return true;
			}
		}

		if (VersionedPredefinedSelectors.isPrefinedSelector(id, fIMTarget)) {
			return true;
		}
		return false;
	}

	public void setAllSelectors(IAuthorSelector[] selectors) {
		fAllSelectors = selectors;
	}

	public void deselect(String id) {
		fSelected.remove(id);
	}

	public void setBuiltinOverride(String id, List validStringValues) {
		fBuiltinOverrides.put(id, validStringValues);
	}

	/**
	 * Only the overrides reach the sub state. HashMap.clone is shallow, so both states share the
	 * value lists, and addBuiltinOverrideValue on either one changes both.
	 */
	public void populateSubState(SelectionState state) {
		// to handle IU's in a nested fragment/closure. these are copied here
		// only for the current context of the sub state.
		state.fBuiltinOverrides = (HashMap) fBuiltinOverrides.clone();
	}

	/**
	 * Replaces any ids already stored for selId.
	 */
	public void associateInstallContexts(String selId, String[] ids) {
		fInstallContextMap.put(selId, ids);
	}

	/**
	 * Concatenates the mapped ids in selector order and keeps duplicates. Unmapped selectors are
	 * skipped, and an empty input gives an empty array.
	 */
	public String[] getAssociatedInstallContexts(String[] selectors) {
		ArrayList ret = new ArrayList(1);
		for (int i = 0; i < selectors.length; i++) {
			String[] ics = (String[]) fInstallContextMap.get(selectors[i]);
			if (ics != null) {
				for (int x = 0; x < ics.length; x++) {
					ret.add(ics[x]);
				}
			}
		}
		String[] arr = new String[ret.size()];
		arr = (String[]) ret.toArray(arr);
		ret.clear();
		ret = null;
		return arr;
	}

	/**
	 * The value is appended only when a list already exists for id; otherwise the call has no
	 * effect.
	 */
	public void addBuiltinOverrideValue(String id, String value) {
		List l = (List) fBuiltinOverrides.get(id);
		if (l != null) {
			l.add(value);
		}
	}

	public void dispose() {
		fAllSelectors = null;
		if (fBuiltinOverrides != null) {
			fBuiltinOverrides.clear();
			fBuiltinOverrides = null;
		}
		if (fInstallContextMap != null) {
			fInstallContextMap.clear();
			fInstallContextMap = null;
		}
		if (fSelected != null) {
			fSelected.clear();
			fSelected = null;
		}
	}

	public int getSelectionCount() {
		return fSelected.size();
	}

}
