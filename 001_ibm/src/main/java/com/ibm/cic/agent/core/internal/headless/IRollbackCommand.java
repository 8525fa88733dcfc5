/*
 * Rollback command type that adds nothing to the install command contract.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface IRollbackCommand extends IInstallCommand {
	
}
