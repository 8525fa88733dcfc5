/*
 * Base for items that sit inside properties files and record a starting line and a line span for
 * their subclasses to fill in. It reports which files must be saved after a change: the parent
 * file, or every file of a parent NL set. Its children get no comparator.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorNLPropertyFileSet;
import com.ibm.cic.dev.core.model.IAuthorPropFileItem;
import com.ibm.cic.dev.core.model.IAuthorPropertiesFile;
import com.ibm.cic.dev.core.model.ICICProject;

import org.eclipse.core.resources.IFile;

public abstract class AuthorPropFileItem extends AuthorItem implements IAuthorPropFileItem {

	/**
	 * Starting line of the item, set by subclasses.
	 */
	protected int fLine;
	/**
	 * Number of lines the item spans, set by subclasses.
	 */
	protected int fLineSpan;

	
	public AuthorPropFileItem(ICICProject project, IAuthorItem parent) {
		// A null comparator is passed, so these items impose no child ordering.
		super(project, parent, null);
	}

	public int getLineNumber() {
		return fLine;
	}

	public int getLineSpan() {
		return fLineSpan;
	}

	public IFile[] getForceCloseFiles(){
		return null;
	}
	

	/**
	 * With an NL-set parent every file in the set is returned, because a change to a shared key
	 * touches all locales; any other parent yields null.
	 */
	public IFile[] getRequiredSaveFiles(){
		if (fParent instanceof IAuthorPropertiesFile){
			return new IFile[] {  ((IAuthorPropertiesFile) fParent).getFile() };
		}else if (fParent instanceof IAuthorNLPropertyFileSet){
			IAuthorNLPropertyFileSet set = ((IAuthorNLPropertyFileSet) fParent);
			IAuthorPropertiesFile[] files = set.getFiles();
			IFile[] ret = new IFile[files.length];
			for (int i=0; i<ret.length; i++) {
				ret[i] = files[i].getFile();
			}
			return ret;
		}
		return null;
	}
	


}
