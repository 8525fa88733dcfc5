/*
 * Mirrors a properties file on disk as child items. Each line starting with "#" becomes a comment
 * item, and each key=value line becomes a property item that records its zero-based line number
 * and how many continuation lines follow it. All reads and edits go through one LineModel holding
 * the file's lines. An edit changes that model, writes it, and asks the workspace to refresh the
 * resource. Most edits then re-read the file, so the line numbers stored in later items match the
 * shifted lines again. Keys passed in may start with "%", which is stripped before any lookup or
 * write.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorPropertiesFile;
import com.ibm.cic.dev.core.model.IAuthorProperty;
import com.ibm.cic.dev.core.model.IAuthorPropertyFileComment;
import com.ibm.cic.dev.core.model.ICICProject;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AuthorPropertiesFile extends AuthorFile implements
		IAuthorPropertiesFile {

	private static final String BACKSLASH = "\\"; //$NON-NLS-1$

	/**
	 * Holds the file's lines; children store indexes into it, so those indexes go stale when lines
	 * are removed until readFile runs again.
	 */
	private LineModel fModel;

	public AuthorPropertiesFile(ICICProject project, IAuthorItem parent,
			IFile propertiesFile) {
		super(parent, propertiesFile, new PropFileComparator());
		fModel = new LineModel(fFile.getLocation().toFile());
		setDisplayString(fFile.getName());
		// A read failure is only logged, so the object is still built, with no children or only
		// those added before the failure.
		try {
			readFile();
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}
	}

	public byte getType() {
		return TYPE_PROPERTYFILE;
	}

	private static final String COMMENT = "#"; //$NON-NLS-1$
	private static final char EQ = '=';

	private void readFile() throws CoreException {
		try {
			// Clearing first lets a re-read from refresh replace the old items instead of adding
			// duplicates.
			clearChildren();
			fModel.read();
			int lineNum = 0;
			// lineNum counts every physical line, blank or keyless ones included, so it stays
			// equal to the line's index in the model.
			for (Iterator iter = fModel.lineIterator(); iter.hasNext();lineNum++) {
				String line = (String) iter.next();
				if (line.startsWith(COMMENT)) {
					addChild(new AuthorPropFileComment(getCICProject(),this,line,lineNum));
				} else {
					int idx = line.indexOf(EQ);
					int lineSpan = 0;
					// Only a line whose first "=" is past index 0 becomes a property; other lines
					// are skipped but still counted. Key and value keep any spaces exactly as
					// written.
					if (idx > 0) {
						String key = line.substring(0, idx);
						String val = line.substring(idx+1);
						// a trailing backslash continues the value on the next line
						if (val.endsWith(BACKSLASH)) {
							val = val.substring(0,val.length()-1);
							// Example: "a=x\" followed by "y" gives value "xy" and lineSpan 1. The
							// loop stops at the first joined line that doesn't end in a backslash,
							// or at end of file.
							lineSpan++;
							while (iter.hasNext()) {
								String nextLine = (String) iter.next();
								val += nextLine;
								if (!val.endsWith(BACKSLASH)) {
									break;
								}
								val = val.substring(0,val.length()-1);
								lineSpan++;
							}
						}
						addChild(new AuthorProperty(this, key, val, lineNum, lineSpan));
						// Skipping the continuation lines here means the for-loop's increment
						// lands on the next unread line.
						lineNum += lineSpan;
					}
				}
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR,
					"com.ibm.cic.dev.core", IStatus.OK, Messages.bind( //$NON-NLS-1$
							Messages.AuthorPropertiesFile_err_read,
							getDisplayString()), e));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cic.dev.core.model.internal.AuthorItem#refresh()
	 */
	public void refresh() {
		try {
			readFile();
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (obj instanceof IFile) {
			return getFile().equals(obj);
		}
		if (obj instanceof IAuthorPropertiesFile) {
			return ((IAuthorPropertiesFile) obj).getFile().equals(getFile());
		}
		return super.equals(obj);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return Util.hashCode(getFile());
	}

	public void addProperty(String name, String value) throws IOException {
		name = normalizePropertyName(name);
		StringBuffer newProp = new StringBuffer(name);
		newProp.append(EQ);
		newProp.append(value);

		// The new child's line number is the count taken before the append, which is the index the
		// appended line receives; with 3 lines it is 3.
		addChild(new AuthorProperty(this, name, value, fModel.lineCount(), 0));
		fModel.appendLine(newProp.toString());
		fModel.write();
		try {
			fFile.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorPropertiesFile#deleteProperty(java.lang.String)
	 */
	public void deleteProperty(String name) throws IOException {
		name = normalizePropertyName(name);
		IAuthorItem[] items = getChildrenByType(IAuthorProperty.class);
		for (int i = 0; i < items.length; i++) {
			IAuthorProperty prop = (IAuthorProperty) items[i];
			if (name.equals(prop.getKey())) {
				removeChild(prop);
				// Removes the first line plus all continuation lines, lineSpan+1 in total, then
				// re-reads so every later item gets its shifted number. Only the first matching
				// key is removed.
				fModel.removeLines(prop.getLineNumber(), prop.getLineSpan()+1);
				fModel.write();
				refresh();
				break;
			}
		}
		try {
			fFile.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorPropertiesFile#setProperty(java.lang.String, java.lang.String)
	 */
	public void setProperty(String key, String value) throws IOException {
		key = normalizePropertyName(key);
		IAuthorProperty prop = getProperty(key);
		String line = makePropLine(key, value);
		if (prop != null) {
			if (prop.getLineSpan() > 0) {
				fModel.removeLines(prop.getLineNumber()+1, prop.getLineSpan());
			}
			fModel.setLine(prop.getLineNumber(), line);
		} else {
			fModel.appendLine(line);
		}
		fModel.write();
		try {
			fFile.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}
		// Re-reading rebuilds the children, since the old item still holds the old value and span.
		refresh();
	}
	
	private String makePropLine(String key, String value) {
		StringBuffer newProp = new StringBuffer(key);
		newProp.append(EQ);
		newProp.append(value);
		return newProp.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorPropertiesFile#deleteComment(com.ibm.cic.dev.core.model.IAuthorPropertyFileComment)
	 */
	public void deleteComment(IAuthorPropertyFileComment comment) throws IOException {
		IAuthorItem[] comments = getChildrenByType(IAuthorPropertyFileComment.class);
		for (int i = 0; i < comments.length; i++) {
			// Only the first child that equals the comment is removed, as one line at its recorded
			// number; the file is then re-read to renumber the rest.
			if (comments[i].equals(comment)) {
				removeChild(comment);
				fModel.removeLines(comment.getLineNumber(),1);
				fModel.write();
				refresh();
				break;
			}
		}
		try {
			fFile.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
			CICDevCore.getDefault().logException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorPropertiesFile#getProperty(java.lang.String)
	 */
	public IAuthorProperty getProperty(String name) {
		if (name == null) {
			return null;
		}
		String propertyName = normalizePropertyName(name);
		IAuthorItem[] items = getChildrenByType(IAuthorProperty.class);
		for (int i = 0; i < items.length; i++) {
			IAuthorProperty prop = (IAuthorProperty)items[i];
			if (propertyName.equals(prop.getKey())) {
				return prop;
			}
		}
		return null;
	}

	private String normalizePropertyName(String name) {
		// Strips one leading "%", so "%title" and "title" address the same key.
		if (name.startsWith("%")) {//$NON-NLS-1$
			return name.substring(1);
		}
		return name;
	}

}
