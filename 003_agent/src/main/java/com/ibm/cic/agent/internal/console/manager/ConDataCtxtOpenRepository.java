package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.agent.core.sharedUI.AgentReopenRepositoryUtil;
import com.ibm.cic.common.core.console.manager.IConDataCtxt;

import org.eclipse.core.runtime.IStatus;

/**
 * A data context for opening a repository.
 */
public class ConDataCtxtOpenRepository implements IConDataCtxt {

	private final String application;
	private final AgentReopenRepositoryUtil.RepositoryOpener opener;
	private String enteredLocation;
	private IStatus resultStatus;

	/**
	 * Keeps the opener so it can be released if opening fails.
	 */
	public ConDataCtxtOpenRepository(String application, AgentReopenRepositoryUtil.RepositoryOpener opener) {
		this.application = application;
        this.opener = opener;
	}
	
	public <T extends IConDataCtxt> T getAdapter(Class<T> c) {
	    // Adapts only to its own exact runtime class; subclasses and other types get null.
	    if (getClass().equals(c)) {
			@SuppressWarnings("unchecked")
			T t = (T)this;
			return t;
	    }
	    return null;
	}
	
    /**
     * @return the application
     */
    public String getApplication() {
        return this.application;
    }


    /**
     * @return the opener
     */
    public AgentReopenRepositoryUtil.RepositoryOpener getOpener() {
        return this.opener;
    }
    
    public String getLocation() {
        // Falls back to the opener's repository location until the user enters one.
        if (enteredLocation == null) {
            return opener.getRepositoryInfo().getLocationStr();
        } else {
        	return enteredLocation;
        }
    }

	/**
	 * @param enteredLocation the location entered by the user
	 */
	public void setEnteredLocation(String enteredLocation) {
		this.enteredLocation = enteredLocation;
	}

	/**
	 * Get the status resulting from performing the action
	 */
	public IStatus getResultStatus() {
		return this.resultStatus;
	}

	/**
	 * @param resultStatus the resultStatus to set
	 */
	public void setResultStatus(IStatus resultStatus) {
		this.resultStatus = resultStatus;
		// A non-OK status releases the opener; a null status throws here.
		if (!resultStatus.isOK()) {
		    opener.release();
		}
	}

	public void dispose() {
		// nothing to clean up
	}

}
