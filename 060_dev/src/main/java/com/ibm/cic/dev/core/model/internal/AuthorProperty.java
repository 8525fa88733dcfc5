/*
 * Models one key/value entry that lives either in a single properties file or in a set of
 * language-specific property files. In a single file it also records its line position and
 * continuation-line count; in a set it starts with an empty value. Identity depends only on the
 * key, and deletion is handed to whichever kind of parent holds the entry.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorNLPropertyFileSet;
import com.ibm.cic.dev.core.model.IAuthorPropertiesFile;
import com.ibm.cic.dev.core.model.IAuthorProperty;
import com.ibm.cic.dev.core.model.IDelete;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class AuthorProperty extends AuthorPropFileItem implements IAuthorProperty, IDelete {

	private String fKey;
	private String fValue;

	/**
	 * Used when parsing a file: line is the zero-based index of the key's line, and lineSpan is
	 * the number of continuation lines after it.
	 */
	public AuthorProperty(IAuthorPropertiesFile parent, String key, String value, int line, int lineSpan) {
		super(parent.getCICProject(), parent);
		this.fKey = key;
		this.fValue = value;
		fLine = line;
		fLineSpan = lineSpan;
		setDisplayString(fKey);
	}

	/**
	 * This constructor sets no line position, because the entry belongs to the set rather than to
	 * one file.
	 */
	public AuthorProperty(IAuthorNLPropertyFileSet set, String key) {
		super(set.getCICProject(), set);
		this.fKey = key;
		fValue = ""; //$NON-NLS-1$
		setDisplayString(fKey);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProperty#getKey()
	 */
	public String getKey() {
		return fKey;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorProperty#getValue()
	 */
	public String getValue() {
		return fValue;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.internal.AuthorItem#getType()
	 */
	public byte getType() {
		return TYPE_PROPERTY;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object other) {
		// Only keys are compared, so two properties with the same key under different parents are
		// equal; hashCode hashes the key to match.
		if (other instanceof IAuthorProperty) {
			return this.fKey.equals(((IAuthorProperty)other).getKey());
		}
		return super.equals(other);
	}
	
	public int hashCode() {
		return Util.hashCode(getKey());
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IDelete#delete(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void delete(IProgressMonitor monitor) throws CoreException {
		IAuthorItem parent = getParent();
		// The parent does the removal. An IOException from a single-file parent becomes a
		// CoreException, and any other kind of parent leaves delete doing nothing.
		if (parent instanceof IAuthorPropertiesFile) {
			try {
				((IAuthorPropertiesFile)parent).deleteProperty(fKey);
			} catch (IOException e) {
				IStatus stat = CICDevCore.getDefault().createErrorStatus(Messages.AuthorProperty_err_delete_failed, e);
				throw new CoreException(stat);
			}			
		} else if (parent instanceof IAuthorNLPropertyFileSet) {
			IAuthorNLPropertyFileSet set = (IAuthorNLPropertyFileSet)parent;
			set.deleteProperty(fKey);
		}
	}

}
