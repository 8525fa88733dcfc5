/*
 * Ant task that reads a properties file, resolves the value of one of its keys through a
 * SupplierSession and stores the result as an Ant project property. execute runs the steps in a
 * fixed order: it checks the parameters, loads the file, confirms the key is present, resolves the
 * key and sets the property. Every failure along the way surfaces as a BuildException. The
 * failOnError setting decides whether that exception stops the build or is only logged.
 */
package com.ibm.cic.ant.supplier;

import com.ibm.build.suppliers.api.SupplierSession;
import com.ibm.cic.ant.CicTask;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.dev.core.ccb.SupplierTransport;
import com.ibm.cic.dev.xml.core.FileUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.NullProgressMonitor;

public class SupplierVariable extends CicTask {
	private File fSupFile;
	private String fSupplierVar;
	private String fVarName;
	/**
	 * When false, a failure is logged at error level and the build continues without the property
	 * being set.
	 */
	private boolean fFail;

	private boolean fNoCache;

	public void setSuppliersFile(File f) {
		fSupFile = f;
	}

	public void setVar(String var) {
		fVarName = var;
	}

	public void setKey(String key) {
		fSupplierVar = key;
	}

	public void setNoCache(boolean value) {
		fNoCache = value;
	}

	public void setFailOnError(boolean fail) {
		fFail = fail;
	}

	/**
	 * The checks run in order and the first one that fails is reported, so at most one message is
	 * given per run.
	 */
	private void validateParameters() throws BuildException {
		/*
		 * Ensure supplierFile is set and exists
		 */
		if (fSupFile == null) {
			throw new BuildException("Parameter suppliersFile was not set."); //$NON-NLS-1$
		}
		if (!fSupFile.exists())
			throw new BuildException(
					"The file provided for supplierFile does not exist."); //$NON-NLS-1$

		/*
		 * Ensure parameter var is set
		 */
		if (fVarName == null) {
			throw new BuildException("Parameter var was not set."); //$NON-NLS-1$
		}

		/*
		 * Ensure parameter key is set
		 */
		if (fSupplierVar == null) {
			throw new BuildException("Parameter key was not set."); //$NON-NLS-1$
		}
	}

	public void execute() throws BuildException {
		try {

			//Validate the parameters
			validateParameters();

			//Load the suppliers file
			Properties props = null;
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(fSupFile);
				props = new Properties();
				props.load(fin);
			} catch (IOException e1) {
				throw new BuildException("Unable to read suppliers file.", e1); //$NON-NLS-1$
			} finally {
				// Runs whether or not loading succeeded.
				FileUtility.safeStreamClose(fin);
			}

			//Check that fSupplierVar is in the suppliers file
			if (props.getProperty(fSupplierVar) == null) {
				throw new BuildException("The key " + fSupplierVar //$NON-NLS-1$
						+ " is not defined in the file " //$NON-NLS-1$
						+ fSupFile.getAbsolutePath());
			}

			try {
				SupplierSession session = new SupplierSession(props,
						new SupplierTransport(new ANTOpLogger(this),
								new NullProgressMonitor()));

				String res = null;

				if (fNoCache) {
					res = session.resolveRemoteSupplier(fSupplierVar);
				} else {
					res = session.resolveSupplier(fSupplierVar);
				}
				// The comparison ignores case, so "none" or "None" is also treated as unresolved.
				if (res == null || "NONE".equals(res.toUpperCase())) { //$NON-NLS-1$
					throw new BuildException("Unable to resolve key."); //$NON-NLS-1$
				}

				/*
				 * Set the variable
				 */
				getProject().setProperty(fVarName, res);
				log("Variable: " + fVarName + " set to: " + res, //$NON-NLS-1$ //$NON-NLS-2$
						Project.MSG_INFO);
			} catch (Exception e) {
				throw new BuildException("Unable to resolve key.", e); //$NON-NLS-1$
			}

		} catch (BuildException e) {
			if (fFail) {
				throw e;
			}
			log("SupplierVariable task failed.", Project.MSG_ERR); //$NON-NLS-1$
			log(e, Project.MSG_ERR);
		}
	}
}
