/*
 * Action whose only behaviour is reporting shouldExit as true; INSTANCE is a shared copy.
 */
package com.ibm.cic.common.core.console.actions;

public class ConActionExit extends AConActionEntry<Object> implements IConActionExit {
	public static final ConActionExit INSTANCE = new ConActionExit();

	@Override
	public boolean shouldExit() {
		return true;
	}
}
