package com.ibm.cic.licensing.common.ui.install.info;

import com.ibm.cic.licensing.common.ui.Activator;
import com.ibm.cic.licensing.common.ui.install.info.internal.InstallInfoParser;
import com.ibm.cic.licensing.common.ui.install.info.internal.Messages;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.osgi.util.NLS;

/**
 * Utilities for IM's <b>installInfo</b>.
 * <p>
 * If IM's installInfo file is modified after it has been parsed, the file will
 * be re-parsed and the cached <code>IInstallInfo</code> will be updated.
 * </p>
 */
public class InstallInfoUtils {

    /**
     * Id of the package that must appear exactly once under the self location;
     * getInstallationManagerPackage fails otherwise.
     */
    public static final String INSTALLATION_MANAGER_PACKAGE_ID = "com.ibm.cic.agent"; //$NON-NLS-1$

    /**
     * Name of the self location's property holding the launcher path; a missing or blank value
     * makes getInstallationManagerLauncherPath fail.
     */
    public static final String AGENT_LAUNCHER_PROPERTY = "agent.launcher"; //$NON-NLS-1$

    /**
     * System property naming the directory that holds installed.xml; without it getInstallInfoFile
     * throws.
     */
    public static final String CIC_APP_DATA_LOCATION = "cic.appDataLocation"; //$NON-NLS-1$

    /** Name of installInfo file */
    public static final String INSTALLED_XML = "installed.xml"; //$NON-NLS-1$

    /**
     * Timestamp of installed.xml when it was last parsed; 0 forces a re-parse on every call.
     */
    private static long lastModified = 0;

    private static IInstallInfo installInfo = null;

    /**
     * The fields below are derived from installInfo and are cleared together whenever it is
     * re-parsed, so none can outlive the tree it came from.
     */
    private static ILocation imLocation = null;

    private static IPackage imPackage = null;

    private static String imLauncherPath = null;

    private static ILocation currentLocation = null;

    /**
     * Returns the installed.xml for IM.
     * <p>
     * The cached installInfo is automatically updated (re-parsed) if the
     * installInfo file changes.
     * </p>
     * 
     * @throws CoreException
     *             if any problems occur parsing or getting the installInfo
     * @return the installInfo
     */
    public synchronized static IInstallInfo getInstallInfo()
            throws CoreException {
        // Installed.xml may change during runtime, so reflect these changes.
        // Clear all cached values and re-parse installInfo.
        File file = getInstallInfoFile();
        // File.lastModified returns 0 for a missing or unreadable file, so a file that cannot be
        // timed is parsed again each time rather than served from cache.
        long now = file.lastModified();
        if (installInfo == null || now == 0 || now != lastModified) {
            lastModified = now;
            installInfo = null;
            imLocation = null;
            imPackage = null;
            imLauncherPath = null;
            currentLocation = null;

            // A parse failure throws here with installInfo still null, so the next call retries
            // instead of returning stale data.
            installInfo = getInstallInfo(file);
        }

        return installInfo;
    }

    /**
     * Reads and parses the provided installInfo File
     * 
     * @throws CoreException
     *             if any problems occur parsing the installInfo
     * @return the parsed installInfo
     */
    public static IInstallInfo getInstallInfo(File installInfoFile)
            throws CoreException {
        // A fresh parser per call, since the parser keeps state and is not thread safe.
        InstallInfoParser parser = new InstallInfoParser();
        IStatus status = parser.parse(installInfoFile);
        // Any warning also makes the status not OK, so warnings fail the whole read just like
        // errors.
        if (!status.isOK()) {
            throw new CoreException(status);
        }

        return parser.getInstallInfo();
    }

    /**
     * Returns the installation manager's location
     * 
     * @throws CoreException
     *             if any problems occur determining IM's location
     * @return IM's location
     */
    public static ILocation getInstallationManagerLocation()
            throws CoreException {
        // Called first so a changed file clears imLocation before it is checked; this method is
        // not synchronized, so the cached fields are only guarded inside getInstallInfo.
        IInstallInfo info = getInstallInfo();

        if (imLocation == null) {
            ILocationFilter locationFilter = new ILocationFilter() {
                public boolean accept(ILocation location) {
                    return ILocation.SELF_KIND.equals(location.getKind());
                }
            };
            ILocation[] locations = info.getLocations(locationFilter);
            // Zero or several self locations are both treated as an error, so the result is never
            // ambiguous.
            if (locations.length != 1) {
                throw newCoreException(Messages.InstallInfoUtils_missingImLocation);
            }
            imLocation = locations[0];
        }

        return imLocation;
    }

    /**
     * Returns IM's package information.
     * 
     * @throws CoreException
     *             if any problems occur determining IM's package
     * @return IM's package
     */
    public static IPackage getInstallationManagerPackage() throws CoreException {
        ILocation imLoc = getInstallationManagerLocation();

        if (imPackage == null) {
            IPackageFilter packageFilter = new IPackageFilter() {
                public boolean accept(IPackage pkg) {
                    return INSTALLATION_MANAGER_PACKAGE_ID.equals(pkg.getId());
                }
            };
            IPackage[] packages = imLoc.getPackages(packageFilter);
            // Exactly one package with the IM id is required under the self location.
            if (packages.length != 1) {
                throw newCoreException(Messages.InstallInfoUtils_missingImPackage);
            }
            imPackage = packages[0];
        }

        return imPackage;
    }

