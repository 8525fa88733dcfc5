/*
 * Warns when a path, or any existing directory above it, is a symbolic link, and reports the path
 * together with its canonical form.
 */
package com.ibm.cic.agent.internal.core;

import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.core.utils.Statuses;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AgentPathValidator {

	public static IStatus checkSymbolicLinks(String pathToValidate) {
		// A null or empty path passes without any check.
		if (pathToValidate == null || pathToValidate.isEmpty()) {
			return Status.OK_STATUS;
		}

		File validationPathAsFile = new File(pathToValidate);

		// walk up the path and warn if any existing segment is a symbolic link
		while (validationPathAsFile != null) {
			// Segments that do not exist yet are skipped, so /opt/link/new is still flagged when
			// /opt/link is a link, even though new is absent.
			if (validationPathAsFile.exists() && PlatformUtils.isSymlink(validationPathAsFile)) {
				File originalPath = new File(pathToValidate);
				String canonicalPath = null;
				try {
					canonicalPath = originalPath.getCanonicalPath();

				} catch (IOException e) {
					// If the path cannot be resolved, a different warning is returned that names
					// only the given path.
					return Statuses.WARNING.get(Messages.Agent_Profile_Symbolic_Links_Unsupported_Cannot_Resolve, originalPath.getPath());
				}

				return Statuses.WARNING.get(Messages.Agent_Profile_Symbolic_Links_Unsupported, originalPath.getPath(), canonicalPath);
			}
			validationPathAsFile = validationPathAsFile.getParentFile();
		}
		
		return Status.OK_STATUS;
	}
}
