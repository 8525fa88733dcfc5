/*
 * Ant task that runs FeaturePatchValidator over the eclipseSite directory and fails the build when
 * the resulting status has ERROR severity. The exception message is built by flattening the status
 * tree into text.
 */
package com.ibm.cic.ant.validatePatches;

import com.ibm.cic.ant.CicTask;
import com.ibm.cic.author.eclipse.reader.validation.FeaturePatchValidator;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.IStatus;

public class ValidatePatches extends CicTask {

	File eclipseSite;
	String mode = null;

	/*
	 * (non-Javadoc)
	 * @see org.apache.tools.ant.Task#init()
	 */
	@Override
	public void init() throws BuildException {
		super.init();
	}

	// Parameter Setters
	public void setEclipseSite(File dir) {
		eclipseSite = dir;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		FeaturePatchValidator vfp = null;
		// An unset mode, or any value other than "target" in any case, uses the single-argument
		// constructor.
		if (mode == null || !mode.equalsIgnoreCase("target")) {
			vfp = new FeaturePatchValidator(eclipseSite);
		} else {
			vfp = new FeaturePatchValidator(eclipseSite, 2);
		}

		IStatus status = vfp.validate();

		// Warnings and lesser severities let the build continue.
		if (status.getSeverity() == IStatus.ERROR) {
			throw new BuildException(setupStatusMessage(status));
		}
	}

	/**
	 * Walks a multi-status depth-first and puts each non-empty child message on its own line. A
	 * leaf whose message is "OK" contributes nothing. For example, children "A", "OK" and "B" give
	 * "A\nB\n".
	 */
	private String setupStatusMessage(IStatus s) {
		String returnString = ""; //$NON-NLS-1$
		if (s.isMultiStatus()) {
			IStatus[] sChild = s.getChildren();
			for (int i = 0; i < sChild.length; i++) {
				String statusMessage = setupStatusMessage(sChild[i]);
				if (!statusMessage.equals("")) { //$NON-NLS-1$
					returnString += statusMessage;
					// This prevents a doubled newline when a nested multi-status result already
					// ends with one.
					if (!returnString.endsWith("\n")) { //$NON-NLS-1$
						returnString += "\n"; //$NON-NLS-1$
					}
				}
			}
			return returnString;
		}
		if (!s.getMessage().equals("OK")) { //$NON-NLS-1$
			returnString = s.getMessage();
		}
		return returnString;
	}
}
