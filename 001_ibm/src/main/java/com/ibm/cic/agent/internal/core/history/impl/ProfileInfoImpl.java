/*
 * Links a profile identity to the file holding its install history. getHistory resolves the file's
 * canonical path and returns the HistoryImpl cached for that path in the shared FileCache,
 * creating and caching one on first use.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.agent.internal.core.history.IHistory;
import com.ibm.cic.agent.internal.core.history.IProfileInfo;
import com.ibm.cic.agent.internal.core.history.ProfileIdentity;

import java.io.File;
import java.io.IOException;

public class ProfileInfoImpl implements IProfileInfo {

	private ProfileIdentity profileIdentity = null;
    private File historyFile ;
    /**
     * Shared cache, so all profile infos whose files resolve to the same path get the same
     * HistoryImpl object.
     */
    private final FileCache fileCache = FileCache.getInstance();
	
	public ProfileInfoImpl(ProfileIdentity profileIdentity, File file){
		this.profileIdentity = profileIdentity;
		this.historyFile = file;
	}
	public ProfileIdentity getProfileIdentity() {
		return profileIdentity;
	}

	public IHistory getHistory() {
		String path = getHistoryFilePath();

		// Keyed by canonical path, so paths written differently but naming the same file, for
		// example with "..", hit the same entry; the cached history keeps the profile info that
		// created it.
		IHistory history =  (IHistory) fileCache.getFileObject(path);
		if (history == null){
			history = new HistoryImpl(this, path );
			fileCache.putFileObject(path, history);
		}
		return history;
	}

	private String getHistoryFilePath(){
	    try {
			return this.historyFile.getCanonicalPath();
		} catch (IOException e) {
			return null;
		}
	}
}
