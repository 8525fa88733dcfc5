package com.ibm.cic.agent.core;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Implement this interface if you have a plug-in that wants a callback at
 * startup
 */
public interface IStartupExtender {

    /**
     * @return an OK status if successful or an error that describes why not
     */
    public IStatus run(IProgressMonitor monitor);

}
