/*
 * Builds a master/details editor for preference files kept as ".prefs" files in one directory. The
 * master side holds a location field and a table of the files found there, with Add, Copy and
 * Delete buttons. Below it is a table of every known preference tag. Choosing a file wraps its
 * full path in a CicDirPreferenceHandler and feeds it to the tag table. Choosing a tag passes the
 * selection to the managed form, whose details page provider builds an editor page for that tag
 * and handler. The location and the two check box settings are saved in the given
 * IPreferenceStore.
 */
package com.ibm.cic.author.ros.ui.internal.agent.preferences;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUIImages;
import com.ibm.cic.author.ros.ui.parts.RenameDialog;
import com.ibm.cic.common.core.preferences.CicDirPreferenceHandler;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants.PreferenceTag;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;
import com.ibm.cic.common.core.utils.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.DetailsPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.MasterDetailsBlock;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

@SuppressWarnings({ "unchecked" })
public class PreferencesBlock extends MasterDetailsBlock
{

	// Text field holding the directory to scan; getFQfile resolves every file name against its
	// trimmed text, so it must be created before any file action runs.
	Text location = null;

	TableViewer preferenceFileTableViewer = null;
	// Created near the end of createMasterPart, after the file table's selection listener that
	// uses it has been registered.
	TableViewer preferenceTableViewer = null;
	// Parent shell for every dialog and message box this block opens.
	private Shell shell;

	private IPreferenceStore store;

	// When true, the tag table lists only tags whose value in the current file is non-empty; it is
	// read from and saved to the store key "filter".
	private boolean filterUnsetPrefs = false;
	// Chooses between a tag's label (true) and its raw key (false) in the tag table; it is saved
	// under "showPrefLabels".
	private boolean m_showPrefsLabels = true;

	// Handler for the file chosen most recently; it is passed to the tag table and to each details
	// page, and stays null until a file is selected.
	CicDirPreferenceHandler prefHandler = null;
	Button bFileCopy = null;
	Button bFileDelete = null;
	// Full path of the selected file, or the empty string when nothing is selected; it is the
	// first half of each details page key.
	String selectedFileName;

	public static final String EMPTY_STRING = ""; //$NON-NLS-1$

	Label descrLabel;

	// Stores the shell and store only; widgets are created later when the framework calls
	// createMasterPart.
	public PreferencesBlock(Shell shell, IPreferenceStore store)
	{
		super();
		this.shell = shell;
		this.store = store;
	}

	/**
	 * The content provider class is responsible for providing objects to the
	 * view. It can wrap existing objects in adapters or simply return objects
	 * as-is. These objects may be sensitive to the current input of the view,
	 * or ignore it and always show the same content (like task list, for
	 * example).
	 */

	class FileNameTableContentProvider implements
			IStructuredContentProvider
	{
		/**
		 * Only a directory path given as a String yields rows; any other input, including null,
		 * gives an empty table.
		 */
		public Object[] getElements(Object inputElement)
		{
			if (inputElement instanceof String)
			{
				return getDirPreferenceFiles(new File((String) inputElement));
			}
			return new Object[0];
		}

		/**
		 * Lists the ".prefs" files in the directory and strips the extension, so "agent.prefs"
		 * shows as "agent". A missing location yields an empty array. This is also called by the
		 * Add and Copy buttons to pass the current names to RenameDialog.
		 */
		public String[] getDirPreferenceFiles(File a_location)
		{
			String[] profiles;

			if (a_location.exists())
			{
				profiles = a_location.list(new FilenameFilter()
				{
					public boolean accept(File dir, String name)
					{
						return name.endsWith(".prefs"); //$NON-NLS-1$
					}
				});
				// list() yields null when the location is not a directory
				if (profiles == null)
				{
					profiles = new String[0];
				}
				for (int i = 0; i < profiles.length; i++)
				{
					// Removes the last six characters, the length of ".prefs", which the filter
					// guarantees each name ends with.
					profiles[i] = profiles[i].substring(0, profiles[i].length() - ".prefs".length()); //$NON-NLS-1$
				}
			}
			else
				profiles = new String[0];
			return profiles;

		}

		public void dispose()
		{}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{}
	}

