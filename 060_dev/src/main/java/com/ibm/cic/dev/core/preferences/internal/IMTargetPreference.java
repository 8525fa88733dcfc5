/*
 * Implements the IM target by resolving the ${target_home} string variable to a directory and
 * reading IM details from it. getTargetDirectory returns the resolved path as it is, while
 * getIMDirectoryStr steps up one level when the path ends in eclipse. The version, internal
 * version, validity and install-kit checks share one IMTargetReader. That reader is built on first
 * use from the target directory and then kept, so later changes to the variable don't reach those
 * checks.
 */
package com.ibm.cic.dev.core.preferences.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.im.IIMTarget;
import com.ibm.cic.dev.core.im.IMTargetReader;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;

public class IMTargetPreference implements IIMTarget {
	private IMTargetReader fReader;
	private static final String PDE_VAR = "${target_home}"; //$NON-NLS-1$
	private static final String ECLIPSE = "eclipse"; //$NON-NLS-1$
	
	/**
	 * A helper to return the target location for the IM installation
	 * 
	 * @return the location as a file
	 */
	public File getTargetDirectory(){
		//use the PDE {target_home} variable 
		String loc;
		try {
			// A CoreException from substitution is logged, and null is returned.
			loc = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(PDE_VAR);
			if (loc == null)
				return null;

			return new File(loc);
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}

		return null;
	}
	
	public String getIMDirectoryStr(){
		String loc;
		try {
			loc = VariablesPlugin.getDefault().getStringVariableManager()
					.performStringSubstitution(PDE_VAR);

			// An empty result means no target is set. As an example, /opt/im/eclipse resolves to
			// /opt/im, while /opt/im is returned unchanged as an absolute path.
			if (loc.length() <= 0)
				return null;
			File f = new File(loc);
			/**
			 * If the target home points at the IM native dir (eclipse),
			 * return its parent, the IM home dir.
			 */
			if (f.getName().equals(ECLIPSE) && f.getParentFile() != null)
				return f.getParentFile().getAbsolutePath();
			return f.getAbsolutePath();
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}
		return null;
	}

	public File getIMDirectory() {
		String loc = getIMDirectoryStr();
		// Turns the string form into a File, giving null when there is no target.
		if (loc != null && loc.length() > 0)
			return new File(loc);		
		return null;
	}
	
	public void setIMDirectory(File dir) {
	}
	
	/**
	 * Builds the reader once. If getTargetDirectory returned null, the reader is built with null.
	 */
	private void checkReader(){
		if (fReader == null)
			fReader = new IMTargetReader(getTargetDirectory());
	}
	
	public String getInternalVersion() {
		checkReader();
		return fReader.getIMInternalVersion();
	}

	public String getVersion() {
		checkReader();
		return fReader.getIMVersion();
	}
	
	public boolean isValid() {
		checkReader();
		return fReader.isIM();
	}

	/**
	 * Returns <target>/configuration/config.ini only when the reader recognises an IM install. It
	 * does not check that the file exists.
	 */
	public File getConfigIni() {
		if (isValid()){
			File root = getTargetDirectory();
			root = new File(root, "configuration"); //$NON-NLS-1$
			root = new File(root, "config.ini"); //$NON-NLS-1$
			return root;
		}
		return null;
	}
	
	public boolean isInstallKit(){
		checkReader();
		// A non-null installer version from the reader marks the target as an install kit.
		if (fReader.getIMInstallerVersion() != null)
			return true;
		return false;
	}

	
}
