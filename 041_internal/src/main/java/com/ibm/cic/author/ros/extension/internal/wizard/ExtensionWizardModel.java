/*
 * Holds the state shared by the extension wizard's pages. Offering id, name, description, vendor,
 * version, output directory and the local-repository flag live in a dialog-settings section named
 * after this class, so they carry over between wizard runs. Base offering, update site, base
 * repository, available offerings and the other values live only in fields. canFinish requires the
 * base offering and update site to be set and every stored text value to be non-empty. Repository
 * and update-site history is read from and added to the ROSAuthorUI plugin.
 */
package com.ibm.cic.author.ros.extension.internal.wizard;

import com.ibm.cic.author.ros.ui.ROSAuthorUI;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositoryGroup;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.update.core.ISite;
import org.osgi.framework.Version;

public class ExtensionWizardModel {

	/**
	 * Keys into the dialog-settings section.
	 */
	private static final String LOCAL = "local"; //$NON-NLS-1$

	private static final String S_OFF_NAME = "oName"; //$NON-NLS-1$
	private static final String S_OFF_DESC = "oDesc"; //$NON-NLS-1$
	private static final String S_OFF_ID = "oId"; //$NON-NLS-1$
	private static final String S_OFF_VENDOR = "oVendor"; //$NON-NLS-1$
	private static final String S_OFF_VERSION = "oVersion"; //$NON-NLS-1$

	private static final String S_OUTPUT_DIR = "outputDir"; //$NON-NLS-1$

	private IRepository fOfferingRepo;

	/**
	 * Named after this class.
	 */
	private RepositoryGroup fGroup = new RepositoryGroup(getClass().getName());

	private IOffering fBase;

	private IOffering[] fAvailable;

	private ISite fSite;

	private String fFeatureDesc;

	private IDialogSettings fSettings;

	private Version fInstallCtxVer;

	private IListenToBaseRepo fRepoListener;

	private File fOutputLocation;

	public ExtensionWizardModel() {
		// Settings-backed accessors dereference fSettings, so they need the plugin to supply
		// dialog settings here.
		IDialogSettings settings = ROSAuthorUI.getDefault().getDialogSettings();
		if (settings != null) {
			this.fSettings = settings.getSection(getClass().getName());
			// The section is created only on first use, so the default applies once and later runs
			// keep the stored values, including the local flag.
			if (fSettings == null) {
				fSettings = settings.addNewSection(getClass().getName());
				setDefaultSettings();
			}
		}
	}

	private void setDefaultSettings() {
		// On a first run the wizard therefore routes to the local repository page.
		fSettings.put(LOCAL, true);
	}

	public void setOffering(IOffering base) {
		fBase = base;
	}

	public void setBaseRepository(IRepository repo) {
		fOfferingRepo = repo;
		// The field is set before notifying, so a listener calling getBaseRepository sees the new
		// repository.
		if (fRepoListener != null) {
			fRepoListener.baseRepositoryChanged(repo);
		}
	}

	public IOffering[] getAvailabeOfferings() {
		return fAvailable;
	}

	public void setLocalRepo(boolean value) {
		fSettings.put(LOCAL, value);
	}

	public boolean getDoLocalRepo() {
		// IDialogSettings.getBoolean yields false when the key is missing.
		return fSettings.getBoolean(LOCAL);
	}

	public void setInstallContextVersion(Version v) {
		fInstallCtxVer = v;
	}

	public Version getInstallContextVersion() {
		return fInstallCtxVer;
	}
	
	/**
	 * Determines whether all values required to create the extension are set.
	 * @return true if the wizard can finish
	 */
	public boolean canFinish() {
		// Example: with base and site set but vendor stored as "", the vendor check returns false
		// and the output directory is never checked.
		if (fBase == null) {
			return false;
		}
		if (fSite == null) {
			return false;
		}
		if ((fSettings.get(S_OFF_ID) == null)
				|| (fSettings.get(S_OFF_ID).length() == 0)) {
			return false;
		}
		if ((fSettings.get(S_OFF_NAME) == null)
				|| (fSettings.get(S_OFF_NAME).length() == 0)) {
			return false;
		}
		if ((fSettings.get(S_OFF_DESC) == null)
				|| (fSettings.get(S_OFF_DESC).length() == 0)) {
			return false;
		}
		if ((fSettings.get(S_OFF_VERSION) == null)
				|| (fSettings.get(S_OFF_VERSION).length() == 0)) {
			return false;
		}
		if ((fSettings.get(S_OFF_VENDOR) == null)
				|| (fSettings.get(S_OFF_VENDOR).length() == 0)) {
			return false;
		}
		if ((fSettings.get(S_OUTPUT_DIR) == null)
				|| (fSettings.get(S_OUTPUT_DIR).length() == 0)) {
			return false;
		}
		return true;
	}

