/*
 * Holds the failure-recovery settings and answers questions about the last update run, and also
 * serves as the base class for stage-specific recovery plug-ins. The static factory reads
 * framework/failurerecovery.xml from the metadata directory and returns the first plug-in declared
 * at failure-recovery-plugins/failure-recovery. The status queries read an UpdateStatusFile, found
 * either through the backupRepositoryUri parameter or through a path the caller passes in. The
 * three find methods build lists of names or URIs for an UpdateStatusEntry: a modified entry
 * supplies its own ';'-separated attribute, and otherwise the first child plug-in whose
 * isApplicable accepts the failed stage name supplies the list. Results from both routes go
 * through macro resolution. Subclasses override isApplicable and the three protected finders,
 * whose defaults are false and empty arrays.
 */
package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.URIUtils;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;
import com.ibm.ws.pak.internal.utils.macroresolvers.MacroResolver;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The same class acts as the parent plug-in and as the type that every child plug-in must be
 * assignable to.
 */
public class FailureRecoveryPlugin extends NIFPlugin {
    //--------------------------------------------------------------------
    private static final String className = "FailureRecoveryPlugin";

    //--------------------------------------------------------------------
    // plugin's parameters.
    //--------------------------------------------------------------------
    private static final String S_PARAM_CHILDPLUGINSRELATIVEPATH = "childpluginsrelativepath";

    private static final String S_PARAM_FAILURERECOVERYMETADATAURI = "failurerecoverymetadatauri";

    private static final String S_PARAM_BACKUPREPOSITORYURI = "backupRepositoryUri";

    private static final String S_PARAM_ENABLED = "enabled";

    /**
     * The value is returned unchanged by getInstallroot.
     */
    private static final String S_PARAM_INSTALLROOT = "installroot";

    /**
     * This parameter is read only by getTimestampformat, which falls back to
     * S_DEFAULT_TIMESTAMPFORMAT when the value is null.
     */
    private static final String S_PARAM_TIMESTAMPFORMAT = "timestampformat";

    /**
     * Stays null until the first call to getRecoveryRepository and is then kept, so later calls on
     * the same instance get the same timestamped directory.
     */
    private FileSystemEntry m_fseRecoveryRepository = null;

    /**
     * The trailing slash makes the timestamp a subdirectory, for example recovered/ followed by
     * twelve digits under the default format.
     */
    private static final String S_RECOVERYREPOSITORY = "recovered/";

    /**
     * This pattern yields twelve digits, two each for year, month, day, hour, minute and second.
     */
    private static final String S_DEFAULT_TIMESTAMPFORMAT = "yyMMddHHmmss";

    //--------------------------------------------------------------------
    /**
     * Get FailureRecoveryPlugin.
     * 
     * @param itb
     *            The installationToolkit bridge object
     * @return The FailureRecoveryPlugin object.
     * @throws IOException
     * @throws URISyntaxException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     **/
    public static FailureRecoveryPlugin getFailureRecoveryPlugin(
            InstallToolkitBridge itb) throws IOException, URISyntaxException,
            ParserConfigurationException, SAXException,
            IllegalAccessException, ClassNotFoundException,
            InstantiationException {
        Logr.methodEntry(className, "getFailureRecoveryPlugin");
        // Unlike CleaningPackagesPlugin, the XML is read from the metadata directory, and its
        // absolute path is logged to help find the file in use.
        FileSystemEntry fseFailureRecovery = new FileSystemEntry(NIFConstants
                .getMetadataDirectoryURI(itb), "framework/failurerecovery.xml",
                itb);

        Logr.debug("Failure Recovery metadata file : "
                + fseFailureRecovery.getAbsolutePath());

        SimpleXMLParser sxp = XMLUtils
                .getSimpleXMLParserFromFileSystemEntry(fseFailureRecovery);
        NIFPlugin[] anifp = NIFPlugin.createPlugins(sxp.getDocument(),
                "failure-recovery-plugins/failure-recovery", itb);
        NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(
                FailureRecoveryPlugin.class, anifp);
        Logr.methodReturn(className, "getFailureRecoveryPlugin", anifp[0]);
        // Only the first plug-in declared at that path is returned.
        return (FailureRecoveryPlugin) anifp[0];
    }

