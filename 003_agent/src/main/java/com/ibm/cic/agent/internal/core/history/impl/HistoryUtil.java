/*
 * Copies a stylesheet bundled beside this class into a target directory, replacing its
 * percent-prefixed placeholders with localized labels. It returns the written file, or null when
 * the resource is missing or reading or writing fails.
 */
package com.ibm.cic.agent.internal.core.history.impl;

import com.ibm.cic.agent.internal.core.Messages;
import com.ibm.cic.common.core.utils.FileUtil;
import com.ibm.cic.common.logging.ExceptionUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class HistoryUtil {

    public static File createXSLFile(File parentDir, String name) {
        File dstFile = new File(parentDir, name);
        dstFile.exists();
        // copy our XSL file from here
        ClassLoader loader = HistoryUtil.class.getClassLoader();
        // For the name history.xsl this gives
        // com/ibm/cic/agent/internal/core/history/impl/history.xsl, the package path of this
        // class.
        String resource = HistoryUtil.class.getPackage().getName().replace('.', '/') + '/' + name;
        InputStream input;
        // A null class loader means the bootstrap loader, so the system loader is asked instead.
        if (loader == null) {
            input = ClassLoader.getSystemResourceAsStream(resource);
        } else {
            input = loader.getResourceAsStream(resource);
        }
        if (input == null) {
            return null;
        }
        String contents = null;
        try {
			contents = FileUtil.readStream(input);
		} catch (IOException e) {
			return null;
		} finally {
			// The stream is closed even when reading fails; a close failure is only logged and
			// does not change the result.
			try {
				input.close();
			} catch (IOException e) {
				ExceptionUtil.debugLogToReview(e);
			}
		}

        // Every occurrence of each placeholder is replaced; %Package takes the offering label.
        contents = contents.replaceAll("%History_Title", Messages.History_History_Title); //$NON-NLS-1$
        contents = contents.replaceAll("%Start_Time", Messages.History_Start_Time); //$NON-NLS-1$
        contents = contents.replaceAll("%End_Time", Messages.History_End_Time); //$NON-NLS-1$
        contents = contents.replaceAll("%Activity", Messages.History_Activity); //$NON-NLS-1$
        contents = contents.replaceAll("%Package", Messages.History_Offering); //$NON-NLS-1$
        contents = contents.replaceAll("%Feature_Id", Messages.History_Feature_Id); //$NON-NLS-1$
        contents = contents.replaceAll("%Status", Messages.History_Status); //$NON-NLS-1$
        contents = contents.replaceAll("%Log_File", com.ibm.cic.common.core.internal.Messages.FileLog_Log_File_Heading); //$NON-NLS-1$
        contents = contents.replaceAll("%Index_Title", Messages.History_All_History_Files); //$NON-NLS-1$
        contents = contents.replaceAll("%Profile_Id", Messages.History_Profile_Id); //$NON-NLS-1$
        contents = contents.replaceAll("%History_File", Messages.History_History_File); //$NON-NLS-1$
        

        try {
			FileUtil.writeFile(dstFile, contents);
		} catch (IOException e) {
			return null;
		}
        return dstFile;
    }
}
