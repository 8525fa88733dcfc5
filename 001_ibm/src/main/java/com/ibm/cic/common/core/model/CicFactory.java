package com.ibm.cic.common.core.model;

/**
 * Access to the model factory used to create model objects.
 */
public class CicFactory {

	private static ICicModelFactory instance;

	/**
	 * @return the shared factory, created on first use
	 */
	public static synchronized ICicModelFactory getInstance() {
		if (instance == null) {
			instance = new CicModelExtFactory();
		}
		return instance;
	}

	private CicFactory() {
		// static access only
	}
}
