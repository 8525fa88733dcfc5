package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.logging.ExceptionUtil;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.IRepositoryReference;
import com.ibm.cic.dev.core.XMLUtility;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.internal.UIRepoRef;
import com.ibm.cic.dev.core.metadata.ICreateMetadata;
import com.ibm.cic.dev.core.metadata.MetadataCreatorFactory;
import com.ibm.cic.dev.core.model.IDOMReader;
import com.ibm.cic.dev.core.model.IDOMSerializable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *  describes a capilano repository
 */

public class RepositoryProjectModel {

    private static final String POUND = "#"; //$NON-NLS-1$
	private static final String TRUE = "true"; //$NON-NLS-1$
	public static final String ROOT_FILE = ".capilanoRepo"; //$NON-NLS-1$
    private IProject fProject;
    private IRepositoryReference fRef;
	private ICreateMetadata fGenerator;
    private boolean fRelativePath;
    
	//element names
    private static final String TAG_ROOT = "Repository"; //$NON-NLS-1$
    
    //attributes
    private static final String ATTR_TYPE = "type"; //$NON-NLS-1$
    private static final String ATTR_LOC = "location"; //$NON-NLS-1$
    
    //types
    private static final String VAL_LOCAL = "local"; //$NON-NLS-1$
    private static final String VAL_HTTP = "http"; //$NON-NLS-1$
    
   
    
    private static final String TAG_GENERATOR = "Generator"; //$NON-NLS-1$
    private static final String ATTR_GEN_ID = "id"; //$NON-NLS-1$
    private static final String ATTR_RELATIVE = "relative"; //$NON-NLS-1$
    
	public static final String OVERRIDE_FILE = "repositories.properties"; //$NON-NLS-1$
    
    private static final String ATTR_COMPAT = "compatibility"; //$NON-NLS-1$
    private static final String ATTR_CACHE_ARTIFACTS = "artifactCache"; //$NON-NLS-1$
	private String fCompat;
	private boolean fOverride;
	private boolean fRead;
	private IFile fFile;
	private boolean fCacheArtifacts;
	private ArrayList fErrs = new ArrayList();
	private ArrayList fWarnings = new ArrayList();
	
	/**
	 * Create a RepositoryProjectModel from the given project
	 * @param p
	 */
	public RepositoryProjectModel(IProject p) {
		fProject = p;
		fErrs = new ArrayList();
		fWarnings = new ArrayList();
		// fFile is only set by this constructor. Without the root file the model stays unread,
		// fRef stays null, and writeRoot then needs force.
		fFile = fProject.getFile(ROOT_FILE);
		if(fFile.exists()){
			InputStream in = null;
			try {
				in= fFile.getContents(true);
				readRoot(in);
				// The override is read after readRoot, so a repositories.properties entry replaces
				// whatever reference the root file produced, including the project-location
				// reference set for a generator.
				IFile repoProps = p.getFile(OVERRIDE_FILE);
				if(repoProps.exists()){
					checkForOverride(repoProps.getLocation().toFile());
				}
			} catch (CoreException e) {
			    CICDevCore.getDefault().logException(e);
			} finally {
				FileUtil.close(in);
				in = null;
			}
		}
	}
	
	/**
	 * look for the override file in the project
	 * @param path
	 */
	private void checkForOverride(File path) {
		if(!path.exists()) {
			return;
		}
		LineModel lines = new LineModel(path);
		// If reading fails, the error is logged and any lines already read are still processed.
		try {
			lines.read();
		} catch (IOException e) {
			CICDevCore.getDefault().logException(e);
		}
		Iterator iter = lines.lineIterator();
		while (iter.hasNext()) {
			String line = (String) iter.next();
			// Lines whose trimmed text starts with # are skipped. Every other matching line
			// overwrites fRef, so the last valid line wins.
			if(!line.trim().startsWith(POUND)){
				int eqIdx = line.indexOf('=');
				// Both the key and the value must be non-empty. For example, "repo=" and "=x" are
				// ignored, while "repo=/opt/r" yields "/opt/r", which is not trimmed.
				if(eqIdx > 0 && (eqIdx +1 < line.length())){
					String repo = line.substring(eqIdx + 1);
					//determine if it's a url or a file loc.
					try {
						new URL(repo);
						fRef = new UIRepoRef(repo, IRepositoryReference.TYPE_HTTP);
						fOverride = true;
					} catch (MalformedURLException e) {
						fRef = new UIRepoRef(repo, IRepositoryReference.TYPE_LOCAL);
						fOverride = true;
					}
					
				}
			}
		}
		
		lines.dispose();
	}
	
