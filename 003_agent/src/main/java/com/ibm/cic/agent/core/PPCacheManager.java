/*
 * Checks the length of relative cache paths with a per-platform policy. The create methods supply
 * a Linux policy that accepts any length and a Windows policy that rejects paths over the limit,
 * and getPolicy returns the policy from one shared instance.
 */
package com.ibm.cic.agent.core;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory;
import com.ibm.cic.common.core.utils.Statuses;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class PPCacheManager extends AbstractPlatformPolicyFactory {

	private static final PPCacheManager INSTANCE = new PPCacheManager();

	// Longest relative cache path accepted on Windows
	private static final int PATH_LENGTH_LIMIT = 96;
	
	private static abstract class PPCommon {
		abstract IStatus checkPathLength(String path);	
	}
	
	private static class PPLinux extends PPCommon {
		
		@Override
		IStatus checkPathLength(String path) {
			// Linux applies no length limit, so every path passes.
			return Status.OK_STATUS;
		}
	}
	
	private static class PPWindows extends PPCommon {	
		@Override
		IStatus checkPathLength(String path) {
			
			// Strictly greater: a 96-character path passes, while a 97-character path gets the
			// error.
			if (path.length() > PATH_LENGTH_LIMIT) {
				// The limit is passed as the message argument.
				return Statuses.ERROR.get(Messages.CacheManager_Relative_Path_Length, new Object[]{Integer.valueOf(PATH_LENGTH_LIMIT)});
			}
			return Status.OK_STATUS;
		}
	}
	
	@Override
	protected Object createLinuxPolicy() {
		return new PPLinux();
	}

	@Override
	protected Object createWindowsPolicy() {
		return new PPWindows();
	}
	
	static PPCommon getPolicy() {
		// The cast holds for the policies created here, since both subclass PPCommon.
		return (PPCommon) INSTANCE.getPlatformPolicy();
	}
}
