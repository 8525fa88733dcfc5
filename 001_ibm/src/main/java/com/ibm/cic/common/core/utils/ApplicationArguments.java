package com.ibm.cic.common.core.utils;

import org.eclipse.core.runtime.Platform;

/**
 * The arguments the running application was started with, as the platform hands them over.
 */
public class ApplicationArguments {

	private static final ApplicationArguments instance = new ApplicationArguments();

	public static ApplicationArguments getInstance() {
		return instance;
	}

	private ApplicationArguments() {
	}

	/**
	 * Returns true when the argument, such as "-secure", is one of the application arguments.
	 */
	public boolean contains(String argument) {
		String[] args = Platform.getApplicationArgs();
		for (int i = 0; args != null && i < args.length; i++) {
			if (argument.equals(args[i]))
				return true;
		}
		return false;
	}
}
