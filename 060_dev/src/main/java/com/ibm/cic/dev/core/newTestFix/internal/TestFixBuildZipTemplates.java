package com.ibm.cic.dev.core.newTestFix.internal;

import com.ibm.cic.dev.core.newTestFix.ITemplateUnpacker;

import java.io.File;
import java.io.IOException;

/**
 * Utility class for saving Test Fix Build Zip templates.
 */
public class TestFixBuildZipTemplates implements ITemplateUnpacker {

    /**
     * This always writes the single build-zip.xml file, whatever variables are in use.
     */
    public void unpackTemplates(File destDir) throws IOException {
        copyBuildZipTemplateFiles(destDir);
    }
    
    /**
     * Copies the template files to the destination directory.
     * @param destDir
     * @throws IOException
     */
    public static void copyBuildZipTemplateFiles(File destDir) throws IOException {
        // The file is loaded from this class's package folder, so build-zip.xml must be packaged
        // next to this class.
        copyTemplateFile(destDir, "build-zip.xml"); //$NON-NLS-1$
    }
    
    private static void copyTemplateFile(File destDir, String name) throws IOException {
        TestFixTemplatesUtil.copyTemplateFile(TestFixBuildZipTemplates.class, destDir, name);
    }
    
}
