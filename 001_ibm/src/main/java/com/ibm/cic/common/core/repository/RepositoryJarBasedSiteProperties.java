/*
 * Reads and writes the main site property file as an entry inside the repository's zip file,
 * reached through the JarRepository's zip handler, instead of as a file in a directory. exists()
 * and load() look the entry up by name and record it as the output file, and save() adds it back
 * under that name through the handler.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;
import com.ibm.cic.common.logging.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RepositoryJarBasedSiteProperties extends
		RepositoryFileBasedSiteProperties {

	private static final Logger logger = Logger.getLogger(RepositoryJarBasedSiteProperties.class);

	protected JarRepository getJarRepository() {
		// The layout policy's repository must be a JarRepository, or this cast throws
		// ClassCastException.
		return (JarRepository)m_layoutPolicy.getRepository();
	}
	
	public RepositoryJarBasedSiteProperties(LayoutPolicy layoutPolicy) {
		super(layoutPolicy);
	}
	
	public void save() throws IOException
	{		
		IZipFileHandler zipHandler = getJarRepository().getJHandler();
		// Writes without checking the dirty flag; if the zip cannot be opened for changes nothing
		// is written and no error is raised, and the handler is closed even when writing fails.
		if(zipHandler.openToAddOrDeleteFiles()) {
			try {
				ZipOutputStream zout =  zipHandler.startAddingFile(m_outputFileName);
				save(zout, null);
				zipHandler.completeAddingFile();
			} finally {
				zipHandler.close();
			}
		}
	}

    public boolean exists() {
        IZipFileHandler zipHandler = getJarRepository().getJHandler();
        if(zipHandler.getFile().exists()){
            Set names = zipHandler.getFileNames();

            Iterator iter = REP_MAIN_SITE_PROPERTY_FILES.iterator();
            while(iter.hasNext()){
                String propName = (String)iter.next();
                if(names.contains(propName)) {
                    m_outputFileName = propName;
                    return true;
                }
            }
        }

        return false;
    }

	public IStatus load() {
	    try {
	        IZipFileHandler zipHandler = getJarRepository().getJHandler();
	        if(zipHandler.getFile().exists()){
	            ZipFile zfi = new ZipFile(zipHandler.getFile());
	            ZipEntry ze = null;
	            String propName = null;

	            Iterator iter = REP_MAIN_SITE_PROPERTY_FILES.iterator();
	            // The update clause looks up the entry for the name just taken, so the loop stops
	            // at the first main file present in the zip, and ze stays null when none is.
	            for(; iter.hasNext() && ze == null; ze = zfi.getEntry(propName)){
	                propName = (String)iter.next();
	            }
	            if(ze != null){
	                m_outputFileName = propName;
	                InputStream input = zfi.getInputStream(ze);
	                load(input);
	            }

	            zfi.close();
	            // A zip with no main property file still yields OK with no properties loaded; only
	            // a missing zip or an I/O error gives the cannot-access status.
	            return Status.OK_STATUS;
	        }
	    } catch (IOException e) {
	        logger.debug("Repository site information not read. "); //$NON-NLS-1$
	        logger.debug("Reason: " + e.getMessage()); //$NON-NLS-1$
	    }

	    return new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY,
	            m_layoutPolicy.getRepository());
	}    
	
	
    public ICicPreferenceHandler getChildPreferenceHandler(String childHandlerId) {
        // Child preference handlers are never offered for zip repositories, so a metadata map
        // adapter built on these properties receives null and does nothing.
        return null;
	}
}