	class PreferenceTableContentProvider implements
			IStructuredContentProvider
	{

		public Object[] getElements(Object inputElement)
		{
			if (inputElement instanceof ICicPreferenceHandler)
			{
				return filterInitializedPrefs((ICicPreferenceHandler) inputElement);
			}
			return new Object[0];
		}

		/**
		 * Without filtering, the shared ALL_PREFERENCES array is returned as is. Otherwise each
		 * tag is kept only if the handler's string for its key has length above zero, and the
		 * original order is preserved.
		 */
		public Object[] filterInitializedPrefs(ICicPreferenceHandler pref)
		{
			if (!filterUnsetPrefs)
			{
				return ICicPreferenceConstants.ALL_PREFERENCES;
			}
			ArrayList return_value = new ArrayList();
			for (int i = 0; i < ICicPreferenceConstants.ALL_PREFERENCES.length; i++)
			{
				if ((pref.getString(ICicPreferenceConstants.ALL_PREFERENCES[i].key())).length() > 0)
				{
					return_value.add(ICicPreferenceConstants.ALL_PREFERENCES[i]);
				}
			}
			return return_value.toArray();
		}

		public void dispose()
		{}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{}
	}

	class FileNameTableLabelProvider extends LabelProvider implements
			ITableLabelProvider
	{

		/**
		 * Every column shows the element's toString, which for this table is the bare file name.
		 */
		public String getColumnText(Object obj, int index)
		{
			return obj.toString();
		}

		public Image getColumnImage(Object obj, int index)
		{
			if (obj instanceof String)
			{
				return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS"); //$NON-NLS-1$
			}
			return null;
		}
	}

	class PreferenceTableLabelProvider extends LabelProvider implements
			ITableLabelProvider
	{

		/**
		 * Tags show their label or their key depending on m_showPrefsLabels, so flipping that flag
		 * and resetting the input relabels the rows.
		 */
		public String getColumnText(Object obj, int index)
		{
			if (obj instanceof PreferenceTag)
			{
				return m_showPrefsLabels ? ((PreferenceTag) obj).label() : ((PreferenceTag) obj).key();
			}
			return obj.toString();
		}

		public Image getColumnImage(Object obj, int index)
		{
			// Only String elements get the shared image, so PreferenceTag rows are drawn without
			// one.
			if (obj instanceof String)
			{
				return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS"); //$NON-NLS-1$
			}
			return null;
		}
	}

	// Does nothing when the trimmed path does not exist, so the field keeps the typed text and the
	// table keeps its old contents. Otherwise it saves the untrimmed text under "location",
	// reloads the file table and shows the trimmed path.
	void updatePreferencesLocation(String dirName)
	{
		File dir = new File(dirName.trim());
		if (dir.exists())
		{
			store.setValue("location", dirName); //$NON-NLS-1$
			preferenceFileTableViewer.setInput(dirName);
			location.setText(dir.toString());
			// Re-applying the current selection notifies the selection listener again, so the
			// buttons, handler and tag table follow the new directory.
			preferenceFileTableViewer.setSelection(preferenceFileTableViewer.getSelection());
		}
	}

