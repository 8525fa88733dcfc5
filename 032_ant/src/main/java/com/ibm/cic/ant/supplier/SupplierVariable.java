/*
 * Resolves one key from a properties-format suppliers file through a SupplierSession and stores
 * the result in an Ant project property. The setters fill the fields from task attributes. execute
 * then validates them, loads the file, checks that the key is present and resolves it. Every
 * failure becomes a BuildException, which is rethrown only when failOnError is true and is
 * otherwise logged.
 */
package com.ibm.cic.ant.supplier;

import com.ibm.build.suppliers.api.SupplierSession;
import com.ibm.cic.ant.CicTask;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.common.xml.core.FileUtility;
import com.ibm.cic.dev.core.ccb.SupplierTransport;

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
	 * Defaults to false, so failures are logged rather than stopping the build unless failOnError
	 * is set.
	 */
	private boolean fFail;
	private boolean fNoCache;

	public void setSuppliersFile(File f) {
		this.fSupFile = f;
	}

	public void setVar(String var) {
		this.fVarName = var;
	}

	public void setKey(String key) {
		this.fSupplierVar = key;
	}

	public void setNoCache(boolean value) {
		this.fNoCache = value;
	}

	public void setFailOnError(boolean fail) {
		this.fFail = fail;
	}

	/**
	 * Throws on the first failed check, so only one problem is reported per run.
	 */
	private void validateParameters() throws BuildException {
		if (fSupFile == null) {
			throw new BuildException("Parameter suppliersFile was not set."); //$NON-NLS-1$
		}

		if (!fSupFile.exists()) {
			throw new BuildException("The file provided for supplierFile does not exist."); //$NON-NLS-1$
		}

		if (fVarName == null) {
			throw new BuildException("Parameter var was not set."); //$NON-NLS-1$
		}

		if (fSupplierVar == null) {
			throw new BuildException("Parameter key was not set."); //$NON-NLS-1$
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.tools.ant.Task#execute()
	 */
	@Override
	public void execute() throws BuildException {
		try {
			validateParameters();

			Properties props = null;
			FileInputStream fin = null;
			try {
				fin = new FileInputStream(fSupFile);
				props = new Properties();
				props.load(fin);
			} catch (IOException e) {
				throw new BuildException("Unable to read suppliers file.", e); //$NON-NLS-1$
			} finally {
				// Runs on both success and read failure, so the stream is closed either way.
				FileUtility.safeStreamClose(fin);
			}

			// Rejects a key absent from the file before any session is created.
			if (props.getProperty(fSupplierVar) == null) {
				throw new BuildException("The key " + fSupplierVar + " is not defined in the file " + fSupFile.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
			}

			try {
				SupplierSession session = new SupplierSession(props, new SupplierTransport(new ANTOpLogger(this), new NullProgressMonitor()));
				String res = null;

				// With noCache left at its default of false, resolveSupplier is used.
				if (fNoCache) {
					res = session.resolveRemoteSupplier(fSupplierVar);
				} else {
					res = session.resolveSupplier(fSupplierVar);
				}

				// The comparison ignores case, so values like none or None also count as
				// unresolved.
				if (res == null || "NONE".equals(res.toUpperCase())) { //$NON-NLS-1$
					throw new BuildException("Unable to resolve key."); //$NON-NLS-1$
				}

				this.getProject().setProperty(fVarName, res);
				this.log("Variable: " + fVarName + " set to: " + res, Project.MSG_INFO); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e) {
				throw new BuildException("Unable to resolve key.", e); //$NON-NLS-1$
			}
		} catch (BuildException e) {
			if (fFail) {
				throw e;
			}
			this.log("SupplierVariable task failed.", Project.MSG_ERR); //$NON-NLS-1$
			this.log(e, Project.MSG_ERR);
		}

	}

}
