/*
 * Lets a browser user pick a server-side directory through RapResourceSelectionDialog, rooted at
 * the file system roots. The dialog starts at the filter path, or at the user.home folder when
 * that path is empty or does not exist. run returns the chosen directory's canonical path, an
 * empty string when nothing is chosen or the path cannot be resolved, and the starting path on
 * cancel.
 */
package com.ibm.cic.common.ui.rap;

import com.ibm.cic.common.ui.rap.dialogs.RapResourceSelectionDialog;
import com.ibm.cic.common.ui.services.DirectoryDialogService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class RapDirectoryDialogService extends DirectoryDialogService {

	public RapDirectoryDialogService(Shell shell) {
		super(shell);
	}

	@Override
	public String run() {
		
        List<String> filterExtList = null;
        
		RapResourceSelectionDialog dialog = new RapResourceSelectionDialog(getShell(),filterExtList, true);
		
		dialog.setTitle(getTitle());
		dialog.setMessage(getMessage());
		dialog.setInput(File.listRoots());
		
		String initialValue = getFilterPath();
		// getFilterPath must not return null here, since isEmpty is called on it directly.
		if(initialValue.isEmpty() == false){
			File f = new File(initialValue);
			if(f.exists() != true){
				initialValue = System.getProperty("user.home");
			}
		}else{
			initialValue = System.getProperty("user.home");
		}
		
		File initialSelection = new File(initialValue);
		dialog.setInitialSelection(initialSelection);
		
		dialog.setAllowMultiple(false);
		
        int retCode = dialog.open();
        
		if(retCode == Window.OK){
			//Selected Directory
			Object result = dialog.getFirstResult();
			try {
				return result != null ? ((File)result).getCanonicalPath() : "";
			}
			catch (IOException e) {
				return "";
			}
		} else {
			//Initial Value can be returned because we have not touched it
			return initialValue;
		}
	}

}
