/*
 * Collects a repository location and display name, connects to the repository when OK is pressed,
 * and hands the connected repository to callers of the static addRepository factory. While the
 * checkbox is selected, the location field drives the read-only name field. Pressing OK disables
 * the button and queues GetRepository on the display thread. There getRepository fills
 * addedRepository, and the listener either closes the dialog or shows an error and re-enables OK.
 * Shell position and size are read from dialog settings in configureShell, applied in create and
 * written back in close, and a location that connects is saved as the most recent history entry.
 */
package com.ibm.cic.ros.ui.internal.dialogs;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.utils.RuntimeStatusException;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.ui.internal.CicCommonUiPlugin;
import com.ibm.cic.common.ui.internal.DialogValuesHistoryStorage;
import com.ibm.cic.common.ui.internal.RepositoryPathResolver;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to open a Repository
 * 
 */
public class AddRepositoryDialog extends TitleAreaDialog implements ModifyListener {

	private static final String OPEN_REPOSITORY = Messages.AddRepositoryDialog_dlgTitle;

	/**
	 * The location key is read to prefill the field and written only after a connection succeeds;
	 * the browse key records the path picked in the file dialog.
	 */
	private static final String HISTORY_KEY_LOCATION = "location"; //$NON-NLS-1$
	private static final String HISTORY_KEY_LAST_DIR = "browser"; //$NON-NLS-1$

	private Text txtLocation;
	private Text txtName;
	private Button locIsName;
	private boolean mustBeWritable; //Verify if the repository is writable. If not, don't select it.

	private DialogValuesHistoryStorage history;
	/**
	 * Assigned by getRepository; null after a failed or damaged connection. GetRepository.run
	 * reads it to choose its callback, and addRepository returns it after OK.
	 */
	private IRepository addedRepository = null;

	private IDialogSettings dialogSettings;
	/**
	 * Filled by readConfiguration; both stay null when any stored coordinate is missing or
	 * unparsable, and create then falls back to the default size.
	 */
	private Point dialogLocation;
	private Point dialogSize;

	private static int DIALOG_DEFAULT_WIDTH = 700;
	private static int DIALOG_DEFAULT_HEIGHT = 450;

	/**
	 * True only when the repository was obtained but reading its offerings threw; it selects which
	 * error message onConnectFailed shows.
	 */
	private boolean damagedRepository = false;

	public static final Logger log = Logger.getLogger(AddRepositoryDialog.class);

	/**
	 * 
	 * @param parentShell
	 * @param mustBeWritable
	 *            Enable the verification of the repository. If it's false, any repository can be added.
	 */
	public AddRepositoryDialog(Shell parentShell, boolean mustBeWritable) {
		super(parentShell);
		this.mustBeWritable = mustBeWritable;
		setShellStyle(getShellStyle() | SWT.RESIZE);

		// History is kept per dialog class inside the author UI plugin's dialog settings.
		history = DialogValuesHistoryStorage.getInstance(getClass(), ROSAuthorUI.getDefault().getDialogSettings(),
				1);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(OPEN_REPOSITORY);
		super.configureShell(newShell);

		// configureShell runs inside super.create, so the stored geometry is loaded here, before
		// the overridden create applies it.
		readConfiguration();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(OPEN_REPOSITORY);
		setMessage(Messages.AddRepositoryDialog_dlgDesc);

		// A two-column grid: the location field and Browse button share one row, and every other
		// widget spans both columns.
		Composite top = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
		{
			GridLayout gl = new GridLayout(2, false);
			top.setLayout(gl);

			GridData data = new GridData(GridData.FILL_BOTH);
			top.setLayoutData(data);
		}
		{
			Label lbl = new Label(top, SWT.NONE);
			lbl.setText(Messages.AddRepositoryDialog_lblRepo);

			GridData data = new GridData(-1, -1, false, false, 2, 1);
			lbl.setLayoutData(data);
		}
		{
			txtLocation = new Text(top, SWT.BORDER);

			GridData gdPath = new GridData(SWT.FILL, SWT.CENTER, true, false);
			txtLocation.setLayoutData(gdPath);

			txtLocation.addModifyListener(this);
		}
		{
			Button browse = new Button(top, SWT.PUSH);
			browse.setText(Messages.AddRepositoryDialog_BrowseButton);

			GridData gdBrowse = new GridData(-1, SWT.CENTER, false, false);
			browse.setLayoutData(gdBrowse);

			SelectionAdapter handler = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleBrowse();
				}
			};