	// Lays the client out in two columns, with each table on the left and its buttons or check
	// boxes on the right. The file viewer's listener uses preferenceTableViewer, and the tag
	// viewer's listener uses descrLabel, though both are assigned later in this method, so no
	// selection event may arrive before the method has finished.
	protected void createMasterPart(final IManagedForm managedForm,
			Composite parent)
	{
		final FormToolkit toolkit = managedForm.getToolkit();
		Section section = toolkit.createSection(parent, Section.DESCRIPTION | Section.TITLE_BAR);
		section.setText(Messages.AgentProperties_FileSelectionBlock_name);
		section.setDescription(EMPTY_STRING);
		section.marginWidth = 5;
		section.marginHeight = 5;
		Composite client = toolkit.createComposite(section, Section.CLIENT_INDENT);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 5;
		layout.marginHeight = 2;
		client.setLayout(layout);
		client.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label locationLabel = toolkit.createLabel(client, Messages.AgentProperties_FileSelectionBlock_desc);
		GridData gdLabel = new GridData();
		gdLabel.horizontalSpan = 2;
		locationLabel.setLayoutData(gdLabel);

		location = toolkit.createText(client, EMPTY_STRING);
		GridData locationLayout = new GridData();
		locationLayout.horizontalAlignment = SWT.FILL;
		locationLayout.grabExcessHorizontalSpace = true;
		locationLayout.widthHint = 200;
		location.setLayoutData(locationLayout);
		// Starts from the saved location; the file table is loaded from this text by
		// updateFileNamesTable below.
		location.setText(store.getString("location")); //$NON-NLS-1$
		location.addFocusListener(new FocusListener()
		{

			public void focusGained(FocusEvent e)
			{}

			// Leaving the field applies whatever was typed, in the same way as Enter.
			public void focusLost(FocusEvent e)
			{
				updatePreferencesLocation(location.getText());
			}
		});
		location.addKeyListener(new KeyListener()
		{

			public void keyPressed(KeyEvent e)
			{
				// Key code 13 is carriage return, so pressing Enter applies the typed location.
				if (e.keyCode == 13)
				{
					updatePreferencesLocation(location.getText());
				}
			}

			public void keyReleased(KeyEvent e)
			{}
		});

		Composite browseBtnComp = toolkit.createComposite(client);
		browseBtnComp.setLayout(new GridLayout());
		Button locationBtn = toolkit.createButton(browseBtnComp,
				Messages.AgentProperties_FileSelectionBlock_selectLocation, SWT.PUSH);
		locationBtn.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				DirectoryDialog dirDialog = new DirectoryDialog(shell);
				dirDialog.setText(Messages.AgentProperties_LocationDialogTitle);
				dirDialog.setMessage(Messages.AgentProperties_LocationDialogMessage);
				// Opens the browser at the current location; cancelling returns null and leaves
				// everything unchanged.
				dirDialog.setFilterPath(location.getText().trim());
				String directory = dirDialog.open();
				if (directory != null)
				{
					updatePreferencesLocation(directory);
				}
			}
		});

		Label fileNamesTableLabel = toolkit.createLabel(client, Messages.AgentProperties_FileSelectionBlock_tableLable);
		GridData gdtableLabel = new GridData();
		gdtableLabel.horizontalSpan = 2;
		fileNamesTableLabel.setLayoutData(gdtableLabel);

		Table fileNamesTable = toolkit.createTable(client, SWT.NULL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 20;
		fileNamesTable.setLayoutData(gd);
		toolkit.paintBordersFor(client);

		// buttons
		Composite buttonComp = toolkit.createComposite(client);
		buttonComp.setLayout(new GridLayout());
		gd = new GridData();
		gd.verticalAlignment = GridData.BEGINNING;
		buttonComp.setLayoutData(gd);

		Button bFileAdd = toolkit.createButton(buttonComp, Messages.AgentProperties_FileSelectionBlock_ButtonAdd,
				SWT.PUSH);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.BEGINNING;
		bFileAdd.setLayoutData(gd);
		bFileAdd.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				FileNameTableContentProvider cp = (FileNameTableContentProvider) preferenceFileTableViewer.getContentProvider();

				RenameDialog dialog = new RenameDialog(shell, false,
						cp.getDirPreferenceFiles(new File(location.getText())), EMPTY_STRING);
				dialog.setDialogLabel(Messages.AgentProperties_FileSelectionBlock_ButtonDialogAddLabel);
				dialog.create();
				dialog.getShell().setText(Messages.EditableTablePart_create);
				dialog.getShell().setSize(300, 150);
				if (dialog.open() == Window.OK)
				{
					// The new name is resolved against the location and given the ".prefs" suffix.
					// The file is created empty only when it does not already exist.
					File theFile = getFQfile(dialog.getNewName());
					try
					{
						if (!theFile.exists())
						{
							theFile.createNewFile();
						}
					}
					catch (IOException e1)
					{
						// A failed create is only printed, and the table is refreshed regardless.
						e1.printStackTrace();
					}

					updateFileNamesTable();
				}
			}
		});

		bFileCopy = toolkit.createButton(buttonComp, Messages.AgentProperties_FileSelectionBlock_ButtonCopy, SWT.PUSH);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		bFileCopy.setLayoutData(gd);
		// Copy and Delete stay disabled until the file selection listener sees a selected file.
		bFileCopy.setEnabled(false);
		bFileCopy.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				FileNameTableContentProvider cp = (FileNameTableContentProvider) preferenceFileTableViewer.getContentProvider();
				IStructuredSelection selected = (IStructuredSelection) preferenceFileTableViewer.getSelection();
				String fileName = (String) selected.getFirstElement();
				if (fileName != null)
				{
					RenameDialog dialog = new RenameDialog(shell, false,
							cp.getDirPreferenceFiles(new File(location.getText())), fileName);
					dialog.create();
					dialog.getShell().setText(Messages.EditableTablePart_create);
					dialog.getShell().setSize(300, 150);
					if (dialog.open() == Window.OK)
					{
						File theFile = getFQfile(dialog.getNewName());
						File theOldFile = getFQfile(fileName);
						try
						{
							// Copies the selected file's bytes to the new name. The table is
							// refreshed only if the copy does not throw.
							FileUtil.copyFile(theOldFile, theFile, null);
							updateFileNamesTable();
						}
						catch (FileNotFoundException e1)
						{
							e1.printStackTrace();
						}
						catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
				}
			}
		});

		bFileDelete = toolkit.createButton(buttonComp,
				Messages.AgentProperties_FileSelectionBlock_ButtonDelete, SWT.PUSH);
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		bFileDelete.setLayoutData(gd);
		bFileDelete.setEnabled(false);
		bFileDelete.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				IStructuredSelection selected = (IStructuredSelection) preferenceFileTableViewer.getSelection();
				String fileName = (String) selected.getFirstElement();
				if (fileName != null)
				{
					MessageBox dialog = new MessageBox(shell,
							SWT.ICON_WARNING | SWT.OK | SWT.CANCEL | SWT.APPLICATION_MODAL);
					dialog.setText(Messages.AgentProperties_FileSelectionBlock_ButtonDialogDeleteLabel);
					dialog.setMessage(Messages.AgentProperties_FileSelectionBlock_ButtonDialogDeleteLabel + "   '" + fileName + "'  - " + Messages.AgentProperties_FileSelectionBlock_ButtonDialogDeleteDesc); //$NON-NLS-1$ //$NON-NLS-2$
					// The file is removed only after OK in the confirmation box, and the result of
					// delete() is not checked before the table is refreshed.
					if (dialog.open() == SWT.OK)
					{
						File theOldFile = getFQfile(fileName);
						theOldFile.delete();
						updateFileNamesTable();
					}
				}
			}
		});

		section.setClient(client);

		preferenceFileTableViewer = new TableViewer(fileNamesTable);

		// For a selection, it stores the full path, builds a new handler for it and enables Copy
		// and Delete. For an empty selection, it clears the path and disables the buttons but
		// leaves prefHandler unchanged, so the tag table is refreshed with the previous handler,
		// or null before any file was chosen.
		preferenceFileTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				IStructuredSelection selected = (IStructuredSelection) event.getSelection();
				selectedFileName = (String) selected.getFirstElement();
				if (selectedFileName != null)
				{
					selectedFileName = getFQname(selectedFileName);
					prefHandler = new CicDirPreferenceHandler(selectedFileName);
					bFileCopy.setEnabled(true);
					bFileDelete.setEnabled(true);
				}
				else
				{
					selectedFileName = EMPTY_STRING;
					bFileCopy.setEnabled(false);
					bFileDelete.setEnabled(false);
				}
				preferenceTableViewer.setInput(prefHandler);
				// Re-applying the tag selection notifies the tag listener, so the details part is
				// asked for the page of the new file.
				preferenceTableViewer.setSelection(preferenceTableViewer.getSelection());
			}
		});

		preferenceFileTableViewer.setContentProvider(new FileNameTableContentProvider());
		preferenceFileTableViewer.setLabelProvider(new FileNameTableLabelProvider());
		// Uses the location text restored from the store above.
		updateFileNamesTable();

		// preferences table
		Label preferenceTableLabel = toolkit.createLabel(client,
				Messages.AgentProperties_PreferenceTable_Label);
		GridData gdPrefTableLabel = new GridData();
		gdPrefTableLabel.verticalIndent = 10;
		gdPrefTableLabel.horizontalSpan = 2;
		preferenceTableLabel.setLayoutData(gdPrefTableLabel);

		Table preferencesTable = toolkit.createTable(client, SWT.NULL);
		GridData gdPref = new GridData(GridData.FILL_BOTH);
		gdPref.heightHint = 40;
		preferencesTable.setLayoutData(gdPref);
		toolkit.paintBordersFor(client);

		// buttons and checkboxes
		Composite checkBtnComp = toolkit.createComposite(client);
		checkBtnComp.setLayout(new GridLayout());
		GridData data = new GridData();
		data.verticalAlignment = GridData.BEGINNING;
		data.horizontalAlignment = SWT.FILL;
		checkBtnComp.setLayoutData(data);

		final Button gPref = toolkit.createButton(checkBtnComp, Messages.AgentProperties_PreferenceTable_ButtonFilterUnset,
				SWT.CHECK);
		gPref.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		// Both check boxes restore their saved state before any rows are shown, so the first input
		// already uses these settings.
		filterUnsetPrefs = store.getBoolean("filter"); //$NON-NLS-1$
		gPref.setSelection(filterUnsetPrefs);
		gPref.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				filterUnsetPrefs = gPref.getSelection();
				// Resetting the input with the same handler makes the content provider apply the
				// new filter; with no file chosen, only the setting is saved.
				if (prefHandler != null)
				{
					preferenceTableViewer.setInput(prefHandler);
				}
				store.setValue("filter", filterUnsetPrefs); //$NON-NLS-1$
			}
		});

		final Button bPrefLabels = toolkit.createButton(checkBtnComp, Messages.AgentProperties_PreferenceTable_ShowLables,
				SWT.CHECK);
		bPrefLabels.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		m_showPrefsLabels = store.getBoolean("showPrefLabels"); //$NON-NLS-1$
		bPrefLabels.setSelection(m_showPrefsLabels);
		bPrefLabels.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				m_showPrefsLabels = bPrefLabels.getSelection();
				if (prefHandler != null)
				{
					// Resetting the input makes the label provider redraw each row using the new
					// key or label choice.
					preferenceTableViewer.setInput(prefHandler);
				}
				store.setValue("showPrefLabels", m_showPrefsLabels); //$NON-NLS-1$
			}
		});

		section.setClient(client);

		// Registering the section as a form part lets the tag selection be forwarded to the
		// details part through fireSelectionChanged.
		final SectionPart spartPref = new SectionPart(section);
		managedForm.addPart(spartPref);

		preferenceTableViewer = new TableViewer(preferencesTable);

		preferenceTableViewer.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				if (event.getSelection() instanceof IStructuredSelection)
				{
					IStructuredSelection currentSelection = (IStructuredSelection) event.getSelection();
					Object obj = currentSelection.getFirstElement();
					if (obj instanceof PreferenceTag)
					{
						// Shows the tag's description under the table. The selection is forwarded
						// even when it is empty or not a tag.
						descrLabel.setText(((PreferenceTag) obj).description());
					}
					managedForm.fireSelectionChanged(spartPref, currentSelection);
				}
			}
		});

		preferenceTableViewer.setContentProvider(new PreferenceTableContentProvider());
		preferenceTableViewer.setLabelProvider(new PreferenceTableLabelProvider());

		descrLabel = toolkit.createLabel(client, EMPTY_STRING);
		GridData gdDescrLabel = new GridData(GridData.FILL_BOTH);
		gdDescrLabel.horizontalSpan = 2;
		gdDescrLabel.verticalIndent = 10;
		descrLabel.setLayoutData(gdDescrLabel);
	}

	// Adds two radio actions that switch the inherited sashForm between side-by-side and stacked
	// layouts and reflow the form; the side-by-side one starts checked.
	protected void createToolBarActions(IManagedForm managedForm)
	{
		final ScrolledForm form = managedForm.getForm();
		Action haction = new Action("hor", Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
			@Override
			public void run()
			{
				sashForm.setOrientation(SWT.HORIZONTAL);
				form.reflow(true);
			}
		};
		haction.setChecked(true);
		haction.setToolTipText(Messages.AgentProperties_ScrolledPropertiesBlock_horizontal);
		haction.setImageDescriptor(ROSAuthorUIImages.DESC_HOR_LCL);
		Action vaction = new Action("ver", Action.AS_RADIO_BUTTON) { //$NON-NLS-1$
			@Override
			public void run()
			{
				sashForm.setOrientation(SWT.VERTICAL);
				form.reflow(true);
			}
		};
		vaction.setChecked(false);
		vaction.setToolTipText(Messages.AgentProperties_ScrolledPropertiesBlock_vertical);
		vaction.setImageDescriptor(ROSAuthorUIImages.DESC_VER_LCL);

		form.getToolBarManager().add(haction);
		form.getToolBarManager().add(vaction);

	}

	protected void registerPages(DetailsPart a_detailsPart)
	{
		// Up to 100 pages can be kept by the details part, one for each distinct key.
		a_detailsPart.setPageLimit(100);
		a_detailsPart.setPageProvider(new IDetailsPageProvider()
		{
			// The key pairs the selected file path with the tag. Two equal lists count as the same
			// key, so the same tag in two files gets separate pages, each bound to its own
			// handler.
			public Object getPageKey(Object object)
			{
				ArrayList key = new ArrayList();
				key.add(selectedFileName);
				key.add(object);
				return key;
			}

			public IDetailsPage getPage(Object key)
			{
				// Element 1 is the tag placed there by getPageKey. The tests run in order, so a
				// tag matching more than one gets the first page type. INCLUDED_OFFERINGS is
				// checked before isBoolean, and REPOSITORY_LOCATIONS only after it.
				ArrayList theKey = (ArrayList) key;
				final PreferenceTag tag = (PreferenceTag) theKey.get(1);
				AgentPreferenceDetailsPage thePage;
				if (tag.equals(ICicPreferenceConstants.INCLUDED_OFFERINGS))
				{
					thePage = new AgentOfferingsPreferenceDetailsPage();
				}
				else if (tag.isBoolean())
				{
					thePage = new AgentBooleanPreferenceDetailsPage();
				}
				else if (tag.equals(ICicPreferenceConstants.REPOSITORY_LOCATIONS))
				{
					thePage = new AgentRepositoriesPreferenceDetailsPage();
				}
				else
				{
					thePage = new AgentStringPreferenceDetailsPage();
				}
				// The page gets the handler current at creation time, which matches the file path
				// in its key.
				thePage.setCicPreferenceHandler(prefHandler);
				thePage.setPreferenceTag(tag);
				return thePage;
			}
		});
	}

	private void updateFileNamesTable()
	{
		// Reloads the file list from the untrimmed field text, while getFQfile trims it before
		// building paths.
		preferenceFileTableViewer.setInput(location.getText());
	}

	private String getFQname(String prefFile)
	{
		return getFQfile(prefFile).toString();
	}

	private File getFQfile(String prefFile)
	{
		// Joins the trimmed location with the name plus ".prefs"; for example, location "/tmp/p "
		// and name "agent" give /tmp/p/agent.prefs.
		return new File(location.getText().trim(), prefFile + ".prefs"); //$NON-NLS-1$
	}

}