    //--------------------------------------------------------------------
    /**
     * Reset MetaData
     * 
     * @throws IOException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws URISyntaxException
     **/
    public void resetMetaData() throws IOException,
            ParserConfigurationException, SAXException, URISyntaxException {
        Logr.methodEntry(className, "resetMetaData");
        // The reset runs on the status file found through the backupRepositoryUri parameter.
        getUpdateStatusFile().resetUpdateStatusFile(getInstallToolkitBridge());
        Logr.methodExit(className, "resetMetaData");
    }

    //--------------------------------------------------------------------
    /**
     * Check if Enabled or not.
     * 
     * @return true if enabled, otherwise false.
     **/
    public boolean isEnabled() {
        // The value is true only for "true" in any letter case; an absent or other value yields
        // false.
        Boolean benabled = new Boolean(getParamValue(S_PARAM_ENABLED));

        Logr.methodReturn(className, "isEnabled", benabled.toString());
        return benabled.booleanValue();
    }

    //--------------------------------------------------------------------
    public String getInstallroot() {
        return getParamValue(S_PARAM_INSTALLROOT);
    }

    //--------------------------------------------------------------------
    /**
     * Check if there was failure in previous installation. Always false when
     * this plug-in is not enabled.
     * 
     * @return true if there was failure, otherwise false.
     * @throws URISyntaxException
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     **/
    public boolean hasFailure() throws IOException, ParserConfigurationException,
            SAXException, URISyntaxException {
        // check if this function is enabled.
        if (!isEnabled()) {
            // When the plug-in is disabled, false is returned without opening the status file, so
            // no file I/O takes place.
            Logr.methodReturn(className, "hasFailure", "false");
            return false;
        }

        UpdateStatusFile usfMetaData = getUpdateStatusFile();
        // Despite its name, benabled holds the failure flag from the status file, not the enabled
        // setting.
        boolean benabled = usfMetaData.hasFailure();

        Logr.methodReturn(className, "hasFailure", new Boolean(benabled)
                .toString());
        return benabled;
    }

    //--------------------------------------------------------------------
    public boolean hasFailure(String sBackupRepository) throws IOException,
            ParserConfigurationException, SAXException, URISyntaxException {
        // check if this function is enabled.
        if (!isEnabled()) {
            Logr.methodReturn(className, "hasFailure", "false");
            return false;
        }

        // The caller's path is turned into a file-system entry on the default target machine,
        // instead of using the backupRepositoryUri parameter.
        UpdateStatusFile usfMetaData = getUpdateStatusFile(sBackupRepository);
        boolean benabled = usfMetaData.hasFailure();

        Logr.methodReturn(className, "hasFailure", new Boolean(benabled)
                .toString());
        return benabled;
    }

    //--------------------------------------------------------------------
    public String getHasFailure() throws IOException,
            ParserConfigurationException, SAXException, URISyntaxException {
        // hasFailure() is called twice, once for the log and once for the return value, so the
        // status check, and any file read behind it, runs twice.
        Logr.methodReturn(className, "getHasFailure", new Boolean(hasFailure())
                .toString());
        return new Boolean(hasFailure()).toString();
    }

    //--------------------------------------------------------------------
    public String getPackageNameOfTheLastestFailedOne() throws IOException,
            ParserConfigurationException, SAXException, URISyntaxException {
        // Unlike hasFailure, there is no enabled check here, so the status file is read even when
        // the plug-in is disabled.
        UpdateStatusFile usfMetaData = getUpdateStatusFile();

        Logr.methodReturn(className, "getPackageNameOfTheLastestFailedOne",
                usfMetaData.getPackageNameOfTheLastestFailedOne());
        return usfMetaData.getPackageNameOfTheLastestFailedOne();
    }

    //--------------------------------------------------------------------
    public String getPackageNameOfTheLastestFailedOne(String sBackupRepositoryDir)
            throws IOException, ParserConfigurationException, SAXException,
            URISyntaxException {
        // This overload looks in the given backup repository directory rather than the configured
        // one.
        UpdateStatusFile usfMetaData = getUpdateStatusFile(sBackupRepositoryDir);

        Logr.methodReturn(className, "getPackageNameOfTheLastestFailedOne",
                usfMetaData.getPackageNameOfTheLastestFailedOne());
        return usfMetaData.getPackageNameOfTheLastestFailedOne();
    }