	public IOffering getSelectedBase() {
		return fBase;
	}

	public void readOfferings(IProgressMonitor monitor) {
		// Refreshed first so the offerings read reflect the repository's current contents; without
		// a repository fAvailable becomes null, not an empty array.
		if (fOfferingRepo != null) {
			fOfferingRepo.refresh();
			List offs = fOfferingRepo.getAllOfferings(monitor);
			fAvailable = new IOffering[offs.size()];
			fAvailable = (IOffering[]) offs.toArray(fAvailable);
		} else {
			fAvailable = null;
		}
	}

	public String[] getHistoryLocalRepos() {
		return ROSAuthorUI.getDefault().getHistoryLocalRepos();
	}

	public String[] getHistoryRemoteRepos() {
		return ROSAuthorUI.getDefault().getHistoryRemoteRepos();
	}

	public void addHistroyLocalRepo(String loc) {
		ROSAuthorUI.getDefault().addHistroyLocalRepo(loc);
	}

	public void addHistoryRemoteRepo(String loc) {
		ROSAuthorUI.getDefault().addHistroyRemoteRepo(loc);
	}

	public String[] getHistroyUpdateSites() {
		return ROSAuthorUI.getDefault().getHistoryUpdateSites();
	}

	public void addHistroyUpdateSite(String loc) {
		ROSAuthorUI.getDefault().addHistroyUpdateSite(loc);
	}

	public void setUpdateSite(ISite site) {
		this.fSite = site;
	}

	public ISite getUpdateSite() {
		return fSite;
	}

	public void setOfferingName(String name) {
		fSettings.put(S_OFF_NAME, name);
	}

	public void setOfferingId(String id) {
		fSettings.put(S_OFF_ID, id);
	}

	public void setOfferingDesc(String desc) {
		fSettings.put(S_OFF_DESC, desc);
	}

	public void setVendor(String vendor) {
		fSettings.put(S_OFF_VENDOR, vendor);
	}

	public String getVendor() {
		return fSettings.get(S_OFF_VENDOR);
	}

	public String getOfferingName() {
		return fSettings.get(S_OFF_NAME);
	}

	public String getOfferingId() {
		return fSettings.get(S_OFF_ID);
	}

	public String getOfferingDesc() {
		return fSettings.get(S_OFF_DESC);
	}

	public Version getOfferingVersion() {
		String verStr = fSettings.get(S_OFF_VERSION);
		if (verStr != null) {
			// Stored strings come from Version.toString, so they parse back; the OSGi Version
			// constructor throws IllegalArgumentException on malformed text.
			return new Version(verStr);
		}
		// Default when nothing is stored, so this method never returns null.
		return new Version(1, 0, 0, "qualifier"); //$NON-NLS-1$
	}

	public void setOfferingVersion(Version ver) {
		if (ver != null) {
			fSettings.put(S_OFF_VERSION, ver.toString());
		}
	}

	public String getOutputDir() {
		String ret = fSettings.get(S_OUTPUT_DIR);
		// Never returns null: an unset directory reads as "", which canFinish rejects.
		if (ret == null) {
			ret = ""; //$NON-NLS-1$
		}
		return ret;
	}

	public void setOutputDir(String path) {
		// A null path is ignored and the previous directory stays stored.
		if (path != null) {
			fSettings.put(S_OUTPUT_DIR, path);
		}
	}

	public void setFeatureDescription(String desc) {
		this.fFeatureDesc = desc;
	}

	public String getFeatureDescription() {
		return fFeatureDesc;
	}

	public IRepository getBaseRepository() {
		return fOfferingRepo;
	}

	public RepositoryGroup getWorkingGroup() {
		return fGroup;
	}

	public void setBaseRepositoryListener(IListenToBaseRepo listener) {
		this.fRepoListener = listener;
	}

	/**
	 * Callback that setBaseRepository invokes with the newly set repository.
	 */
	public interface IListenToBaseRepo {
		void baseRepositoryChanged(IRepository repo);
	}

	public File getRepositoryOutputDir() {
		return fOutputLocation;
	}

	public void setRepositoryOutputDir(File f) {
		this.fOutputLocation = f;
	}

}
