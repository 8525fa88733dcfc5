package com.ibm.cic.common.core.downloads;

import com.ibm.cic.common.downloads.DownloadContext;
import com.ibm.cic.common.downloads.IDownloadContext;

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

	/** The context of whichever thread reads or writes it: the calling thread's, else the global one. */
	public static final IDownloadContext CONTEXT = new IDownloadContext() {
		public Object get(String key) {
			return getThreadContext().get(key);
		}

		public void put(String key, Object value) {
			getThreadContext().put(key, value);
		}
	};

	public static DownloadContext getThreadContext() {
		return THREAD.get();
	}
}
