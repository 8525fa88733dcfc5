/*
 * Ties a profile identity to its history file and hands out that file's history object, shared
 * through the cache from FileCache.getInstance and keyed by canonical path.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.agent.internal.core.history.IHistory;
import com.ibm.cic.agent.internal.core.history.IProfileInfo;
import com.ibm.cic.agent.internal.core.history.ProfileIdentity;

import java.io.File;
import java.io.IOException;

public class ProfileInfoImpl implements IProfileInfo {
    private ProfileIdentity profileIdentity = null;
    private File historyFile;
    private final FileCache fileCache = FileCache.getInstance();

    public ProfileInfoImpl(ProfileIdentity profileIdentity, File historyFile) {
        this.profileIdentity = profileIdentity;
        this.historyFile = historyFile;
    }

    public ProfileIdentity getProfileIdentity() {
        return profileIdentity;
    }

    /**
     * Two profile infos with the same canonical path get the same history object; a new one is
     * created and loaded from the file only on a cache miss.
     */
    public IHistory getHistory() {
        String historyFilePath = getHistoryFilePath();
        IHistory history = (IHistory) fileCache.getFileObject(historyFilePath);
        if (history == null) {
            history = new HistoryImpl(this);
            fileCache.putFileObject(historyFilePath, history);
        }

        return history;
    }

    /**
     * The canonical form makes different spellings of one file share a cache key; null is returned
     * when the path cannot be resolved.
     */
    public String getHistoryFilePath() {
        try {
            return historyFile.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Moving the cached entry keeps the existing history object along with its unsaved activities.
     * Because that object reads its path from here, its next commit writes to the new file.
     */
    public void setHistoryFile(File historyFile) {
        String oldFilePath = getHistoryFilePath();
        this.historyFile = historyFile;

        // If we already have an IHistory for the old path, move it to the new
        // path.
        if (fileCache.getFileObject(oldFilePath) != null)
            fileCache.moveFileObject(oldFilePath, getHistoryFilePath());
    }
}