    //--------------------------------------------------------------------
    /**
     * Find packages to be cleaned.
     * 
     * @param useEntry
     * @return paths of maintenances to be cleaned.
     * @throws NIFException
     **/
    public String[] findMaintenanceNamesToBeCleaned(UpdateStatusEntry useEntry)
            throws NIFException {
        Logr.methodEntry(className, "findMaintenanceNamesToBeCleaned");
        // A modified entry carries its own list, so the child plug-ins are not consulted.
        if (useEntry.hasBeenModified()) {
            // use the entry's own attribute.
            String sReturn = useEntry.getAttributeValue("MaintenanceNamesOfPackagesToBeCleaned");
            // Macros in the attribute are resolved against the toolkit bridge and this plug-in's
            // definition document before the string is split.
            sReturn = MacroResolver.resolveMacro(sReturn, getInstallToolkitBridge(), getPluginDefinitionDocument());

            Logr.methodReturn(className, "findMaintenanceNamesToBeCleaned",
                    sReturn);
            // The resolved string is split into tokens on ';'.
            return StringUtils.convertStringToTokenArray(sReturn, ";");
        } else {
            // If no child matches the failed stage, findApplicableFailureRecoveryPlugin returns
            // null and an empty array is used.
            FailureRecoveryPlugin frp = findApplicableFailureRecoveryPlugin(useEntry);
            // The child's override supplies the list for the failed stage.
            String[] asReturn = frp == null ? new String[] {}
                    : frp.findMaintenanceNamesOfPackagesToBeCleaned(useEntry);

            // A child override may return null; this check guards only the debug logging, and the
            // value is still passed to resolveMacros.
            if (asReturn != null) {
                for (int i = 0; i < asReturn.length; i++) {
                    Logr.debug("Maintenance to be cleaned : "
                            + asReturn[i]);
                }
            }
            // Each name is resolved separately, whereas the modified-entry branch resolves the
            // joined string before splitting it.
            return MacroResolver.resolveMacros(asReturn, getInstallToolkitBridge(), getPluginDefinitionDocument());
        }
    }

    //--------------------------------------------------------------------
    /**
     * Find URIs of packages to be cleaned.
     * 
     * @param useEntry
     * @return URIs of maintenances to be cleaned.
     * @throws NIFException
     **/
    public String[] findURIsToBeCleaned(UpdateStatusEntry useEntry)
            throws NIFException {
        Logr.methodEntry(className, "findURIsToBeCleaned");
        // Same two routes as findMaintenanceNamesToBeCleaned, but with the
        // URIsOfPackagesToBeCleaned attribute and the URI finder of the child.
        if (useEntry.hasBeenModified()) {
            // use the entry's own attribute.
            String sReturn = useEntry.getAttributeValue("URIsOfPackagesToBeCleaned");
            sReturn = MacroResolver.resolveMacro(sReturn, getInstallToolkitBridge(), getPluginDefinitionDocument());

            Logr.methodReturn(className, "findURIsToBeCleaned",
                    sReturn);
            return StringUtils.convertStringToTokenArray(sReturn, ";");
        } else {
            // An empty array is used here too when no child matches the failed stage.
            FailureRecoveryPlugin frp = findApplicableFailureRecoveryPlugin(useEntry);
            // Only the first applicable child is asked for URIs.
            String[] asReturn = frp == null ? new String[] {}
                    : frp.findURIsOfPackagesToBeCleaned(useEntry);

            if (asReturn != null) {
                for (int i = 0; i < asReturn.length; i++) {
                    Logr.debug("Maintenance URIs to be cleaned : "
                            + asReturn[i]);
                }
            }
            return MacroResolver.resolveMacros(asReturn, getInstallToolkitBridge(), getPluginDefinitionDocument());
        }
    }

