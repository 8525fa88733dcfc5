/*
 * Keeps a master serviceable-unit configuration and walks its units when reconciling against
 * another configuration; checkUnit matches each master-unit feature against the same-ID feature of
 * every unit in the other configuration.
 */
package com.ibm.cic.dev.p2.generator.internal.servu;

public class ServiceUnitReconciler {
	/**
	 * Set once by the constructor and read by reconcile.
	 */
	private ServiceableUnitConfig fMaster;

	public ServiceUnitReconciler(ServiceableUnitConfig master) {
		fMaster = master;
	}

	public void reconcile(ServiceableUnitConfig other) {
		ServiceableUnitConfig newCfg = new ServiceableUnitConfig();
		ServiceableUnit[] units = fMaster.getUnits();
		for (int i = 0; i < units.length; i++) {
			ServiceableUnit unit = units[i];

		}
	}

	private void checkUnit(ServiceableUnit masterUnit, ServiceableUnitConfig other, ServiceableUnitConfig newConfig) {
		ServiceableUnit[] units = other.getUnits();
		FeatureDescription[] features = masterUnit.getFeatures();
		
		// Lookups total other units times master features, e.g. 3 units and 4 features give 12
		// getFeature calls.
		for (int i = 0; i < units.length; i++) {
			ServiceableUnit submissionUnit = units[i];
			for (int j = 0; j < features.length; j++) {
				FeatureDescription fd = features[j];
				// want the same ID here
				FeatureDescription matchingFd = submissionUnit.getFeature(fd.getId());
			}
		}
	}
}
