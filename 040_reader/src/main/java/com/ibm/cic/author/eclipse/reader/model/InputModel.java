/*
 * Reads an input XML file through a SAX parser into per-id lists of operations for plugin and
 * feature elements, plus one flat list of properties. The constructor opens the file and drives
 * parse, which calls back startElement and endElement. startElement resolves the id of each plugin
 * or feature element to its list and keeps that list in the shared operations field, so nested
 * chmod, symlink and dependency elements land in it until endElement clears the field. Failures
 * while reading or parsing are kept as an error status instead of being thrown from the
 * constructor.
 */
package com.ibm.cic.author.eclipse.reader.model;

import com.ibm.cic.author.eclipse.reader.internal.Messages;
import com.ibm.cic.author.eclipse.reader.proxy.content.BundleInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class InputModel extends BaseModel {
	/**
	 * Keyed by plugin id; each value is a List of that plugin's Chmod, SymLink, Dependency,
	 * CleanupConfigOnUninstall or BundleInfo entries.
	 */
	private Map pluginsMap = new HashMap();
	/**
	 * Keyed by feature id; each value is a List in the same form as pluginsMap.
	 */
	private Map featuresMap = new HashMap();
	private List propertiesList = new ArrayList();
    /**
     * Set by the parser before callbacks start and read only to put line numbers into SAXException
     * messages.
     */
    private Locator locator;

	private static final String PLUGIN = "plugin"; //$NON-NLS-1$
	private static final String FEATURE = "feature"; //$NON-NLS-1$
	private static final String PROPERTY = "property"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	
	/**
	 * List to keep track of information for a given plugin or feat id 
	 * for file system operations like chmod and symlink.
	 */
	private List operations;
	
	public InputModel(File file) {
		super(file);
		
		// Make sure the file exists
		if(!file.exists() || !file.isFile()){
			// A missing path or a directory is not parsed, and this error status carries no
			// exception.
			setStatus(errorStatus(Messages.bind(Messages.InputModel_CannotProcessFile, file.getAbsolutePath()), null));
		}
		else{
			// Any exception becomes an error status, including a NumberFormatException from a bad
			// startLevel and an IllegalArgumentException from the nested entry constructors; the
			// maps keep whatever was read before the failure, and the stream is closed either way.
			try (InputStream in = new FileInputStream(file)) {
				this.parse(in);
			} catch (Exception e){
				setStatus(errorStatus(Messages.bind(Messages.InputModel_CannotProcessFile, file.getAbsolutePath()), e));
			} 
		}
	}
		
	
	/**
	 * Synchronized so that two parses on the same instance cannot interleave their use of the
	 * operations field and the maps.
	 */
	public synchronized void parse(InputStream in) throws SAXException, IOException {
		getParser().parse(new InputSource(in), this);
	}
	
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		
		String currentTag = localName.trim();
		int startLevel;
		boolean start;
		
		// A repeated id reuses the existing list, so operations from several elements with the
		// same id accumulate in one list.
		if ( currentTag.equals(PLUGIN) || currentTag.equals(FEATURE) ) {
			String id = attributes.getValue(ID);
			if ( id == null || id.length() == 0 ) {
				throw new SAXException("id for "+currentTag+" not defined in line "+locator.getLineNumber()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if ( currentTag.equals(PLUGIN) ) {
				operations = (List)pluginsMap.get(id);
			}
			else {
				operations = (List)featuresMap.get(id);
			}
			if( operations == null ) {
				operations = new ArrayList(1);
				if ( currentTag.equals(PLUGIN) ) {
					pluginsMap.put(id, operations);
				}
				else {
					featuresMap.put(id, operations);
				}
			}
		}

		if (currentTag.equals(PLUGIN))
		{
			// Boolean.valueOf is true only for the text true in any letter case, so a missing
			// attribute counts as false; when cleanup is set, start and startLevel on the same
			// element are ignored.
			if (Boolean.valueOf(attributes.getValue("cleanupConfigOnUninstall"))){ //$NON-NLS-1$
			    operations.add(new CleanupConfigOnUninstall(true));
			} else if (attributes.getValue("startLevel") != null || attributes.getValue("start") != null) {  //$NON-NLS-1$ //$NON-NLS-2$
				BundleInfo bundleInfo = new BundleInfo();
				// -2, the same default BundleInfo uses, is kept when startLevel is absent or
				// empty; for example, start="true" alone yields startLevel -2 with start true.
				startLevel = -2;
				start = false;
				String tmpStartLevel = attributes.getValue("startLevel"); //$NON-NLS-1$
			
				if( tmpStartLevel != null && tmpStartLevel.length() > 0 ){
					startLevel = Integer.parseInt(tmpStartLevel);
				}
				bundleInfo.setStartLevel(startLevel);
				
				start = Boolean.valueOf(attributes.getValue("start")).booleanValue(); //$NON-NLS-1$
				bundleInfo.setStart(start);
				
				operations.add(bundleInfo);
			}
			
		}

		// These nested entries go into whichever list the enclosing plugin or feature element
		// selected.
		if ( currentTag.equals("chmod") ) { //$NON-NLS-1$
			operations.add(new Chmod(attributes.getValue("path"),attributes.getValue("perm"),attributes.getValue("recursive"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		else if( currentTag.equals("symlink") ) { //$NON-NLS-1$
			operations.add(new SymLink(attributes.getValue("link"),attributes.getValue("target"))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else if ( currentTag.equals("dependency") ) { //$NON-NLS-1$
			operations.add(new Dependency(attributes.getValue(ID)));
		}
		else if ( currentTag.equals(PROPERTY) ) {
			// Properties go into one document-wide list, independent of any enclosing plugin or
			// feature.
			propertiesList.add(new Property(attributes.getValue("key"), attributes.getValue("value"))); //$NON-NLS-1$
		}
		else if( currentTag.equals("input") || currentTag.equals(PLUGIN) || currentTag.equals(FEATURE) ){ //$NON-NLS-1$
			// nothing more to do for input; plugin and feature are handled above
		}
		else {
			// Any other element name stops the parse; the constructor turns this into an error
			// status.
			throw new SAXException(currentTag+ "in line " + locator.getLineNumber() + " not a valid tag"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * path and perm must be non-empty. recursive stays false unless a non-empty string is passed,
	 * and new Boolean parses it ignoring case, so "TRUE" gives true and "yes" gives false.
	 */
	public class Chmod {
		public String path;
		public String perm;
		public boolean recursive = false;

		Chmod(String path, String perm) {
			if ( path == null || perm == null || path.length() == 0 || perm.length() == 0 ) {
				throw new IllegalArgumentException("invalid attributes to chmod");
			}
			this.path = path;
			this.perm = perm;
		}	

		Chmod(String path, String perm, String recursive) {
			if ( path == null || perm == null || path.length() == 0 || perm.length() == 0 ) {
				throw new IllegalArgumentException("invalid attributes to chmod");
			}
			this.path = path;
			this.perm = perm;
			if ( recursive != null && recursive.length() > 0 ) {
				this.recursive = (new Boolean(recursive)).booleanValue();
			} 
		}

		public String toString () {
			return "chmod path="+path+" perm="+perm+" recursive="+recursive;
		}
	}

	/**
	 * Both link and target must be non-empty, otherwise the element aborts the parse.
	 */
	public class SymLink {
		public String link;
		public String target;

		SymLink(String link, String target) {
			if ( link == null || target == null || link.length() == 0 || target.length() == 0 ) {
				throw new IllegalArgumentException("invalid attributes to symlink");
			}
			this.link = link;
			this.target = target;
		}	

		public String toString () {
			return "symlink link="+link+" target="+target;
		}
	}

	public class Dependency {
		public String id;

		Dependency(String id) {
			if ( id == null || id.length() == 0 ) {
				throw new IllegalArgumentException("invalud attributes to dependency");
			}
			this.id = id;
		}	

		public String toString () {
			return "dependency id="+id;
		}
	}

	public class CleanupConfigOnUninstall{
		public boolean cleanup = false;
		
		CleanupConfigOnUninstall(boolean cleanupOnUninstall){
			this.cleanup = cleanupOnUninstall; 
		}
		
		public String toString(){
			return "cleanupConfig cleanup="+cleanup;
		}
	}

	/**
	 * Both key and value must be non-empty, so a property with value="" aborts the parse.
	 */
	public class Property { 
		public String key;
		public String value;

		Property (String key, String value) {
			if ( key == null || value == null || key.length() == 0 || value.length() == 0 ) {
				throw new IllegalArgumentException("invalid attributes to property");
			}
			this.key = key;
			this.value = value;
		}	

		public String toString () {
			return "property key="+key+" value="+value;
		}
	}

	/**
	 * Returns the live map rather than a copy, so callers see the parsed lists directly.
	 */
	public Map getPluginsMap() {
		return pluginsMap;
	}
	
	public Map getFeaturesMap() {
		return featuresMap;
	}

	public List getPropertyList() {
		return propertiesList;
	}

    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }
	
	public void endElement(String uri, String localName, String name){
		String currentTag = localName.trim();
		
		// Clearing the field at the end of a plugin or feature keeps later nested entries out of
		// that element's list.
		if ( currentTag.equals(PLUGIN) || currentTag.equals(FEATURE) || currentTag.equals(PROPERTY)) {
			operations = null;
		}
	}
	
	/**
	 * Convenience method used to return an error status
	 * 
	 * @param message
	 * @param e
	 * @return error status
	 */
	public IStatus errorStatus(String message, Exception e){
		return new Status(IStatus.ERROR, "com.ibm.cic.author.eclipse.reader", 0, message, e);
	}
	
}
