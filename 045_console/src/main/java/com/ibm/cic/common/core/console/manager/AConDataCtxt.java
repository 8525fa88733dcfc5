package com.ibm.cic.common.core.console.manager;

/**
 * Base data context: adapts to any class it is an instance of.
 */
public abstract class AConDataCtxt implements IConDataCtxt {

	public <T extends IConDataCtxt> T getAdapter(Class<T> cls) {
		if (cls.isInstance(this)) {
			return cls.cast(this);
		}
		return null;
	}

	public void dispose() {
		// nothing to release by default
	}
}
