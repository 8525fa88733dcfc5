/*
 * Extends FeatureGroup so that adding a feature or nested group publishes an add event carrying
 * the child. Changing information or kind publishes a modify event. Each event is sent only after
 * FeatureGroup has applied the change. With no constructor declared, instances come from
 * FeatureGroup's no-argument constructor.
 */
package com.ibm.cic.common.core.internal.model.ext;

import com.ibm.cic.common.core.model.FeatureKind;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.internal.FeatureGroup;
import com.ibm.cic.common.core.model.listeners.CicModelEventAdd;
import com.ibm.cic.common.core.model.listeners.CicModelEventModify;

public class FeatureGroupExt extends FeatureGroup {

	public void addFeature(IFeature feature)  {
		super.addFeature(feature);
		// A nested group added through addGroup gets its own add event, separate from the events
		// for features.
		publishEvent(new CicModelEventAdd(this, feature));
	}
	
	public void addGroup(IFeatureGroup group) {
		super.addGroup(group);
		publishEvent(new CicModelEventAdd(this, group));
	}

	public void setInformation(Information information) {
		super.setInformation(information);
		publishEvent(new CicModelEventModify(this));
	}

	public void setKind(FeatureKind kind) {
		super.setKind(kind);
		publishEvent(new CicModelEventModify(this));
	}

}
