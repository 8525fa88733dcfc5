package com.ibm.cic.agent.core.internal.headless;

/**
 * Command to set one or more server locations.
 * 
 */
public interface IServerCommand extends ICommand {

    /**
     * Sets the content of a repository. 
     * 
     * @param name
     *            the name of the repository
     * @param content
     *            array of content locations
     */
    void setRepositories(String name, String[] content);

    /**
     * Adds an repository.
     * 
     * @param location
     *            a repository location.
     * 
     * @return <code>true</code> if adding the repository was successful
     */
    boolean addRepository(String location);

    /**
     * Sets the root directory of an offline repository
     * 
     * @param offlineRepoPath
     *            the path to the offline repository root directory
     */
	void setRootDirectory(String offlineRepoPath);

    
}
