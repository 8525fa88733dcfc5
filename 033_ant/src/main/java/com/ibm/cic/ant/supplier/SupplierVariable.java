/*
 * Ant task that resolves one key from a suppliers properties file and stores the result in a
 * project property. execute validates the settings, loads the file, checks that the key is defined
 * and then asks a SupplierSession to resolve it. When noCache is set, the remote lookup is used;
 * otherwise the session's default lookup is used. Every failure becomes a BuildException, which
 * failOnError either rethrows or logs so the build can continue.
 */
package com.ibm.cic.ant.supplier;

import com.ibm.build.suppliers.api.SupplierSession;
import com.ibm.cic.ant.CicTask;
import com.ibm.cic.ant.build.ANTOpLogger;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.dev.core.ccb.SupplierTransport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Resolves a given supplier key and stores the result in a project property.
 */
public class SupplierVariable extends CicTask {

	
	private File fSupFile; 
	private String fSupplierVar;
	private String fVarName; 
	/**
	 * Defaults to false, so unless failOnError is set every failure is only logged at error level
	 * and the property stays unset.
	 */
	private boolean fFail; 
	private boolean fNoCache; 
	
	public void setSuppliersFile(File suppliersFile) {
		fSupFile = suppliersFile; 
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
	 * Called first in execute, so a missing setting is reported before any file is opened; checks
	 * run in order and only the first problem is reported.
	 */
	private void validateParameters() throws BuildException {
		if (fSupFile == null) {
			throw new BuildException("Parameter suppliersFile was not set."); 
		}

		if (!fSupFile.exists()) {
			throw new BuildException("The file provided for supplierFile does not exist."); 
		}
		
		if (fVarName == null) {
			throw new BuildException("Parameter var was not set."); 
		}
		
		if (fSupplierVar == null) {
			throw new BuildException("Parameter key was not set."); 
		}
		
	}
	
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
			} catch (IOException ioException) {
				throw new BuildException("Unable to read suppliers file.", ioException); 
			} finally {
				FileUtil.close(fin); 
			}		
			
			
			// Only the key's presence is checked here; the whole Properties object, not just this
			// value, is handed to the session for resolution.
			if (props.getProperty(fSupplierVar) == null) {
				throw new BuildException("The key "+ fSupplierVar + " is not defined in the file "+fSupFile.getAbsolutePath()); 
			}
			
			try {
				SupplierSession session = new SupplierSession(props, new SupplierTransport(new ANTOpLogger(this), new NullProgressMonitor())); 
				String res = null; 
				if (fNoCache) {
					res = session.resolveRemoteSupplier(fSupplierVar); 
				} else {
					res = session.resolveSupplier(fSupplierVar);
				}
				// A null result or the text NONE in any letter case counts as unresolved, so a
				// result of "none" fails just like null.
				if (res == null || "NONE".equals(res.toUpperCase())) {
					throw new BuildException("Unable to resolve key."); 
				} 
				getProject().setProperty(fVarName, res);
				log("Variable: "+fVarName+" set to: "+res, Project.MSG_INFO); 
			} catch (Exception e) {
				throw new BuildException("Unable to resolve key.", e); 
			}
			
		} catch (BuildException be) {
			// Validation, file, missing-key and resolution errors all end up here.
			if (fFail) {
				throw be; 
			}
			log("SupplierVariable task failed.", Project.MSG_ERR); 
			log(be, Project.MSG_ERR); 
		}
 		
	}

}
