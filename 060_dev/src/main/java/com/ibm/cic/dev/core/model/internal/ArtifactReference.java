/*
 * Wraps an artifact or zip reference element as an author item and caches its attributes in fields
 * when setXMLTextModelItem is called. The getters read those fields, while the download and
 * install size methods read and write the wrapped element directly. A non-empty key, when it
 * parses as a colon key, supplies the id and version. An associated artifact is kept both in a
 * field and as data on the element, so it survives a re-read of that element.
 */
package com.ibm.cic.dev.core.model.internal;

import com.ibm.cic.common.core.model.adapterdata.impl.MapToLegacyKeyUtil;
import com.ibm.cic.common.core.utils.Util;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.index.IndexUtils;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorArtifactReference;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.model.ICICProject;
import com.ibm.cic.dev.core.simplified.api.ISimpleArtifact;

import java.util.Comparator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;

/**
 * 
 * {@link IAuthorArtifactReference}
 * 
 */
public class ArtifactReference extends XMLMappedAuthorItem implements
        IAuthorArtifactReference {
	private static final String TRUE = "true"; //$NON-NLS-1$
	
	/**
	 * 1 for a zip element and 2 for any other element name; it stays 0 until an element has been
	 * set.
	 */
	byte fArtifactType;
    String fId;
    String fKey;
    String fTypeStr;
    String fExt;
    VersionRange fTol;
   
    String fVersion;
    ISimpleArtifact fAssociated;
    boolean fExploded;
	/**
     * Construct a new artifact reference
     * 
     * @param project
     *            project that owns this item
     * @param parent
     *            parent item
     * @param childComparator
     *            comparator to use for sorting children
     */
    public ArtifactReference(ICICProject project, IAuthorItem parent,
            Comparator childComparator) {
        super(project, parent, childComparator);
    }

    public byte getType() {
        return TYPE_ARTIFACT_REF;
    }
    
    public byte getArtifactType(){
    	return this.fArtifactType;
    }

    public String getId() {
        return fId;
    }

    public String getKey() {
        return fKey;
    }

    public VersionRange getTolerance() {
        return fTol;
    }

    /**
     * The display string may be set twice: first by element kind, then by the key or by the id and
     * tolerance, so the kind label never lasts past the end.
     */
    public void setXMLTextModelItem(IXMLTextModelItem item) {
        super.setXMLTextModelItem(item);
        fArtifactType = 0;
        if("zip".equals(item.getName())){ //$NON-NLS-1$
        	fArtifactType = 1;
        	setDisplayString("zip"); //$NON-NLS-1$
        }else{
        	fArtifactType = 2;
        	setDisplayString("artifact"); //$NON-NLS-1$
        }
        
        
        fKey = item.getAttributeValue("key"); //$NON-NLS-1$
        fId = item.getAttributeValue("id"); //$NON-NLS-1$
        fVersion = item.getAttributeValue("version"); //$NON-NLS-1$
        fTol = IndexUtils.safeToRange(item.getAttributeValue("tolerance")); //$NON-NLS-1$
        fTypeStr = item.getAttributeValue("type"); //$NON-NLS-1$
        fExt = item.getAttributeValue("ext"); //$NON-NLS-1$
        String exp = item.getAttributeValue("exploded"); //$NON-NLS-1$
        // Only the exact lowercase value true marks the reference as exploded.
        if(exp != null && exp.length() > 0 && TRUE.equals(exp)){
        	fExploded = true;
        }
        // A non-empty key wins: it becomes the display string, and if it parses, its identity and
        // version replace fId and fVersion; if parsing yields null, the attribute values stay.
        if (fKey != null && fKey.length() > 0){
            setDisplayString(fKey);
            //also parse id/version
            MapToLegacyKeyUtil.ColonArtifactKeyInfo info = MapToLegacyKeyUtil.parseForColonArtifactKey( fKey );
            if ( info != null ) {
                fId = info.getIdentity();
                fVersion = info.getVersion();
            }
        }
        else{
            // Without a key, the display string is the id followed by a space and the tolerance
            // text when a range exists; with neither, it is an empty string.
            StringBuffer buf = new StringBuffer();
            if(fId != null){
                buf.append(fId);
            }
            if(fTol != null){
                buf.append(' ');
                buf.append(fTol.toString());
            }
            setDisplayString(buf.toString());
        }
        // Restores an artifact that associateArtifact stored on the element, so re-reading the
        // same element keeps the association.
        Object o = item.getData("artifact"); //$NON-NLS-1$
        if(o instanceof ISimpleArtifact){
            fAssociated = (ISimpleArtifact)o;
        }
    }
    
    /**
     * Get the version parsed from the version string
     * @return version, or whatever IndexUtils yields for a missing/invalid string
     */
    public Version getVersion() {
        return IndexUtils.safeToVersion(fVersion);
    }
    
    public String getVersionStr(){
    	return fVersion;
    }
    
    public String getExt() {
        return fExt;
    }

    public String getTypeString() {
        return fTypeStr;
    }

    /**
     * Get artifact chosen to test/have populated by a real repo
     * @return
     */
    public ISimpleArtifact getAssociatedArtifact(){
        return fAssociated;
    }
    
	public void associateArtifact(ISimpleArtifact af) {
		fAssociated = af;
		// The artifact is also stored on the element under the key that setXMLTextModelItem reads
		// back; this step is skipped when no element has been set.
		if(fItem != null)
			fItem.setData("artifact", af); //$NON-NLS-1$
	}
	
	/**
	 * Set the download size of this artifact, warning if a different size was
	 * already specified
	 * @param size
	 */
	public IStatus setDownloadSize(long size) {
		// The old value is read before it is overwritten; a warning comes back only when it has at
		// least two characters, parses as a number and differs (old 2048, new 4096). An old value
		// that will not parse gives OK.
		String dlSize = fItem.getAttributeValue("downloadSize"); //$NON-NLS-1$
		fItem.setAttributeValue("downloadSize", String.valueOf(size)); //$NON-NLS-1$
		if (dlSize != null && dlSize.length() > 1) {
			try {
				Long l = Long.valueOf(dlSize);
				if (!l.equals(size)) {
					Status ret = new Status(IStatus.WARNING, "com.ibm.cic.dev.core", Messages.bind(Messages.ArtifactReference_updateDlSize, fId), null); //$NON-NLS-1$
					return ret;
				}
				
			} catch (NumberFormatException n) {
			}
		}
		
		return Status.OK_STATUS;
	}
	
	
	public boolean isInstallSizeSet() {
		if (fItem.getAttributeValue("installSize") != null) { //$NON-NLS-1$
            return true;
        }
        return false;
	}
	
	
	public void setInstallSize(long size) {
		// An existing installSize is never replaced; only an absent attribute is filled in.
		if (fItem.getAttributeValue("installSize") == null) { //$NON-NLS-1$
            fItem.setAttributeValue("installSize", String.valueOf(size)); //$NON-NLS-1$
        }
	}
	
	public boolean isExploded() {
		return fExploded;
	}
	
	
	/**
	 * When the superclass finds no match, two references over the same wrapped element still count
	 * as equal; hashCode hashes that same element, so the two stay consistent.
	 */
	public boolean equals(Object other) {
        boolean superMatch = super.equals(other);
        if (!superMatch) {
            if (other instanceof ArtifactReference) {
                ArtifactReference oref = (ArtifactReference) other;
                if (fItem == oref.fItem) {
                    return true;
                }
                return false;
            }
        }
        return superMatch;
    }
    
    public int hashCode() {
        return Util.hashCode(fItem);
    }

}
