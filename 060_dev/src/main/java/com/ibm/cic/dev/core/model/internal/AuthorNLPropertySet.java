/*
 * Groups the locale-specific properties files of one nl folder into a single outline node whose
 * children are AuthorProperty items, one for each key merged from those files. addPropertiesFile
 * records the locale taken from the file name, stores the file, adds any key child not already
 * present and then runs checkConsistency. checkConsistency gives each stored file an error problem
 * for every key child it lacks, then refreshes that file's markers. removePropertiesFile rebuilds
 * the children, file list and locale list from scratch by re-adding every remaining file.
 * NLPropComparator sorts the key children by key, so keys coming from different locales form one
 * sorted tree.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.xml.core.model.IProblem;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.IAuthorNLPropertyFileSet;
import com.ibm.cic.dev.core.model.IAuthorPropertiesFile;
import com.ibm.cic.dev.core.model.IAuthorProperty;
import com.ibm.cic.dev.core.model.ILogicalContainer;
import com.ibm.cic.common.xml.core.TextProblem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This implementation uses a comparator which groups the keys, ignoring
 * any differences in locales. This allows for a single tree in the outline.
 */
public class AuthorNLPropertySet extends AuthorItem implements IAuthorNLPropertyFileSet {

	/**
	 * Display text given to this node by the constructor.
	 */
	private static final String LABEL = "Messages"; //$NON-NLS-1$
	private IFolder fNLRoot;
	/**
	 * Distinct locale strings taken from the names of added files, in the order first seen.
	 */
	private ArrayList fLocales;
	/**
	 * Files accepted by addPropertiesFile, in the order added; getFiles, contains and
	 * checkConsistency all read this list.
	 */
	private ArrayList fFiles;
	
	public static final String NL = "nl"; //$NON-NLS-1$
	public String fOfferingId;

