/*
 * Contract for a node in a closure tree. It covers the content it resolves and its selection
 * state, parent and child links and visitor traversal. It also covers computation against a
 * repository search and disposal, plus the p2 units, artifacts and requirements a node collects.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorRepositorySearch;
import com.ibm.cic.dev.core.model.IAuthorReqShareEntity;
import com.ibm.cic.p2.model.IP2ArtifactKey;
import com.ibm.cic.p2.model.IP2InstallUnit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface IClosure {
	
	public static interface IClosureVisitor {
		/**
		 * visit closure, return true to continue, or false to stop.
		 * @param closure
		 * @return true to continue visiting, false to stop
		 */
		public boolean visit(IClosure closure);
		
	}
	
	
	public IAuthorContent getContent();
	public SelectionState getSelectionState();	
	public IClosure[] getChildren();
	public IClosure getParent();
	public void setParent(IClosure parent);
	
	public IClosure getRoot();
	
	public void acceptVisitor(IClosureVisitor visitor);
	
	/**
	 * Returns a status describing lookup and selection problems instead of throwing.
	 */
	public IStatus compute(IAuthorRepositorySearch search, IProgressMonitor monitor);
	
	public void dispose();
	
	
	/**
	 * Units and artifacts added here are what the matching getters return.
	 */
	public void addIncludedP2Unit(IP2InstallUnit unit);
	public void addIncludedP2Artifact(IP2ArtifactKey artifact);	
	public IP2InstallUnit[] getIncludedP2Units();
	public IP2ArtifactKey[] getIncludedP2Artifacts();
	
	public IAuthorReqShareEntity[] getRSEs();
	
	public IAuthorReqShareEntity[] getRSEs(boolean recursive);
	
}
