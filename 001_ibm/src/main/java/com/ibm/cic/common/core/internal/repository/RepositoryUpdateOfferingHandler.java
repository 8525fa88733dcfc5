package com.ibm.cic.common.core.internal.repository;

import com.ibm.cic.common.core.model.IIdentity;
import com.ibm.cic.common.core.model.IOffering;
import com.ibm.cic.common.core.model.Writer;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.core.repository.RepositorySiteProperties;
import com.ibm.cic.common.core.repository.RepositoryStatus;
import com.ibm.cic.common.core.repository.UpdateOfferingUtils;

import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Records which offerings of a repository are updates, and of which base offering, in the
 * repository's site properties: key "UPDATE_OFFERING_&lt;id&gt;_&lt;version&gt;" (the offering's
 * file name without extension), value "&lt;base id&gt;|&lt;base version&gt;|&lt;base display
 * version&gt;".
 */
public class RepositoryUpdateOfferingHandler {

	static final String KEY_PREFIX = "UPDATE_OFFERING_"; //$NON-NLS-1$
	private static final char SEP = '|';

	private final IRepository repository;

	public RepositoryUpdateOfferingHandler(IRepository repository) {
		this.repository = repository;
	}

	private RepositorySiteProperties getProperties() {
		return repository.getSiteProperties();
	}

	/**
	 * The stored base info of the offering named, or null when it is not an update.
	 */
	private String[] getBaseInfo(String name) {
		String value = getProperties().getProperty(KEY_PREFIX + name);
		if (value == null || value.length() == 0)
			return null;
		int first = value.indexOf(SEP);
		int second = value.indexOf(SEP, first + 1);
		if (first < 0 || second < 0)
			return null;
		return new String[] { value.substring(0, first), value.substring(first + 1, second), value.substring(second + 1) };
	}

	/**
	 * An offering that already carries base info, or one recorded as update here, is an update.
	 */
	public boolean isUpdateOffering(IOffering offering) {
		return UpdateOfferingUtils.isUpdate(offering) || getBaseInfo(Writer.getName(offering)) != null;
	}

	/**
	 * The file name without its extension names the offering, e.g. "a.b_1.0.0.jar" is "a.b_1.0.0".
	 */
	public boolean isUpdateOfferingFile(String fileName) {
		int index = fileName.lastIndexOf('.');
		String name = index > 0 ? fileName.substring(0, index) : fileName;
		return getBaseInfo(name) != null;
	}

	/**
	 * A null id or version matches any base offering. An update read from its file carries no base
	 * info yet; the base info recorded here is used for it.
	 */
	public boolean updateMatchesIdAndVersion(IOffering update, IIdentity baseId, Version baseVersion) {
		String[] info = UpdateOfferingUtils.isUpdate(update) ? null : getBaseInfo(Writer.getName(update));
		String id = info != null ? info[0] : UpdateOfferingUtils.getBaseOfferingId(update);
		Version version = info != null ? new Version(info[1]) : UpdateOfferingUtils.getBaseOfferingVersionObject(update);
		if (baseId != null && !baseId.getId().equals(id))
			return false;
		if (baseVersion != null && !baseVersion.equals(version))
			return false;
		return true;
	}

	/**
	 * Copies the recorded base info onto the offering reference.
	 */
	public void setBaseOfferingInfo(IOffering offering) {
		String[] info = getBaseInfo(Writer.getName(offering));
		if (info != null && offering instanceof com.ibm.cic.common.core.repository.IOfferingReference) {
			com.ibm.cic.common.core.repository.IOfferingReference ref = (com.ibm.cic.common.core.repository.IOfferingReference) offering;
			ref.setBaseOfferingId(info[0]);
			ref.setBaseOfferingVersion(info[1]);
			ref.setBaseOfferingDispalayVersion(info[2]);
		}
	}

	/**
	 * Records the offering as an update of the base offering; with a null base the base info the
	 * offering already carries is recorded.
	 */
	public IStatus setUpdateOffering(IOffering updateOffering, IOffering baseOffering) {
		if (baseOffering != null)
			UpdateOfferingUtils.setUpdate(updateOffering, baseOffering);
		if (!UpdateOfferingUtils.isUpdate(updateOffering))
			return RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_CANT_BE_SAVED;
		String value = UpdateOfferingUtils.getBaseOfferingId(updateOffering) + SEP + UpdateOfferingUtils.getBaseOfferingVersion(updateOffering) + SEP
				+ UpdateOfferingUtils.getBaseOfferingDisplayVersion(updateOffering);
		getProperties().setProperty(KEY_PREFIX + Writer.getName(updateOffering), value);
		return save();
	}

	/**
	 * Drops the record of the offering and its base info.
	 */
	public IStatus unsetUpdateOffering(IOffering updateOffering) {
		UpdateOfferingUtils.unsetUpdate(updateOffering);
		getProperties().remove(KEY_PREFIX + Writer.getName(updateOffering));
		return save();
	}

	private IStatus save() {
		try {
			getProperties().save();
			return Status.OK_STATUS;
		} catch (IOException e) {
			IStatus cantSave = RepositoryStatus.ST_ERROR_CONTENT_ELEMENT_CANT_BE_SAVED;
			return new Status(IStatus.ERROR, cantSave.getPlugin(), cantSave.getCode(), cantSave.getMessage(), e);
		}
	}

	/**
	 * Nothing is cached here: the records are read from the site properties on every call.
	 */
	public void refresh() {
	}
}
