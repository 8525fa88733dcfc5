/*
 * Same behaviour as WriteValueListener: each modify event raises isUserTypingSemaphore, writes the
 * bound property through the super page, and lowers the flag afterwards.
 */
package com.ibm.cic.ros.ui.internal.advanced;

import com.ibm.cic.common.ui.internal.model.Property;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

final class WriteValueListener3 implements ModifyListener {
	
	final ROEDetails.SuperPage superPage;
	private final Property property;
	WriteValueListener3(ROEDetails.SuperPage superPage,  Property property) {
		this.superPage = superPage;
		this.property = property;
	}
	public void modifyText(ModifyEvent me) {
    	superPage.isUserTypingSemaphore = true;
		superPage.writeValue(property);
    	superPage.isUserTypingSemaphore = false;
	}
}
