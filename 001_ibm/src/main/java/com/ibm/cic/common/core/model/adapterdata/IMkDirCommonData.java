/*
 * Common data that gives the directory a mkdir step names.
 */
package com.ibm.cic.common.core.model.adapterdata;

public interface IMkDirCommonData extends ICommonData{

	public String getDir();
}
