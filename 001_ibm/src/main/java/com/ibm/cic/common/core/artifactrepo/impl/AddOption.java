package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.base.SingleArtifactOperationOptions;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.logging.Logger;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 *  Extension of the base option interface adding a notion of how to handle
 *  an artifact already existing with same identification in a target repository.
 */
public class AddOption extends SingleArtifactOperationOptions {

    /**
     * Shared instances are mutable through setCheckOnly and setUpdateMode, so changing one changes
     * it for every user.
     */
    private static final Logger log = Logger.getLogger(AddOption.class);

    public static  AddOption ADD_MODE_MISMATCH_IS_ERROR = new AddOption(UpdateMode.ADD_LOG_MISMATCH_AS_ERROR);
    public static AddOption ADD_MODE = new AddOption(UpdateMode.ADD);
    public static AddOption OVERWRITE_MODE = new AddOption(UpdateMode.OVERWRITE);
    public static AddOption DEFAULT_ADD_MODE = ADD_MODE;

    /**
     * A typesafe enum: instances exist only as the constants below, so it is compared by identity
     * and equals.
     */
    public static class UpdateMode {

        private final int value;
        private final String name;

        private UpdateMode(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public final int getValue() {
            return this.value;
        }

        public final String getName() {
            return this.name;
        }
        
        public String toString() {
            return name;
        }
        /**
         * Add artifact only if target artifact doesn't already exist. If target
         * artifact already exists, verify checksums to confirm target
         * artifact was likely last added using existing add mode. (Note: verify
         * will be successful if source and target are different artifacts with
         * identical checksums.)
         */
        public static final UpdateMode ADD = new UpdateMode(1, "ADD"); //$NON-NLS-1$
        /**
         * Add artifact only if target artifact doesn't already exist. If target
         * artifact already exists, verify checksums to confirm target
         * artifact was likely last added using existing add mode. (Note: verify
         * will be successful if source and target are different artifacts with
         * identical checksums.) Generate status error if the existing target checksum does not match the data source.
         */
        public static final UpdateMode ADD_LOG_MISMATCH_AS_ERROR = new UpdateMode(2, "ADD_LOG_MISMATCH_AS_ERROR"); //$NON-NLS-1$

        
        /**
         * Add artifact only if target artifact doesn't already exist. If target
         * artifact already exists and is different from the specified artifact,
         * overwrite is allowed, provided that the source locator is valid for
         * given artifact.
         */
        public static final UpdateMode OVERWRITE = new UpdateMode(3, "OVERWRITE"); //$NON-NLS-1$

    }
    
    private UpdateMode updateMode;
    private boolean checkOnly;
    // when add mode, remember which artifact mismatched digests. Do not record if null.
    private Map mismatchedArtifacts;

    public AddOption(UpdateMode updateMode, boolean checkIt, Map optionalMismatchedArtifacts) {
        this.updateMode = updateMode;
        this.checkOnly = checkIt;
        mismatchedArtifacts = optionalMismatchedArtifacts;
    }
    public AddOption(UpdateMode updateMode, Map mismatchedArtifacts) {
        this(updateMode, false, mismatchedArtifacts);
    }
    public AddOption(UpdateMode updateMode) {
        this(updateMode, false, null);
    }

    /**
     * A new option of the default add mode (ADD), which records no mismatched artifacts.
     */
    public static AddOption newDefaultAddMode() {
        return new AddOption(UpdateMode.ADD);
    }

    public boolean isAddMode() {
        if (! updateMode.equals(UpdateMode.ADD) && !updateMode.equals(UpdateMode.ADD_LOG_MISMATCH_AS_ERROR)) {
            return false;
        }
        return true;
    }

    /**
     * Returns ERROR only for ADD_LOG_MISMATCH_AS_ERROR and OK for every other mode, including
     * OVERWRITE.
     */
    public int getDigestMismatchSeverity() {
        return updateMode.equals(UpdateMode.ADD_LOG_MISMATCH_AS_ERROR) ? IStatus.ERROR : IStatus.OK;
    }
    public Map getMismatchedArtifacts() {
        return mismatchedArtifacts;
    }

    /**
     * Does nothing when no map was supplied. A duplicate key is only logged at debug level, and
     * the first artifact stays recorded.
     */
    public void addMismatchedArtifact(IArtifact artifact) {
        if (mismatchedArtifacts != null) {
            IArtifactKey key = artifact.getKey();
            if (mismatchedArtifacts.containsKey(key)) {
                // already recorded; just log it
                log.debug("Artifact already found as mismatching: {0}", artifact);
                return;
            }
            mismatchedArtifacts.put(key, artifact);
        }
    }
    /**
     * Whether only a delta is added; none of the update modes is one.
     */
    public boolean isAddDeltaMode() {
        return false;
    }

    public boolean isOverwriteMode() {
        return updateMode.equals(UpdateMode.OVERWRITE);
    }
    
    
    public boolean getCheckOnly() {
        return checkOnly;
    }
    
    public void setCheckOnly(boolean checkOnly) {
        this.checkOnly = checkOnly;
    }
    public UpdateMode getUpdateMode() {
        return updateMode;
    }
    public void setUpdateMode(UpdateMode updateMode) {
        this.updateMode = updateMode;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("updateMode="); //$NON-NLS-1$
        sb.append(updateMode.toString());
        sb.append(" checkOnly="); //$NON-NLS-1$
        sb.append(new Boolean(checkOnly).toString());
        return sb.toString();
    }
}
