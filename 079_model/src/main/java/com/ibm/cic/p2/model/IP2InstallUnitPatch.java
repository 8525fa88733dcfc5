package com.ibm.cic.p2.model;

public interface IP2InstallUnitPatch extends IP2InstallUnit {
	
	IP2Require getLifeCycle();
	
	IP2Require[] getChangedToRequirements();
}
