/*
 * Ant task that collects nested FameParameter elements and two directories, then runs a
 * GenerateFameTemplatesOperation with them. execute first turns the parameters into a
 * FameParameterHandler, then builds the operation and runs it with a NullProgressMonitor,
 * reporting any exception it throws as a BuildException.
 */
package com.ibm.cic.ant.generateFameTemplates;

import com.ibm.cic.ant.CicTask;
import com.ibm.cic.author.core.fame.FameParameterHandler;
import com.ibm.cic.author.core.fame.GenerateFameTemplatesOperation;
import com.ibm.cic.author.core.fame.params.ParentParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class GenerateFameTemplates extends CicTask {

	private File templateDestination;
	private File localRepositoryDir;
	/**
	 * Created on the first addFameParameter call, so it stays null when no nested parameters are
	 * given; getParameterHandler treats null as an empty list and returns an empty handler.
	 */
	private List fameParameters;
	private boolean failonerror;
	
	public GenerateFameTemplates(){
		super();
	}
	
	public void init() throws BuildException {
		super.init();
	}

	public void setTemplateDestination(File destination){
		this.templateDestination=destination;
	}
	
	public void setLocalRepositoryDir(File repository){
		this.localRepositoryDir=repository;
	}
	
	public void addFameParameter(FameParameter param) {
		if (fameParameters == null) {
			fameParameters = new ArrayList();
		}
		fameParameters.add(param);
	}
	
	public void execute() throws BuildException {
		// getParameterHandler runs here, outside the try, so its BuildException for a malformed
		// parameter reaches Ant directly instead of being rewrapped with the error-during-build
		// prefix.
		GenerateFameTemplatesOperation op = new GenerateFameTemplatesOperation(this.templateDestination, this.localRepositoryDir, failonerror, getParameterHandler());
		try {
			op.execute(new NullProgressMonitor());
		} catch (Exception e) {
			throw new BuildException("Error during build: " + e);
		}
	}
	
    private FameParameterHandler getParameterHandler() {
        FameParameterHandler paramHandler = new FameParameterHandler();
        for (int i = 0; fameParameters != null && i < fameParameters.size(); i++) {
            FameParameter param = (FameParameter) fameParameters.get(i);
            // Each parameter is dispatched on its type constant; a type matching none of the four
            // branches is skipped without any error.
            if (param.getType() == FameParameter.SIMPLE_PARAM) {
                paramHandler.addSimpleParameter(param.getName(), param.getValue());
            } else if (param.getType() == FameParameter.INFOTYPE_PARAM) {
                paramHandler.addInfotypeParameter(param.getName(), param.getInfoType(), param.getInfoValue());
            } else if (param.getType() == FameParameter.PARENT_PARAM) {
                // Each child's name and value are copied into the parent in array order before the
                // parent is registered with the handler.
                ParentParameter parent = new ParentParameter(param.getName());
                ChildFameParameter[] childParams = param.getChildParameters();
                for (int j = 0; j < childParams
                        .length; j++) {
                    parent.addChildParameter(childParams[j].getName(), childParams[j].getValue());
                }
                paramHandler.addParentParameter(parent);
            } else if (param.getType() == FameParameter.ERROR_PARAM) {
                // Stops at the first malformed parameter; parameters already added go to a handler
                // that is then discarded.
                throw new BuildException("Parameter " + param.getName() + " is malformed.");
            }
        }
        return paramHandler;
    }
}
