/*
 * Describes one os, ws and arch combination and turns it into a selection expression that ANDs a
 * selected-by item for each value that is present.
 */
package com.ibm.cic.dev.core.ccb.metadata;

import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.internal.SelectionExpressionTools;

public class CCBConfigs {
	private String os;
	private String ws;
	private String arch;
	
	public CCBConfigs(String os, String ws, String arch) {
		super();
		this.os = os;
		this.ws = ws;
		this.arch = arch;
	}

	public String getOs() {
		// Empty strings are reported as null, so callers see a single absent state; the ws and
		// arch getters work the same way.
		if (os == null || os.equals("")) { //$NON-NLS-1$
			return null;
		}
		return os;
	}

	public String getWs() {
		if (ws == null || ws.equals("")) { //$NON-NLS-1$
			return null;
		}
		return ws;
	}

	public String getArch() {
		if (arch == null || arch.equals("")) { //$NON-NLS-1$
			return null;
		}
		
		return arch;
	}
	
	public IXMLTextModelItem getXMLTextModelItem() {
		// A slot stays null when its value is absent; with only os set, items[1] and items[2] are
		// null.
		IXMLTextModelItem[] items = new IXMLTextModelItem[3];
		items[0] = getSelectedByItem("os", getOs());
		items[1] = getSelectedByItem("ws", getWs());
		items[2] = getSelectedByItem("arch", getArch());
		return SelectionExpressionTools.andSelections(items);
	}

	private IXMLTextModelItem getSelectedByItem(String id, String value) {
		if (value == null || value.equals("")) //$NON-NLS-1$
			return null;

		IXMLTextModelItem selBy = SelectionExpressionTools.selectedBy(id);
		selBy.setAttributeValue("value", value); //$NON-NLS-1$
		return selBy;
	}


}
