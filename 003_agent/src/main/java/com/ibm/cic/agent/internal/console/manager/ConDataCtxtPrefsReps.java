/*
 * Holds a working copy of the repository list and the service-repository flag. The list is read
 * from preferences on construction and edited in memory through a selected index. Edits mark the
 * context as changed. savePreferences writes the list back through the current preference handler,
 * and restoreDefaults replaces the list from the defaults handler. Most edit and query calls need
 * setCurrentIndex first, and several of them reset the index to -1 afterwards.
 */
package com.ibm.cic.agent.internal.console.manager;

import com.ibm.cic.common.core.downloads.RememberDownloadUserPrompts;
import com.ibm.cic.common.core.pa.internal.model.SiteRepositoryConfigurator;
import com.ibm.cic.common.core.preferences.CicPreferenceManager;
import com.ibm.cic.common.core.preferences.ICicPreferenceConstants;
import com.ibm.cic.common.core.preferences.ICicPreferenceHandler;
import com.ibm.cic.common.core.repository.IRepositoryInfo;
import com.ibm.cic.common.core.repository.RepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.sharedUI.Messages;
import com.ibm.cic.common.core.utils.ConsoleProgressMonitor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;

// this holds current non saved repository preference values only
public class ConDataCtxtPrefsReps extends ConDataCtxtPrefsBase {
	
	public static final ICicPreferenceConstants.PreferenceTag repTag = ICicPreferenceConstants.REPOSITORY_LOCATIONS;
	public static final ICicPreferenceConstants.PreferenceTag serviceRepTag = ICicPreferenceConstants.USE_SERVICE_REPOSITORIES;

	// store current preferences in list, if anything is changed, then preferences need to be updated
	private ConDataCtxtPrefs m_mainPreferenceDataContext;

	private ICicPreferenceConstants.PreferenceTag prefTag = repTag;
	/**
	 * Read once when the object is created, so later preference changes are not seen until
	 * restoreDefaults or a new instance.
	 */
	private boolean m_useServiceRep = CicPreferenceManager.getInstance().getBoolean(serviceRepTag.key());
	/**
	 * Position 1 holds an empty string here; each use puts a repository location there with
	 * replaceKey(1, location) to form a per-repository key.
	 */
	ICicPreferenceConstants.ComposedPreferenceTag repoSpecialSettingsTag = new ICicPreferenceConstants.ComposedPreferenceTag(
			ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", //$NON-NLS-1$
			ICicPreferenceConstants.REPOSITORY_SPECIAL_SETTINGS);
	ICicPreferenceConstants.ComposedPreferenceTag repoIsOpenTag = new ICicPreferenceConstants.ComposedPreferenceTag(
			ICicPreferenceConstants.REPOSITORY_LOCATIONS, "", //$NON-NLS-1$
			ICicPreferenceConstants.REPOSITORY_IS_OPEN);

	
	public static class RepositoryData {
		public String location;
		public boolean open;
		
		RepositoryData (String location, boolean open) {
			this.location = location;
			this.open = open;
		}
	}
	
	/**
	 * The order of this list is the order written back to preferences by savePreferences.
	 */
	List<RepositoryData>m_list = new ArrayList<RepositoryData>();
	/**
	 * -1 means no selection; it is set from outside with setCurrentIndex.
	 */
	int m_currentIndex = -1;


	/**
	 * The base gets null, so savePreferences and restoreDefaults use this parent context whenever
	 * m_mainPrefDataContext is null.
	 */
	ConDataCtxtPrefsReps(ConDataCtxtPrefs mainPreferenceDataContext) {
		super(null);
		
		m_mainPreferenceDataContext = mainPreferenceDataContext;
		
		loadRepositorySettings();
	}

	/**
	 * m_mainPreferenceDataContext is not set here, so parentContext returns null for objects built
	 * this way.
	 */
	ConDataCtxtPrefsReps(ConDataCtxtPrefsMain a_mainPreferenceDataContext) {
		super(a_mainPreferenceDataContext);
		loadRepositorySettings();
	}
	
