/*
 * Ant data type that names one repository by exactly one of a location string, a directory or a
 * URL, and resolves that choice into a URI. validate must be called before getURI. For a location
 * it also records whether it became a URL or a directory, so isURL and isDir reflect the resolved
 * form afterwards. A location is first tried as a URL with a supported protocol, and otherwise
 * treated as a local directory, which is created when it does not exist.
 */
package com.ibm.cic.ant.types;

import com.ibm.cic.author.core.CoreNomenclature;
import com.ibm.cic.dev.core.CICDevCore;
import com.ibm.cic.dev.core.internal.Messages;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.tools.ant.types.DataType;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class URLOrDirType extends DataType {

    private String fLocation;
    private File fFile;
    private String fURL;
    private URI fURI;
    private String fName;

    public URLOrDirType() {
    }

    public void setLocation(String location) {
        fLocation = location;
    }

    public void setDir(File f) {
        fFile = f;
    }

    public void setName(String name) {
        fName = name;
    }

    /**
     * The repository's name, or null when none is given.
     */
    public String getName() {
        return fName;
    }

    public void setURL(String url) {
        fURL = url;
    }

    /**
     * Reports problems as an error status rather than throwing. If none of the three attributes is
     * set, it falls through to OK and fURI stays null.
     */
    public IStatus validate() {
        boolean multi = false;
        if (fLocation != null) {
            if (fFile == null && fURL == null) {
                try {
                    URL test = new URL(fLocation);
                    // A URL with an unsupported protocol is not rejected here but falls through to
                    // directory handling. A plain path such as "/tmp/repo" throws
                    // MalformedURLException (no protocol) and ends up there too.
                    if (CoreNomenclature.isSupportedProtocol(test.getProtocol())) {
                        try {
                            fURI = new URI(test.toString());
                            // Recording the URL makes isURL true, while getLocationStr still
                            // returns the original location text.
                            fURL = fLocation;
                            return Status.OK_STATUS;
                        } catch (URISyntaxException e) {
                            return CICDevCore.getDefault().createErrorStatus(Messages.bind("The location parameter is malformed.  {0} cannot be converted to a URI.", fLocation), null); //$NON-NLS-1$
                        }
                    }
                } catch (MalformedURLException e) {
                    //ignore
                }

                File f = new File(fLocation);
                if (f.exists()) {
                    // An existing plain file is refused; only directories are accepted.
                    if (!f.isDirectory()) {
                        return CICDevCore.getDefault().createErrorStatus(Messages.bind("{0} is not a directory.", fLocation), null); //$NON-NLS-1$
                    }
                    fURI = f.toURI();
                    fFile = f;
                } else {
                    // A missing path is created together with its parents. If that fails, the same
                    // not-a-directory message is returned.
                    if (!f.mkdirs()) {
                        return CICDevCore.getDefault().createErrorStatus(Messages.bind("{0} is not a directory.", fLocation), null); //$NON-NLS-1$
                    }
                    fURI = f.toURI();
                    fFile = f;
                }
            } else {
                multi = true;
            }
        } else if (fFile != null) {
            if (fLocation == null && fURL == null) {
                // A dir attribute is taken as given, without any existence or type check.
                fURI = fFile.toURI();
            } else {
                multi = true;
            }
        } else if (fURL != null) {
            if (fLocation == null && fFile == null) {
                try {
                    URL test = new URL(fURL);
                    // Unlike a location, a url attribute with an unsupported protocol is an error
                    // rather than a fallback.
                    if (!CoreNomenclature.isSupportedProtocol(test.getProtocol())) {
                        return CICDevCore.getDefault().createErrorStatus(Messages.bind("The url parameter is invalid. {0} is not a supported protocol.", test.getProtocol()), null); //$NON-NLS-1$
                    }

                    try {
                        fURI = new URI(test.toString());
                    } catch (URISyntaxException e) {
                        IStatus status = CICDevCore.getDefault().createErrorStatus(Messages.bind("The url parameter is malformed.  {0} cannot be converted to a URI.", fURL), null); //$NON-NLS-1$
                        return status;
                    }
                } catch (MalformedURLException e) {
                    return CICDevCore.getDefault().createErrorStatus(Messages.bind("The url parameter is malformed.  {0} is not a valid URL.", fURL), null); //$NON-NLS-1$
                }
            } else {
                multi = true;
            }
        }

        // Set whenever two or more of the three attributes are given.
        if (multi) {
            return CICDevCore.getDefault().createErrorStatus("Invalid parameters.  You can only specify one of 'file', 'url' or 'location'", null); //$NON-NLS-1$
        }
        return Status.OK_STATUS;
    }

    public URI getURI() {
        return fURI;
    }

    public boolean isDir() {
        // Also true after a location has been resolved to a directory by validate.
        if (fFile != null)
            return true;
        return false;
    }

    public boolean isURL() {
        if (fURL != null)
            return true;
        return false;
    }

    /**
     * The location as given (location, dir or url), for opening and for log lines.
     */
    public String getLocationStr() {
        // Precedence is location, then dir as an absolute path, then url; the result is null if
        // none is set.
        if (fLocation != null)
            return fLocation;
        if (fFile != null)
            return fFile.getAbsolutePath();
        return fURL;
    }
}
