/*
 * Gathers metadata files and artifact files into two lists, fMetadata and fArtifacts, either one
 * at a time or by scanning folders, and hands them back as arrays. Subclasses decide what an
 * artifact is through isArtifact; metadata is recognised here by extension or, for jars, by
 * isOfferingJar. Workspace resources are turned into local files through their location and
 * skipped when they have none. Folder scans walk the tree recursively when asked, with one unit of
 * progress per readable file and a sub-monitor per sub-folder, and apply an optional Exclusion
 * before adding results.
 */
package com.ibm.cic.dev.core.simplified.api;

import com.ibm.cic.author.core.ProgressUtils;
import com.ibm.cic.dev.core.build.internal.Exclusion;
import com.ibm.cic.dev.core.internal.Messages;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public abstract class BaseFileCollector implements IFileCollector {
	/**
	 * Every add method appends to these lists and nothing here clears them, so adding the same
	 * file twice stores it twice.
	 */
	protected List<FileEntry> fMetadata;
	protected List<FileEntry> fArtifacts;
	
	/**
	 * Extensions, dot included, that mark a file as metadata on their own.
	 */
	private static final String[] EXTS = {".offering",".assembly",".su",".fix",".asy",".off",".shu", ".fx"};
	
	protected static class FileEntry {
		File file;
		FileEntry(File f) {
			this.file = f;
			
		}
	}
	
	/**
	 * A folder to scan with its recursion flag; the scans always pass true for the sub-folders
	 * they descend into.
	 */
	protected static class DirEntry {
		File dir;
		boolean includeSubs;
		DirEntry(File dir, boolean includeSubs) {
			this.dir = dir;
			this.includeSubs = includeSubs;
		}
	}


	public BaseFileCollector() {
		fMetadata = new ArrayList<FileEntry>();
		fArtifacts = new ArrayList<FileEntry>();
		
	}
	
	
	/**
	 * Decides, for each readable file found by a folder scan, whether it is kept as an artifact.
	 */
	abstract protected boolean isArtifact(File f);
	
	
	protected boolean isMetadata(File f) {
		String name = f.getName();
		// Uses the last dot, so for a.b.offering the extension is .offering; idx > 0 rejects names
		// whose only dot is the first character, such as .offering itself.
		int idx = name.lastIndexOf('.');
		
		//scan for any extension beyond the base name
		if(idx > 0 && idx < name.length()) {
			String ext = name.substring(idx);
			
			for (int i = 0; i < EXTS.length; i++) {
			if(EXTS[i].equals(ext)) {
				return true;
				}				
			}
			
			//scan for possible offering jars not added inside a folder incorrectly
			if (".jar".equals(ext) && !name.endsWith("_SE.jar")) {
				return isOfferingJar(f);				
			} else {
				return false;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Checks whether a jar is possibly an offering jar. The parent folder name is checked first, then the _SE extension,
	 * and finally the jar is searched for offering metadata explicitly.
	 * 
	 * @param f
	 * @return
	 */
	protected boolean isOfferingJar(File f) {
		//first and foremost, if it's from the Offerings dir, we "trust" that it is an offering
		File parent = f.getParentFile();
		
		// The parent folder name decides first, with an exact, case-sensitive match: Offerings
		// means yes, while plugins, features and native mean no, all without opening the file.
		if(parent != null && parent.getName().equals("Offerings")) {
			return true;	
		} else if(parent != null && parent.getName().equals("plugins")) {
			return false;
		} else if(parent != null && parent.getName().equals("features")) {
			return false;
		} else if(parent != null && parent.getName().equals("native")) {
			return false;
		}
		
		//a jar ending with _SE.jar is an offering
		if(f.getName().endsWith("_SE.jar")) {
			return true;
		}
		
		ZipFile zf = null;
		
		//last check for metadata and stop
		try {
			// Otherwise the archive is scanned until the first entry name ending in .offering, so
			// a jar holding x/y.offering counts as an offering jar; a file that cannot be opened
			// as a zip gives false.
			zf = new ZipFile(f);
			
			for(Enumeration e = zf.entries();e.hasMoreElements();) {
				ZipEntry next = (ZipEntry)e.nextElement();
				
				String name = next.getName();
				//check for at least one offering file
				if(name.endsWith(".offering")) {
					return true;				
				}													
			}
		} catch(FileNotFoundException e) {
			//ok not to do anything
		} catch(IOException e) {
			//ok not to do anything
		} finally {
			//make sure to close the file
			try {
				if(zf != null) {
					zf.close();
				}
			} catch(IOException e) {
				//ok not to do anything
			}
		}
		
		return false;		
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#addMetadataFile(java.io.File)
	 */
	public void addMetadataFile(File f) {
		fMetadata.add(new FileEntry(f));
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#addMetadataFile(org.eclipse.core.resources.IFile)
	 */
	public void addMetadataFile(IFile file) {
		// toFile returns null for a resource with no location, in which case nothing is added.
		File f = toFile(file);
		
		if(f != null) {
			fMetadata.add(new FileEntry(f));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#addArtifact(java.io.File)
	 */
	public void addArtifact(File f) {
		fArtifacts.add(new FileEntry(f));
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#addArtifact(org.eclipse.core.resources.IFile)
	 */
	public void addArtifact(IFile file) {
		File f = toFile(file);
		
		if(f != null) {
			addArtifact(f);
		}				
	}
	
	
	protected File toFile(IResource res) {
		// When the resource has no location path, null is returned and the callers skip it.
		IPath p = res.getLocation();
		
		if(p != null) {
			return p.toFile();		
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#addMetadataDirectory(java.io.File, boolean)
	 */
	public List<File> addMetadataDirectory(File dir, boolean includeSubDirs) {		
		return addMetadataDirectory(dir, includeSubDirs, null);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#addMetadataDirectory(java.io.File, boolean, com.ibm.cic.dev.core.build.internal.Exclusion)
	 */
	public List<File> addMetadataDirectory(File dir, boolean includeSubDirs, Exclusion exclude) {
		DirEntry entry = new DirEntry(dir, includeSubDirs);				
		// The scan runs with a NullProgressMonitor, so no progress is shown; each match is checked
		// against the optional Exclusion before it is both returned and stored.
		List<File> md = doGetMetadataFiles(entry, new NullProgressMonitor());
		
		List<File> ret = new ArrayList<File>();
		
		for(Iterator iter = md.iterator(); iter.hasNext(); ) {
			File f = (File)iter.next();
			
			if(exclude != null) {
				if(exclude.isExcluded(f)) {
					continue;
				}
			}
			
			FileEntry fileEntry = new FileEntry(f);
			// The returned list holds only the files added by this call, not the whole collection.
			ret.add(f);
			fMetadata.add(fileEntry);
		}
		
		return ret;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#addMetadataDirectory(org.eclipse.core.resources.IContainer, boolean)
	 */
	public List<File> addMetadataDirectory(IContainer container, boolean includeSubDirs) {				
		File dir = toFile(container);
				
		if(dir != null) {
			return addMetadataDirectory(dir, includeSubDirs, null);
		}
		
		// Returns null, not an empty list, when the container has no location.
		return null;	
	}									
	
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#getMetadataFiles(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public File[] getMetadataFiles(IProgressMonitor monitor) {
		// A null monitor is replaced so the progress calls below always have an object to work on.
		if(monitor == null) {
			monitor = new NullProgressMonitor();
			
		}
		
		// One unit of work per collected entry.
		monitor.beginTask(Messages.FileCollector_readingMetadata, fMetadata.size());
		
		Iterator<FileEntry> iter = fMetadata.iterator();    
		List<File> ret = new ArrayList<File>();
		
		while(iter.hasNext()) {
			FileEntry next = iter.next();
			ret.add(next.file);
			monitor.worked(1);
			
		}
		
		File[] files = new File[ret.size()];
	    files = ret.toArray(files);
	    ret.clear();
	    return files;
	}
	
	@SuppressWarnings("unchecked")
	private List<File> doGetMetadataFiles(DirEntry entry, IProgressMonitor monitor) {
		
		// listFiles gives null for a path it cannot list, in which case the result is empty and
		// the monitor is only marked done.
		File[] sub = entry.dir.listFiles();
		List<File> ret = new ArrayList<File>();
		try {
			if (sub != null) {
				monitor.beginTask(Messages.FileCollector_readingFiles, sub.length);
				//if we need to recurse, then do so
				for(int i = 0; i < sub.length;i++) {
					
					// Results from a sub-folder are added at the point where that folder appears
					// in the listing, and each sub-folder takes one unit of the parent monitor.
					if(entry.includeSubs && sub[i].isDirectory()) {
						SubProgressMonitor dirmon = new SubProgressMonitor(monitor, 1);
						List<File> r = doGetMetadataFiles(new DirEntry(sub[i], true), dirmon);
						ret.addAll(r);
						r.clear();
						
						dirmon.done();
						
					}
					
					//check if it is a file and it it is readable and whether it (the file) meets the arguments
					if(sub[i].isFile()) {					
						// Unreadable files are skipped and report no work, as do folders when
						// recursion is off, so the monitor need not reach its total.
						if(sub[i].canRead()) {
							if(isMetadata(sub[i])) {
								ret.add(sub[i]);
							}
							
							monitor.worked(1);
						}
					}
				}
			}
		}
		finally {
			monitor.done();
		}
		
		return ret;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#addArtifactFolder(java.io.File, boolean)
	 */
	public void addArtifactFolder(File dir, boolean includeSubDirs) {
		addArtifactFolder(dir, includeSubDirs, null);    	
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#addArtifactFolder(java.io.File, boolean, com.ibm.cic.dev.core.build.internal.Exclusion)
	 */
	public void addArtifactFolder(File dir, boolean recursive, Exclusion excludes) {
		DirEntry entry = new DirEntry(dir, recursive);
		
		// Each file from the scan that passes the optional Exclusion is wrapped and appended to
		// fArtifacts.
		File[] artifacts = getArtifactsFromFolder(entry, new NullProgressMonitor());
		for(int i = 0; i < artifacts.length;i++) {
			if(excludes == null || !excludes.isExcluded(artifacts[i])) {
				fArtifacts.add(new FileEntry(artifacts[i]));
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#addArtifactFolder(org.eclipse.core.resources.IContainer, boolean)
	 */
	public void addArtifactFolder(IContainer container, boolean includeSubDirs) {
		File f = toFile(container);
		if(f != null) {
			addArtifactFolder(f, includeSubDirs, null);
		}	
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#getArtifactFiles(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public File[] getArtifactFiles(IProgressMonitor monitor) {
		
		ArrayList ret = new ArrayList();
		monitor = ProgressUtils.checkMonitor(monitor);
		monitor.beginTask(Messages.FileCollector_taskArtScan, fArtifacts.size());
		
		try {
			// Entries are copied in the order they were added, with one unit of progress each.
			for(Iterator iter = fArtifacts.iterator();iter.hasNext();) {
				Object next = iter.next();
				
				if(next instanceof DirEntry) {
					SubProgressMonitor dirSub = new SubProgressMonitor(monitor, 1);
					File[] files = getArtifactsFromFolder(((DirEntry)next), dirSub);
					
					for(int t = 0; t < files.length; t++) {
						ret.add(files[t]);
					}
					
					dirSub.done();
				} else if(next instanceof FileEntry) {    			
					ret.add(((FileEntry)next).file);
					monitor.worked(1);
				}
			}
			File[] retFiles = new File[ret.size()];
			
			retFiles =(File[]) ret.toArray(retFiles);
			ret.clear();			
			
			return retFiles;
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Recursive artifact scan laid out like doGetMetadataFiles but asking the subclass through
	 * isArtifact; a folder that cannot be listed yields an empty array.
	 */
	private File[] getArtifactsFromFolder(DirEntry entry, IProgressMonitor monitor) {
		monitor = ProgressUtils.checkMonitor(monitor);
		try {
			File[] files = entry.dir.listFiles();
			if(files == null) {
				return new File[0];
			}
			
			// The task name carries the folder name, with one unit per listed entry.
			monitor.beginTask(Messages.bind(Messages.FileCollector_taskFolderScan, entry.dir.getName()), files.length);
			
			ArrayList ret = new ArrayList();
			
			for(int i = 0; i < files.length;i++) {
				if(entry.includeSubs && files[i].isDirectory()) {
					SubProgressMonitor dirMon = new SubProgressMonitor(monitor, 1);
					File[] sub = getArtifactsFromFolder(new DirEntry(files[i], true), dirMon);
					
					for(int s = 0; s < sub.length;s++) {
						ret.add(sub[s]);
					}
					
					dirMon.done();
				}
				
				// Only readable regular files are tested and counted as work.
				if(files[i].isFile() && files[i].canRead()) {
					if(isArtifact(files[i])) {
						ret.add(files[i]);
					}
					
					monitor.worked(1);
				}
			}        
			
			
			File[] retFiles = new File[ret.size()];
			
			retFiles = (File[]) ret.toArray(retFiles);
			ret.clear();
			monitor.done();
			return retFiles;
		} finally {
			monitor.done();
		}    
	}
	/* (non-Javadoc)
	 * @see com.ibm.cic.dev.core.simplified.api.IFileCollector#containsMetadata()
	 */
	public boolean containsMetadata() {
		// True once any metadata entry has been recorded, whether or not the file still exists on
		// disk.
		if(fMetadata.size() > 0) {
			return true;	
		}
		
		return false;
	}
}
