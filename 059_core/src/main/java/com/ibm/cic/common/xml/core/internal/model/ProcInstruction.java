/*
 * Holds a processing instruction's target and data as plain mutable fields on top of
 * TextModelItem. Equality and hashing use the target alone when it is set, and fall back to the
 * inherited behaviour when it is null.
 */
package com.ibm.cic.common.xml.core.internal.model;

import com.ibm.cic.common.xml.core.model.IProcessingInstruction;

/**
 * 
 * Default implementation for IProcessingInstruction
 *
 */
public class ProcInstruction extends TextModelItem implements IProcessingInstruction {

  private String fData;
  private String fTarget;

  public ProcInstruction() {
    super();
  }

  public String getData() {
    return fData;
  }

  public String getTarget() {
    return fTarget;
  }

  public void setData(String data) {
    fData = data;
  }

  public void setTarget(String target) {
    fTarget = target;
  }

  public boolean equals(Object obj) {
    // Two instructions with the same target but different data count as equal.
    if (obj instanceof IProcessingInstruction && fTarget != null) {
      IProcessingInstruction other = (IProcessingInstruction)obj;
      return fTarget.equals(other.getTarget());
    }
    return super.equals(obj);
  }

  public int hashCode() {
    if (fTarget != null) {
      return fTarget.hashCode();
    }
    return super.hashCode();
  }

  public IProcessingInstruction copy() {

    // Only target and data are carried over; span and position fields stay as the constructor
    // leaves them.
    ProcInstruction copy = new ProcInstruction();
    copy.fData = fData;
    copy.fTarget = fTarget;
    return copy;
  }

}
