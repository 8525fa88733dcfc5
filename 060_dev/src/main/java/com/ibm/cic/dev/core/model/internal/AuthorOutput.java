/*
 * A model item that adds nothing to AuthorItem, passing its project, parent and child comparator
 * to the superclass and reporting 0 as its type.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorOutput;
import com.ibm.cic.dev.core.model.ICICProject;

import java.util.Comparator;

public class AuthorOutput extends AuthorItem implements IAuthorOutput {

	public AuthorOutput(ICICProject project, IAuthorItem parent,
			Comparator childComparator) {
		super(project, parent, childComparator);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IModelObject#getType()
	 */
	public byte getType() {
		return 0;
	}
}
