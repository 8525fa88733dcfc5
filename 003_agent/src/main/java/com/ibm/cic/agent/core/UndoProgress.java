package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Used to supply an alternative progress monitor for undo operations
 *
 */
public class UndoProgress {

	public interface Provider {
		IProgressMonitor getUndoProgressMonitor();
	}
	/**
	 * Never null: it starts as the default provider and setProvider swaps null back to the
	 * default.
	 */
	private static Provider theProvider;
	private static final Provider DEFAULT_PROVIDER = new Provider() {

		@Override
		public IProgressMonitor getUndoProgressMonitor() {
			// A new no-op monitor is returned on every call.
			return new NullProgressMonitor();
		}
		
	};
	static {
		theProvider = DEFAULT_PROVIDER;
	}
	
	private UndoProgress() {
	}
	
	/**
	 * @param provider the UndoProgress provider to set.  If provider is null, the default provider is assumed
	 * @return the existing UndoProgress provider 
	 */
	static Provider setProvider(Provider provider) {
		Provider oldProvider = theProvider;
		theProvider = (provider == null) ? DEFAULT_PROVIDER : provider;
		return oldProvider;
	}
	/**
	 * @return an alternate progress monitor for undo, obtained from the current provider
	 */
	public static IProgressMonitor getUndoProgressMonitor() {
		return theProvider.getUndoProgressMonitor();
	}
	
}
