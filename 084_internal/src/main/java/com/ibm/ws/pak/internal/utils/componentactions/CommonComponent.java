package com.ibm.ws.pak.internal.utils.componentactions;

import com.ibm.ws.pak.internal.install.metadata.NIFPackageEntry;
import com.ibm.ws.pak.internal.utils.StringUtils;
import com.ibm.ws.pak.internal.utils.VersionUtils;

import java.util.TreeMap;
import java.util.Vector;

/**
 * A common component (CCID) and the satellite packs installed for it. A pack can be uninstalled
 * when its "pakversion" is above the highest version the remaining primaries require, or when
 * none requires the component. The result maps are keyed by pack version (then name), so they
 * sort oldest first.
 */
public class CommonComponent {

    public CommonComponent(String sCCID) {
        m_sCCID = sCCID;
    }

    /**
     * Keeps the highest of the versions set.
     */
    public void setMinRequiredVersion(String sVersion) {
        if (m_sMinRequiredVersion == null || VersionUtils.compareVersions(sVersion, m_sMinRequiredVersion) > 0) {
            m_sMinRequiredVersion = sVersion;
        }
    }

    public void addCommonComponentPackEntry(NIFPackageEntry npe) {
        m_vPacks.add(npe);
    }

    /**
     * Sort key to backup package URI ("backuppakuri") of each uninstallable pack.
     */
    public TreeMap getUninstallableBackupPackagesURIsMap() {
        TreeMap tm = new TreeMap();
        for (int i = 0; i < m_vPacks.size(); i++) {
            NIFPackageEntry npe = (NIFPackageEntry) m_vPacks.get(i);
            if (isUninstallable(npe)) {
                tm.put(getKey(npe), npe.getParamValue("backuppakuri"));
            }
        }
        return tm;
    }

    /**
     * Sort key to package entry of each uninstallable pack.
     */
    public TreeMap getUninstallableNIFPackageEntryMap() {
        TreeMap tm = new TreeMap();
        for (int i = 0; i < m_vPacks.size(); i++) {
            NIFPackageEntry npe = (NIFPackageEntry) m_vPacks.get(i);
            if (isUninstallable(npe)) {
                tm.put(getKey(npe), npe);
            }
        }
        return tm;
    }

    private boolean isUninstallable(NIFPackageEntry npe) {
        return m_sMinRequiredVersion == null || VersionUtils.compareVersions(npe.getParamValue("pakversion"), m_sMinRequiredVersion) > 0;
    }

    /**
     * Each numeric version part padded to ten digits, so that text order is version order.
     */
    private String getKey(NIFPackageEntry npe) {
        String[] asParts = StringUtils.convertStringToTokenArray(npe.getParamValue("pakversion"), ".");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < asParts.length; i++) {
            String s = "0000000000" + asParts[i];
            sb.append(s.substring(s.length() - Math.max(10, asParts[i].length()))).append('.');
        }
        return sb.append(' ').append(npe.getNIFPackageName()).toString();
    }

    private final String m_sCCID;
    private String m_sMinRequiredVersion = null;
    private final Vector m_vPacks = new Vector();
}
