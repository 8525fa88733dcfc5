package com.ibm.cic.agent.internal.core;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.IInstallAdaptor;
import com.ibm.cic.common.core.utils.MultiStatus;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * This class manages adaptor extensions to the install agent.
 * 
 */
public class AdaptorManager implements IRegistryChangeListener {

    private static AdaptorManager instance;

    private static final Logger log = Logger.getLogger(AdaptorManager.class);

    private static final String PT_INSTALL_ADAPTORS = "installAdaptors"; //$NON-NLS-1$
    private static final String ELEMENT_INSTALL_ADAPTOR = "installAdaptor"; //$NON-NLS-1$
    private static final String ELEMENT_ADAPTOR_DATA = "data"; //$NON-NLS-1$
    private static final String ATTRIBUTE_CLASS = "class"; //$NON-NLS-1$
    private static final String ATTRIBUTE_TYPE = "type"; //$NON-NLS-1$

    private Map /* <String, AdaptorEntry> */adaptorEntries;

    /**
     * Gets the one and only instance of this class (singleton pattern).
     * 
     * @return the one and only instance of this class, never <code>null</code>
     */
    public static AdaptorManager getInstance() {
        // Lazy creation is unsynchronized, so concurrent first calls could each create an instance
        // and register a listener.
        if (instance == null) {
            instance = new AdaptorManager();
        }
        return instance;
    }

    /**
     * Small wrapper class to hold an adaptor and its configuration element from the plugin.xml file.
     */
    private class AdaptorEntry {
        private IConfigurationElement element;
        private IInstallAdaptor installAdaptor;
        /**
         * True once creation has been attempted; after a failed attempt it stays true with a null
         * adaptor, so creation is never retried.
         */
        private boolean createdExtension;

        public AdaptorEntry(IConfigurationElement element) {
            this.element = element;
            this.installAdaptor = null;
            this.createdExtension = false;
        }

        public AdaptorEntry(IConfigurationElement element, IInstallAdaptor installAdaptor) {
            this.element = element;
            this.installAdaptor = installAdaptor;
            this.createdExtension = installAdaptor != null;
        }

