/*
 * Lets the user pick a file or directory from the local file system in a tree, with a content
 * provider that lists children through java.io.File and a label provider that shows system display
 * names. The constructor gives the content provider the same directory-only flag it keeps for
 * itself. In that mode createDialogArea adds a button, enabled while the tree has a selection,
 * that asks for a name, creates the folder under the selected node, refreshes the tree and selects
 * the new folder. Extension filters apply only to files, never to directories.
 */
package com.ibm.cic.common.ui.rap.dialogs;

import com.ibm.cic.common.core.utils.PlatformUtils;
import com.ibm.cic.common.ui.rap.Messages;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileSystemView;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * A file system selection dialog; in directory-only mode it offers a button
 * to create a new folder below the selected one.
 */
public class RapResourceSelectionDialog extends ElementTreeSelectionDialog {

	/**
	 * Read by createDialogArea to decide whether to add the new-folder button; the content
	 * provider holds its own copy.
	 */
	private boolean showDirectoriesOnly = false;

	public RapResourceSelectionDialog(Shell shell, List<String> filterExtensions, boolean showDirectoriesOnly) {
		super(shell, new FileBrowseLabelProvider(), new FileBrowseContentProvider(filterExtensions, showDirectoriesOnly));
		this.showDirectoriesOnly = showDirectoriesOnly;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		if (showDirectoriesOnly) {
			final Button button = new Button(parent, SWT.PUSH);
			button.setText(Messages.RapResourceSelectionDialog_NewFolderButtonLabel);
			GridData gd = new GridData();
			gd.horizontalIndent = 15;
			button.setLayoutData(gd);
			final TreeViewer viewer = getTreeViewer();
			// Set once here so the button starts in the right state, since the listener below
			// reacts only to later selection changes.
			button.setEnabled(!viewer.getSelection().isEmpty());
			// Keeps the button enabled only while something is selected, so the create action has
			// a parent node to work from.
			viewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					button.setEnabled(!viewer.getSelection().isEmpty());
				}
			});

			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					InputDialog dialog = new InputDialog(getShell(), Messages.RapResourceSelectionDialog_NewFolderDialogTitle,
							Messages.RapResourceSelectionDialog_NewFolderDialogMessage,
							Messages.RapResourceSelectionDialog_NewFolderDialogInitialValue, new IInputValidator() {
								@Override
								public String isValid(String newText) {
									// Both checks run in turn and the second overwrites the first,
									// so a name that is both illegal and already present reports
									// the already-exists message; a null result tells InputDialog
									// the text is valid and enables OK.
									String result = null;
									if (!PlatformUtils.validateFileName(newText).isOK()) {
										result = Messages.RapResourceSelectionDialog_NewFolderValidator_IllegalFileName;
									}
									File file = new File(getSelectedFile(viewer), newText);
									if (file.exists()) {
										result = Messages.RapResourceSelectionDialog_NewFolderValidator_FileAlreadyExists;
									}
									return result;
								}

							});
					if (dialog.open() == InputDialog.OK) {
						String newFolderName = dialog.getValue();
						File f = getSelectedFile(viewer);
						// Nothing is created when the selected element is not a File.
						if (f != null) {
							File newFolder = new File(f, newFolderName);
							// mkdirs also creates any missing parent directories, and it returns
							// false on failure, including when the folder already exists at that
							// moment.
							if (!newFolder.mkdirs()) {
								MessageDialog.openError(getShell(), Messages.RapResourceSelectionDialog_NewFolder_ErrorDialogTitle,
										NLS.bind(Messages.RapResourceSelectionDialog_NewFolder_ErrorDialogMessage, newFolderName));
							} else {
								// Refreshing first makes the new folder an element of the tree;
								// the selection then matches it by File path equality and reveals
								// it.
								viewer.refresh();
								viewer.setSelection(new StructuredSelection(newFolder), true);
							}
						}
					}
				}
			});
		}
		return composite;
	}

	/**
	 * Returns the first selected element as a File, or null when nothing is selected or that
	 * element is not a File.
	 */
	private File getSelectedFile(TreeViewer viewer) {
		TreeSelection selection = (TreeSelection) viewer.getSelection();
		return getFileObject(selection.getFirstElement());
	}

	/**
	 * Tree content provider over the local file system.
	 */
	static class FileBrowseContentProvider extends ArrayContentProvider implements ITreeContentProvider {

		private final List<String> filterExtensions;
		boolean showDirectoriesOnly = false;

		public FileBrowseContentProvider(List<String> filterExtensions, boolean showDirectoriesOnly) {
			// A null list becomes an empty one, which isAcceptableFile treats as accepting every
			// file.
			this.filterExtensions = filterExtensions != null ? filterExtensions : Collections.<String> emptyList();
			this.showDirectoriesOnly = showDirectoriesOnly;
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			return listChildren(getFileObject(parentElement));
		}

		/**
		 * @param f
		 * @return our version of dir.listFiles()
		 */
		private File[] listChildren(final File f) {
			// listFiles returns null when f is not a readable directory; hasChildren checks for
			// that.
			File[] files = f.listFiles(new FileFilter() {
				@Override
				public boolean accept(File file) {
					// Directories always pass, so the user can browse into them whatever the
					// filters or mode.
					if (file.isDirectory()) {
						return true;
					}

					if (showDirectoriesOnly) {
						return false;
					}

					return isAcceptableFile(file.getName());
				}
			});
			return files;
		}

		/**
		 * try to match the name against any of the filters
		 * 
		 * @param filename
		 * @return whether this name matches one of the exts
		 */
		final boolean isAcceptableFile(String filename) {
			// Each entry is a regular expression that must match the whole name: ".*\\.xml"
			// accepts "a.xml", while a bare "xml" accepts only a file named exactly "xml".
			if (filterExtensions.isEmpty()) {
				return true;
			}
			for (String extension : filterExtensions) {
				if (filename.matches(extension)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Object getParent(Object element) {
			File f = getFileObject(element);
			if (f == null) {
				return null;
			}
			return f.getParentFile();
		}

		@Override
		public boolean hasChildren(Object element) {
			File f = getFileObject(element);
			if (f == null) {
				return false;
			}
			// The check lists the directory, so an empty directory, or one whose entries are all
			// filtered out (for example a folder holding only files in directory-only mode), shows
			// no expand arrow.
			if (f.isFile()) {
				return false; //things that are files cannot have children
			}
			File[] children = listChildren(f);
			if (children != null && children.length > 0) {
				return true;
			}
			return false;
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// An input that is a File array is used directly as the roots; any other input is
			// treated as a parent directory.
			if (inputElement instanceof File[]) {
				return (File[]) inputElement; //already extracted
			}
			return getChildren(inputElement);
		}
	}

	/**
	 * Returns null for anything that is not a File, including null, which lets every caller handle
	 * foreign elements with a single null check.
	 */
	private static File getFileObject(Object element) {
		if (!(element instanceof File)) {
			return null;
		}
		return (File) element;
	}

	private static class FileBrowseLabelProvider extends BaseLabelProvider implements ILabelProvider {

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			File f = getFileObject(element);
			if (f == null) {
				return null;
			}
			// Uses the name shown by the platform's file browser rather than File.getName, which
			// matters for roots such as drives.
			return FileSystemView.getFileSystemView().getSystemDisplayName(f);
		}

	}

}
