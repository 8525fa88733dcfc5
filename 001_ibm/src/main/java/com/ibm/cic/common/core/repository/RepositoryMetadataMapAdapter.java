/*
 * Records which offering holds each shareable entity in a child preference store that the
 * repository's site properties provide under the id MetadataMap. Each key is an entity's
 * id*version and each stored value is the id*version of the repository's own element, computed
 * once and cached. Lookups scan all keys, split each at its first '*', filter by id and by a
 * version range or an exact version, and build ComponentMapData from the key or, for containers,
 * from the stored value. When the site properties offer no such store, lookups return empty lists
 * and add, remove and save do nothing.
 */
package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.cms.ComponentMapData;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.service.resolver.VersionRange;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

/**
 * This adapter will access the repository's metadata information from the metadata map stored in
 * the preferences.  The metadata map is used for looking up contained and
 * container information.  It is also used to delete this information.
 */
public class RepositoryMetadataMapAdapter implements IMetadataMapAdapter {
    IRepository m_repository;
    ICicPreferenceHandler m_metadataMap;
    /**
     * id*version of the repository's element, set by the first constructVal() call and reused for
     * every later add and remove.
     */
    String m_value;
    public static final String METADATA_MAP_ID          = "MetadataMap";               //$NON-NLS-1$
    public static final String METADATA_MAP_DEFAULT_FILENAME    = "MetadataMap.data";       //$NON-NLS-1$
    private static final String VERSION_SEPARATOR = "*"; //$NON-NLS-1$

    public RepositoryMetadataMapAdapter(IRepository repo) {
        m_repository = repo;
        // Resolved only here; a null handler turns every later method into a no-op or an empty
        // result.
        m_metadataMap = setUpMetadataMap();
    }

    private ICicPreferenceHandler setUpMetadataMap() {
    	RepositorySiteProperties rsp = m_repository.getRepositoryReference().getSiteProperties();
        ICicPreferenceHandler return_value = rsp.getChildPreferenceHandler(
                METADATA_MAP_ID);
        return return_value;
    }

    /**
     * Return the list of contained elements for a given input element
     */
    public List findShareableEntities(IIdentity id, VersionRange tol, IProgressMonitor monitor) {
        List return_value = new ArrayList();
        if (m_metadataMap != null) {
            try {
                String[] keys = m_metadataMap.getPreferences().keys();
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    // Every key must contain '*', since indexOf gives -1 otherwise and substring
                    // throws, and the text after it must parse as an OSGi Version. Example: key
                    // a.b*1.2 with id a.b and range [1.0,2.0) adds the entry a.b, 1.2.
                    int sep = key.indexOf(VERSION_SEPARATOR);

                    String identity = key.substring(0, sep);
                    if (identity.equals(id.getId())) {
                        String ver = key.substring(sep + 1);
                        //If the given tolerance is included add the component
                        if (tol.isIncluded(new Version(ver))) {
                            return_value.add(new ComponentMapData(identity, ver, ComponentMapData.KIND_SHAREABLE_ENTITY));
                        }
                    }
                }

            } catch (BackingStoreException e) {
                // A BackingStoreException from keys() is printed and an empty list is returned.
                e.printStackTrace();
            }
        }

