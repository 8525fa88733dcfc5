package com.ibm.cic.agent.internal.adapters.nativeAdapter.win32;

import com.ibm.cic.agent.core.commonNativeInstallAdapter.Util;
import com.ibm.cic.common.core.utils.PlatformUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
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
	
	private static final int ERR_BAD_ARGS = -1;

	private static final int ERR_BAD_FILE = -2;

	private static final int ERR_REGASM_FAILED = -3;

	private static final int ERR_UNREGASM_FAILED = -4;

	private static final int ERR_GAC_INSTALL_FAILED = -5;

	private static final int ERR_GAC_UNINSTALL_FAILED = -6;

	private String fExePath;

	/**
	 * Handles dotnet addtional data
	 * 
	 * @param path -
	 *            the full path name of the main .dll the beginning part has been
	 *            resolved into full path name
	 * @param types -
	 *            an array of data types
	 * @param phase -
	 *            install/uninstall phase
	 * @return an array of addtional data types that need to be handled by external
	 *         programs
	 * @throws CoreException
	 */
	public String[] handle(int phase, String path, String[] types) throws CoreException {
		// Types other than Gacutil and Regasm are collected in their original order and returned
		// to the caller to handle elsewhere.
		ArrayList<String> unhandled = new ArrayList<String>(types.length);
		boolean gac = false, regasm = false;

		// what needs to be handled by the assembly tool
		for (int i = 0; i < types.length; i++) {
			if (types[i].equals("Gacutil")) { //$NON-NLS-1$
				gac = true;
			} else if (types[i].equals("Regasm")) { //$NON-NLS-1$
				regasm = true;
			} else {
				unhandled.add(types[i]);
			}
		}

		// The external tool is located and run only when at least one of Gacutil or Regasm was
		// requested; otherwise nothing is launched.
		if (regasm || gac) {
			fExePath = getExePath();
			// Phases other than 21 and 51 locate the tool but never run it.
			if (phase == 21) {
				install(path, gac, regasm);
			} else {
				if (phase == 51)
					uninstall(path, gac, regasm);
			}
		}

		String[] ret = new String[unhandled.size()];
		return unhandled.toArray(ret);
	}

	public void install(String path, boolean gac, boolean regasm) throws CoreException {
		String[] cmd = cmdLine(path, gac, regasm, true);
		runProcess(cmd, path);
	}

	public void uninstall(String path, boolean gac, boolean regasm) throws CoreException {
		String[] cmd = cmdLine(path, gac, regasm, false);
		runProcess(cmd, path);
	}

	private void runProcess(String[] cmd, String assemPath) throws CoreException {
		StringWriter out = new StringWriter();

		/**
		 * We set working directory to the same dir of the exe
		 */
		int status = PlatformUtils.runProcess(cmd, null, new File(fExePath).getParentFile(), out, out);
		// Only negative exit codes count as failures; zero or positive codes are taken as success
		// and the captured output is discarded.
		if (status < 0) {
			String outString = out.toString();
			// Standard output and standard error share one writer, so the message carries both
			// streams interleaved.
			throw Util.coreException(decodeReturnValue(status, assemPath, outString));
		}
	}

	/**
	 * 
	 * @param path -
	 *            the full path name of the main .dll
	 * @param gac -
	 *            whether to handle gac
	 * @param regasm -
	 *            whether to handle regsm
	 * @param installPhase -
	 *            whether to use the install switches instead of the uninstall
	 *            ones
	 * @return the full command line for install/uninstall
	 */
	private String[] cmdLine(String path, boolean gac, boolean regasm, boolean installPhase) {
		// Argument order is exe path, assembly path, then the switches. For example, an install
		// with both flags gives exe, path, -gi, -ri.
		ArrayList<String> strs = new ArrayList<String>(4);
		strs.add(fExePath);
		strs.add(path);
		if (installPhase) {
			if (gac)
				strs.add(SW_GAC_INST);
			if (regasm)
				strs.add(SW_REGASM_INST);
		} else {
			if (gac)
				strs.add(SW_GAC_UNINST);
			if (regasm)
				strs.add(SW_REGASM_UNINST);
		}
		String[] ret = new String[strs.size()];
		ret = strs.toArray(ret);
		return ret;
	}

	private String decodeReturnValue(int retVal, String path, String errOutput) {
		switch (retVal) {
		case ERR_BAD_ARGS:
			return Messages.bind(Messages.DotNetHandler_errBadArg, path, errOutput);
		case ERR_BAD_FILE:
			return Messages.bind(Messages.DotNetHandler_errBadAssembly, path, errOutput);
		case ERR_REGASM_FAILED:
			return Messages.bind(Messages.DotNetHandler_errRegAsmFailed, path, errOutput);
		case ERR_UNREGASM_FAILED:
			return Messages.bind(Messages.DotNetHandler_errUnRegAsmFailed, path, errOutput);
		case ERR_GAC_INSTALL_FAILED:
			return Messages.bind(Messages.DotNetHandler_errGacInstallFail, path, errOutput);
		case ERR_GAC_UNINSTALL_FAILED:
			return Messages.bind(Messages.DotNetHandler_errGacUninstallFail, path, errOutput);
		default:
			// An exit code that matches no known error is reported with the number itself, and the
			// path and output are joined by a newline.
			return Messages.bind(Messages.DotNetHandler_errUnkownResponse, new Integer(retVal), path + '\n' + errOutput);
		}
	}

	private static String getExePath() throws CoreException {
		String root = getPluginPath();
		// The tool is always expected under os\Win32\x86 of the plugin root, whatever the running
		// architecture.
		File osRoot = new File(root, "os\\Win32\\x86\\"); //$NON-NLS-1$
		File exeFile = new File(osRoot, EXE_NAME);
		String exePath = exeFile.getPath();
		return exePath;
	}

	private static String getPluginPath() throws CoreException {
		// An empty path asks for the bundle root itself; if it cannot be found this returns null
		// instead of throwing.
		URL url = FileLocator.find(NativeWin32AdapterPlugin.getDefault().getBundle(), new Path(""), null); //$NON-NLS-1$
		if (url != null) {
			URL localurl;
			try {
				localurl = FileLocator.resolve(url);
			} catch (IOException e) {
				throw Util.coreException(e, Messages.DotNetHandler_errPluginRootNotFound);
			}
			String root = getPathFromUrl(localurl);
			return root;
		}
		return null;
	}

	private static String getPathFromUrl(URL url) {
		try {
			// A file URL returns its raw file part unchanged, without the slash conversion applied
			// below.
			if (url.getProtocol().equals(FILE))
				return url.getFile();
			URI uri = new URI(url.toString());
			String file = uri.getPath();
			file = file.replace('/', '\\');
			// A leading backslash is removed so that a URI path like /C:/dir becomes C:\dir.
			if (file.charAt(0) == '\\') {
				file = file.substring(1);
			}
			return file;
		} catch (Exception e) {
			// Any failure, including an empty path at charAt(0), yields null.
			return null;
		}
	}
}
