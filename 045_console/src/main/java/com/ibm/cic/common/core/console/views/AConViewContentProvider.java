/*
 * Supplies default answers for a console view content provider: no action, no keys, no parent, a
 * label taken from toString, and no entry update, so subclasses override only what they need. The
 * static helpers build offering or fix labels and version strings. They read the
 * display-internal-version preference on every call, so a changed setting takes effect at once.
 */
package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.Messages;
import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.utils.NLS;

public abstract class AConViewContentProvider<T> implements IConViewContentProvider {

	@Override
	public AConActionEntry<T> getAction(Object element) {
		return null;
	}

	@Override
	public String[] getKeys(Object element) {
		return null;
	}

	@Override
	public String getLabel(Object element) {
		// The element must be non-null; a null element throws here.
		return element.toString();
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	public static String getLabelOfferingOrFix(IOfferingOrFix oof) {
		return OfferingUtil.getOfferingOrFixLabelA(oof, CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key()));
	}

	public static String getLabelOfferingOrFixVersions(IOfferingOrFix oof) {
		String versionA = getLabelOfferingOrFixVersionsA(oof);
		// The version text from the helper is inserted into the offering-versions message
		// template.
		return NLS.bind(Messages.General_Label_OfferingVersions, versionA);
	}

	public static String getLabelOfferingOrFixVersionsA(IOfferingOrFix oof) {
		return OfferingUtil.getOfferingOrFixVersionA(oof, CicPreferenceManager.getInstance().getBoolean(ICicPreferenceConstants.DISPLAY_INTERNAL_VERSION.key()));
	}

	@Override
	public void updateEntry(ConViewTreeListEntry entry) {

	}

}
