/*
 * Holds the copy wizard's shared choices: the selected offerings or fixes, the selected objects
 * they came from, the target repository, and the required and available byte counts.
 * selectionChanged rebuilds both selection lists on every call and adds to them in the same step,
 * so they stay parallel. The other values come from plain setters. Until those setters are called,
 * target is null and both byte counts are zero.
 */
package com.ibm.cic.ros.ui.internal.getpkgs;

import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.ui.internal.SelectionProperties;
import com.ibm.cic.common.ui.internal.productModel.ProductSelectionListener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

public class CopyPackageSettings implements ProductSelectionListener
{	
	private IOfferingOrFix[] selectedOfferingsOrFixes;
	private List selectedProducts;
	private IRepository target;
	private long availableBytes;
	private long requiredBytes;
	
	public IOfferingOrFix[] getSelectedOfferingsOrFixes()
	{
		return selectedOfferingsOrFixes;
	}


	/**
	 * An object is kept only if it is IAdaptable and adapts to both IRepository and
	 * IOfferingOrFix. For a selection of three where one object has no repository adapter, the
	 * result is two entries and true. An empty selection gives an empty array and false.
	 */
	public boolean selectionChanged(SelectionProperties sp)
	{
		// Keep only objects that have both IRepository and IOfferingOrFix adapters
		
		List offeringsOrFixes = new LinkedList();
		
		selectedProducts = new LinkedList();
		Iterator it = sp.getObjects().iterator();

		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof IAdaptable) {
				IAdaptable adapt = (IAdaptable)obj;
				IRepository repo = adapt.getAdapter(IRepository.class);
				IOfferingOrFix oof = adapt.getAdapter(IOfferingOrFix.class);
				if (repo != null && oof != null) {
					offeringsOrFixes.add(oof);
					selectedProducts.add(obj);
				}
			}

		}
		
		// The array is sized exactly to the list, so callers see no trailing nulls.
		selectedOfferingsOrFixes = (IOfferingOrFix[])offeringsOrFixes.toArray(new IOfferingOrFix[offeringsOrFixes.size()]);

		if (selectedOfferingsOrFixes.length > 0)
			return true;
		return false;
		
	}

	public long getAvailableBytes() {
		return availableBytes;
	}



	public void setAvailableBytes(long availableBytes) {
		this.availableBytes = availableBytes;
	}



	public long getRequiredBytes() {
		return requiredBytes;
	}



	public void setRequiredBytes(long requiredBytes) {
		this.requiredBytes = requiredBytes;
	}



	public IRepository getTarget() {
		return target;
	}



	public void setTarget(IRepository target) {
		this.target = target;
	}



	/**
	 * Returns null until selectionChanged has been called at least once.
	 */
	public List getSelectedProducts() {
		return selectedProducts;
	}

}