        return return_value;
    }

    /**
     * Return the list of container elements for a given input element
     */
    public List findShareableEntityContainers(IIdentity compId, VersionRange compTol, IProgressMonitor monitor) {
        List return_value = new ArrayList();
        if (m_metadataMap != null) {
            try {
                String[] keys = m_metadataMap.getPreferences().keys();
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    int sep = key.indexOf(VERSION_SEPARATOR);
                    String identity = key.substring(0, sep);
                    if (identity.equals(compId.getId())) {
                        String ver = key.substring(sep + 1);
                        //If the given tolerance allows this version add the container
                        if (compTol.isIncluded(new Version(ver))) {
                            ComponentMapData of = constructOfferingMapData(key);
                            // Each matching key's container comes from its stored value, and
                            // List.contains, which uses ComponentMapData.equals, keeps one entry
                            // per container.
                            if (!return_value.contains(of))
                                return_value.add(of);
                        }
                    }

                }

            } catch (BackingStoreException e) {
                e.printStackTrace();
            }
        }
        return return_value;
    }

    /**
     * Return the list of container elements for a given input element
     */
    public List findShareableEntityContainers(IIdentity compId, Version compVer, IProgressMonitor monitor) {
        List return_value = new ArrayList();
        if (m_metadataMap != null) {
            try {
                String[] keys = m_metadataMap.getPreferences().keys();
                for (int i = 0; i < keys.length; i++) {
                    String key = keys[i];
                    int sep = key.indexOf(VERSION_SEPARATOR);
                    String identity = key.substring(0, sep);
                    if (identity.equals(compId.getId())) {
                        String ver = key.substring(sep + 1);
                        // Compares parsed versions, so a key version of 1.0 matches a requested
                        // 1.0.0.
                        if (compVer.equals(new Version(ver))) {
                            ComponentMapData of = constructOfferingMapData(key);
                            if (!return_value.contains(of))
                                return_value.add(of);
                        }
                    }
                }

            } catch (BackingStoreException e) {
                e.printStackTrace();
            }
        }
        return return_value;
    }

    /**
     * Splits the stored id*version value into the container identity and version.
     */
    private ComponentMapData constructOfferingMapData(String key) {
        // Example: the stored value off*2.1 gives offering off with version 2.1; the value must
        // contain '*'.
        String of = m_metadataMap.getString(key);
        int osep = of.indexOf(VERSION_SEPARATOR);
        String oidentity = of.substring(0, osep);
        String over = of.substring(osep + 1);
        return new ComponentMapData(oidentity, over, ComponentMapData.KIND_OFFERING);
    }


    /**
     * Record the given element in the metadata map
     */
    public void addInformation(IContent element) {
        if (m_metadataMap != null) {
            // Existing records for this element are removed first, so a repeated add starts from
            // the same state as a first add.
            removeInformation(element);
            m_metadataMap.addValue(constructKey(element), constructVal());
        }
    }

    public void removeInformation(IContent element) {
        if (m_metadataMap != null) {
            // A shareable entity loses only the record under its own key for this repository's
            // value; an offering or fix instead has this repository's value removed from every
            // key, which drops all entities recorded as its contents.
            if (element instanceof IShareableEntity) {
                //Remove container information
                String key = constructKey(element);
                m_metadataMap.remove(key, constructVal());

            } else if (element instanceof IOfferingOrFix) {
                //Remove contained information
                try {
                    String[] keys = m_metadataMap.getPreferences().keys();
                    for (int i = 0; i < keys.length; i++) {
                        m_metadataMap.remove(keys[i], constructVal());
                    }
                } catch (BackingStoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    String constructVal() {
        if (m_value == null) {

            // Prefers the element stored under REPOSITORY_ELEMENT in the repository info and
            // otherwise asks the repository, which must then be an IContentRepository for the cast
            // to succeed; e.g. id o and version 1.2.3 give o*1.2.3.
            IContent o = (IContent) m_repository.getRepositoryInfo().getProperty(ContentJar2Repository.REPOSITORY_ELEMENT);
            if (o == null) {
                o = ((IContentRepository)m_repository).getElement();
            }

            m_value = o.getIdentity().getId() + VERSION_SEPARATOR + o.getVersion();
        }
        return m_value;
    }

    String constructKey(IContent element) {
        // Builds keys in the same id*version form that the find methods split at the first '*'.
        return element.getIdentity().getId() + VERSION_SEPARATOR + element.getVersion();
    }

    public void save() {
        if (m_metadataMap != null) {
            // Persisting is left to the handler; without one nothing is saved.
            m_metadataMap.save();
        }
    }



}
