package com.ibm.cic.common.ui.internal.productModel;

import com.ibm.cic.common.ui.internal.SelectionProperties;

/**
 * Told of the products checked on a product selection page.
 */
public interface ProductSelectionListener {

	/** @return whether the selection lets the page be left for the next one */
	boolean selectionChanged(SelectionProperties sp);
}