	/**
	 * 
	 * @param capilanoFile
	 */
	public RepositoryProjectModel(File capilanoFile) {
		// A missing or unreadable file leaves the model unread. Because fProject is null here,
		// relative locations are not resolved against a project.
		if(!(capilanoFile.exists() && capilanoFile.canRead()))
			return;

		FileInputStream fin = null;
		try{
			fin = new FileInputStream(capilanoFile);
			readRoot(fin);
			File parent = capilanoFile.getParentFile();
			File repoProps = new File(parent, OVERRIDE_FILE);
			checkForOverride(repoProps);
		} catch (Exception ex) {
			ExceptionUtil.debugLogToReview(ex);
		}finally {
			FileUtil.close(fin);
			fin = null;
		}
	}
	
	/**
	 * 
	 * @return returns the compatibility version string of this model
	 */
	public String getCompatibility(){
	    return fCompat;
	}
	
	/**
	 * Set the compatibility version for this model
	 * @param ver the version to set
	 */
	public void setCompatibility(Version ver){
	    if(ver != null)
	        fCompat = ver.toString();
	    else
	        fCompat = null;
	}
	
	/**
	 * Returns the severity of the last WARNING or ERROR entry, not the highest one. For example,
	 * [ERROR, WARNING] gives WARNING. Other severities are ignored, and an empty array gives 0.
	 */
	private int checkResults(IStatus[] stats){
	    int max = 0;
	    for (int i = 0; i < stats.length; i++) {
            switch(stats[i].getSeverity()){
            case IStatus.WARNING:
                max = IStatus.WARNING;
                fWarnings.add(stats[i]);
                break;
            case IStatus.ERROR:
                max = IStatus.ERROR;
                fErrs.add(stats[i]);
            }
        }
	    
	    return max;
	}
	
	private synchronized void readRoot(InputStream stream) throws CoreException{
		Document doc = XMLUtility.readDocument(stream);
		NodeList list = doc.getElementsByTagName(TAG_ROOT);
		// getElementsByTagName searches all descendants, and only the first Repository element is
		// used.
		Element root = (Element)list.item(0);
		String loc = root.getAttribute(ATTR_LOC);
		String type = root.getAttribute(ATTR_TYPE);
		// An absent DOM attribute comes back as an empty string rather than null, so a missing
		// "relative" or "artifactCache" means false. A missing "compatibility" leaves fCompat
		// empty, not null.
		String relative = root.getAttribute(ATTR_RELATIVE);
		String attrCacheArts = root.getAttribute(ATTR_CACHE_ARTIFACTS);
		fCompat = root.getAttribute(ATTR_COMPAT);
		if(relative != null){
		    fRelativePath = TRUE.equals(relative);
		}
		// Any type other than "http", including "local" or none, is treated as a local path.
		if(VAL_HTTP.equals(type)){
			fRef = new UIRepoRef(loc, IRepositoryReference.TYPE_HTTP);
		}else{
		    if(fRelativePath && fProject != null){
		        IPath projPath = fProject.getLocation();
		        // For example, project /ws/p with location "repo" resolves to /ws/p/repo.
		        projPath= projPath.append(loc);
		        loc = projPath.toOSString();
		    }
			fRef = new UIRepoRef(loc, IRepositoryReference.TYPE_LOCAL);
		}
		if (attrCacheArts != null) {
			fCacheArtifacts = TRUE.equals(attrCacheArts);
		}
		
		NodeList gen = root.getElementsByTagName(TAG_GENERATOR);
		// A generator is used only when there is exactly one Generator element. An unknown id
		// leaves fGenerator null and the location unchanged.
		if(gen != null && gen.getLength() == 1){
			Element genRoot = (Element)gen.item(0);
			String genId = genRoot.getAttribute(ATTR_GEN_ID);
			fGenerator = MetadataCreatorFactory.getCreator(genId);
			if(fGenerator != null){
				NodeList l = genRoot.getChildNodes();
				for (int t = 0; t < l.getLength(); t++) {
					if(l.item(t) instanceof Element){
						IDOMReader r = fGenerator.getReader();
						IStatus[] stat = r.read((Element)l.item(t));
						// stop after the first element read without warnings or errors
						if(checkResults(stat) == 0)
						    break;
					}
				}

				// With a generator and a project, the repository is always the project folder,
				// replacing the location attribute.
				if(fProject != null){
					fRef = new UIRepoRef(fProject.getLocation().toOSString(), IRepositoryReference.TYPE_LOCAL);
				}
			}
		}
		// Only reached if parsing completed, which is what lets writeRoot run without force.
		fRead = true;
	}
	
