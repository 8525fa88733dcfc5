/*
 * Child cleaning plug-in that moves every listed location that exists into one target directory,
 * and creates that directory first if it is missing. The URIsToBeCleaned list is walked in order;
 * each entry is parsed as a URI, checked for existence and then moved, while missing entries are
 * skipped without a log line. An I/O or URI syntax error is logged and rethrown as NIFException,
 * and any moves already made stay in place.
 */
package com.ibm.ws.pak.internal.install.failurerecovery;

import com.ibm.ws.pak.internal.NIFException;
import com.ibm.ws.pak.internal.NIFPlugin;
import com.ibm.ws.pak.internal.utils.filesystems.FileSystemEntry;
import com.ibm.ws.pak.internal.utils.logging.Logr;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Moving files from the specified paths to another specified location (i.e.
 * recovered directory).
 */
public class MovingFilesPlugin extends NIFPlugin implements
        ICleaningPackagesPlugin {
    //--------------------------------------------------------------------
    private final static String className = "MovingFilesPlugin";

    //--------------------------------------------------------------------
    // plugin's parameters.
    //--------------------------------------------------------------------
    private static final String S_PARAM_URISTOBECLEANED = "URIsToBeCleaned";

    /**
     * Names the destination directory, which getTargetLocation rebuilds from this parameter on
     * each call.
     */
    private static final String S_PARAM_TARGETLOCATIONURI = "targetLocationURI";

    //--------------------------------------------------------------------
    /**
     * Move the existing URIs to be cleaned into the target location.
     * 
     * @throws NIFException
     **/
    public void clean() throws NIFException {
        Logr.methodEntry(className, "clean");

        try {
            // get target location.
            FileSystemEntry fseTarget = getTargetLocation();
            // make sure that the target location exists.
            if (!fseTarget.exists()) {
                // The target is created before any move, so the moves below always have a
                // directory to land in, even when no entry exists.
                fseTarget.mkdirs();
            }

            // move URIs to the target location one by one.
            String[] asURIsToBeCleaned = getListOfParamValues(S_PARAM_URISTOBECLEANED);
            // Entries are processed in list order, and a bad URI stops the loop after the earlier
            // moves have been made.
            for (int i = 0; i < asURIsToBeCleaned.length; i++) {
                FileSystemEntry fseThis = new FileSystemEntry(new URI(
                        asURIsToBeCleaned[i]), getInstallToolkitBridge());
                // Entries that do not exist are skipped silently, so listing an already-moved path
                // is harmless.
                if (fseThis.exists()) {
                    Logr.debug("Move from : " + fseThis.getAbsolutePath()
                            + " to : " + fseTarget.getAbsolutePath());
                    // moveTo receives the target directory itself, with no per-entry name built
                    // here.
                    fseThis.moveTo(fseTarget);
                }
            }
        } catch (IOException e) {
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

    private FileSystemEntry getTargetLocation() throws IOException,
            URISyntaxException {
        // A missing or malformed targetLocationURI makes the URI constructor throw, before any
        // directory is created.
        return new FileSystemEntry(new URI(
                getParamValue(S_PARAM_TARGETLOCATIONURI)),
                getInstallToolkitBridge());
    }

    /**
     * Both parameters are required; the trailing comma is allowed by Java and adds no third entry.
     */
    private final static String[] AS_REQUIRED_PARAMS = new String[] {
            S_PARAM_URISTOBECLEANED, S_PARAM_TARGETLOCATIONURI, };
    private final static String[] AS_OPTIONAL_PARAMS = new String[] {};
}