	public AuthorNLPropertySet(AuthorProject project, IAuthorItem parent, IFolder nlRoot) {
		// The comparator is handed to AuthorItem to order this node's children.
		super(project, parent, new NLPropComparator());
		fNLRoot = nlRoot;
		fFiles = new ArrayList();
		fLocales = new ArrayList();
		setDisplayString(LABEL);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorNLPropertyFileSet#checkConsistency()
	 */
	public void checkConsistency() {
		// The key children hold the keys gathered from every stored file, so each file is checked
		// against keys that other locales define.
		IAuthorItem[] properties = getChildrenByType(IAuthorProperty.class);
		Iterator iter = fFiles.iterator();
		while (iter.hasNext()){
			IAuthorPropertiesFile file = (IAuthorPropertiesFile)iter.next();
			// Old problems are cleared first so that repeated runs do not pile up duplicate errors
			// for the same missing key.
			file.clearProblems();
			for (int i = 0; i < properties.length; i++) {
				IAuthorProperty prop = (IAuthorProperty) properties[i];
				if (file.getProperty(prop.getKey()) == null) {
					file.addProblem(new TextProblem(IProblem.SEVERITY_ERROR,
							Messages.bind(Messages.AuthorNLPropertySet_err_missing_prop, file.getDisplayString(),prop.getDisplayString()) + prop.getDisplayString(),
							0, 0, 1));
				}
			}
			// Markers are refreshed once per file, after all of its problems have been recorded.
			file.updateMarkers();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorNLPropertyFileSet#addPropertiesFile(com.ibm.cic.dev.core.model.IAuthorPropertiesFile)
	 */
	public void addPropertiesFile(IAuthorPropertiesFile file) {
		// A file whose name yields no locale is neither stored nor merged, but the consistency
		// check below still runs.
		String loc = ModelUtility.getLocaleFromName(file.getFile());
		if (loc != null) {
			if (!fLocales.contains(loc)) {
				fLocales.add(loc);
			}
			fFiles.add(file);
			
			IAuthorItem[] props = file.getChildrenByType(IAuthorProperty.class);
			for (int i = 0; i < props.length; i++) {
				// A key is added only when containsChild finds no matching child, so a key shared
				// by several locale files does not get a second child here.
				if (!containsChild(props[i])){
					AuthorProperty newProp = new AuthorProperty(this, ((IAuthorProperty)props[i]).getKey());
					addChild(newProp);
				}
			}
		}
		checkConsistency();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorNLPropertyFileSet#getDefaultLocaleFile()
	 */
	public IAuthorPropertiesFile getDefaultLocaleFile() {
		IAuthorPropertiesFile[] files = getFiles();
		// The language of the JVM default locale is compared by exact string equality with the
		// locale taken from each file name; the first match in adding order wins, and null is
		// returned when nothing matches.
		String defLoc = Locale.getDefault().getLanguage();
		for (int i=0; i<files.length; i++) {
			String loc = ModelUtility.getLocaleFromName(files[i].getFile());
			if (defLoc.equals(loc)) {
				return files[i];
			}
		} 
		return null;
	}

	public String getOfferingId(){
		// The offering id is the name of the folder that holds the nl folder, or null when that
		// folder has no parent.
		if (fNLRoot.getParent() != null){
			return fNLRoot.getParent().getName();
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorNLPropertyFileSet#removePropertiesFile(com.ibm.cic.dev.core.model.IAuthorPropertiesFile)
	 */
	public void removePropertiesFile(IAuthorPropertiesFile file) {
		// The files are copied out before the list is cleared, because the rebuild below reads
		// from this copy.
		IAuthorPropertiesFile[] files = getFiles();
		// Children are rebuilt so that keys found only in the removed file disappear from the
		// tree.
		clearChildren();
		fFiles.clear();
		fLocales.clear();
		for (int i=0; i<files.length; i++) {
			// Matching uses equals; if the file is not in the set, the set is rebuilt with the
			// same files.
			if (!files[i].equals(file)) {
				addPropertiesFile(files[i]);
			}
		}
		checkConsistency();
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorNLPropertyFileSet#deleteProperty(java.lang.String)
	 */
	public void deleteProperty(String key) throws CoreException {
		// The key is deleted from each file that holds it; an IOException stops the loop, leaving
		// earlier files changed and later ones untouched, and is rethrown as a CoreException
		// naming the key and the file location.
		IAuthorPropertiesFile[] files = getFiles();
		for (int i=0; i<files.length; i++) {
			if (files[i].getProperty(key) != null) {
				try {
					files[i].deleteProperty(key);
				} catch (IOException e) {
					Status err = new Status(IStatus.ERROR, "com.ibm.cic.dev.core", Messages.bind(Messages.AuthorNLPropertySet_errPropDeleteFromSet, new Object[] { key, files[i].getFile().getLocation() }), e); //$NON-NLS-1$
					throw new CoreException(err);
				}
			}
		}
	}

	public void propertiesFileChanged(IAuthorPropertiesFile file) {
		// Removing and then re-adding reloads the file's keys into the merged children; afterwards
		// the file sits last in the file order.
		removePropertiesFile(file);
		addPropertiesFile(file);
		checkConsistency();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorNLPropertyFileSet#getNLFolder()
	 */
	public IFolder getNLFolder() {
		return fNLRoot;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.model.IAuthorNLPropertyFileSet#getFiles()
	 */
	public IAuthorPropertiesFile[] getFiles() {
		// The result is a new array, so callers cannot reorder or resize the stored list through
		// it.
		IAuthorPropertiesFile[] ret = new IAuthorPropertiesFile[fFiles.size()];
		ret = (IAuthorPropertiesFile[])fFiles.toArray(ret);
		return ret;
	}

	public byte getType() {
		return TYPE_PROP_SET;
	}
	

	public boolean contains(IAuthorPropertiesFile file){
		return fFiles.contains(file);
	}

	public static class NLPropComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			// Two properties are ordered by comparing their key strings.
			if (o1 instanceof IAuthorProperty && o2 instanceof IAuthorProperty){
				IAuthorProperty one = (IAuthorProperty) o1;
				IAuthorProperty two = (IAuthorProperty) o2;
				return one.getKey().compareTo(two.getKey());
			}else{
				// Logical containers sort after other items; any other pair is ordered by its
				// toString text.
				if (o1 instanceof ILogicalContainer){
					return 1;
				}else if (o2 instanceof ILogicalContainer){
					return -1;
				}
				return o1.toString().compareTo(o2.toString());
			}
		}
	}
}
