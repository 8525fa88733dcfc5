/*
 * Describes a createUninstaller element with location, uninstaller and inputFile attributes. Null
 * fields stay null and are replaced with defaults only while the attribute pairs are built. So the
 * getters still return null while the element gets a default value, and all three pairs are always
 * present.
 */
package com.ibm.cic.common.nativeAdapterData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;

public class CreateUninstallerNativeData extends INativeData {

    private static final String DEFAULT_LOCATION = "_uninst"; //$NON-NLS-1$

    private static final String DEFAULT_UNINSTALLER_WIN32 = "uninstall.bat"; //$NON-NLS-1$

    private static final String DEFAULT_UNINSTALLER_LINUX = "uninstall.sh"; //$NON-NLS-1$

    private static final String DEFAULT_INPUT_FILE = "uninstall.xml"; //$NON-NLS-1$

    private String location;

    private String uninstaller;

    private String inputFile;

    protected String getElementName() {
        return "createUninstaller"; //$NON-NLS-1$
    }

    protected String[] getAttrNameValuePairs() {
        List<String> pairs = new ArrayList<String>();

        if (location == null) {
            addPair(pairs, "location", DEFAULT_LOCATION); //$NON-NLS-1$
        } else {
            addPair(pairs, "location", getLocation()); //$NON-NLS-1$
        }

        // The default script depends on the OS that Platform.getOS reports: uninstall.bat on win32
        // and uninstall.sh on every other OS. For example, new CreateUninstallerNativeData(null,
        // null, "u.xml") on Linux yields {"location", "_uninst", "uninstaller", "uninstall.sh",
        // "inputFile", "u.xml"}.
        if (uninstaller == null) {
            String os = Platform.getOS();
            if (Platform.OS_WIN32.equals(os)) {
                addPair(pairs, "uninstaller", DEFAULT_UNINSTALLER_WIN32); //$NON-NLS-1$
            } else {
                addPair(pairs, "uninstaller", DEFAULT_UNINSTALLER_LINUX); //$NON-NLS-1$
            }
        } else {
            addPair(pairs, "uninstaller", getUninstaller()); //$NON-NLS-1$
        }

        if (inputFile == null) {
            addPair(pairs, "inputFile", DEFAULT_INPUT_FILE); //$NON-NLS-1$
        } else {
            addPair(pairs, "inputFile", getInputFile()); //$NON-NLS-1$
        }

        return pairs.toArray(new String[pairs.size()]);

    }

    /**
     * Skips a pair whose value is null; every call in this class passes a non-null value, so no
     * pair is dropped.
     */
    private void addPair(List<String> pairs, String name_local, String value) {
        if (value != null) {
            pairs.add(name_local);
            pairs.add(value);
        }
    }

    /**
     * @return the inputFile
     */
    public String getInputFile() {
        return inputFile;
    }

    /**
     * @param inputFile
     *            the inputFile to set
     */
    public void setInputFile(String inputFile) {
        this.inputFile = inputFile;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation(String location) {
        this.location = location;
    }

    public CreateUninstallerNativeData(String location, String uninstaller, String inputFile) {
        super();
        this.location = location;
        this.uninstaller = uninstaller;
        this.inputFile = inputFile;
    }

    /**
     * @return the uninstaller
     */
    public String getUninstaller() {
        return uninstaller;
    }

    /**
     * @param uninstaller
     *            the uninstaller to set
     */
    public void setUninstaller(String uninstaller) {
        this.uninstaller = uninstaller;
    }

}
