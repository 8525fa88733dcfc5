/*
 * Declares a content version that services another version, which can be read and set.
 */
package com.ibm.cic.ros.ui.model;

public interface IServiceContent extends IContentVersion {

	public IContentVersion getServiced();

	public void setServiced(IContentVersion serviced);

}
