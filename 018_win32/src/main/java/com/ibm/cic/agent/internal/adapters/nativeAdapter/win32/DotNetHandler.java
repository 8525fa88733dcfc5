/*
 * Hands the special-file types "Gacutil" and "Regasm" to an external helper executable and returns
 * every other type to the caller. handle scans the type list and sets two flags. It resolves the
 * helper path into fExePath, then calls install or uninstall. Each of those builds an argument
 * array with cmdLine and runs it through runProcess, which drains the helper's output on daemon
 * threads and waits for it to exit. A negative exit code is turned into a message by
 * decodeReturnValue and thrown as a CoreException. install and uninstall read fExePath, so handle
 * must set it before they run.
 */
package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;

public class DotNetHandler {

	private static final String FILE = "file"; //$NON-NLS-1$
	private static final String SW_GAC_INST = "-gi"; //$NON-NLS-1$
	private static final String SW_GAC_UNINST = "-gu"; //$NON-NLS-1$
	private static final String SW_REGASM_INST = "-ri"; //$NON-NLS-1$
	private static final String SW_REGASM_UNINST = "-ru"; //$NON-NLS-1$
	private static final String EXE_NAME = "DotNetHandler.exe"; //$NON-NLS-1$
	
	/**
	 * Negative exit codes of the helper. runProcess treats any value below zero as failure, and
	 * decodeReturnValue maps these six to specific messages.
	 */
	private static final int ERR_BAD_ARGS = -1;
	private static final int ERR_BAD_FILE = -2;
	private static final int ERR_REGASM_FAILED = -3;
	private static final int ERR_UNREGASM_FAILED = -4;
	private static final int ERR_GAC_INSTALL_FAILED = -5;
	private static final int ERR_GAC_UNINSTALL_FAILED = -6;

	
	/**
	 * Path of the helper executable. handle sets it before install or uninstall runs, and cmdLine
	 * and the invocation error messages read it.
	 */
	private String fExePath;
	
	/**
	 * Returns the types it did not handle. Example: types {"Gacutil","Regasm","Other"} in phase 21
	 * give one helper run with -gi and -ri and return {"Other"}. A repeated "Gacutil" only sets
	 * the flag again, so there is still one run. A phase other than 21 or 51 launches nothing, but
	 * the two types are still removed from the result.
	 */
	public String[] handle(int phase, String path, String[] types) throws CoreException
	{
		ArrayList unhandled = new ArrayList(types.length);
		boolean gac = false;
		boolean regasm = false;
		
		for (int i = 0; i < types.length; i++) {
			
			// handle types for both regasm & gacutil, all other types are returned unhandled
			if ( types[i].equals("Gacutil")) //$NON-NLS-1$
				gac = true;
			else if ( types[i].equals("Regasm")) //$NON-NLS-1$
				regasm = true;
			else 
				unhandled.add(types[i]);
		}

		// only invoke process if we support
		if (regasm || gac) 
		{
			// Resolved only when a .NET type is present, so calls with other types never look up
			// the plugin bundle.
			fExePath = getExePath();
			// 21 = install phase, 51 = uninstall phase
			if ( phase == 21 )
				install( path, gac, regasm);
			else if (phase == 51 )
				uninstall( path, gac, regasm );
		}
		
		String[] ret = new String[unhandled.size()];
		return (String[]) unhandled.toArray(ret);
	}

	public void install(String path, boolean gac, boolean regasm) throws CoreException
	{
		// true selects the install switches in cmdLine.
		String[] cmd = cmdLine(path, gac, regasm, true);
		runProcess(cmd, path);
	}

	public void uninstall(String path, boolean gac, boolean regasm) throws CoreException
	{
		String[] cmd = cmdLine(path, gac, regasm, false);
		runProcess(cmd, path);
	}

	private void runProcess(String[] cmd, String assemPath ) throws CoreException
	{
		try
		{
			// exec with an array passes each element as its own argument, so a path containing
			// spaces stays one argument.
			Process p = Runtime.getRuntime().exec(cmd);
			// Both streams are read at the same time, because a child blocked on a full pipe would
			// never exit and waitFor would never return.
			drain(p.getInputStream());
			drain(p.getErrorStream());
			// Blocks until the helper exits. Its output streams are discarded in the background.
			int retVal = p.waitFor();
			// Zero and positive exit codes count as success.
			if (retVal < 0)  // indicates error
				throw Util.coreException(decodeReturnValue(retVal, assemPath));
		}
		catch (IOException e)
		{
			throw Util.coreException(e, Messages.bind( 
					Messages.DotNetHandler_errInvocation, 
					fExePath));
		}
		catch (InterruptedException e)
		{
			throw Util.coreException(e, Messages.bind( 
					Messages.DotNetHandler_errInterrupted, 
					fExePath));
		}
		
	}
	
