package com.ibm.cic.ros.ui.internal.model;

import com.ibm.cic.common.core.model.CicFactory;
import com.ibm.cic.common.core.model.IFeature;
import com.ibm.cic.common.core.model.IFeatureBase;
import com.ibm.cic.common.core.model.IFeatureGroup;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Information;
import com.ibm.cic.common.core.model.SimpleIdentity;

import java.io.IOException;
import java.util.Iterator;

import org.osgi.framework.Version;

/**
 * Utility methods for cloning offerings.
 */
public class OfferingUtils {

    /**
     * It is utility. No worries about private default constructor.
     */
    private OfferingUtils() { }

    
    /**
     * Creates a clone of orig with the given identity and version and
     * adds it to the repository of orig. Copies the assembly and all feature info.
     * The information is cloned with the new name and description.
     * @param orig
     * @param newId
     * @param newVersion
     * @param newName
     * @param newDescription
     * @return the offering added to the repository
     */
    public static IOffering cloneOffering(IOffering orig,
            String newId,
            String newVersion,
            String newName,
            String newDescription) throws IOException {
        // The clone is built fully (information and feature tree) before it is handed to the
        // repository, so addContent sees a complete offering; the returned object is whatever the
        // repository stores, not necessarily this instance.
        IOffering clone = CicFactory.getInstance().createOffering(new SimpleIdentity(newId), new Version(newVersion));
        clone.setInformation(cloneInformation(orig.getInformation(), newName, newDescription));
        doCloneOffering(orig, clone);
        
        // The repository of orig receives the clone, so orig must already belong to a repository
        // or this dereference fails.
        return (IOffering) orig.getRepository().addContent(clone);
    }
    

    /**
    * Copy Offering specific fields.
    * not identity, version or info
    * @param orig
    * @param clone
    * 
    */
    private static  void doCloneOffering(IOffering orig, IOffering clone) {
        // Assembly, assembly id and version are shared by reference with orig; only the feature
        // group tree is rebuilt as new objects.
        clone.setAssembly(orig.getAssembly());
        clone.setAssemblyId(orig.getAssemblyId());
        clone.setAssemblyVersion(orig.getAssemblyVersion());
        clone.setFeatureGroup(cloneFeatureGroup(orig.getFeatureGroup()));
    }
    
    /**
     * Recursively copies a group: each child that is an IFeature becomes a new feature, and every
     * other child is cast to IFeatureGroup, so any third kind of IFeatureBase child would throw
     * ClassCastException.
     */
    private static IFeatureGroup cloneFeatureGroup(IFeatureGroup orig) {
        IFeatureGroup clone = CicFactory.getInstance().createFeatureGroup();
        clone.setKind(orig.getKind());
        clone.setInformation(cloneInformation(orig.getInformation()));
        
        Iterator it = orig.getChildren().iterator();
        IFeatureBase origFeatureBase;
        
        while (it.hasNext()) {
            origFeatureBase = (IFeatureBase) it.next();
            
            if(origFeatureBase instanceof IFeature)
            {
                clone.addChild(cloneFeature((IFeature)origFeatureBase));
            } else {
                // Recursion depth follows the nesting depth of groups in orig.
                clone.addChild(cloneFeatureGroup((IFeatureGroup)origFeatureBase));
            }
        }
        
        return clone;
    }


    private static IFeature cloneFeature(IFeature orig) {
        // The new feature keeps orig's identity, and its selector and selector identity are set to
        // the same objects orig holds.
        IFeature clone = CicFactory.getInstance().createFeature(orig.getIdentity());
        clone.setKind(orig.getKind());
        clone.setInformation(cloneInformation(orig.getInformation()));
        clone.setSelectorIdentity(orig.getSelectorIdentity());
        clone.setSelector(orig.getSelector());
        
        return clone;
    }


    /**
     * Returns null for null input so callers can tell missing information from empty information;
     * only name, version and description are copied.
     */
    private static Information cloneInformation(Information origInfo) {
        if (origInfo != null) {
            Information cloneInfo = new Information();
        
            cloneInfo.setName(origInfo.getName());
            cloneInfo.setVersion(origInfo.getVersion());
            cloneInfo.setDescription(origInfo.getDescription());
            
            return cloneInfo;
        }
        
        return null;
    }
    

    /**
     * Clones the information with the new name and description; returns an
     * empty information if both are empty.
     */
    private static Information cloneInformation(Information origInfo, String newName, String newDescription) {
        // Both strings must be non-null or this throws NullPointerException; when both are empty,
        // the original name, version and description are all dropped, including the version.
        if ((newName.length() == 0) && (newDescription.length() == 0)) {
            return new Information();
        } else {
            Information clone = cloneInformation(origInfo);
            // orig had no information, so start from an empty one before applying the new name and
            // description.
            if (clone == null) {
                    clone = new Information();
            }
            // the key is what the repository keeps: it follows the new name and description
            clone.setName(newName);
            clone.setNameKey(newName);
            clone.setDescription(newDescription);
            clone.setDescriptionKey(newDescription);
            return clone;
        }
    }
}
