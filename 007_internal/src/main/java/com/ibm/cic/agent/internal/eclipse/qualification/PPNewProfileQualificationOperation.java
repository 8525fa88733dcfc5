/*
 * Chooses a per-platform way to find the java executable when none was found under the Eclipse VM
 * location. getPolicy returns the Windows or Linux variant from one shared static factory. The
 * Windows variant scans PATH entries for the executable, and the Linux variant returns the bare
 * executable name unchanged.
 */
package com.ibm.cic.agent.internal.eclipse.qualification;

import com.ibm.cic.common.core.utils.AbstractPlatformPolicyFactory;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.io.File;
import java.io.IOException;

class PPNewProfileQualificationOperation extends AbstractPlatformPolicyFactory {
    
    /**
     * Shared factory; getPolicy casts its result to PPCommon, so each create method must return a
     * PPCommon subclass.
     */
    static PPNewProfileQualificationOperation m_factory = new PPNewProfileQualificationOperation();

    protected Object createLinuxPolicy() {
        return new PPLinux();
    }

    protected Object createWindowsPolicy() {
        return new PPWindows();
    }
    
    static PPCommon getPolicy() {
    	return (PPCommon) m_factory.getPlatformPolicy();
    }
    
    abstract class PPCommon {
		abstract String useExeOnPath(String exeSimpleName, File adapterLocation);
    }
    
    class PPWindows extends PPCommon {
		String useExeOnPath(String exeSimpleName, File adapterLocation) {
			String pathVar = PlatformUtils.getEnvironmentVariable("PATH"); //$NON-NLS-1$
			if (pathVar == null) {
				return null;
			}
			// Entries are checked in order, e.g. "C:\jdk\bin;C:\tools" tries C:\jdk\bin\java.exe
			// first.
			String[] paths = pathVar.split(";"); //$NON-NLS-1$
			if (paths.length == 0) {
				return null;
			}
    		for (String path : paths) {
    			String exeFileName = getExeFromPathSegment(exeSimpleName, path);
    			if (exeFileName != null) {
    				return exeFileName;
    			}
    		}
			if (paths.length > 1) {
				String exeFileName = getExeFromPathSegment(exeSimpleName, paths[1]);
				if (exeFileName != null) {
					return exeFileName;
				}
			}
    		return getExeFromPathSegment(exeSimpleName, paths[0]);
		}

		/**
		 * Gives the canonical path, falls back to the plain path on IOException, and gives null
		 * when no regular file exists there.
		 */
		private String getExeFromPathSegment(String exeSimpleName, String pathSegment) {
			File exe = new File(pathSegment, exeSimpleName);
			if (exe.isFile()) {
				try {
					return exe.getCanonicalPath();
				} catch (IOException e) {
					return exe.getPath();
				}
			}
			return null;
		}
    }
    
    class PPLinux extends PPCommon {
		String useExeOnPath(String exeSimpleName, File adapterLocation) {
    		// The adapter location is not used here.
    		return exeSimpleName;
		}
    } 

}
