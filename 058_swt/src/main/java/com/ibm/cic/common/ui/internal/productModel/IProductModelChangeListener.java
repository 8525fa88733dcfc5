package com.ibm.cic.common.ui.internal.productModel;

/**
 * Told when the product model has been loaded again (on any thread).
 */
public interface IProductModelChangeListener {

	void productModelChanged();
}
