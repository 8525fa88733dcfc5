package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Holds the process-wide provider of progress monitors for undo operations; the field is static
 * and unsynchronized.
 */
public class UndoProgress {

	/**
	 * Undo provider is called to provide a progress monitor for the undo
	 * operation
	 */
	public interface Provider {
		public IProgressMonitor getUndoProgressMonitor();
	}

	private static final Provider DEFAULT_PROVIDER = new Provider() {
		public IProgressMonitor getUndoProgressMonitor() {
			return new NullProgressMonitor();
		}
	};

	private static Provider theProvider = DEFAULT_PROVIDER;

	private UndoProgress() {
		// no instance
	}

	/**
	 * Sets the provider used to generate progress monitor when doing undo
	 * 
	 * @param provider
	 *            new provider. use null to use the default provider
	 * @return old provider
	 */
	static Provider setProvider(Provider provider) {
		final Provider oldProvider = theProvider;
		// Null resets to the default, so theProvider is never null and getUndoProgressMonitor
		// never fails on it.
		theProvider = provider == null ? DEFAULT_PROVIDER : provider;
		return oldProvider;
	}

	public static IProgressMonitor getUndoProgressMonitor() {
		return theProvider.getUndoProgressMonitor();
	}

}
