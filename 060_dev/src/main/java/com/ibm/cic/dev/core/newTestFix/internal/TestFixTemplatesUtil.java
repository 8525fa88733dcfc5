/*
 * Provides helpers shared by the template classes. One copies a named resource from the classpath
 * package of a given class to disk; the other runs the unpack, expand-and-copy, delete sequence
 * that the populate classes rely on.
 */
package com.ibm.cic.dev.core.newTestFix.internal;

import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.dev.core.newTestFix.CopyDirAndReplaceVariables;
import com.ibm.cic.dev.core.newTestFix.ITemplateUnpacker;
import com.ibm.cic.dev.core.newTestFix.ReplaceLines;
import com.ibm.cic.dev.core.newTestFix.ReplaceVariables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Utility class for saving Test Fix templates.
 */
public class TestFixTemplatesUtil {
    
    /**
     * The resource path is the class's package with dots turned into slashes, plus the name; for
     * example, package a.b and name build-zip.xml give a/b/build-zip.xml. Classes with no class
     * loader fall back to the system class loader.
     */
    public static void copyTemplateFile(Class cls, File destDir, String name) throws IOException {
        ClassLoader loader = cls.getClassLoader();
        String resource = new StringBuilder().append(cls.getPackage().getName().replace('.', '/')).append('/').append(name).toString();
        InputStream input = loader == null ? ClassLoader.getSystemResourceAsStream(resource) : loader.getResourceAsStream(resource);
        File destFile = new File(destDir, name);
        // The destination directory is created before copying, and the input stream is closed in
        // the finally block even if the copy fails.
        FileUtil.ensureDirectory(destDir);
        try {
            FileUtil.copyStream(input, destFile, new NullProgressMonitor());
        } finally {
            FileUtil.close(input);
        }
    }

    /**
     * Unpacks the templates to the specified directory, then expands the variables
     * and copies them to the destination.
     */
    public static void unpackAndExpandTemplates(File destDir, File unpackDir, ITemplateUnpacker templateUnpacker, CopyDirAndReplaceVariables.IFileEncodingAndVariables encodingsAndVariables, ReplaceLines.ILineReplacementVariables lineVariables, ReplaceVariables.IReplacementVariables contentVariables, IProgressMonitor monitor) throws IOException {
        // unpack
        SubMonitor sm = SubMonitor.convert(monitor, 5);
        
        // Order matters: the unpack directory must be filled before copyAndReplaceVariables reads
        // it, and it is removed only after the copy. If either step throws, the unpack directory
        // is left on disk.
        templateUnpacker.unpackTemplates(unpackDir);
        sm.worked(2);
        // copy
        CopyDirAndReplaceVariables copyAndReplace = new CopyDirAndReplaceVariables(
                unpackDir, destDir, encodingsAndVariables, lineVariables, contentVariables);
        copyAndReplace.copyAndReplaceVariables();
        sm.worked(2);
        // delete temp location directory
        FileUtil.rm_r(unpackDir, true);
        sm.worked(1);
    }
    
}