			browse.addSelectionListener(handler);
		}
		{
			// An empty label spanning both columns serves only as a spacer row.
			Label lbl = new Label(top, SWT.NONE);

			GridData data = new GridData(-1, -1, false, false, 2, 1);
			lbl.setLayoutData(data);
		}
		{
			locIsName = new Button(top, SWT.CHECK);
			locIsName.setText(Messages.AddRepositoryDialog_lblUseLocation);

			GridData data = new GridData(-1, -1, false, false, 2, 1);
			locIsName.setLayoutData(data);

			// Selected by default, so the name mirrors the location until the user unticks it.
			locIsName.setSelection(true);
			locIsName.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					handleLocIsNameChanged();
				}
			});
		}
		{
			Label lbl = new Label(top, SWT.NONE);
			lbl.setText(Messages.AddRepositoryDialog_RepoName);

			GridData gdPath = new GridData(-1, -1, false, false, 2, 1);
			lbl.setLayoutData(gdPath);
		}
		{
			txtName = new Text(top, SWT.BORDER);
			setNameText(""); //$NON-NLS-1$

			GridData gdPath = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			txtName.setLayoutData(gdPath);
		}

		{
			// This must come after txtName and locIsName exist, because setText fires modifyText,
			// which reads the checkbox and writes the name field.
			setLocationText(history.getMRU(HISTORY_KEY_LOCATION, "")); //$NON-NLS-1$
			txtLocation.setSelection(getLocationText().length());
		}

		// Applies the checkbox's read-only styling to the name field once every widget exists.
		handleLocIsNameChanged();
		txtName.setSelection(getNameText().length());

		return top;
	}

	@Override
	public void create() {
		super.create();

		// The shell exists only after super.create, so stored geometry is applied here; an
		// explicit size also replaces the computed initial size.
		if (dialogLocation != null) {
			getShell().setLocation(dialogLocation);
		}

		if (dialogSize != null) {
			getShell().setSize(dialogSize);
		} else {
			getShell().setSize(DIALOG_DEFAULT_WIDTH, DIALOG_DEFAULT_HEIGHT);
		}
	}

	private void setLocationText(String text) {
		// A null value becomes an empty field; other text is trimmed before it is shown.
		if (text == null) {
			txtLocation.setText(""); //$NON-NLS-1$
		} else {
			txtLocation.setText(text.trim());
		}
	}

	private String getLocationText() {
		return txtLocation.getText().trim();
	}

	private void setNameText(String text) {
		// Callers pass only trimmed field text or literals, so text is never null here.
		txtName.setText(text.trim());
	}

	private String getNameText() {
		return txtName.getText().trim();
	}

	// Display the Browse dialog
	private void handleBrowse() {
		FileDialog dlg = new FileDialog(getShell());
		// One filter entry joins several patterns with semicolons, so all of them are offered
		// together.
		dlg.setFilterExtensions(new String[] { "repository.config;diskTag.inf;*.jar;*.zip" }); //$NON-NLS-1$

		// open returns null on cancel, which leaves the location and history untouched.
		String fullPathName = dlg.open();
		if (fullPathName != null) {
			setLocationText(fullPathName);
			history.remember(HISTORY_KEY_LAST_DIR, fullPathName);
		}
	}

	/**
	 * Selected: the name is copied from the location and made read-only, with the parent's colours
	 * so it looks inactive. Unselected: it becomes editable with the location field's colours and
	 * keeps the copied text as a starting point.
	 */
	private void handleLocIsNameChanged() {
		if (locIsName.getSelection()) {
			setNameText(getLocationText());
			txtName.setEditable(false);
			txtName.setBackground(txtName.getParent().getBackground());
			txtName.setForeground(txtName.getParent().getForeground());
		} else {
			txtName.setEditable(true);
			txtName.setBackground(txtLocation.getBackground());
			txtName.setForeground(txtLocation.getForeground());
		}
	}

	public void modifyText(ModifyEvent e) {
		// Only txtLocation registers this listener; while the checkbox is selected every location
		// edit is copied to the name, with the caret moved to its end.
		if (e.widget == txtLocation) {
			if (locIsName.getSelection()) {
				setNameText(getLocationText());
				txtName.setSelection(getNameText().length());
			}
		}
	}

	private void enableOk(boolean enabled) {
		Button ok = getButton(IDialogConstants.OK_ID);
		// The button can be missing before the button bar is built or disposed after the dialog
		// closes.
		if (ok != null && !ok.isDisposed()) {
			ok.setEnabled(enabled);
		}
	}

	private interface GetListener {
		public void onConnected();

		public void onConnectFailed();
	}

	/**
	 * Runs the connection, then reports through the listener based on whether addedRepository was
	 * set.
	 */
	private class GetRepository implements Runnable {
		private GetListener fListener;

		GetRepository(GetListener listener) {
			fListener = listener;
		}

		public void run() {
			getRepository();

			if (addedRepository == null) {
				fListener.onConnectFailed();
			} else {
				fListener.onConnected();
			}
		}
	}

	@Override
	protected void okPressed() {
		// Blocks repeat presses while the connection is pending; only the failure callback turns
		// the button back on.
		enableOk(false);

		//run notifications & get on a display thread
		Display display = getShell().getDisplay();
		GetRepository connectRepo = new GetRepository(new GetListener() {
			public void onConnected() {
				AddRepositoryDialog.super.okPressed(); //no connection issues, close the dialog
			}

			public void onConnectFailed() {
				if (damagedRepository) {
					MessageDialog.openError(getShell(), Messages.AddRepositoryDialog_dlgTitleError, Messages.AddRepositoryDialog_dlgDamagedRepo);
				} else {
					MessageDialog.openError(getShell(), Messages.AddRepositoryDialog_dlgTitleError, Messages.AddRepositoryDialog_dlgMsgErr);
				}

				enableOk(true);
			}
		});
		// asyncExec runs the connection and its callback on the UI thread after okPressed returns;
		// onConnected then calls the inherited okPressed, which closes the dialog with OK.
		display.asyncExec(connectRepo);
	}

	private void getRepository() {
		// The finally block calls forget on every exit path, including exceptions.
		RememberDownloadUserPrompts rememberPrompts = new RememberDownloadUserPrompts();
		try {

			final String location = getLocationText();
			String nameSuggestion = getNameText();
			// An empty name falls back to the location; for example, name "" and location "/repo"
			// give name "/repo".
			if (nameSuggestion == null || nameSuggestion.length() == 0) {
				nameSuggestion = getLocationText();
			}
			final String name = nameSuggestion;

			final RepositoryPathResolver rpr = new RepositoryPathResolver(getShell());

			try {
				// Any exception thrown out of the monitored run is caught below, so the outcome is
				// read only from addedRepository afterwards.
				CicCommonUiPlugin.getDefault().runWithSocketMonitor(true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						// Three work units: one before connecting, one for the sub-monitor, and
						// one after the offerings check.
						monitor.beginTask("Checking repository", 3);

						try {
							monitor.worked(1);

							SubProgressMonitor sm = new SubProgressMonitor(monitor, 1);
							try {
								// always try to connect
								damagedRepository = false;
								addedRepository = rpr.getRepositoryNoCreate(location, name, mustBeWritable, true);
								//test if we can read all the offerings. If not, consider the repository damaged.
								try {
									// Reading every offering and one of its properties forces the
									// repository data to load; a RuntimeStatusException clears
									// addedRepository and marks the repository damaged.
									List allOfferings = addedRepository.getAllOfferings(monitor);
									IOffering currentOffering;
									for (int i = 0; i < allOfferings.size(); ++i) {
										currentOffering = (IOffering) allOfferings.get(i);
										//Add a dummy reading of a property to force the loading of the information.
										currentOffering.getProperty("displayable.im.tolerance");
									}

								} catch (RuntimeStatusException  e) {
									log.error("Unable to gather information from the offerings in the specified repository. " + addedRepository.getLocation()); //$NON-NLS-1$
									log.status(e.getStatus());
									addedRepository = null;
									damagedRepository = true;
								}
							} finally {
								sm.done();
							}
							monitor.worked(1);
						} finally {
							monitor.done();
						}
					}
				});
			} catch (Exception e){
				//ok -- the dialog will handle not being able to connect to the repository
			}
			
			// Only a location that connected is remembered as the most recent entry.
			if (addedRepository != null) {
				history.remember(HISTORY_KEY_LOCATION, location);
			}
		} finally {
			rememberPrompts.forget();
		}
	}

	/**
	 * Dialog factory to open the dialog and get a repository
	 * 
	 * @return an IRepository to be added to the repository list or null
	 */
	public static IRepository addRepository() {
		// Accepts any repository, with no writability check.
		return addRepository(false);
	}

	/**
	 * Dialog factory to open the dialog and get a repository
	 * 
	 * @param mustBeWritable
	 * @return an IRepository to be added to the repository list or null
	 */
	public static IRepository addRepository(boolean mustBeWritable) {
		// Must be called on the UI thread; elsewhere Display.getCurrent() returns null.
		AddRepositoryDialog dlg = new AddRepositoryDialog(Display.getCurrent().getActiveShell(), mustBeWritable);
		// open blocks until the dialog closes; the result is OK only when onConnected closed it.
		if (dlg.open() != OK)
			return null;

		return dlg.addedRepository;
	}

	public boolean close() {
		// Geometry is saved while the shell still exists; super.close disposes it.
		writeConfiguration();

		return super.close();
	}

	/**
	 * Finds or creates the settings section named after this class, and caches it in
	 * dialogSettings for getLogSettings.
	 */
	private IDialogSettings getDialogSettings() {
		IDialogSettings settings = ROSAuthorUI.getDefault().getDialogSettings();
		dialogSettings = settings.getSection(getClass().getName());
		if (dialogSettings == null) {
			dialogSettings = settings.addNewSection(getClass().getName());
		}

		return dialogSettings;
	}

	/**
	 * Returns null until getDialogSettings has run, which first happens in configureShell.
	 */
	public IDialogSettings getLogSettings() {
		return dialogSettings;
	}

	private void readConfiguration() {
		IDialogSettings s = getDialogSettings();
		try {
			// getInt throws NumberFormatException for a missing key, so on the first open both
			// points stay null; one bad value discards the location and the size together.
			int x = s.getInt("x"); //$NON-NLS-1$
			int y = s.getInt("y"); //$NON-NLS-1$
			dialogLocation = new Point(x, y);

			x = s.getInt("width"); //$NON-NLS-1$
			y = s.getInt("height"); //$NON-NLS-1$
			dialogSize = new Point(x, y);
		} catch (NumberFormatException e) {
			dialogLocation = null;
			dialogSize = null;
		}
	}

	private void writeConfiguration() {
		IDialogSettings s = getDialogSettings();

		Point location = getShell().getLocation();
		s.put("x", location.x); //$NON-NLS-1$
		s.put("y", location.y); //$NON-NLS-1$

		Point size = getShell().getSize();
		s.put("width", size.x); //$NON-NLS-1$
		s.put("height", size.y); //$NON-NLS-1$
	}
}
