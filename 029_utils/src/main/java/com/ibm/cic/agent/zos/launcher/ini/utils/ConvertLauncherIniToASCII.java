/*
 * Runs the EBCDIC-to-ASCII conversion with the caller's arguments only when the im.version system
 * property is 1.8.5 or later; otherwise nothing is converted.
 */
package com.ibm.cic.agent.zos.launcher.ini.utils;

import com.ibm.cic.agent.zos.utils.ConvertEBCDICtoASCII;

import org.osgi.framework.Version;

public class ConvertLauncherIniToASCII {
    private static final String IM_VERSION = "im.version"; //$NON-NLS-1$
    
    public void run(String[] args) throws Exception {
        if (runningImVersionIsPre185()) {
            return;
        }
        ConvertEBCDICtoASCII.run(args);
    }
    
    private boolean runningImVersionIsPre185() {
        String imVersion = System.getProperty(IM_VERSION);
        if (imVersion == null) return true; // No version property: treated as a pre-1.8.5 version.
        Version version = new Version(imVersion);
        Version pre185 = new Version(1, 8, 5);
        // OSGi ordering applies, so 1.8.4 counts as earlier, while 1.8.5 and 1.9.0 do not.
        if (version.compareTo(pre185) < 0) {
            return true;
        }
        return false;            
    }
}