	/**
	 * Saves the model on disk
	 * @param force  force this write
	 * @throws Exception  Something happened during write
	 */
	public synchronized void writeRoot(boolean force) throws Exception{
		IFile file = fProject.getFile(ROOT_FILE);
		// Refuses to overwrite the file with an unread, mostly empty model unless forced.
		if(!fRead && !force){
			throw new Exception(Messages.bind(Messages.RepositoryProjectModel_errNotInitialed, fFile.getLocation().toOSString()));
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = doc.createElement(TAG_ROOT);
		doc.appendChild(root);
		if(fRef != null){
			if(fRef.getType() == IRepositoryReference.TYPE_HTTP){
				root.setAttribute(ATTR_TYPE, VAL_HTTP);
				// The artifact cache flag is written only for http references.
				root.setAttribute(ATTR_CACHE_ARTIFACTS, String.valueOf(fCacheArtifacts));
			} else {
				root.setAttribute(ATTR_TYPE, VAL_LOCAL);
			}
			String outpath = fRef.getLocation();
			if(fRelativePath){
			    IPath p = new Path(outpath);
			    IPath projPath = fProject.getLocation();
			    // Strips the segments shared with the project location. For example, /ws/p/repo
			    // under project /ws/p is written as "repo".
			    int matches = p.matchingFirstSegments(projPath);
			    p = p.removeFirstSegments(matches);
			    for (int i = matches; i < projPath.segmentCount(); i++) {
			        p = new Path("..").append(p); //$NON-NLS-1$
			    }
			    outpath = p.toPortableString();
			    root.setAttribute(ATTR_RELATIVE, TRUE);
			}
			root.setAttribute(ATTR_LOC, outpath);
		}
		if(fCompat != null){
		    root.setAttribute(ATTR_COMPAT, fCompat);
		}
		
		if(fGenerator != null){
			Element genRoot = doc.createElement(TAG_GENERATOR);
			genRoot.setAttribute(ATTR_GEN_ID, fGenerator.getId());
			IDOMSerializable ser = fGenerator.getPersistanceNode();
			Element serNode = ser.toElement(doc);
			root.appendChild(genRoot);
			genRoot.appendChild(serNode);
		}
		// The file is written straight to disk, outside the workspace API.
		Transformer megatron = TransformerFactory.newInstance().newTransformer();
        StreamResult out = new StreamResult(file.getLocation().toFile());
        megatron.transform(new DOMSource(doc), out);
        // The refresh brings the workspace back in sync with the file written above.
        if(fFile != null){
        	fFile.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
        }
	}
	
	/**
	 * Set the repository reference
	 * @param reference the new references associated with this project
	 * 
	 * @throws Exception
	 */
	public void setRepositoryReference(IRepositoryReference reference) throws Exception{
		fRef = reference;
	}

	/**
	 * Returns the reference associated with this project
	 * @return the current reference
	 */
	public IRepositoryReference getRepositoryReference(){
		return fRef;
	}

	/**
	 * Sets the metadata generator
	 * @param generator
	 */
	public void setMetadataGenerator(ICreateMetadata generator){
		fGenerator = generator;
	}

	/**
	 * Gets the metadata generator
	 * @return
	 */
	public ICreateMetadata getGenerator(){
		return fGenerator;
	}

	/**
	 * Sets whether the repository reference should be used as a relative or absolute path
	 * @param value
	 */
	public void setLocationIsRelative(boolean value) {
		fRelativePath = value;
	}

	/**
	 * Determines if the repository reference is relative or absolute
	 * @return
	 */
    public boolean isLocationRelative() {
        return fRelativePath;
    }

    /**
     * Is the repository referenced by this job being overridden by a file called repositories.properties in the eclipse project?
     * @return a boolean indicated whether the repository is being overridden
     */
	public boolean isRepositoryOverriden() {
		return fOverride;
	}

	/**
	 * Removes an override if a repositories.properties file exists in the project
	 * @throws CoreException
	 */
	public void removeOverride() throws CoreException {
		// Only the file is deleted. fOverride and the overriding fRef stay in memory until the
		// model is read again.
		if(fOverride) {
			IFile f = fProject.getFile(OVERRIDE_FILE);
			if (f.isAccessible()) {
				f.delete(true, new NullProgressMonitor());
			}
		}
	}

	/**
	 * Returns a list of the errors
	 * @return an array of the errors generated by reading this model
	 */
	public IStatus[] getErrors() {
		// Returns a new array, so callers cannot change the stored lists.
		return (IStatus[])fErrs.toArray(new IStatus[fErrs.size()]);
	}

	/**
	 * @return a list of the warnings generated from reading this model
	 */
	public IStatus[] getWarnings(){
		return (IStatus[])fWarnings.toArray(new IStatus[fWarnings.size()]);
	}

	/**
	 * gets the artifact cache value for this model
	 * @return the artifactCache
	 */
	public boolean getCacheArtifacts() {
		return fCacheArtifacts;
	}

	/**
	 * @param cache the artifactCache to set
	 */
	public void setCacheArtifacts(boolean cache) {
		fCacheArtifacts = cache;
	}
}
