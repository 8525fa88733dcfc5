/*
 * Wraps one XML text model element as an authored content item. setXMLTextModelItem copies the
 * element's id, version and property children into local fields, and setVersion and setProperty
 * write changes back to the element so both stay in step. getVersion re-reads the version
 * attribute from the element on each call. toContent serializes the whole XML model the element
 * belongs to and parses it into an IContent.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.internal.CICParser;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLModel;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorContent;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.model.ISourceFile;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.Version;

public abstract class SourceContent extends XMLMappedAuthorItem implements IAuthorContent {

	/**
	 * Set to the empty string when the id attribute is missing, so it is not null once an item has
	 * been set.
	 */
	String fId;
	String fVer;
	/**
	 * Property records in the order they were added, each keeping its backing XML item.
	 */
	ArrayList fProps = new ArrayList();
	ISourceFile fSourceFile;

	/**
	 * @param project
	 * @param parent
	 * @param childComparator
	 */
	public SourceContent(ICICProject project, IAuthorItem parent, Comparator childComparator) {
		super(project, parent, childComparator);
	}
	
	public void setXMLTextModelItem(IXMLTextModelItem item) {
		super.setXMLTextModelItem(item);
		fId = item.getAttributeValue("id"); //$NON-NLS-1$
		// A missing id becomes "" so the display string and getId callers never see null here.
		if (fId == null) fId = ""; //$NON-NLS-1$
		fVer = item.getAttributeValue("version"); //$NON-NLS-1$
		setDisplayString(ModelUtility.formatDisplayString(fId, fVer));
        // Cleared first so that setting a new item drops the properties of the previous one
        // instead of adding to them.
        fProps.clear();
		IXMLTextModelItem[] properties = item.getChildrenByName("property"); //$NON-NLS-1$
        for(int i = 0; i < properties.length; i++){
            addProperty(properties[i]);
        }
	}

	public String getId() {
		return fId;
	}
	public Version getVersion() {
		// Reading the attribute again picks up edits made directly in the XML item, and refreshes
		// fVer as a side effect.
		if (fItem != null) {
			fVer = fItem.getAttributeValue("version"); //$NON-NLS-1$
		}
		return IndexUtils.safeToVersion(fVer);
	}
	public String getSourceVersion() {
		return fVer;
	}
	public ISourceFile getSourceFile() {
		return fSourceFile;
	}

	public void setSourceFile(ISourceFile file) {
		this.fSourceFile = file;
	}

	/**
	 * ver must not be null, because its toString is called first.
	 */
	public void setVersion(Version ver) {
		String val = ver.toString();
		if (fItem != null) {
			fItem.setAttributeValue("version", val); //$NON-NLS-1$
		}
		fVer = val;
	}
	

	public String toString() {
		return getDisplayString();
	}

	public IContent toContent() throws CoreException {
		IXMLModel model  = getXMLTextModelItem().getModel();
		if (model == null) {
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(Messages.SourceContent_errNoXMLModel, null));
		}
		// Names the source for the parser: the source file's reference file name if one is set,
		// otherwise the display string.
		String path = getDisplayString();
		if (fSourceFile != null) {
			path = fSourceFile.getReferenceFileName();
		}
		InputStream in = null;
		try {
			String str = CicXMLCore.getDefault().getSerializer(true, false).serialize(model);
			in = Encodings.UTF8.toInputStream(str);
			CICParser parser = new CICParser(CICDevCore.getDefault().getBundle().getBundleContext());
			parser.setIncludeBuildData(true);
			IContent c = parser.parse(in, path);
			IStatus s = parser.getStatus();
			// Only ERROR severity aborts; warnings still return the parsed content.
			if (s.matches(IStatus.ERROR)) {
				throw new CoreException (s);
			}
			return c;
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			throw new CoreException(CICDevCore.getDefault().createErrorStatus(Messages.SourceContent_errConvertToCic, e));
		} finally {
			FileUtil.close(in);
		}

	}
	
    public String[] getProperties() {
        String[] names = new String[fProps.size()];
        for(int i = 0; i < names.length; i++){
            Property prop = (Property)fProps.get(i);
            names[i] = prop.Name;
        }
        return names;
    }

    /**
     * Returns the first property whose name matches, or null if none does; propName must not be
     * null.
     */
    public String getPropertyValue(String propName) {
        Iterator iter = fProps.iterator();
        while(iter.hasNext()){
            Property next = (Property)iter.next();
            if(propName.equals(next.Name)){
                return next.Value;
            }
        }
        return null;
    }

    /**
     * An existing property gets its cached value and its XML value attribute both updated, so the
     * two never differ. Otherwise a new property element is cached and then appended to this
     * item's element.
     */
    public void setProperty(String key, String value) {
		Iterator iter = fProps.iterator();
		while(iter.hasNext()){
			Property next = (Property)iter.next();
			if(key.equals(next.Name)){
				next.Value= value;
				next.item.setAttributeValue("value", value); //$NON-NLS-1$
				return;
			}
		}

		IXMLTextModelItem newProp = CicXMLCore.getDefault().createItem("property"); //$NON-NLS-1$
		newProp.setAttributeValue("name", key); //$NON-NLS-1$
		newProp.setAttributeValue("value", value); //$NON-NLS-1$
		addProperty(newProp);
		getXMLTextModelItem().addChild(newProp);

	}

	/**
     * <p>Adds a property to the item's list of properties</p>
     */
    void addProperty(IXMLTextModelItem item){
        // Name or Value stays null when its attribute is missing; a null Name never matches a
        // lookup because the key's equals is called.
        Property prop = new Property();
        prop.Name = item.getAttributeValue("name"); //$NON-NLS-1$
        prop.Value = item.getAttributeValue("value"); //$NON-NLS-1$
        prop.item = item;
        fProps.add(prop);
    }

    static class Property {
        String Name, Value;
        IXMLTextModelItem item;
    }
}
