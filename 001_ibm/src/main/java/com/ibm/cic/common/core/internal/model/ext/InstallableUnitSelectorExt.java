/*
 * Makes an installable-unit selector report its changes. Adding a required shareable entity or an
 * internal selection stores it through the superclass and publishes an add event naming that
 * child. The setters, covering identity, information, the private flag, the persist-context flag,
 * the shareable entity and the selection expression, each publish a modify event for this selector
 * afterwards. The constructor takes only an identity and publishes nothing.
 */
package com.ibm.cic.common.core.internal.model.ext;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IInstallableUnitSelector;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.internal.InstallableUnitSelector;
import com.ibm.cic.common.core.model.internal.RequiredShareableEntity;
import com.ibm.cic.common.core.model.listeners.CicModelEventAdd;
import com.ibm.cic.common.core.model.listeners.CicModelEventModify;

public class InstallableUnitSelectorExt extends InstallableUnitSelector {

	public InstallableUnitSelectorExt(IIdentity id)
	{
		super(id);
	}

	public void addRequiredShareableEntity(RequiredShareableEntity rse) {
		super.addRequiredShareableEntity(rse);
		// If the superclass add throws, the event line is never reached, so listeners hear only of
		// additions that completed.
		publishEvent(new CicModelEventAdd(this, rse));
	}

	public void setIdentity(IIdentity id) {
		super.setIdentity(id);
		publishEvent(new CicModelEventModify(this));
	}

	public void setInformation(Information information) {
		super.setInformation(information);
		publishEvent(new CicModelEventModify(this));
	}

	public void setKeepPrivate(boolean isPrivate) {
		super.setKeepPrivate(isPrivate);
		// The flag is passed through unchanged. Setting it to its current value still publishes a
		// modify event.
		publishEvent(new CicModelEventModify(this));
	}

	public void setPersistContext(boolean persistContext) {
		super.setPersistContext(persistContext);
		publishEvent(new CicModelEventModify(this));
	}

	public void setShareableEntity(IShareableEntity shareableEntity) {
		super.setShareableEntity(shareableEntity);
		publishEvent(new CicModelEventModify(this));
	}

	public void setExpression(ISelectionExpression expr) {
		super.setExpression(expr);
		publishEvent(new CicModelEventModify(this));
	}

	public void addInternalSelection(IInstallableUnitSelector ius) {
		super.addInternalSelection(ius);
		// Internal selections are themselves installable-unit selectors. The event carries the
		// nested selector as the added child.
		publishEvent(new CicModelEventAdd(this, ius));
	}

}
