/*
 * A properties-file model item for one comment line, holding its text and starting line with a
 * span of 0. The comment text also serves as its display string. delete removes the comment
 * through the parent properties file and turns any IOException into a CoreException with the
 * plugin's error status.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorNLPropertyFileSet;
import com.ibm.cic.dev.core.model.IAuthorPropertiesFile;
import com.ibm.cic.dev.core.model.IAuthorPropertyFileComment;
import com.ibm.cic.dev.core.model.ICICProject;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class AuthorPropFileComment extends AuthorPropFileItem implements
		IAuthorPropertyFileComment {

	private String fValue;

	public AuthorPropFileComment(ICICProject project, IAuthorItem parent,
			String value, int line) {
		super(project, parent);
		fValue = value;
		fLine = line;
		// A span of 0 is recorded, marking that the comment takes no lines beyond its starting
		// line.
		fLineSpan = 0;
		setDisplayString(value);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.dev.core.model.IModelObject#getType()
	 */
	public byte getType() {
		return TYPE_PROP_COMMENT;
	}

	public String getComment() {
		return fValue;
	}

	/**
	 * The comment is removed only when the parent is an IAuthorPropertiesFile, and that file
	 * performs the deletion.
	 */
	public void delete(IProgressMonitor monitor) throws CoreException {
		IAuthorItem parent = getParent();
		if (parent instanceof IAuthorPropertiesFile) {
			try {
				IAuthorPropertiesFile pf = (IAuthorPropertiesFile) parent;
				pf.deleteComment(this);
			} catch (IOException e) {
				// The IOException is kept as the cause of the status, so callers catching
				// CoreException can still reach the original failure.
				IStatus stat = CICDevCore.getDefault().createErrorStatus(Messages.AuthorProperty_err_delete_failed, e);
				throw new CoreException(stat);
			}
		} else if (parent instanceof IAuthorNLPropertyFileSet) {
			//TODO  delete comment from each file?
		}	
	}

}
