/*
 * Sends status messages to the reader plug-in's log and then to each registered status listener.
 * The string overloads build a status through the severity, message and exception variant and pass
 * it to log(IStatus). That method writes to the plug-in log first, then notifies listeners in the
 * order they were added. One static list of listeners is shared by every caller.
 */
package com.ibm.cic.author.eclipse.reader.internal.util;

import com.ibm.cic.author.eclipse.reader.EclipseReaderConstants;
import com.ibm.cic.author.eclipse.reader.IStatusListener;
import com.ibm.cic.author.eclipse.reader.internal.EclipseReaderPlugin;
import com.ibm.cic.common.core.utils.Statuses;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;

public class LogUtil implements EclipseReaderConstants{
	
	private static ArrayList fListeners = new ArrayList();
	
    public static void log(String message) {
        log(IStatus.INFO, message);
    }

    public static void log(int severity, String message) {
        log(severity, message, null);
    }

    public static void log(String message, Throwable exception) {
        // A non-null exception raises the entry to ERROR; without one the message is logged as
        // INFO.
        if (exception != null)
            log(IStatus.ERROR, message, exception);
        else
            log(IStatus.INFO, message);
    }

    public static void log(int severity, String message, Throwable exception) {
        // No message arguments are passed, so the message text is used as given.
        log(Statuses.ST.createStatus(severity, 0, exception, message, new Object[0]));
    }

    public static void log(IStatus status) {
        EclipseReaderPlugin.getDefault().getLog().log(status);
        Iterator iter = fListeners.iterator();
        while (iter.hasNext()) {
            ((IStatusListener)iter.next()).logStatus(status);
        }
    }
    
	/**
	 * Listeners go into the shared static list, so a listener added through any instance receives
	 * every later status.
	 */
	public void addStatusListener(IStatusListener listener) {
		fListeners.add(listener);
	}

	public void removeStatusListener(IStatusListener listener) {
		fListeners.remove(listener);
	}

}
