package com.ibm.cic.ant;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.tools.EclipseUtils;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class CicTask extends Task {

	public CicTask() {
		super();
		// Every task built on this class logs the version once, at construction, before any
		// attribute is set.
		logVersion();
	}

	/**
	 * Log the package developer version, or the core bundle name and version
	 * when no package developer version is available.
	 */
	public void logVersion() {
		Version pdevVersion = EclipseUtils.getPackageDeveloperVersion();
		// An empty version means no package developer version was found, so the core bundle
		// identity is logged instead.
		if (Version.emptyVersion.equals(pdevVersion)) {
			Bundle bundle = CICDevCore.getDefault().getBundle();
			String name = bundle.getSymbolicName();
			// A bundle may have no symbolic name; a placeholder keeps the log line from reading
			// "null".
			if (name == null) {
				name = Messages.CicTask_unknownSymbolicName;
			}
			log(name + " " + bundle.getVersion().toString()); //$NON-NLS-1$
		} else {
			log(Messages.bind(Messages.CicTask_pdev, pdevVersion));
		}
	}

	/**
	 * The build failure that carries a core failure's message.
	 */
	protected BuildException toBuildException(CoreException e) {
		return new BuildException(e.getStatus().getMessage(), e);
	}
}
