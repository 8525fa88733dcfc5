package com.ibm.cic.common.core.console.manager;

/**
 * Data shared by the pages of one console session; the manager holds one context.
 */
public interface IConDataCtxt {

	/**
	 * @return this context, or a context it manages, as the given class; null if it has none
	 */
	public <T extends IConDataCtxt> T getAdapter(Class<T> cls);

	/**
	 * Releases what the context holds; called when the manager drops it.
	 */
	public void dispose();
}
