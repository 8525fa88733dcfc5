package com.ibm.cic.common.core.model.listeners;

import java.util.EventObject;

/**
 * Base of the events a model object publishes to its listeners; the source is the changed object.
 */
public class CicModelEvent extends EventObject {
	private static final long serialVersionUID = 3207355470826409915L;

	public CicModelEvent(Object source) {
		super(source);
	}
}
