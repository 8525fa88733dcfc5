/*
 * Author model item of the output type: it passes the project, parent and child ordering to
 * AuthorItem and always reports TYPE_AUTHOR_OUTPUT as its type.
 */
package com.ibm.cic.dev.core.simplified.api.internal;

import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorOutput;
import com.ibm.cic.dev.core.model.IAuthorProject;
import com.ibm.cic.dev.core.model.internal.AuthorItem;

import java.util.Comparator;

import org.eclipse.core.resources.IFolder;

public class AuthorOutput extends AuthorItem implements IAuthorOutput {

	public AuthorOutput(IAuthorProject project, IAuthorItem parent, IFolder source, Comparator childComparator) {
		super(project, parent, childComparator);
	}

	@Override
	public byte getType() {
		return TYPE_AUTHOR_OUTPUT;
	}

}
