/*
 * Child cleaning plug-in that opens the NIFStack against the backup repository and removes the
 * named maintenance entries from it. It does any work only when the stack is not already open, so
 * a call made while the stack is open leaves it untouched. The names come from the
 * maintenanceNamesOfPackagesToBeCleaned list parameter and are removed in list order. Checked XML,
 * I/O and URI errors are logged and rethrown as NIFException.
 */
package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.install.metadata.NIFStack;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Runs as one of the children that CleaningPackagesPlugin.clean() calls through
 * ICleaningPackagesPlugin.
 */
public class CleaningStackPlugin extends NIFPlugin implements
        ICleaningPackagesPlugin {
    //--------------------------------------------------------------------
    private static final String className = "CleaningStackPlugin";

    //--------------------------------------------------------------------
    // plugin's parameters.
    //--------------------------------------------------------------------
    private static final String S_PARAM_BACKUPREPOSITORYURI = "backupRepositoryUri";
    /**
     * List-valued parameter that is read with getListOfParamValues, not getParamValue.
     */
    private static final String S_PARAM_MAINTENANCENAMESOFPACKAGESTOBECLEANED = "maintenanceNamesOfPackagesToBeCleaned";

    //--------------------------------------------------------------------
    /**
     * Remove the maintenance names of the packages to be cleaned from the
     * NIFStack, if the stack is not already open.
     * 
     * @throws NIFException
     **/
    public void clean() throws NIFException {
        Logr.methodEntry(className, "clean");
        try {
            // NIFStack is used only through static calls, so whether it is open is tracked by that
            // class rather than by this plug-in; if the stack is already open, the whole removal
            // step is skipped.
            if (!NIFStack.isOpen()) {
                // The stack location is built from the backupRepositoryUri parameter; a malformed
                // value raises URISyntaxException, which is caught below.
                NIFStack
                        .open(new FileSystemEntry(
                                new URI(
                                        getParamValue(S_PARAM_BACKUPREPOSITORYURI)),
                                getInstallToolkitBridge()),
                                getInstallToolkitBridge());

                String[] asMaintenanceNames = getListOfParamValues(S_PARAM_MAINTENANCENAMESOFPACKAGESTOBECLEANED);
                // A null list means no names were supplied, and the method returns after opening
                // the stack without logging methodExit.
                if (asMaintenanceNames == null) {
                    Logr.debug("No maintenance to be cleaned.");
                    return;
                }

                // Entries are removed one by one in list order; if a removal throws, the names
                // after it stay in the stack.
                for (int i = 0; i < asMaintenanceNames.length; i++) {
                    Logr
                            .debug("Removing maintenance from NIFStack.xml : "
                                    + asMaintenanceNames[i]);
                    NIFStack.remove(asMaintenanceNames[i]);
                }
            }
        } catch (SAXException e) {
            Logr.warn(className, "clean", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (IOException e) {
            Logr.warn(className, "clean", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (ParserConfigurationException e) {
            Logr.warn(className, "clean", e.getMessage(), e);
            throw new NIFException(e, e);
        } catch (URISyntaxException e) {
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
     * Both parameters are required, since clean() reads both the repository URI and the name list.
     */
    private final static String[] AS_REQUIRED_PARAMS = new String[] {
            S_PARAM_BACKUPREPOSITORYURI,
            S_PARAM_MAINTENANCENAMESOFPACKAGESTOBECLEANED };
    private final static String[] AS_OPTIONAL_PARAMS = new String[] {};
}