    //--------------------------------------------------------------------
    /**
     * Find URIs of packages to be executed.
     * 
     * @param useEntry
     * @return URIs of maintenances to be executed.
     * @throws NIFException
     */
    public String[] findURIsToBeExecuted(UpdateStatusEntry useEntry)
            throws NIFException {
        Logr.methodEntry(className, "findURIsToBeExecuted");
        // Same pattern as the cleaning finders, with the URIsOfPackagesToBeExecuted attribute; no
        // per-item debug output is written here.
        if (useEntry.hasBeenModified()) {
            // use the entry's own attribute.
            String sReturn = useEntry.getAttributeValue("URIsOfPackagesToBeExecuted");
            sReturn = MacroResolver.resolveMacro(sReturn, getInstallToolkitBridge(), getPluginDefinitionDocument());

            Logr.methodExit(className, "findURIsToBeExecuted");
            return StringUtils.convertStringToTokenArray(sReturn, ";");
        } else {
            // An empty array is used here too when no child matches the failed stage.
            FailureRecoveryPlugin frp = findApplicableFailureRecoveryPlugin(useEntry);
            // An empty array flows on to resolveMacros when no child matches.
            String asReturn[] = frp == null ? new String[] {}
                    : frp.findURIsOfPackagesToBeExecuted(useEntry);

            Logr.methodExit(className, "findURIsToBeExecuted");
            return  MacroResolver.resolveMacros(asReturn, getInstallToolkitBridge(), getPluginDefinitionDocument());
        }
    }