	// load repo settings from preferences
	public void loadRepositorySettings() {
		// Entries are appended without clearing m_list first, so calling this again adds
		// duplicates.
		String[] locations = CicPreferenceManager.getInstance().getStringArray( prefTag.key() );
		for( int i=0; i<locations.length; i++ ) {
			String location = locations[i];
	
			// The open flag is read under a key built from the location, so each repository keeps
			// its own flag.
			boolean open = CicPreferenceManager.getInstance().getBoolean(
					repoIsOpenTag.replaceKey(1, location).key());
			m_list.add(new RepositoryData(location, open));
		}
	}
	
	// get the list of repositories
	public List<RepositoryData>getList() {
		return  m_list;
	}
	
	public int getCurrentIndex() {
		return m_currentIndex;
	}
	
	public ConDataCtxtPrefs parentContext() {
		return m_mainPreferenceDataContext;
	}


	public void setCurrentIndex(int index) {
		m_currentIndex = index;
	}


	/**
	 * Resetting the index after removal forces a new selection, because the old index may now
	 * point at a different entry or past the end.
	 */
	public void removeRepository() {
		if( m_currentIndex >= 0 ) {
			m_list.remove( m_currentIndex );
			m_preferencesChanged = true;
			m_currentIndex = -1;
		}
	}


	public void repositoryOpenClose() {
		if( m_currentIndex >= 0 ) {
			RepositoryData element = m_list.get( m_currentIndex );
			element.open = !element.open ;
			m_preferencesChanged = true;
			m_currentIndex = -1;
		}
	}


	/**
	 * Needs a valid current index; with -1, List.get throws IndexOutOfBoundsException.
	 */
	public boolean isOpen() {
		RepositoryData element = m_list.get( m_currentIndex );
		return element.open;
	}


	public String selectedRepository() {
		RepositoryData element = m_list.get( m_currentIndex );
		return element.location;
	}


	/**
	 * New repositories are added at the end and start open.
	 */
	public void addRepository(String location) {
		m_list.add(new RepositoryData(location, true) );
		m_preferencesChanged = true;
	}


	/**
	 * With 3 entries, index 0 cannot move up and indices 1 and 2 can.
	 */
	public boolean canMoveUp() {
		if( m_currentIndex > 0 ) {
			return true;
		}
		
		return false;
	}
	
	public boolean canMoveDown() {
		// With 3 entries, index 2 fails 2 < 2, so only indices 0 and 1 can move down.
		if( m_currentIndex >= 0 && m_currentIndex < (m_list.size()-1) ) {
			return true;
		}
		
		return false;
		
	}


	public void moveUp() {
		if( canMoveUp() ) {
			RepositoryData entry = m_list.get( m_currentIndex );
			m_list.remove( m_currentIndex );
			// The pre-decrement makes the selection follow the entry: [A,B,C] at index 2 becomes
			// [A,C,B] at index 1.
			m_list.add(--m_currentIndex, entry );
			m_preferencesChanged = true;
		}
	}


	public void moveDown() {
		if( canMoveDown() ) {
			RepositoryData entry = m_list.get( m_currentIndex );
			m_list.remove( m_currentIndex );
			// The pre-increment makes the selection follow the entry: [A,B,C] at index 0 becomes
			// [B,A,C] at index 1.
			m_list.add(++m_currentIndex, entry );
			m_preferencesChanged = true;
		}
	}


	
	/*
	 * Special preferences logic
	 */
	

	
	
	
	public void savePreferences() {
		ICicPreferenceHandler prefCurrentHandler = m_mainPrefDataContext != null ? m_mainPrefDataContext.getCurrentPrefHandler()
				: this.parentContext().getCurrentPrefHandler();
		
		
		// Old values are removed first so that the addValue calls below rebuild the list in m_list
		// order rather than appending to it.
		prefCurrentHandler.remove(prefTag);

		if (!m_list.isEmpty()) {
			for ( RepositoryData entry : m_list ) {
				String location = entry.location;
				prefCurrentHandler.addValue(prefTag.key(), location);
				Boolean open = entry.open;
				prefCurrentHandler.setValue(repoIsOpenTag.replaceKey(1, location).key(), 
						open.booleanValue());
			}
		} else { // add empty string to have something at least
			// An empty list is saved as one empty string; restoreDefaults skips empty entries when
			// reading such values back.
			prefCurrentHandler.addValue(prefTag.key(), ""); //$NON-NLS-1$
		}
		prefCurrentHandler.setValue(serviceRepTag.key(), m_useServiceRep);
		super.savePreferences();
	}

