/*
 * Keeps a repository's site properties in a Properties object that is read from and written back
 * to repository.config under the layout policy's top base directory, with reads going through the
 * shared file cache manager. load() parses the first readable main file and records the values of
 * CHILD_PREF_ keys as further site property file names. setProperty() and remove() set a dirty
 * flag, and save() writes only while that flag is set, then resets the cache's path tree for the
 * file. Child preference handlers come from the file named by a CHILD_PREF_<id> property and are
 * cached per file name, so load() must run before properties or child handlers return stored
 * values.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.internal.ComIbmCicCommonCorePlugin;
import com.ibm.cic.common.core.internal.repository.RepositoryPool;
import com.ibm.cic.common.core.preferences.CicDirPreferenceHandler;
import com.ibm.cic.common.core.preferences.CicLocationPreferenceHandler;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;
import com.ibm.cic.common.core.utils.FileURLUtil;
import com.ibm.cic.common.downloads.FileCacheManager;
import com.ibm.cic.common.logging.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class RepositoryFileBasedSiteProperties extends RepositorySiteProperties {
	/**
	 * Prefix of properties whose value names the file of a child preference handler, as in a key
	 * CHILD_PREF_<id>.
	 */
	private static final String SUB_PREF_HANDLER = "CHILD_PREF_"; //$NON-NLS-1$
	private static final String REP_CONFIG_FILE = "repository.config"; //$NON-NLS-1$
	public static final HashSet REP_MAIN_SITE_PROPERTY_FILES =
			//Defines the properties files that contain the repository properties.
			new HashSet(Arrays.asList(new String[] {REP_CONFIG_FILE}));

	/**
	 * Main property file names plus every CHILD_PREF_ value seen by load(InputStream);
	 * isSitePropertyFile() answers from it, and clear() does not empty it.
	 */
	private HashSet m_allSitePropertyFiles;
	/**
	 * Child preference handlers keyed by file name, filled by getChildPreferenceHandler() and
	 * emptied by clear().
	 */
	private HashMap m_childPreferences = new HashMap();
	/**
	 * File that save() writes; exists() and load() replace it with the main file name they found.
	 */
	protected String m_outputFileName = REP_CONFIG_FILE;
	LayoutPolicy m_layoutPolicy;
	private Properties m_properties;

	private static final Logger logger = Logger.getLogger(RepositoryFileBasedSiteProperties.class);

	/**
	 * Set by setProperty() and by remove() of a present key, and cleared by save(OutputStream,
	 * String); putAll() and clear() leave it unchanged.
	 */
	boolean m_dirty;
	/**
	 * Taken from the default repository pool at construction; exists() and load() read through it,
	 * while save() writes the file directly.
	 */
	FileCacheManager fcm = RepositoryPool.getDefault().getFileCacheManager();

    public RepositoryFileBasedSiteProperties(LayoutPolicy layoutPolicy) {
		m_layoutPolicy = layoutPolicy;

		m_properties = new Properties();
		m_dirty = false;
    	m_allSitePropertyFiles = new HashSet();
		m_allSitePropertyFiles.addAll(REP_MAIN_SITE_PROPERTY_FILES);
    }

    /**
     * Stops at the first main file the cache reports as present and makes it the output file; an
     * exception while resolving the location is logged at debug level and counts as not found.
     */
    public boolean exists() {
        boolean return_value = false;
        Iterator iter = REP_MAIN_SITE_PROPERTY_FILES.iterator();
        while(iter.hasNext() && !return_value) {
            String propName = (String)iter.next();

            try {
                ICicLocation loc = m_layoutPolicy.getFQTopBaseDirPath().append(propName);
                File conf = fcm.getFile(loc, false);
                return_value = conf != null && conf.exists();
            }
            catch (Exception e) {
                logger.debug(e);
            }

            if(return_value)
            	m_outputFileName = propName;
        }

        return return_value;
    }

    public boolean isSitePropertyFile(String name) {
        return m_allSitePropertyFiles.contains(name);
    }

    public void clear() {
        m_properties.clear();
        m_childPreferences.clear();
    }

    /**
     * Entries merge into the existing properties rather than replacing them; each CHILD_PREF_
     * value is then added as a site property file name.
     */
    protected void load(InputStream in) throws IOException {
        m_properties.load(in);

        for(Iterator iter = m_properties.entrySet().iterator(); iter.hasNext(); ) {
            Map.Entry element = (Map.Entry)iter.next();
            String key = (String)element.getKey();
            if(key.startsWith(SUB_PREF_HANDLER)) {
                m_allSitePropertyFiles.add(element.getValue());
            }
        }
    }

    InputStream getInputStream(File a_file) throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(a_file));
    }


    /**
     * Starts from a cannot-access status and loops only while it is not OK, so the first file that
     * loads ends the search. A null file or an I/O error keeps the error status and tries the next
     * name; any other exception ends the search with an error status carrying it.
     */
    public IStatus load() {
        IStatus return_value = new RepositoryStatus(RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, m_layoutPolicy.getRepository());

        try {
            //Try to read the site property files in the root of the repository
            Iterator iter = REP_MAIN_SITE_PROPERTY_FILES.iterator();
            while(iter.hasNext() && !return_value.isOK()) {
                String propName = (String)iter.next();
                ICicLocation loc = m_layoutPolicy.getFQTopBaseDirPath().append(propName);
                File file = fcm.getFile(loc, false);

                if (file != null) {
                    try {
                        InputStream in = getInputStream(file);
                        load(in);

                        in.close();
                        m_outputFileName = propName;
                        return_value = Status.OK_STATUS;
                    } catch (FileNotFoundException e) {
                        logger.debug("Repository site information not read: " + loc.toString()); //$NON-NLS-1$
                        logger.debug("Reason: " + e.getMessage()); //$NON-NLS-1$
                    } catch (IOException e) {
                        logger.debug("Repository site information not read: " + loc.toString()); //$NON-NLS-1$
                        logger.debug("Reason: " + e.getMessage()); //$NON-NLS-1$
                    }
                }
            }
        }
        catch (Exception e) {
            RepositoryStatus rs = new RepositoryStatus(
                    RepositoryStatus.ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY, m_layoutPolicy.getRepository());
            rs.setException(e);
            return_value =  rs;
        }

        return return_value;
    }

    public void putAll(Map map) {
        m_properties.putAll(map);
    }

    public boolean isEmpty() {
        return m_properties.isEmpty();
    }

    public Properties getProperties() {
    	return m_properties;
    }

    /**
     * Only a removal that finds a value marks the properties dirty, so removing an absent key does
     * not make save() write.
     */
    public Object remove(Object key) {
        Object return_value = m_properties.remove(key);
        if (return_value != null) {
            m_dirty = true;
        }
        return return_value;
    }

    /**
     * Writes each entry as a key=value line, escaping backslashes and, in keys, "=", ":" and spaces,
     * and ignores the header; a value with a line break will not read back the same through Properties.load().
     */
    protected void save(OutputStream out,String header)
	{
		PrintWriter writer = new PrintWriter(out);
		for (Iterator iter = m_properties.entrySet().iterator(); iter.hasNext();) {
			Map.Entry element = (Map.Entry) iter.next();
			writer.println(escape((String) element.getKey(), true) +'='+ escape((String) element.getValue(), false));
		}
		writer.flush();

		m_dirty = false;
	}

	/**
	 * Escapes backslashes everywhere and ':', ' ' and '=' only in keys: key a b=c becomes a\ b\=c
	 * and value C:\x becomes C:\\x, which Properties.load() reads back unchanged.
	 */
	private static String escape(String s, boolean isKey) {
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || (isKey && (c == ':' || c == ' ' || c == '=')))
				buf.append('\\');
			buf.append(c);
		}
		return buf.toString();
	}

	public void save() throws IOException {
        // Nothing is written unless a property changed since the last save; if the parent
        // directory is missing and cannot be created, the method returns silently and the
        // properties stay dirty.
        if(m_dirty) {
            File file = m_layoutPolicy.getFQTopBaseDirPath().append(m_outputFileName).toFile();
            if(!file.exists()) {
                File dir = file.getParentFile();
                if(!dir.exists()) {
                    if(!dir.mkdirs()) {
                        return;
                    }
                }
            }

            FileOutputStream out = null;
            out = new FileOutputStream(file.getCanonicalPath());

            save(out, null);
            out.close();
            // exists() reads through the file cache, which must not keep the file's absence
            fcm.resetPathTree(m_layoutPolicy.getFQTopBaseDirPath().append(m_outputFileName));
        }
    }

	/**
	 * Deletes the repository digest (repository.xml) of the repository, when there is one.
	 */
	public IStatus deleteRepositoryDigest() {
		ICicLocation location = m_layoutPolicy.getFQTopBaseDirPath().append(AbstractReadRepository.REPOSITORY_DIGEST_FILE);
		File file = location.toFile();
		// A missing digest is not an error and yields OK; after a delete the cache's path tree is
		// reset so cached lookups stop finding the file.
		if (file != null && file.exists()) {
			if (!file.delete())
				return new Status(IStatus.ERROR, ComIbmCicCommonCorePlugin.getPluginId(), IStatus.ERROR, NLS.bind(
						"Cannot delete {0}", file), null); //$NON-NLS-1$
			fcm.resetPathTree(location);
		}
		return Status.OK_STATUS;
	}

    public String getProperty(String a_id)
	{
		Object return_value = m_properties.get(a_id);
        // An absent key yields Preferences.STRING_DEFAULT_DEFAULT instead of null, so
        // getChildPreferenceHandler() can test length() without a null check.
        return return_value == null ? org.eclipse.core.runtime.Preferences.STRING_DEFAULT_DEFAULT : (String)return_value;
	}

	public void setProperty(String key, String value)
	{
		m_properties.put(key, value);
		m_dirty = true;
	}

	//Preference based methods
    public ICicPreferenceHandler getChildPreferenceHandler(String childHandlerId) {
        // The CHILD_PREF_<id> value names a file under the top base directory; because handlers
        // are cached by file name, two ids naming the same file share one handler, and without
        // such a property the base class decides.
        ICicPreferenceHandler return_value = null;

        String fileName = getProperty(SUB_PREF_HANDLER + childHandlerId);
        if(fileName.length() > 0) {
            if(m_childPreferences.containsKey(fileName)) {
                return_value = (ICicPreferenceHandler)m_childPreferences.get(fileName);
            }
            else {
                ICicLocation location = m_layoutPolicy.getFQTopBaseDirPath().append(fileName);
                // A location string that is a URL gets a URL-based handler, anything else a
                // directory-based one.
                boolean isURL = FileURLUtil.isURLString(location.toString(), true);

                if(isURL) {
                    return_value = new CicLocationPreferenceHandler(location.toURL());
                }
                else {
                    return_value = new CicDirPreferenceHandler(location.toString());
                }
                // An invalid handler is returned as null and not cached, so the next call builds
                // and validates it again.
                if(!return_value.isValid()) {
                    return_value = null;
                }
                if (return_value != null) {
                    m_childPreferences.put(fileName, return_value);
                }
            }
        }
        else {
            return_value = super.getChildPreferenceHandler(childHandlerId);
        }

        return return_value;
    }

    /**
     * Goes through setProperty(), so the mapping persists with the next save(); the file joins the
     * site property file set only once it is loaded back.
     */
    public void setChildPreference(String childHandlerId, String childHandlerFile){
        setProperty(SUB_PREF_HANDLER + childHandlerId, childHandlerFile);
    }

    public String getChildPreference(String childHandlerId) {
        return getProperty(SUB_PREF_HANDLER + childHandlerId);
    }
}
