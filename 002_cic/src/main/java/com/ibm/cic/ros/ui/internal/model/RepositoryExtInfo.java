/*
 * A single shared instance records which source repositories the user added, kept in a
 * RepositoryGroup named ROS_USER_ADDED. When an info file exists, load reads it and drops entries
 * whose repository info is not found in the default group. Without the file, every repository of
 * the default group is recorded as user-added. isUserAddedSourceRepo matches on repository info
 * rather than object identity. save writes the group back to the info file.
 */
package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

public class RepositoryExtInfo {

	private static RepositoryExtInfo instance = null;
	
	private static String ROS_USER_ADDED_REPOS = "ROS_USER_ADDED"; //$NON-NLS-1$
	private RepositoryGroup userAddedSourceRepos;

	private RepositoryExtInfo() {
		userAddedSourceRepos = new RepositoryGroup(ROS_USER_ADDED_REPOS);
	}
	
	/**
	 * Created on the first call; later calls return that same instance.
	 */
	public static RepositoryExtInfo getInstance(){
		if(instance == null){
			instance = new RepositoryExtInfo();
		}
		return instance;
	}
	
	/**
	 * Marks or unmarks the given repository as added by the user.
	 */
	public void setUserAddedSourceRepo(IRepository repo, boolean userAdded) {
		if(userAdded) {
			userAddedSourceRepos.addExistingRepository(repo, false);	
		} else {
			userAddedSourceRepos.removeRepository(repo);
		}
	}

	/**
	 * @return whether user added this source repository.
	 * 
	 */
	public boolean isUserAddedSourceRepo(IRepository repo) {
		if (userAddedSourceRepos.findRepository(repo.getRepositoryInfo()) == null) {
			return false;
		}
		return true;
	}

	/**
	 * Load extended repository info such as user-added state.
	 * Without an info file, all repositories of the default group count as user-added.
	 */
	public void load(RepositoryGroup defaultGroup, File infoFile) {
		if(infoFile.exists()){
			userAddedSourceRepos.load(infoFile);
			Collection repos = userAddedSourceRepos.getRepositories();
			if (repos != null) {
				Iterator iter = repos.iterator();
				while (iter.hasNext()) {
					IRepository repo = (IRepository) iter.next();
					// Drops remembered repositories that the default group no longer contains, so
					// stale entries from the file are not reported as user-added.
					if (defaultGroup.findRepository(repo.getRepositoryInfo()) == null) {
						userAddedSourceRepos.deleteRepository(repo, false);
					}
				}
			}
		} else {
			Collection repos = defaultGroup.getRepositories();
			if (repos != null) {
				Iterator iter = repos.iterator();
				while (iter.hasNext()) {
					IRepository repo = (IRepository) iter.next();
					userAddedSourceRepos.addExistingRepository(repo, false);
				}
			}
		}
	}
	
	public void save(RepositoryGroup defaultGroup, File infoFile){
		userAddedSourceRepos.save(infoFile, null);
	}
}
