/*
 * Callback receiving a modified workspace and the objects added or removed.
 */
package com.ibm.cic.dev.core;

import com.ibm.cic.dev.core.model.ICICWorkspace;

public interface ICICWorkspaceListener {
	void workspaceModified(ICICWorkspace ws, Object[] addedRemoved);
}
