package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.FileUtility;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.Messages;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ISourceFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * Contains utilities used by model implementation.
 * 
 */
public class ModelUtility {
	private static final String UNDEFINED_VERSION = "0.0.0"; //$NON-NLS-1$
	private static final String MESSAGES = "messages"; //$NON-NLS-1$

	/**
	 * Accepts the extension with or without a leading dot and compares it case-sensitively. Null
	 * or unknown extensions give 0. The other codes are the ones getRootForSource switches on.
	 */
	public static byte getTypeFromSourceExtension(String fileExtension) {
		//Validate param
		if (fileExtension == null)
			return 0;
		
		//Check for . at start of extension
		if (!fileExtension.startsWith(".")) //$NON-NLS-1$
			fileExtension = "." + fileExtension; //$NON-NLS-1$

		//the su .xml files must be named <id>.su or <id>.shu		
		if (".su".equals(fileExtension) || ".shu".equals(fileExtension)) //$NON-NLS-1$ //$NON-NLS-2$
			return IAuthorItem.TYPE_SU_FILE;
		
		//Check for deployable and group
		if (".assembly".equals(fileExtension) || //$NON-NLS-1$
			".asy".equals(fileExtension)) //$NON-NLS-1$
			return IAuthorItem.TYPE_ASSEMBLY_FILE;
		if (".offering".equals(fileExtension) || //$NON-NLS-1$
			".off".equals(fileExtension)) //$NON-NLS-1$
			return IAuthorItem.TYPE_OFFERING_FILE;
		if (".fix".equals(fileExtension) || ".fx".equals(fileExtension)) //$NON-NLS-1$ //$NON-NLS-2$
			return IAuthorItem.TYPE_FIX_FILE;		
		if (".properties".equals(fileExtension)) //$NON-NLS-1$
			return IAuthorItem.TYPE_PROPERTYFILE;
	
		if (".suFragment".equals(fileExtension)) //$NON-NLS-1$
			return IAuthorItem.TYPE_SUFRAGMENTFILE;
		
		return 0;
	}

	/**
	 * A jar counts only if it holds a .offering entry. Any other file counts when its extension
	 * maps to a nonzero type, and that includes .properties.
	 */
	public static boolean isMetadata(IFile file) throws IOException {
		File f = file.getLocation().toFile();
		String ext = FileUtility.getExt(f);
		if (".jar".equals(ext)) { //$NON-NLS-1$
			return isJarOffering(f);
		} else {
			if (getTypeFromSourceExtension(ext) != 0)
				return true;
		}
		return false;
	}

	public static boolean isJarOffering(File jarFile) throws IOException {
		FileInputStream fin = null;
		JarInputStream jin = null;
		try {
			fin = new FileInputStream(jarFile);
			jin = new JarInputStream(fin);
			return findOfferingEntry(jin) != null;	
		}
		finally {
			// Both streams are closed on every path, the jar stream first.
			FileUtil.close(jin);
			jin = null;
			FileUtil.close(fin);
			fin = null;
		}
	}

	/**
	 * Consumes entries from jin up to the returned one. The first name ending in ".offering", at
	 * any folder depth, wins.
	 */
	public static JarEntry findOfferingEntry(JarInputStream jin) throws IOException {
		JarEntry entry = jin.getNextJarEntry();
		while (entry != null) {
			if (entry.getName().endsWith(".offering")) //$NON-NLS-1$
				return entry;
			entry = jin.getNextJarEntry();
		}
		return null;
	}
	
	/**
	 * Get the XSD root element used by the specified source file.
	 * @param file the source file being checked.
	 * @param model the current XML model contained for the source file.
	 * @return the root element, or null if the model does not
	 * contain a valid root for the type of the source file.
	 */
	public static IXMLTextModelItem getRootForSource(SourceFile file, IXMLModel model) {
		if (model != null) {
			IXMLTextModelItem[] children = model.getChildren();
			for (int i = 0; i < children.length; i++) {
				// Types without a case here, such as 14, never match, so the method returns null
				// for them.
				switch (file.getType()) {
					case IAuthorItem.TYPE_FIX_FILE:
						if ("fix".equals(children[i].getName())) //$NON-NLS-1$
							return children[i];
						break;
					case IAuthorItem.TYPE_SU_FILE:
						if ("su".equals(children[i].getName())) //$NON-NLS-1$
							return children[i];
						break;
					case IAuthorItem.TYPE_OFFERING_FILE:
						if ("offering".equals(children[i].getName())) //$NON-NLS-1$
							return children[i];
						break;
					case IAuthorItem.TYPE_ASSEMBLY_FILE:
						if ("assembly".equals(children[i].getName())) //$NON-NLS-1$
							return children[i];
						break;
					case IAuthorItem.TYPE_SUFRAGMENTFILE:
						if ("suFragment".equals(children[i].getName())) //$NON-NLS-1$
							return children[i];
						break;
				}
			}
			return null;
		} else 
			return null;
	}

