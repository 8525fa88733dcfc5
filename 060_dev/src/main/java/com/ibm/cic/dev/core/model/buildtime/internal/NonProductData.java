package com.ibm.cic.dev.core.model.buildtime.internal;

import com.ibm.cic.dev.core.model.buildtime.IPDBuilderData;

/**
 * Builder data of content that is not a product: the category it is put in.
 */
public class NonProductData implements IPDBuilderData {

	private String fCategory;

	public String getProviderId() {
		return NonProductBuildDataProvider.ID;
	}

	public String getCategory() {
		return fCategory;
	}

	public void setCategory(String category) {
		fCategory = category;
	}
}
