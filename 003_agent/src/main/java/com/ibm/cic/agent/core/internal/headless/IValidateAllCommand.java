/*
 * Command type that declares no members beyond ICommand.
 */
package com.ibm.cic.agent.core.internal.headless;

public interface IValidateAllCommand extends ICommand {

}