	/**
	 * Reads into a 1 KB buffer until end of stream and throws the data away, ignoring read errors
	 * and always closing the stream. The thread is a daemon, so it never keeps the JVM alive.
	 */
	private static void drain(final InputStream in)
	{
		Thread t = new Thread()
		{
			public void run()
			{
				byte[] buf = new byte[1024];
				try
				{
					while (in.read(buf) != -1)
					{
						// discard
					}
				}
				catch (IOException e)
				{
					// ignore
				}
				finally
				{
					try { in.close(); } catch (IOException e) { /* ignore */ }
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
	
	/**
	 * Argument order is exe, assembly path, then the GAC switch before the regasm switch. Example:
	 * install with both flags gives [exe, path, -gi, -ri]; uninstall with only regasm gives [exe,
	 * path, -ru].
	 */
	private String[] cmdLine(String path, boolean gac, boolean regasm, boolean installPhase)
	{
		ArrayList strs = new ArrayList(4);
		strs.add(fExePath);
		strs.add(path);
		
		if ( installPhase)
		{
			if ( gac)
				strs.add(SW_GAC_INST);

			if ( regasm)
				strs.add(SW_REGASM_INST);
		}
		else
		{
			if (gac)
				strs.add(SW_GAC_UNINST);
			
			if (regasm)
				strs.add(SW_REGASM_UNINST);
		}
		
		String[] ret = new String[strs.size()];
		ret = (String[]) strs.toArray(ret);
		return ret;
	}
	
	/**
	 * Unknown codes fall to the default case, which puts the raw number in the message. For
	 * example, -7 produces the unknown-response text with -7 and the path.
	 */
	private String decodeReturnValue(int retVal, String path)
	{
		String retString;
		switch (retVal)
		{
		case ERR_GAC_INSTALL_FAILED:
			retString = Messages.bind(
					Messages.DotNetHandler_errGacInstallFail, path); 
			break;
		case ERR_GAC_UNINSTALL_FAILED:
			retString = Messages.bind(
					Messages.DotNetHandler_errGacUninstallFail, path); 
			break;
		case ERR_REGASM_FAILED:
			retString = Messages.bind(
					Messages.DotNetHandler_errRegAsmFailed, path);
			break;
		case ERR_UNREGASM_FAILED:
			retString =  Messages.bind(
					Messages.DotNetHandler_errUnRegAsmFailed, path);
			break;
		case ERR_BAD_ARGS:
			retString = Messages.bind(
					Messages.DotNetHandler_errBadArg, path);
			break;
		case ERR_BAD_FILE:
			retString = Messages.bind(
					Messages.DotNetHandler_errBadAssembly, path);
			break;
		default:
			retString = Messages.bind(
					Messages.DotNetHandler_errUnkownResponse, new Integer(retVal), path);
			break;
		}
		return retString;
	}
	
	/**
	 * Builds <plugin root>\os\Win32\x86\DotNetHandler.exe. A null root from getPluginPath makes
	 * File use the child alone, leaving the path relative to the working directory.
	 */
	private static String getExePath() throws CoreException
	{
		String root = getPluginPath();
		
		File osRoot = new File(root, "os\\Win32\\x86\\"); //$NON-NLS-1$
		File exeFile = new File(osRoot, EXE_NAME); 
		String exePath = exeFile.getPath();
		
		return exePath;
	}
	
	 /**
	  * Looks up the bundle's root entry with an empty path and resolves it to a local URL. It
	  * returns null when the bundle has no root entry, and turns an IOException from resolve into
	  * a CoreException.
	  */
	 private static String getPluginPath() throws CoreException 
	 {
		 URL url = FileLocator.find(NativeWin32AdapterPlugin.getDefault().getBundle(), 
				 new Path("" ), null); //$NON-NLS-1$
		 if ( url != null )
		 {
			 try 
			 {
				 return getPathFromUrl(FileLocator.resolve(url)); 
			 } 
			 catch ( IOException e) 
			 {
				 throw Util.coreException(e, Messages.DotNetHandler_errPluginRootNotFound);
			 }
		 }
		 else
			 return null;
	}
		
	 // valid only for resolved urls
	private static String getPathFromUrl(URL url) 
	{
		// A "file" URL returns its file part unchanged, with forward slashes. Other URLs are
		// decoded through URI, slashes become backslashes and a leading one is dropped, so
		// "/C:/p/x" becomes "C:\p\x". Any exception, including charAt on an empty path, gives
		// null.
		try 
		{		
			if  (url.getProtocol().equals(FILE))
				return url.getFile();
			
			URI uri = new URI(url.toString());
			String file = uri.getPath();
			file = file.replace('/', '\\');
			if (file.charAt(0) == '\\')
				file = file.substring(1);
			return file; 
		}
		catch (Exception e) 
		{	// ignore
 			return null;
		}
	}
	
	
}
