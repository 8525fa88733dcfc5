/*
 * Computes the default directory for the application's cached data by joining the platform's
 * default data location with a relative path supplied by a per-platform policy object. The
 * AbstractPlatformPolicyFactory base obtains that policy through createLinuxPolicy or
 * createWindowsPolicy, and getPolicy casts its result to PPCommon. getDefaultPUCacheLocation
 * resolves the path once, canonicalises it and keeps it in a static field. In beta mode both
 * policies append CicCommonSettings.getBetaProperty() to their relative path.
 */
package com.ibm.cic.author.ros.ui;

import com.ibm.cic.common.core.preferences.CicCommonSettings;
import com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.io.File;

public class PUAppDataSettings extends AbstractPlatformPolicyFactory {
    public static final int MaxPathLength_Win32 = 256;

    public static final int MaxPathLength_Linux = 1024;

    public static final int MaxCacheLocationLength_win32 = 160;

    public final static int MaxRelativePathLength_win32 = 96;

    /**
     * Filled on the first call to getDefaultPUCacheLocation and then returned as is, so later
     * changes to the beta setting or to the default data location are not reflected in it.
     */
    private static String m_puCacheLocation;

    /**
     * @return the Default PU Application data location.
     */
    public static String getDefaultPUCacheLocation() {
        if (m_puCacheLocation == null) {
            // File(parent, child) resolves a child that starts with a slash under the parent. For
            // a default data location D on Windows outside beta, the result is the canonical form
            // of D/IBM/PackagingUtility; in beta mode, the beta property value is appended to that
            // last segment.
            m_puCacheLocation = FileUtil.getCanonicalPath(new File(PlatformUtils.getDefaultDataLocation(), getPolicy().getDefaultRelativePUCacheLocation()));
        }
        return m_puCacheLocation;
    }

    protected Object createLinuxPolicy() {
        return new PPLinux();
    }

    protected Object createWindowsPolicy() {
        return new PPWindows();
    }

    static PUAppDataSettings m_factory = new PUAppDataSettings();

    public static PPCommon getPolicy() {
        // The cast succeeds because both shown create methods return subclasses of PPCommon.
        return (PPCommon) m_factory.getPlatformPolicy();
    }

    /**
     * Non-static inner classes: each policy instance is tied to the PUAppDataSettings that created
     * it, which for getPolicy is m_factory.
     */
    public abstract class PPCommon {
        public abstract String getExeSuffix();

        protected abstract String getDefaultRelativePUCacheLocation();
    }

    class PPWindows extends PPCommon {
        @Override
        public String getExeSuffix() {
            return ".exe"; //$NON-NLS-1$
        }

        @Override
        protected String getDefaultRelativePUCacheLocation() {
            if (CicCommonSettings.isBeta()) {
                return "/IBM/PackagingUtility" + CicCommonSettings.getBetaProperty(); //$NON-NLS-1$
            }
            return "/IBM/PackagingUtility"; //$NON-NLS-1$
        }
    }

    class PPLinux extends PPCommon {
        @Override
        public String getExeSuffix() {
            return ""; //$NON-NLS-1$
        }

        @Override
        protected String getDefaultRelativePUCacheLocation() {
            if (CicCommonSettings.isBeta()) {
                return "/ibm/PackagingUtility" + CicCommonSettings.getBetaProperty(); //$NON-NLS-1$ 
            }
            return "/ibm/PackagingUtility"; //$NON-NLS-1$ 
        }
    }

}