    /**
     * Returns the path of the installation manager's launcher.
     * <p>
     * This method will throw an exception if the returned path refers to a file
     * that does not exist.
     * </p>
     * 
     * @throws CoreException
     *             if any problems occur determining IM's launcher's path
     * @return the path of IM's launcher.
     */
    public static String getInstallationManagerLauncherPath()
            throws CoreException {
        ILocation imLoc = getInstallationManagerLocation();

        if (imLauncherPath == null) {
            // Called only for its check; the package itself is not needed to find the launcher.
            getInstallationManagerPackage(); // verifies that IM package exists

            String path = imLoc.getProperty(AGENT_LAUNCHER_PROPERTY);
            if (path == null || path.trim().length() == 0) {
                throw newCoreException(Messages.InstallInfoUtils_missingImLauncherPath);
            }

            File file = new File(path);
            // Directories, missing and unreadable files are all rejected, and the path is cached
            // only after it passes, so a failed check is repeated on the next call.
            if (!file.isFile() || !file.canRead()) {
                String msg = NLS.bind(
                        Messages.InstallInfoUtils_missingImLauncher, path);
                throw newCoreException(msg);
            }

            imLauncherPath = path;
        }

        return imLauncherPath;
    }

    /**
     * Returns the location entry for the current product install location
     * 
     * @throws CoreException
     *             if any problems occur determining the current location
     * @return current location
     */
    public static ILocation getCurrentLocation() throws CoreException {
        IInstallInfo info = getInstallInfo();

        if (currentLocation == null) {
            // Computed once, outside the filter, so every location is compared against the same
            // canonical string.
            final String installLocation = getInstallLocation();
            ILocationFilter locationFilter = new ILocationFilter() {
                public boolean accept(ILocation location) {
                    // If existingEclipse, check the eclipseLocation property.
                    String path;
                    // existingEclipse locations are matched on their eclipseLocation property
                    // rather than their own path.
                    if (ILocation.EXISTING_ECLIPSE_KIND.equals(location
                            .getKind())) {
                        path = location.getProperty("eclipseLocation");//$NON-NLS-1$
                    } else {
                        path = location.getPath();
                    }
                    // Both sides are canonicalised so that links, case or ".." segments do not
                    // stop an equal directory from matching.
                    path = getCanonicalPath(path);
                    return installLocation.equals(path);
                }
            };
            ILocation[] locations = info.getLocations(locationFilter);
            // No match or more than one match is an error.
            if (locations.length != 1) {
                throw newCoreException(Messages.InstallInfoUtils_missingInstallLocation);
            }
            currentLocation = locations[0];
        }

        return currentLocation;
    }

    /**
     * Returns the installInfo file.
     * <p>
     * The returned file is not guaranteed to exist.
     * </p>
     * 
     * @throws CoreException
     *             if any error occurs getting the installInfo file
     * @return the installInfo file
     */
    public static File getInstallInfoFile() throws CoreException {
        String loc = System.getProperty(CIC_APP_DATA_LOCATION);
        if (loc == null) {
            throw newCoreException(NLS.bind(
                    Messages.InstallInfoUtils_missingCicAppDataLocation,
                    CIC_APP_DATA_LOCATION));
        }

        // Not checked for existence; a missing file surfaces later as a parse error.
        File file = new File(loc, INSTALLED_XML);
        return file;
    }

    /**
     * Returns the canonical form of path, if available, otherwise just returns
     * path itself.
     */
    private static String getCanonicalPath(String path) {
        File file = new File(path);
        try {
            // Falls back to the plain path when canonicalisation fails, so matching still works
            // for simple cases.
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getPath();
        }
    }

    /**
     * Returns the install location.
     * 
     * @throws CoreException
     *             if any errors occur determining the install location
     */
    private static String getInstallLocation() throws CoreException {
        // This system property overrides the platform install location and is returned as given,
        // without canonicalisation.
        String locProp = System.getProperty("PRODUCT_INSTALL_LOCATION"); //$NON-NLS-1$

        if (locProp != null)
            return locProp;

        Location location = Platform.getInstallLocation();
        if (location != null) {
            URL installURL = location.getURL();
            if (installURL != null) {
                IPath path = new Path(installURL.getFile());
                // The trailing separator is removed so the string compares equal to canonical
                // paths, which never end in one.
                path = path.removeTrailingSeparator();
                return getCanonicalPath(path.toOSString());
            }
        }

        throw newCoreException(Messages.InstallInfoUtils_noInstallLocation);
    }

    private static CoreException newCoreException(String msg) {
        return newCoreException(msg, null);
    }

    /**
     * The status code is also IStatus.ERROR, the same value as the severity.
     */
    private static CoreException newCoreException(String msg, Throwable t) {
        IStatus status = new Status(IStatus.ERROR,
                Activator.getPluginId(),
                IStatus.ERROR, msg, t);
        return new CoreException(status);
    }

    private InstallInfoUtils() {
    }
}
