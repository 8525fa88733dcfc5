/*
 * Ant task that validates feature patches in an Eclipse site directory and fails the build when
 * validation reports an error. The mode setting chooses between two validator constructors. An
 * error status is flattened into one message string by walking its child statuses recursively.
 */
package com.ibm.cic.ant.validatePatches;

import com.ibm.cic.ant.CicTask;
import com.ibm.cic.author.eclipse.reader.validation.FeaturePatchValidator;
import com.ibm.cic.common.core.definitions.CommonDef;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.IStatus;

public class ValidatePatches extends CicTask {
	
	File eclipseSite;
	String mode = null;
	
	/**
	 * @see org.apache.tools.ant.Task#init()
	 */
	@Override
	public void init() throws BuildException {
		super.init();
	}

	public void setEclipseSite(File dir){
		eclipseSite = dir;
	}
	
	public void setMode(String mode){
		this.mode = mode;
	}
	
	/**
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() throws BuildException {
		FeaturePatchValidator vfp;
		// The comparison ignores case, so "Target" also selects the constructor with the extra
		// argument 2; null or any other mode uses the one-argument form.
		if(mode!=null && mode.equalsIgnoreCase("target"))
			 vfp = new FeaturePatchValidator(eclipseSite, 2);
		else
			vfp = new FeaturePatchValidator(eclipseSite);
		IStatus status = vfp.validate();
		// Only ERROR severity stops the build; warnings and info statuses pass without output.
		if(status.getSeverity()==IStatus.ERROR){
			throw new BuildException(setupStatusMessage(status));
		}
	}
	
	/**
	 * Leaf messages are appended directly after one another in child order, skipping any that
	 * equal "OK" exactly; a multi-status contributes only its children's text, never its own
	 * message.
	 */
	private String setupStatusMessage(IStatus s){
		String returnString = "";
		if(s.isMultiStatus()){
			IStatus[] sChild = s.getChildren();
			for(int i=0;i<sChild.length;i++){
				StringBuffer buff = new StringBuffer();
				String statusMessage = setupStatusMessage(sChild[i]);
				if(!statusMessage.equals("")){
					buff.append(statusMessage);
					returnString+= statusMessage;
					if(!buff.toString().endsWith(CommonDef.EOL)) buff.append(CommonDef.EOL);
				}
			}
		}
		else{
			if(!s.getMessage().equals("OK")) returnString = s.getMessage();
		}
		
		return returnString;
	}
}