	/**
	 * A null version shows as 0.0.0, and a null or empty id shows as the undefined label. For
	 * example, "a" with a null version gives "a_0.0.0".
	 */
	public static String formatDisplayString(String id, String version) {
		StringBuffer buf = new StringBuffer();
		if (id != null && id.length() != 0)
			buf.append(id);
		else
			buf.append(Messages.ModelUtility_undefinedIdLabel);
		
		buf.append("_"); //$NON-NLS-1$
		if (version == null) {
			buf.append(UNDEFINED_VERSION);
		}
		else {
			buf.append(version);
		}
		return buf.toString();
	}

	/**
	 * Id and range are separated by a space, and a null range shows as "[]".
	 */
	public static String formatDisplayString(String id, VersionRange tolerance) {
		StringBuffer buf = new StringBuffer();
		if (id != null && id.length() != 0)
			buf.append(id);
		else
			buf.append(Messages.ModelUtility_undefinedIdLabel);
		
		buf.append(' ');
		if (tolerance != null)
			buf.append(tolerance.toString());
		else {
			buf.append("[]");
		}
		return buf.toString();
	}

	public static ISourceFile[] getSourceFilesbyType(ISourceFile[] files, byte type) {
		ArrayList<ISourceFile> ret = new ArrayList<ISourceFile>();
		// Keeps the input order and returns an empty array, never null, when nothing matches.
		for (int i = 0; i < files.length; i++) {
			if (files[i].getType() == type)
				ret.add(files[i]);
		}
		ISourceFile[] arr = new ISourceFile[ret.size()];
		arr = ret.toArray(arr);
		ret.clear();
		return arr;
	}
	
	public static ISourceFile[] getSourceFilesbyType(List files, byte type) {
		ArrayList<ISourceFile> ret = new ArrayList<ISourceFile>();
		Iterator iter = files.iterator();
		while (iter.hasNext()) {
			// Every element must be an ISourceFile, or the cast throws ClassCastException.
			ISourceFile sf = (ISourceFile) iter.next();
			if (sf.getType() == type) {
				ret.add(sf);
			}
			
		}
		ISourceFile[] arr = new ISourceFile[ret.size()];
		arr = ret.toArray(arr);
		ret.clear();
		return arr;
	}

	public static String getLocaleFromName(IFile file) {
		String name = file.getName();
		// Drops as many leading characters as "messages" has without checking them. For example,
		// "messages_de.properties" gives "de".
		name = name.substring(MESSAGES.length());
		if (name.startsWith("_")) { //$NON-NLS-1$
			name = name.substring(1);
			// The name must have a '.' after the locale, otherwise idx is -1 and substring throws.
			int idx = name.indexOf('.');
			return name.substring(0, idx);
		}
		else {		
			// Names with no "_" after the prefix, such as "messages.properties", use the default
			// locale's language.
			return Locale.getDefault().getLanguage();
		}
	}
	
	/**
	 * Find the SDmdl.ISourceFile associated with the provided item.
	 *
	 * @param item the given SDmdl.IAuthorItem.
	 * @return the SDmdl.ISourceFile, or null if one can't be found.
	 */
	public static ISourceFile findSourceForItem(IAuthorItem item) {
		// Starts with item itself, so an IAuthorContent item yields its own source file. The
		// nearest such item decides, even when its source file is null.
		IAuthorItem parent = item;
		while (parent != null) {
			if (parent instanceof IAuthorContent) {
				IAuthorContent c = (IAuthorContent)parent;
				return c.getSourceFile();
			}
			else {
				parent = parent.getParent();	
			}
		}
		return null;	
	}
}
