/*
 * Selection state for an offering that starts with every agent selector marked selected and the nl
 * built-in overridden by the default locale language codes; OfferingClosure may add pseudo locales
 * on top.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.common.core.definitions.ProfileLanguageUtils;
import com.ibm.cic.dev.core.CICDevCore;

import java.util.ArrayList;
import java.util.Set;

import org.osgi.framework.Version;

public class OfferingSelectionState extends SelectionState {

	public OfferingSelectionState(Version imVersion) {
		super(imVersion);
        //Add all of the agent selectors
		String[] agentSels = CICDevCore.getDefault().getAgentSelectors();
        setSelected(agentSels);
        Set def = ProfileLanguageUtils.getDefaultLocaleLanguageCodeSet();        
        ArrayList l = new ArrayList(def);
        setBuiltinOverride("nl", l);
	}

}
