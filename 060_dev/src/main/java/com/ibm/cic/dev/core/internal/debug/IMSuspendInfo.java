/*
 * Holds a fixed snapshot of where an install operation stopped: the suspend cause, the engine
 * operation and phase, whether it was undoing, the unit and its parent, the operation name and
 * index, and the source position. IMThread.suspended builds one and keeps it until the thread
 * resumes or terminates, so a non-null instance is what makes IMThread report itself suspended.
 */
package com.ibm.cic.dev.core.internal.debug;

import com.ibm.cic.common.core.internal.debug.IInstallOperationDebugEvents.SuspendCause;

public class IMSuspendInfo {
    
    private SuspendCause cause;
    private int engineOperationId;
    private String enginePhase;
    private boolean undoing;
    /**
     * IMThread treats a null value here as a stop in an engine phase rather than within a unit
     * operation when it labels errors and cancels.
     */
    private String iuPhase;
    private String unitParentId;
    private String unitId;
    private String unitVersion;
    private String opName;
    private int opIndex;
    private String sourceFileName;
    private int lineNumber;
    
    /**
     * Fields are set only here and there are no setters, so a snapshot never changes after
     * construction.
     */
    public IMSuspendInfo(SuspendCause cause, int engineOperationId, String enginePhase, boolean undoing,
            String iuPhase, String unitParentId, String unitId, String unitVersion,
            String opName, int opIndex, String sourceFileName, int lineNumber) {
        this.cause = cause;
        this.engineOperationId = engineOperationId;
        this.enginePhase = enginePhase;
        this.undoing = undoing;
        this.iuPhase = iuPhase;
        this.unitParentId = unitParentId;
        this.unitId = unitId;
        this.unitVersion = unitVersion;
        this.opName = opName;
        this.opIndex = opIndex;
        this.sourceFileName = sourceFileName;
        this.lineNumber = lineNumber;
    }
    
    public SuspendCause getCause() {
        return cause;
    }

    public int getEngineOperationId() {
        return engineOperationId;
    }

    public String getEnginePhase() {
        return enginePhase;
    }

    public boolean isUndoing() {
        return undoing;
    }

    public String getIuPhase() {
        return iuPhase;
    }

    public String getUnitParentId() {
        return unitParentId;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getUnitVersion() {
        return unitVersion;
    }

    public String getOpName() {
        return opName;
    }

    public int getOpIndex() {
        return opIndex;
    }

    public String getSourceFileName() {
        return sourceFileName;
    }

    public int getLineNumber() {
        return lineNumber;
    }
    
}
