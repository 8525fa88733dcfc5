package com.ibm.cic.dev.p2.internal;

import com.ibm.cic.p2.model.IP2InstallUnit;
import com.ibm.cic.p2.model.IP2Require;

import org.eclipse.core.runtime.IStatus;

/**
 * CICDEV Used to provide customized guidance on how to handle missing
 * dependencies.
 */
public interface IMissingUnitGuidance {
  /**
   * 
   * @param iu
   * CICDEV The {@link IP2InstallUnit} that is requiring the missing
   * Install Unit.
   * @param req
   * CICDEV the requirement that wasn't met
   * @return
   * CICDEV a status that will provide guidance on what to do next.
   */
  IStatus getStatus(IP2InstallUnit iu, IP2Require req);
}
