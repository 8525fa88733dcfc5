/*
 * Loads the clean-packages plug-in set from framework/failurerecovery.xml in the current
 * application directory and, when asked, runs its child cleaning plug-ins one after another. The
 * static factory parses that XML, builds every plug-in declared at
 * failure-recovery-plugins/clean-packages and hands back the first one. clean() acts only when
 * both the enabled and hasFailure parameters read as true. It then builds the children named by
 * childpluginsrelativepath, requires each to implement ICleaningPackagesPlugin and calls their
 * clean() in array order. Any exception, including one thrown by a child, is logged and rethrown
 * as an NIFException, so the later children do not run.
 */
package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.NIFConstants;
import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.NIFPluginUtils;
import com.ibm.ws.pak.internal.utils.SimpleXMLParser;
import com.ibm.ws.pak.internal.utils.XMLUtils;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.installtoolkitbridge.InstallToolkitBridge;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Coordinating plug-in: it does no cleaning itself and hands the work to children such as
 * CleaningStackPlugin and MovingFilesPlugin.
 */
public class CleaningPackagesPlugin extends NIFPlugin {
    //--------------------------------------------------------------------
    private static final String className = "CleaningPackagesPlugin";

    //--------------------------------------------------------------------
    // plugin's parameters.
    //--------------------------------------------------------------------
    private static final String S_PARAM_CHILDPLUGINSRELATIVEPATH = "childpluginsrelativepath";
    /**
     * Boolean flag parameter that gates clean(); it is parsed the same way as enabled.
     */
    private static final String S_PARAM_HASFAILURE = "hasFailure";
    private static final String S_PARAM_ENABLED = "enabled";

    //--------------------------------------------------------------------
    /**
     * Get CleaningPackagesPlugin.
     * 
     * @param itb
     *            The installationToolkit bridge object
     * @return The CleaningPackagesPlugin object.
     * @throws IOException
     * @throws URISyntaxException
     * @throws SAXException
     * @throws ParserConfigurationException
     * @throws InstantiationException
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     **/
    public static CleaningPackagesPlugin getCleaningPackagesPlugin(
            InstallToolkitBridge itb) throws IOException, URISyntaxException,
            ParserConfigurationException, SAXException,
            IllegalAccessException, ClassNotFoundException,
            InstantiationException {
        Logr.methodEntry(className, "getCleaningPackagesPlugin");
        // The XML is read from the current application directory, while FailureRecoveryPlugin
        // reads the same file name from the metadata directory.
        FileSystemEntry fseFailureRecovery = new FileSystemEntry(NIFConstants
                .getCurrentAppDirectoryURI(itb), "framework/failurerecovery.xml",
                itb);
        SimpleXMLParser sxp = XMLUtils
                .getSimpleXMLParserFromFileSystemEntry(fseFailureRecovery);
        NIFPlugin[] anifp = NIFPlugin.createPlugins(sxp.getDocument(),
                "failure-recovery-plugins/clean-packages", itb);
        // Every created plug-in is checked against this class before the cast on anifp[0] below.
        NIFPluginUtils.enforceAllThesePluginsAssignableFromThisClass(
                CleaningPackagesPlugin.class, anifp);
        Logr.methodReturn(className, "getCleaningPackagesPlugin", anifp[0]);
        // Only the first plug-in declared at that path is returned; any others are built and
        // checked but then dropped.
        return (CleaningPackagesPlugin) anifp[0];
    }

    //--------------------------------------------------------------------
    /**
     * Clean orphaned packages by running the child cleaning plug-ins.
     * 
     * @throws NIFException
     **/
    public void clean() throws NIFException {
        Logr.methodEntry(className, "clean");

        // check if this function is enabled.
        Boolean Benabled = new Boolean(getParamValue(S_PARAM_ENABLED));
        // new Boolean(String) is true only for "true" in any letter case, so a null, empty or
        // misspelled value disables cleaning.
        if (Benabled.booleanValue() == false) {
            Logr.debug("enabled = false.");
            return;
        }
        // check if we need the cleaning to be done.
        Boolean BhasFailure = new Boolean(getParamValue(S_PARAM_HASFAILURE));
        // Even when the plug-in is enabled, nothing is cleaned unless hasFailure also reads as
        // true.
        if (BhasFailure.booleanValue() == false) {
            Logr.debug("hasFailure = false.");
            return;
        }

        try {
            // The children are built fresh on each call, from the XML path given by the
            // childpluginsrelativepath parameter.
            NIFPlugin[] anifpClearingPackagesPlugins = NIFPlugin
                    .createChildPlugins(this,
                            getParamValue(S_PARAM_CHILDPLUGINSRELATIVEPATH),
                            getInstallToolkitBridge());
            // This check runs before the loop so that the cast to ICleaningPackagesPlugin inside
            // it holds for every child.
            NIFPluginUtils
                    .enforceAllThesePluginsAssignableFromThisClass(
                            ICleaningPackagesPlugin.class,
                            anifpClearingPackagesPlugins);

            // With no children the method returns at once and skips the methodExit log at the end.
            if (anifpClearingPackagesPlugins == null
                    || anifpClearingPackagesPlugins.length == 0) {
                Logr.debug("CleaningPackagesPlugin = null or empty.");
                return;
            } else {
                // Children run in declaration order; the first one that throws ends the loop.
                for (int i = 0; i < anifpClearingPackagesPlugins.length; i++) {
                    ((ICleaningPackagesPlugin) anifpClearingPackagesPlugins[i])
                            .clean();
                }
            }
        } catch (Exception e) {
            // The catch covers every Exception, runtime ones and NIFExceptions from children
            // included, and wraps each in a new NIFException.
            Logr.warn(className, "clean", e.getMessage(), e);
            throw new NIFException(e, e);
        }
        Logr.methodExit(className, "clean");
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
     * All three parameters are required; clean() reads each of them.
     */
    private final static String[] AS_REQUIRED_PARAMS = new String[] {
            S_PARAM_CHILDPLUGINSRELATIVEPATH, S_PARAM_HASFAILURE,
            S_PARAM_ENABLED };
    private final static String[] AS_OPTIONAL_PARAMS = new String[] {};
}
