package com.ibm.cic.common.core.downloads;

import com.ibm.cic.common.downloads.DownloadContext;

/**
 * The download context of the calling thread, inherited by the threads it starts; the global
 * context where none was set for the thread.
 */
public class DownloadContextThreadLocalInheritedAndGlobal {

	private static final DownloadContext GLOBAL = new DownloadContext();

	private static final InheritableThreadLocal<DownloadContext> THREAD = new InheritableThreadLocal<DownloadContext>() {
		protected DownloadContext initialValue() {
			return GLOBAL;
		}
	};

	public static DownloadContext getThreadContext() {
		return THREAD.get();
	}
}
