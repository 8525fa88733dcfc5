/*
 * Builds a fixed table of named string values from a build project, an offering and its APAR
 * information, for lookup by the ReplaceVariables substitution code. Every value is computed once
 * in the constructor and the map is not changed afterwards; getValue reads it by key, getMap gives
 * a read-only view and toString prints it.
 */
package com.ibm.cic.dev.core.newTestFix.internal;

import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.utils.OfferingUtil;
import com.ibm.cic.common.core.repository.ICicLocation;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.dev.core.newTestFix.ReplaceVariables;
import com.ibm.cic.dev.core.newTestFix.TestFixAparInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public class TestFixVariables implements ReplaceVariables.IReplacementVariables {
	/**
	 * Raw map of String keys to String values; getValue casts each value back to String.
	 */
	private Map vars = new HashMap();

	public TestFixVariables(IProject buildProject, IOffering offering, TestFixAparInfo aparInfo) {
		String antRepo = null;
		ICicLocation location = offering.getRepository().getLocation();
		// A file-based repository is written as a local path attribute; any other location, or a
		// file location whose conversion throws, falls through to the url form below.
		if(FileURLUtil.isFileLocation(location.toString())) {
			try {
				File file = FileURLUtil.toFile(location.toString());
				antRepo = new StringBuilder("<repository path='").append(file.toString()).append("' />").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			} catch(MalformedURLException e) {
				e.printStackTrace();
			}
		}
		// Still null here means the path form was not produced, so the repository URL is used
		// instead.
		if(antRepo == null) {
			antRepo = new StringBuilder("<repository url='").append(location.toURL().toExternalForm()).append("'/>").toString(); //$NON-NLS-1$ //$NON-NLS-2$
		}
		vars.put("ant.cic.repo.source", antRepo); //$NON-NLS-1$

		vars.put("cic.offering.repo.url", offering.getRepository().getLocationStr()); //$NON-NLS-1$

		vars.put("project.build", buildProject.getName()); //$NON-NLS-1$
		// Combines the offering id, displayable version and APAR id, e.g. id "a.b", version "1.0",
		// APAR "X1" gives "a.b_1.0.fix-X1".
		vars.put("fix.id", getFixId(offering, aparInfo)); //$NON-NLS-1$

		vars.put("offering.id", offering.getIdentity().getId()); //$NON-NLS-1$
		vars.put("offering.internalVersion", offering.getVersion().toString()); //$NON-NLS-1$
		vars.put("offering.displayNameAndVersion", OfferingUtil.getOfferingOrFixLabel(offering)); //$NON-NLS-1$
		vars.put("offering.requiredIM.version", OfferingUtil.getDisplayableAgentMinToleranceCorrected(offering)); //$NON-NLS-1$

		vars.put("APAR.id", aparInfo.getAparId()); //$NON-NLS-1$
		// The description is converted to Windows line endings before it is stored.
		vars.put("APAR.shortDescription", ReplaceVariables.toWindowsNewLines(aparInfo.getAparShortDescription())); //$NON-NLS-1$
	}

	public String getValue(String key) {
		// An unknown key yields null, as HashMap.get does.
		return (String)vars.get(key);
	}

	private String getFixId(IOffering offering, TestFixAparInfo aparInfo) {
		StringBuilder sb = new StringBuilder(255);
		sb.append(offering.getIdentity().getId());
		sb.append('_');
		sb.append(OfferingUtil.getDisplayableVersion(offering));
		sb.append(".fix-"); //$NON-NLS-1$
		sb.append(aparInfo.getAparId());
		return sb.toString();
	}

	public String toString() {
		return this.vars.toString();
	}

	/**
	 * Returns the map of variables. The returned map is unmodifiable.
	 * 
	 * @return unmodifiable map.
	 */
	public Map getMap() {
		// A view backed by vars, so callers cannot add or replace variables through it.
		return Collections.unmodifiableMap(this.vars);
	}
}
