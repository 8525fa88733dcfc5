/*
 * Lets a browser user pick one server-side file through RapResourceSelectionDialog after turning
 * the SWT-style extension filters into regular expressions. As in the directory variant, the
 * dialog starts at the filter path or user.home. run returns the canonical path on OK, an empty
 * string when nothing is chosen or an IOException occurs, and the starting path on cancel.
 */
package com.ibm.cic.common.ui.rap;

import com.ibm.cic.common.ui.rap.dialogs.RapResourceSelectionDialog;
import com.ibm.cic.common.ui.services.FileDialogService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class RapFileDialogService extends FileDialogService {

	public RapFileDialogService(Shell shell) {
		super(shell);
	}

	@Override
	public String run() {
		List<String> newListExtensions;
		
		String[] filterExtensions = getFilterExtensions();
		List<String> listExtensions = new ArrayList<String>();
		if(filterExtensions.length > 0){
			for(String fExt : filterExtensions) {
				// One filter entry may hold several patterns joined by semicolons, so
				// "*.txt;*.log" yields the two entries "*.txt" and "*.log".
				listExtensions.addAll(Arrays.asList(fExt.split(";")));
			}
		}
		
		//Create a new list to map this to regular expressions as required
		newListExtensions = new ArrayList<String>();
		for(String entry : listExtensions) {
			// Dots are escaped before stars are expanded, so "*.txt" becomes ".*\.txt"; doing it
			// the other way round would also escape the dot that ".*" needs.
			String newEntry = entry.replace(".", "\\.").replace("*",".*");
			newListExtensions.add(newEntry);
		}
		
		RapResourceSelectionDialog dialog = new RapResourceSelectionDialog(getShell(),newListExtensions, false);
		
		dialog.setTitle(getTitle());
		dialog.setMessage(getMessage());
		dialog.setInput(File.listRoots());
		
		String initialValue = getFilterPath();
		// Unlike the directory dialog, a null filter path is accepted here and treated like an
		// empty one.
		if(initialValue == null || initialValue.isEmpty()) {
		    initialValue = System.getProperty("user.home"); //$NON-NLS-1$
		} else {
    		File f = new File(initialValue);
    		if(f.exists() != true) {
    			initialValue = System.getProperty("user.home"); //$NON-NLS-1$
    		}
		}
		
		File initialSelection = new File(initialValue);
		dialog.setInitialSelection(initialSelection);
		
		dialog.setAllowMultiple(false);
		
        int retCode = dialog.open();
		if(retCode == Window.OK){
			//Selected File
			Object result = dialog.getFirstResult();
			try {
				return result != null ? ((File)result).getCanonicalPath() : ""; //$NON-NLS-1$
			}
			catch (IOException e) {
				return ""; //$NON-NLS-1$
			}
		} else {
			//Initial Value can be returned because we have not touched it
			return initialValue;
		}
	}

}
