/*
 * Shows a preferences page that lists agent repository locations with each location's special
 * settings, and writes every change back to the preference handler straight away. The page keeps
 * four collections keyed by location string and hands them to a RepositoryTable. createContents
 * must run first: it builds that table, fills the collections through loadRepositorySettings, then
 * adds the property table and the editable checkbox. A selection change points the property table
 * at the chosen location's property list. Property change events from either table are sorted by
 * property name into open/close, add, remove, move or settings-save handling, and each of these
 * ends with save().
 */
package com.ibm.cic.author.ros.ui.internal.agent.preferences;

import com.ibm.cic.author.ros.ui.Messages;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.repository.CicFileLocation;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.downloads.CredentialPrompterRememberCancel;
import com.ibm.cic.common.ui.internal.viewers.PropertyTable;
import com.ibm.cic.common.ui.internal.viewers.RepositoryTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class AgentRepositoriesPreferenceDetailsPage extends AgentPreferenceDetailsPage implements IPropertyChangeListener, ISelectionChangedListener {
 
	private RepositoryTable repositoryTable;
	private PropertyTable propertyTable;
	Button butIsEditable;
	Button butRepoIsOpen;

	private Label labelSpecialSettings;
	/**
	 * The middle segment is empty here; replaceKey(1, location) puts a location into it to form
	 * one repository's special-settings key.
	 */
	ICicPreferenceConstants.ComposedPreferenceTag repoSpecialSettingsTag = new ICicPreferenceConstants.ComposedPreferenceTag(
			ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", ICicPreferenceConstants.REPOSITORY_SPECIAL_SETTINGS); //$NON-NLS-1$
	/**
	 * Built the same way as repoSpecialSettingsTag, but yields the per-location key for the
	 * open/closed flag.
	 */
	ICicPreferenceConstants.ComposedPreferenceTag repoIsOpenTag = new ICicPreferenceConstants.ComposedPreferenceTag(
			ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", ICicPreferenceConstants.REPOSITORY_IS_OPEN); //$NON-NLS-1$

	/**
	 * Locations in the order they come from the preference array, filled by loadRepositorySettings
	 * and shared with the RepositoryTable.
	 */
	private List repLocations = new ArrayList();
	private Map locationProperties = new HashMap();  // String location ==> List<Map<String,String>> PropertyTable.nameValuePair properties
	private Map locationOpen = new HashMap();  // String location ==> Boolean open
	/**
	 * TRUE when RepositoryGroup.canAddExistingRepository returned an OK status for the location
	 * while the settings were loaded.
	 */
	private Map locationStatus = new HashMap();  // String location ==> Boolean ok

	public void createContents(Composite parent) {
		
		// Parent page (this) is a TableWrapLayout
		TableWrapLayout layout = new TableWrapLayout();
		layout.topMargin = 5;
		layout.leftMargin = 5;
		layout.rightMargin = 2;
		layout.bottomMargin = 2;
		parent.setLayout(layout);
		// Create the Section widget
		FormToolkit toolkit = mform.getToolkit();
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION);
		section.marginWidth = 10;
		section.setText(Messages.AgentProperties_RepositoriesPrefs_name);
		section.setDescription("");
		TableWrapData sectionData = new TableWrapData(
				TableWrapData.FILL, TableWrapData.TOP);
		sectionData.grabHorizontal = true;
		section.setLayoutData(sectionData);
		
		// The table must exist before loadRepositorySettings runs, because loading calls
		// repositoryTable.loadSettings to parse each settings string.
		repositoryTable = new RepositoryTable(repLocations, locationProperties, locationOpen, locationStatus);
		loadRepositorySettings();
		// The control is created after loading, so the shared collections are already filled when
		// the table is built.
		Composite client = repositoryTable.createControl(section, true, toolkit, 2);
		repositoryTable.addPropertyChangeListener(this);
		repositoryTable.addSelectionChangedListener(this);		
		
		labelSpecialSettings = toolkit.createLabel(client, Messages.AgentProperties_RepositoriesPrefs_specialSettings);
		GridData gdVersionLabel = new GridData();
		gdVersionLabel.verticalIndent = 10;
		gdVersionLabel.horizontalSpan = 2;
		labelSpecialSettings.setLayoutData(gdVersionLabel);

		// With no current location, properties stays null, getRepositoryType returns null and the
		// property table starts with no rows.
		List properties = null;
		String repositoryLocation = repositoryTable.getCurrentRepositoryLocation();
		
		if (repositoryLocation != null && repositoryLocation.length() > 0) {
			properties = (List) locationProperties.get(repositoryLocation);
		}
		String repType = getRepositoryType(properties);

		propertyTable = new PropertyTable(client, true, toolkit, properties, repType, 2);
		propertyTable.addPropertyListeners(this);
		
		butIsEditable = toolkit.createButton(client, Messages.AgentProperties_RepositoriesPrefs_button_prefEditable, SWT.CHECK);
		GridData gdPrefEdit = new GridData(GridData.FILL_HORIZONTAL);
		gdPrefEdit.verticalIndent = 15;
		gdPrefEdit.horizontalSpan = 2;
		butIsEditable.setLayoutData(gdPrefEdit);
		// The checkbox covers the whole repository-locations preference rather than one location,
		// and each toggle is saved at once.
		butIsEditable.setSelection(this.prefHandler.isEditable(prefTag));
		butIsEditable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean selected = butIsEditable.getSelection();
				prefHandler.setEditable(prefTag.key(), selected);
				prefHandler.save();
			}
		});

		toolkit.paintBordersFor(client);
		section.setClient(client);
		// Fills the property table for whichever location the repository table reports as current
		// after creation.
		processRepositorySelected();
	}

	/**
	 * Looks up the current location's property list (null when none is selected) and repopulates
	 * the property table from it.
	 */
	void processRepositorySelected() {
		String repositoryLocation = repositoryTable.getCurrentRepositoryLocation();
		
		List properties = null;
		if (repositoryLocation != null && repositoryLocation.length() > 0) {
			properties = (List) this.locationProperties.get(repositoryLocation);
		}
		
		this.propertyTable.setProperties(properties);
		this.propertyTable.populateTableContents();
	}	
	
	/**
	 * Each entry is a single-pair map, and only its first key is read. For example, [{"Name":"a"},
	 * {"Type":"b"}] returns "b", and null is returned when no key equals "Type". An empty map in
	 * the list makes next() throw NoSuchElementException.
	 */
	private String getRepositoryType(List repProperties) {
		
		if (repProperties == null){
			return null;
		}
		
		Iterator it = repProperties.iterator();
		while (it.hasNext()) {
			Map nameValuePair = (Map) it.next();
			String name = (String)nameValuePair.keySet().iterator().next();
			if (name.equals("Type")) {
				String repType = (String)nameValuePair.get(name);
				return repType;
			}
		}
		
		return null;
		
	}
	/**
	 * Reads the location array and, for each location, fills all four shared collections from that
	 * location's own preference keys.
	 */
	private void loadRepositorySettings() {
		String[] locations = prefHandler.getStringArray(prefTag.key());
		// forgetCancelations sits in the finally block so it runs even when creating or checking a
		// repository throws partway through the loop.
		CredentialPrompterRememberCancel rememberCredentialCancels = new CredentialPrompterRememberCancel();
		try {

			for (int i = 0; i < locations.length; i++) {
				String location = locations[i];

				// For location L, this reads the value stored under the special-settings tag with
				// L as its middle segment.
				String settings = prefHandler.getString(repoSpecialSettingsTag.replaceKey(1, location).key());
				repLocations.add(location);

				List properties = repositoryTable.loadSettings(settings);
				locationProperties.put(location, properties);

				CicFileLocation fileLocation = new CicFileLocation(location);
				// Builds repository info from the location and its raw settings string so that
				// RepositoryGroup can judge whether it can be added.
				IRepositoryInfo repInfo = RepositoryGroup.getDefault().createRepositoryInfo(location, null, null, fileLocation, settings);
				IStatus status = RepositoryGroup.getDefault().canAddExistingRepository(repInfo, null);
				if (status.isOK()) {
					locationStatus.put(location, Boolean.TRUE);
				} else {
					locationStatus.put(location, Boolean.FALSE);
				}

				boolean open = prefHandler.getBoolean(repoIsOpenTag.replaceKey(1, location).key());
				// Stored as a Boolean because the map values are objects.
				locationOpen.put(location, new Boolean(open));
			}
		} finally {
			rememberCredentialCancels.forgetCancelations();
		}
	}
	
	/**
	 * Turns table events into preference writes, and each handled case saves at once.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String repositoryLocation = repositoryTable.getCurrentRepositoryLocation();
		
		// Every case needs a current location, so events that arrive while none is selected are
		// dropped.
		if (repositoryLocation == null || repositoryLocation.length() == 0){
			return;
		}
		
		/*
		 * Handle open / close repository requests
		 */
		if(event != null && event.getProperty().equals("OpenOrCloseRepository")){
			Boolean open = (Boolean) locationOpen.get(repositoryLocation);
			// The value is read from locationOpen, so an entry must already exist for the location
			// or booleanValue() fails.
			this.prefHandler.setValue(repoIsOpenTag.replaceKey(1, repositoryLocation).key(), open.booleanValue());
			this.prefHandler.save();
			return;
		} 
		
		/*
		 * if the event is to add a repository then the location is added
		 * to the preference string immediately.
		 * Removing and moving repositories, as well as changes to the
		 * special settings, are saved as they occur.
		 */
		else if(event != null && event.getProperty().equals("AddRepository")){
			this.prefHandler.addValue(prefTag.key(), repositoryLocation);
			this.prefHandler.save();
			return;
		} 
		else if(event != null && event.getProperty().equals("RemoveRepository")) {
			// Removes the location from the location array; its special-settings and open keys are
			// not touched here.
			this.prefHandler.remove(prefTag, repositoryLocation);
			this.prefHandler.save();
			return;
		} 
		else if(event != null && event.getProperty().equals("MoveUp")) {
			this.prefHandler.moveUp(prefTag, repositoryLocation);
			this.prefHandler.save();
			return;
		} 
		else if(event != null && event.getProperty().equals("MoveDown")) {
			this.prefHandler.moveDown(prefTag, repositoryLocation);
			this.prefHandler.save();
			return;
		} 
		else {
			// Any other property name, including edits from the property table, serializes the
			// current location's property list back into one settings string.
			List nameValueMaps = (List) locationProperties.get(repositoryLocation);
	
			String settings = repositoryTable.constructSettings(nameValueMaps);
			// An empty string removes the key instead of storing an empty value.
			if (settings.length() == 0) {
				prefHandler.remove(repoSpecialSettingsTag.replaceKey(1,repositoryLocation));
			} else {
				prefHandler.setValue(
						repoSpecialSettingsTag.replaceKey(1, repositoryLocation).key(), settings);
			}
			prefHandler.save();
		}
		
	}
		
	/**
	 * Detaches this page from both tables before disposing the repository table.
	 */
	public void dispose() {
		repositoryTable.removePropertyChangeListener(this);
		repositoryTable.removeSelectionChangedListener(this);
		propertyTable.removePropertyListener(this);
		repositoryTable.dispose();
	}

	/**
	 * Every selection change in the repository table refreshes the property table for the new
	 * current location.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		this.processRepositorySelected();
	}
}
