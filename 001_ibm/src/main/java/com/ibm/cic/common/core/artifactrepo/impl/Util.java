/*
 * A package-private set of name and message helpers that branch exactly as the ones in Messages
 * do, with the same key-index layout, and format through Messages.bind.
 */
package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.IContentLocator;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.utils.UserNames;

class Util {


	/**
	 * With an artifact, the artifact's user string is paired with the locator's pure system name;
	 * the locator must not be null.
	 */
	public static UserNames getUserNames(IArtifact artifact, IContentLocator locator) {
		if (artifact != null) {
			return new UserNames(artifact.toUserString(), locator.getUserNames().getPureSystemName());
		}
		return locator.getUserNames();
	}
	
	
	/**
	 * The key index grows with the detail available: 0 for the name, 1 for the name and system
	 * name, 2 for the name and repository, and 3 for all three. Example: a named repository and a
	 * locator without a distinct system name give key 2 with {logical, repository}.
	 */
	public static String getLocalizedMessage(UserNames repoNames, UserNames locNames, String[] keys) {
		String context = repoNames != null ? repoNames.getPureSystemName() : null;
		Object[] args;
		int index;
		if (context == null) {
			if (locNames.hasDistinctSystemName()) {
				args = new Object[] { locNames.getLogicalName(), locNames.getSystemName() };
				index = 1; // complete name
			} else {
				args = new Object[] { locNames.getLogicalName() };
				index = 0; // name only
			}
		} else {
			if (locNames.hasDistinctSystemName()) {
				args = new Object[] { locNames.getLogicalName(), locNames.getSystemName(), context };
				index = 3; // complete name in repo
			} else {
				args = new Object[] { locNames.getLogicalName(), context };
				index = 2; // name in repo
			}
		}
		String msg = Messages.bind(keys[index], args);
		return msg;
	}
	/**
	 * Key 0 carries only the artifact string; key 1 adds the repository system name when repoNames
	 * supplies one.
	 */
	public static String getLocalizedMessage(UserNames repoNames, String artifact, String[] keys) {
		String context = repoNames != null ? repoNames.getPureSystemName() : null;
		Object[] args;
		int index;
		if (context == null) {
			args = new Object[] { artifact };
			index = 0; // name only
		} else {
			args = new Object[] { artifact, context };
			index = 1; // name in repo
		}
		String msg = Messages.bind(keys[index], args);
		return msg;
	}
	/**
	 * names must not be null; a null pure system name selects key 0.
	 */
	public static String getLocalizedMessage(UserNames names, String[] keys) {
		String sysName = names.getPureSystemName();
		Object[] args;
		int index;
		if (sysName == null) {
			args = new Object[] { names.getLogicalName() };
			index = 0;
		} else {
			args = new Object[] { names.getLogicalName(), sysName };
			index = 1;
		}
		String msg = Messages.bind(keys[index], args);
		return msg;
	}


}