    //--------------------------------------------------------------------
    /**
     * Find applicable child's FailureRecoveryPlugin.
     * 
     * @param useFailedOne
     * @return the child plug-in applicable to the failed stage, or null.
     * @throws NIFException
     **/
    public FailureRecoveryPlugin findApplicableFailureRecoveryPlugin(
            UpdateStatusEntry useFailedOne) throws NIFException {
        Logr.methodEntry(className, "findApplicableFailureRecoveryPlugin");
        try {
            // get child plug-ins.
            UpdateStatusStage ussFailedStage = useFailedOne.getFailedStage();
            String sFailedStage = ussFailedStage.getStageName();
            Logr.debug("Failed stage : " + sFailedStage);

            // The children are built anew on every call, from the XML path in
            // childpluginsrelativepath, so each find call pays this cost again.
            NIFPlugin[] anifp = NIFPlugin.createChildPlugins(this,
                    getParamValue(S_PARAM_CHILDPLUGINSRELATIVEPATH),
                    getInstallToolkitBridge());

            // The check makes the cast in the loop hold, because each child must itself be a
            // FailureRecoveryPlugin.
            NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(
                    FailureRecoveryPlugin.class, anifp);

            // The first child whose isApplicable accepts the stage name wins, so the order of the
            // children decides between overlapping matches.
            for (int i = 0; i < anifp.length; i++) {
                if (((FailureRecoveryPlugin) anifp[i]).isApplicable(sFailedStage)) {
                    Logr.methodExit(className,
                            "findApplicableFailureRecoveryPlugin");
                    return (FailureRecoveryPlugin) anifp[i];
                }
            }
        } catch (IOException e) {
            // Each checked exception from plug-in creation is logged and wrapped in NIFException;
            // runtime exceptions pass through unwrapped.
            Logr.warn(className, "findApplicableFailureRecoveryPlugin", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (IllegalAccessException e) {
            Logr.warn(className, "findApplicableFailureRecoveryPlugin", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (SAXException e) {
            Logr.warn(className, "findApplicableFailureRecoveryPlugin", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (InstantiationException e) {
            Logr.warn(className, "findApplicableFailureRecoveryPlugin", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (ClassNotFoundException e) {
            Logr.warn(className, "findApplicableFailureRecoveryPlugin", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (ParserConfigurationException e) {
            Logr.warn(className, "findApplicableFailureRecoveryPlugin", e.getMessage(), e);
            throw new NIFException(e, e);
        }
        // Reached when no child matches; callers treat null as "use an empty list".
        Logr.methodReturn(className, "findApplicableFailureRecoveryPlugin",
                null);
        return null;
    }

    //--------------------------------------------------------------------
    // methods to be overridden by child plug-ins.
    //--------------------------------------------------------------------
    protected boolean isApplicable(String sStage) {
        // The base version accepts no stage, so only subclasses that override it can be chosen as
        // applicable children.
        return false;
    }
    
    //--------------------------------------------------------------------
    
    /*
     * @return new String[] () to avoid NPE.
     */
    protected String[] findMaintenanceNamesOfPackagesToBeCleaned(
            UpdateStatusEntry useEntry) {
        // The default hands back a fresh empty array, and subclasses return the names for their
        // own stage.
        return new String[] {};
    }

    //--------------------------------------------------------------------
    /*
     * @return new String[] () to avoid NPE.
     */
    protected String[] findURIsOfPackagesToBeCleaned(UpdateStatusEntry useEntry) {
        // The default is empty; subclasses return the package URIs to clean for their stage.
        return new String[] {};
    }

    //--------------------------------------------------------------------
    /*
     * @return new String[] () to avoid NPE.
     */
    protected String[] findURIsOfPackagesToBeExecuted(UpdateStatusEntry useEntry) {
        // The default is empty; subclasses return the package URIs to execute for their stage.
        return new String[] {};
    }

    //--------------------------------------------------------------------
    // implementations
    //--------------------------------------------------------------------
    protected String[] getRequiredParams() {
        return AS_REQUIRED_PARAMS;
    }

    protected String[] getOptionalParams() {
        return AS_OPTIONAL_PARAMS;
    }

    /**
     * No parameter is required, so a parent definition can omit, for example,
     * childpluginsrelativepath; the methods that read an absent one get whatever getParamValue
     * returns for it.
     */
    private final static String[] AS_REQUIRED_PARAMS = new String[] {};

    private final static String[] AS_OPTIONAL_PARAMS = new String[] {
            S_PARAM_CHILDPLUGINSRELATIVEPATH,
            S_PARAM_FAILURERECOVERYMETADATAURI, S_PARAM_BACKUPREPOSITORYURI,
            S_PARAM_ENABLED, S_PARAM_INSTALLROOT };

    //--------------------------------------------------------------------
    public UpdateStatusFile getUpdateStatusFile(String sBackupRepository)
            throws SAXException, IOException, ParserConfigurationException,
            URISyntaxException {
        // The null second argument is passed through as given to URIUtils.
        FileSystemEntry fseBackupRepositoryDir = URIUtils
                .convertPathToDefaultTargetMachineFSE(sBackupRepository, null);

        return UpdateStatusFile.getInstance(fseBackupRepositoryDir.getURI(),
                getInstallToolkitBridge());
    }

    //--------------------------------------------------------------------
    public UpdateStatusFile getUpdateStatusFile() throws SAXException,
            IOException, ParserConfigurationException, URISyntaxException {
        // new URI(null) throws NullPointerException, so an absent backupRepositoryUri parameter
        // fails here rather than yielding a file.
        return UpdateStatusFile.getInstance(new URI(
                getParamValue(S_PARAM_BACKUPREPOSITORYURI)),
                getInstallToolkitBridge());
    }

    //--------------------------------------------------------------------
    /**
     * Get the timestamped recovery directory under the backup repository,
     * creating it if needed.
     */
    public FileSystemEntry getRecoveryRepository() throws IOException,
            URISyntaxException {
        // The directory name is fixed on the first call; later calls reuse it even if the clock
        // has moved on.
        if (m_fseRecoveryRepository == null) {
            // An invalid timestampformat pattern makes the SimpleDateFormat constructor throw
            // IllegalArgumentException.
            String sTimestamp = new SimpleDateFormat(getTimestampformat())
                    .format(Calendar.getInstance().getTime());
            m_fseRecoveryRepository = new FileSystemEntry(new URI(
                    getParamValue(S_PARAM_BACKUPREPOSITORYURI)),
                    S_RECOVERYREPOSITORY + sTimestamp,
                    getInstallToolkitBridge());
            // The directory is created only when missing, so a second instance formatting the same
            // second reuses that directory.
            if (!m_fseRecoveryRepository.exists()) {
                m_fseRecoveryRepository.mkdirs();
            }
        }
        Logr.methodReturn(className, "getRecoveryRepository",
                m_fseRecoveryRepository.getAbsolutePath());
        return m_fseRecoveryRepository;
    }

    //--------------------------------------------------------------------
    public FileSystemEntry getBackupRepositoryDir() throws IOException,
            URISyntaxException {
        // A new entry is built on each call and nothing is cached, unlike getRecoveryRepository.
        return new FileSystemEntry(new URI(
                getParamValue(S_PARAM_BACKUPREPOSITORYURI)),
                getInstallToolkitBridge());
    }

    //--------------------------------------------------------------------
    public String getTimestampformat() {
        String s = getParamValue(S_PARAM_TIMESTAMPFORMAT);
        if (s == null) {
            // Both an absent parameter and a null value fall back to the twelve-digit default.
            s = S_DEFAULT_TIMESTAMPFORMAT;
        }
        return s;
    }
}