        public boolean hasAdaptor() {
            if (installAdaptor != null) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Causes the adaptor described by this entry to be lazily created and returned.
         * 
         * @return The required install adaptor.
         */
        public IInstallAdaptor getAdaptor() {
            if (createdExtension) {
                return installAdaptor;
            }

            String id = element.getAttribute(ATTRIBUTE_TYPE); //$NON-NLS-1$ 

            try {
                IInstallAdaptor adaptor = (IInstallAdaptor) element.createExecutableExtension(ATTRIBUTE_CLASS); //$NON-NLS-1$
                if (adaptor == null) {
                    // CreateExecutableExtension returned null; handle the same as a CoreException.
                    String errorMsg = NLS
                            .bind(Messages.AdaptorManager_Null_Creating_Install_Adaptor_Extension, id);
                    throw new CoreException(new Status(IStatus.ERROR, Agent.PI_AGENT,
                            1, errorMsg, null));
                }

                // A type mismatch is only logged, and the adaptor is still used.
                if (!id.equals(adaptor.getId())) {
                    reportError(NLS.bind(Messages.AdaptorManager_Adaptor_Type_Mismatch, id,
                            adaptor.getId()), null);
                }

                installAdaptor = adaptor;

            } catch (CoreException cexcpt) {
                log.error(NLS
                        .bind(
                                Messages.AdaptorManager_Exception_Creating_Install_Adaptor_Extension,
                                id), cexcpt);
            } catch (ClassCastException ccexcpt) {
                log.error(NLS
                        .bind(
                                Messages.AdaptorManager_Exception_Creating_Install_Adaptor_Extension,
                                id), ccexcpt);
            }
            createdExtension = true;

            return installAdaptor;
        }

        @Override
        public String toString() {
            return element.toString()
                    + (createdExtension ? " => " + (installAdaptor != null ? installAdaptor.toString() : "not created") : ""); //$NON-NLS-3$ //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    private AdaptorManager() {
        Platform.getExtensionRegistry().addRegistryChangeListener(this, Agent.PI_AGENT);
    }

    /**
     * Gets the IInstallAdaptor that is registered for the specified type. This is the "type"
     * attribute registered in the plugin.xml file for the "installAdaptor" extensions.
     * <p>
     * Note: This method may trigger the creation of the extension.
     * </p>
     * 
     * @param id
     *            The type of the required adaptor
     * @return The adaptor instance for the given type or <code>null</code> if no adaptor is
     *         registered for the type or the adaptor could not be instantiated
     */
    public IInstallAdaptor getAdaptor(String id) {
        if ((id == null) || ("".equals(id))) { //$NON-NLS-1$
            throw new IllegalArgumentException(Messages.AdaptorManager_Null_Adaptor_Type_Argument);
        }

        if (adaptorEntries == null) {
            initializeInstallAdaptors();
        }

        // Only the first element declared for a type is stored, so any duplicate is never
        // reachable.
        AdaptorEntry entry = (AdaptorEntry) adaptorEntries.get(id);
        return entry == null ? null : entry.getAdaptor();
    }

    /**
     * Returns the list of all adaptors installed.
     * <p>
     * Note: This method may trigger the creation of all stored adaptor entries.
     * </p>
     * 
     * @return an array of all of the adaptors or an empty array if none have been found.
     */
    public IInstallAdaptor[] getAllAdaptors() {
        if (adaptorEntries == null) {
            initializeInstallAdaptors();
        }

        Collection adapters = adaptorEntries.values();
        ArrayList /* <InstallAdaptor> */adaptors = new ArrayList(adapters.size());
        Iterator iter = adapters.iterator();
        while (iter.hasNext()) {
            AdaptorEntry entry = (AdaptorEntry) iter.next();
            IInstallAdaptor adaptor = entry.getAdaptor();
            if (adaptor != null) {
                adaptors.add(adaptor);
            }
        }
        return (IInstallAdaptor[]) adaptors.toArray(new IInstallAdaptor[adaptors.size()]);
    }

    /**
     * Returns the list of all created, if any, adaptors installed. This method does not trigger the
     * creation of any adaptor.
     * 
     * @return an array of all created adaptors or an empty array if none have been found.
     */
    public IInstallAdaptor[] getCreatedAdaptors() {
        // Reports only adaptors that already exist and never triggers creation or a registry read.
        if (adaptorEntries == null) {
            return new IInstallAdaptor[0];
        }
        Collection adapters = adaptorEntries.values();
        ArrayList /* <InstallAdaptor> */adaptors = new ArrayList(adapters.size());
        Iterator iter = adapters.iterator();
        while (iter.hasNext()) {
            AdaptorEntry entry = (AdaptorEntry) iter.next();
            // hasAdaptor ensures that getAdaptor returns the cached value here and creates
            // nothing.
            if (entry.hasAdaptor()) {
                IInstallAdaptor adaptor = entry.getAdaptor();
                if (adaptor != null) {
                    adaptors.add(adaptor);
                }
            }
        }
        return (IInstallAdaptor[]) adaptors.toArray(new IInstallAdaptor[adaptors.size()]);
    }

    /**
     * Checks that required adaptors are available. Returns a status object indicating if adaptors
     * of the required types are registered. The status will indicate an error if an adaptor of
     * any one of the required types was not found.
     * <p>
     * Note: Extensions that are skipped or ignored because of configuration problems are not
     * considered
     * </p>
     * 
     * @param requiredTypes
     *            The list of adaptor types that are required.
     * @return Returns a status object indicating if adaptors of the required types are installed.
     */
    public IStatus validateInstallAdaptors(String[] requiredTypes) {
        // On a cached map this returns a fresh status, so configuration errors found during the
        // first load are reported only once.
        MultiStatus status = (adaptorEntries == null ? initializeInstallAdaptors()
                : new MultiStatus());

        // A type with an entry counts as present even if its adaptor later fails to instantiate.
        for (int i = 0; i < requiredTypes.length; i++) {
            AdaptorEntry entry = (AdaptorEntry) adaptorEntries.get(requiredTypes[i]);
            if (entry == null) {
                reportError(NLS.bind(Messages.AdaptorManager_Required_Adaptor_Not_Found,
                        requiredTypes[i]), status);
            }
        }

        return status;
    }

    /**
     * Creates the adaptor map keyed on the adaptor type returning any status created.
     * 
     * @return Any status created during the creation of the map. An OK status is returned if there
     *         are no errors.
     */
    private MultiStatus initializeInstallAdaptors() {
        MultiStatus status = new MultiStatus();

        IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(Agent.PI_AGENT,
                PT_INSTALL_ADAPTORS);
        if (point == null) {
            reportError(NLS.bind(Messages.AdaptorManager_No_Extension_Point, Agent.PI_AGENT,
                    PT_INSTALL_ADAPTORS), status);
            // An empty map is stored so that later calls do not retry the missing extension point.
            adaptorEntries = new HashMap(0);
            return status;
        }

        IExtension[] extensions = point.getExtensions();
        adaptorEntries = new HashMap(extensions.length);

        // Validate the proper declaration of extensions to the "installAdaptors" point.
        for (int i = 0; i < extensions.length; i++) {
            IConfigurationElement[] elements = extensions[i].getConfigurationElements();
            for (int j = 0; j < elements.length; j++) {
                String elementName = elements[j].getName();
                // The element name matches case-insensitively, but "data" is compared exactly.
                if (!ELEMENT_INSTALL_ADAPTOR.equalsIgnoreCase(elements[j].getName())) {
                    // This element is not an "installAdaptor"; it is skipped and reported
                    // unless it is a "data" element.
                    if (!ELEMENT_ADAPTOR_DATA.equals(elementName)) {
                        reportError(NLS.bind(Messages.AdaptorManager_Incorrectly_Named_Extension,
                                elements[j].getName(), ELEMENT_INSTALL_ADAPTOR), status);
                    }
                } else {
                    String id = elements[j].getAttribute(ATTRIBUTE_TYPE);
                    if (id == null) {
                        String errorMsg = NLS.bind(
                                Messages.AdaptorManager_Attribute_Not_Specified, ATTRIBUTE_TYPE);
                        reportError(errorMsg, status);
                    } else if (adaptorEntries.get(id) != null) {
                        reportError(NLS.bind(Messages.AdaptorManager_Conflicting_Adaptor_Types,
                                ATTRIBUTE_TYPE, id), status);
                    } else {
                        adaptorEntries.put(id, new AdaptorEntry(elements[j]));
                    }
                }
            }
        }
        return status;
    }

    /**
     * Reports an error by logging it, using the provided string, and optionally adding it to the
     * given status.
     * 
     * @param errorMsg
     * @param status
     *            Can be <code>null</code>.
     */
    private static void reportError(String errorMsg, MultiStatus status) {
        log.error(errorMsg);
        if (status != null) {
            status.add(new Status(IStatus.ERROR, Agent.PI_AGENT, 1, errorMsg, null));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IRegistryChangeListener#registryChanged(org.eclipse.core.runtime.IRegistryChangeEvent)
     */
    public void registryChanged(IRegistryChangeEvent event) {
        // Forces the adaptor entries to be re-read on next use
        adaptorEntries = null;
    }
}
