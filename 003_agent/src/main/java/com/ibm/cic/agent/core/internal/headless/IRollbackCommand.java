/*
 * Rollback command type that declares no members beyond the install-command contract it extends.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface IRollbackCommand extends IAbstractInstallCommand {

}
