/*
 * Declares a folder item that wraps a workspace container and can be disposed.
 */
package com.ibm.cic.dev.core.model;

import org.eclipse.core.resources.IContainer;

public interface IAuthorFolder extends IAuthorItem {

	IContainer getFolder();

	void dispose();

}
