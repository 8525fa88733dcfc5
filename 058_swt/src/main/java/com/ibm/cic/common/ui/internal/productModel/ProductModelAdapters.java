package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.core.model.Information;

/**
 * Reads the fields of an offering's information by number: 0 name, 1 version, 2 vendor (provider), 3 description.
 */
public class ProductModelAdapters {

	public static String getInfoField(Information info, int field) {
		if (info == null) {
			return null;
		}
		switch (field) {
		case 0:
			return info.getName();
		case 1:
			return info.getVersion();
		case 2:
			return info.getProvider();
		case 3:
			return info.getDescription();
		default:
			return null;
		}
	}
}