	@Override
	public void restoreDefaults() {
		// Defaults come from the base's default handler when one is set, and from the parent
		// context's preference manager otherwise.
		ICicPreferenceHandler defaults = m_mainPrefDataContext != null ? m_mainPrefDataContext.getDefaultPrefHandler()
				: this.parentContext().getPrefMan().getDefaultsPreferenceHandler();
		m_list.clear();
		String[] locations = defaults.getStringArray(prefTag.key());
		for (int i = 0; locations != null && i < locations.length; i++) {
			// Empty entries, such as the placeholder written for an empty list, are not turned
			// into repositories.
			if (locations[i].length() > 0) {
				m_list.add(new RepositoryData(locations[i], defaults.getBoolean(repoIsOpenTag.replaceKey(1, locations[i]).key())));
			}
		}
		m_useServiceRep = defaults.getBoolean(serviceRepTag);
		m_currentIndex = -1;
		// Marked as changed so that the restored defaults are written on the next save.
		m_preferencesChanged = true;
	}

	public boolean isRepositoryInList(String location) {
		for (RepositoryData entry : m_list) {
			if (entry.location.equals(location)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The comparison ignores case, surrounding spaces on the given location, and one trailing
	 * slash on either side, so " abc/" matches "ABC".
	 */
	public boolean isPassportAdvantageRep(String location) {
		return stripSlash(SiteRepositoryConfigurator.getIbmPassportAdvantageSiteUrl()).equalsIgnoreCase(stripSlash(location.trim()));
	}

	private static String stripSlash(String location) {
		// Only one trailing slash is removed: "abc//" becomes "abc/".
		return location.endsWith("/") ? location.substring(0, location.length() - 1) : location; //$NON-NLS-1$
	}

	public boolean getIfUseServiceRep() {
		return m_useServiceRep;
	}

	public void setIfUseServiceRep(boolean useServiceRep) {
		m_useServiceRep = useServiceRep;
		m_preferencesChanged = true;
	}

	/**
	 * Opens or refreshes the selected repository in the default group and returns its status.
	 */
	public IStatus testConnection() {
		// Uses the selected entry, so setCurrentIndex must have been called with a valid index.
		String location = selectedRepository();
		RepositoryGroup repGroup = RepositoryGroup.getDefault();
		IRepositoryInfo repInfo = RepositoryUtils.createRepInfoForExistingRepository(repGroup, location, null, null, location, null);
		// The cache's path tree for this location is reset before the check runs.
		repGroup.getFileCacheManager().resetPathTree(repInfo.getLocation());
		RememberDownloadUserPrompts rememberPrompts = new RememberDownloadUserPrompts();
		IProgressMonitor monitor = ConsoleProgressMonitor.createMonitorWithUnknownWork();
		monitor.beginTask(Messages.ProgressDialog_Checking_Repositories, IProgressMonitor.UNKNOWN);
		try {
			// The sub-monitor is given 0 ticks of the parent, which was started with unknown work.
			return RepositoryUtils.addRepositoryOrRefreshStatus(repInfo, new SubProgressMonitor(monitor, 0));
		} finally {
			// The finally block ends the monitor and forgets the remembered download prompts, even
			// if the check throws.
			monitor.done();
			rememberPrompts.forget();
		}
	}


}
