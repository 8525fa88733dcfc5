/*
 * Lazily created singleton that reads the importExtensions extension point of the agent core
 * plug-in once and maps declared import types to extension classes. While loading, each
 * importExtension element needs a non-blank type and class. An element missing either is logged as
 * an error and skipped, and loading continues. Lookups walk the loaded entries in registry order
 * and instantiate the class of the first entry whose trimmed type equals the requested one. The
 * loaded array is never reloaded after construction, but each lookup calls
 * createExecutableExtension again instead of caching the created object.
 */
package com.ibm.cic.agent.core.internal.commands;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.core.AgentActivator;
import com.ibm.cic.agent.core.IImportCommandExtension;
import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.logging.Logger;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Factory class to get the applicable IImportCommandExtension based on the import
 * type 
 * 
 * 
 */
public class ImportExtensionFactory {
    /**
     * Used only to report importExtension elements that lack a required attribute.
     */
    private static final Logger logger = Logger.getLogger(ImportExtensionFactory.class, AgentActivator.getDefault());
    public static final String PLUGIN_ID = "com.ibm.cic.agent.core"; //$NON-NLS-1$
    private static final String IMPORT_EXTENSIONS_EXTENSION_POINT = "importExtensions"; //$NON-NLS-1$
    private static final String TAG_IMPORT_EXTENSION = "importExtension"; //$NON-NLS-1$
    private static final String TAG_IMPORT_TYPE = "type"; //$NON-NLS-1$
    private static final String TAG_IMPORT_CLASS = "class"; //$NON-NLS-1$
    /**
     * Only assigned inside the synchronized getInstance.
     */
    private static ImportExtensionFactory instance = null;
    /**
     * Runs as part of construction, so the registry is read once, when getInstance first creates
     * the factory.
     */
    private final ImportExtension[] importExtensions = loadImportExtensions();

    private ImportExtensionFactory() {

    }

    /**
     * Synchronized so that concurrent first callers create, and load extensions into, a single
     * instance.
     */
    public synchronized static ImportExtensionFactory getInstance() {
        if (instance == null) {
            instance = new ImportExtensionFactory();
        }
        return instance;
    }

    /**
     * Returns null when nothing matches; matching is case-sensitive. With duplicate types, only
     * the first loaded entry is ever used. CoreException propagates from class creation or is
     * thrown when the created object has the wrong type.
     */
    public IImportCommandExtension getImportExtensionCommand(String importType)
            throws CoreException {
        if (importExtensions.length > 0) {
            for (ImportExtension importExtension : importExtensions) {
                if (importExtension.getImportType().equals(importType)) {
                    Object executable = null;
                    // Creates an instance of the class named by the element's "class" attribute.
                    executable = importExtension.getElement()
                            .createExecutableExtension(TAG_IMPORT_CLASS);
                    if (executable instanceof IImportCommandExtension) {
                        return (IImportCommandExtension) executable;
                    } else {
                        // The message names the declared class and the required interface so the
                        // faulty contribution can be found.
                        throw new CoreException(
                                new Status(
                                        IStatus.ERROR,
                                        Agent.PI_AGENT,
                                        NLS.bind(
                                                Messages.ImportCommand_ExtensionClassNotInstanceOf,
                                                importExtension
                                                        .getImportClass(),
                                                IImportCommandExtension.class
                                                        .getName())));
                    }
                }
            }
        }

        // Reached when no extensions were loaded or none declared the requested type.
        return null;
    }

    /**
     * Appends valid entries to the caller's list. Elements with any other name are ignored without
     * logging.
     */
    private void parseImportExtension(IExtension extension,
            ArrayList importExtensions) {
        IConfigurationElement[] elements = extension
                .getConfigurationElements();
        if (elements == null || elements.length <= 0) {
            return;
        }

        for (IConfigurationElement element : elements) {
            if (element.getName().equals(TAG_IMPORT_EXTENSION)) {
                String importType = element
                        .getAttribute(TAG_IMPORT_TYPE);
                String importClass = element
                        .getAttribute(TAG_IMPORT_CLASS);
                // The class attribute is checked first, so an element missing both attributes is
                // reported only for "class".
                if (importClass == null
                        || importClass.trim().length() == 0) {
                    logger.status(
                            new Status(IStatus.ERROR, Agent.PI_AGENT, NLS
                                    .bind(Messages.ImportCommand_AttributeNotDefinedInExtension,
                                            TAG_IMPORT_CLASS, extension
                                                    .getUniqueIdentifier())));
                } else if (importType == null
                        || importType.trim().length() == 0) {
                    logger.status(
                            new Status(IStatus.ERROR, Agent.PI_AGENT, NLS
                                    .bind(Messages.ImportCommand_AttributeNotDefinedInExtension,
                                            TAG_IMPORT_TYPE, extension
                                                    .getUniqueIdentifier())));

                } else {
                    // Both values are stored trimmed. The element itself is kept because the class
                    // is instantiated later from it, not here.
                    ImportExtension importExtension = new ImportExtension(
                            element, importType.trim(), importClass.trim());
                    importExtensions.add(importExtension);
                }
            }
        }
    }

    private ImportExtension[] loadImportExtensions() {

        ImportExtension[] importExt = null;

        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint(
                PLUGIN_ID, IMPORT_EXTENSIONS_EXTENSION_POINT);
        IExtension[] extensions = extensionPoint.getExtensions();
        // With no contributions, an empty array makes every lookup return null.
        if (extensions == null || extensions.length == 0) {
            return new ImportExtension[0];
        }

        ArrayList importExtensions = new ArrayList();
        for (IExtension extension : extensions) {
            parseImportExtension(extension, importExtensions);
        }

        // Always yields an array, never null, so getImportExtensionCommand can iterate without a
        // null check.
        if (importExtensions.size() > 0) {
            importExt = (ImportExtension[]) importExtensions
                    .toArray(new ImportExtension[0]);
        } else {
            importExt = new ImportExtension[0];
        }

        return importExt;
    }

    /**
     * Immutable record of one validated importExtension element.
     */
    private static class ImportExtension {

        private final IConfigurationElement _element;
        private final String _importType;
        private final String _importClass;

        public ImportExtension(IConfigurationElement element,
                String importType, String importClass) {
            _element = element;
            _importType = importType;
            _importClass = importClass;
        }

        public IConfigurationElement getElement() {
            return this._element;
        }

        public String getImportType() {
            return this._importType;
        }

        public String getImportClass() {
            return this._importClass;
        }
    }
}
