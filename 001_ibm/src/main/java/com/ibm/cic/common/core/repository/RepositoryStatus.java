package com.ibm.cic.common.core.repository;

import com.ibm.cic.common.core.utils.CicMultiStatus;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * The statuses of repository operations, with the codes of {@link IStatusCodes}. The ST_ERROR
 * statuses are fixed; the ST_ERRORTEMPLT codes make a status for a given repository.
 */
public class RepositoryStatus extends Status {

	private static final String PLUGIN_ID = "com.ibm.cic.common.core"; //$NON-NLS-1$

	/** Template code: the repository cannot be accessed; the message names its location. */
	public static final int ST_ERRORTEMPLT_CANT_ACCESS_REPOSITORY = IStatusCodes.ERROR_CANT_ACCESS_REPOSITORY;

	public static final IStatus ST_ERROR_CANT_ADD_EXISTING_REPOSITORY = error(IStatusCodes.ERROR_CANT_ADD_EXISTING_REPOSITORY, Messages.RepositoryStatus_Cant_Add_Existing_Repository);
	public static final IStatus ST_ERROR_CANT_CREATE_REPOSITORY = error(IStatusCodes.ERROR_CANT_CREATE_REPOSITORY, Messages.RepositoryStatus_Cant_Create_Repository);
	public static final IStatus ST_ERROR_REPOSITORY_IS_NOT_WRITABLE = error(IStatusCodes.ERROR_REPOSITORY_IS_NOT_WRITABLE, Messages.RepositoryStatus_Repository_Is_Not_Writable);
	public static final IStatus ST_ERROR_UNSUPPORTED_LAYOUT_POLICY = error(IStatusCodes.ERROR_UNSUPPORTED_LAYOUT_POLICY, Messages.RepositoryStatus_Unsupported_Layout_Policy);
	public static final IStatus ST_ERROR_UNSUPPORTED_LAYOUT_POLICY_VERSION = error(IStatusCodes.ERROR_UNSUPPORTED_LAYOUT_POLICY_VERSION, Messages.RepositoryStatus_Unsupported_Layout_Policy_Version);
	public static final IStatus ST_ERROR_UNSUPPORTED_REPOSITORY_TYPE = error(IStatusCodes.ERROR_UNSUPPORTED_REPOSITORY_TYPE, Messages.RepositoryStatus_Unsupported_Repository_Type);
	public static final IStatus ST_ERROR_UNSUPPORTED_REPOSITORY_TYPE_VERSION = error(IStatusCodes.ERROR_UNSUPPORTED_REPOSITORY_TYPE_VERSION, Messages.RepositoryStatus_Unsupported_Repository_Type_Version);
	public static final IStatus ST_ERROR_REPOSITORY_LOCATION_IS_NOT_PROVIDED = error(IStatusCodes.ERROR_REPOSITORY_LOCATION_IS_NOT_PROVIDED, Messages.RepositoryStatus_Repository_Location_Is_Not_Provided);
	public static final IStatus ST_ERROR_CONTENT_ELEMENT_NOT_FROM_REPOSITORY = error(IStatusCodes.ERROR_CONTENT_ELEMENT_DOES_NOT_BELONG_TO_REPOSITORY, Messages.RepositoryStatus_Content_Element_Not_From_Repository);
	public static final IStatus ST_ERROR_CONTENT_ELEMENT_CANT_BE_ADDED = error(IStatusCodes.ERROR_CONTENT_ELEMENT_CANT_BE_ADDED, Messages.RepositoryStatus_Content_Element_Cant_Be_Added);
	public static final IStatus ST_ERROR_CONTENT_ELEMENT_CANT_BE_SAVED = error(IStatusCodes.ERROR_CONTENT_ELEMENT_CANT_BE_SAVED, Messages.RepositoryStatus_Content_Element_Cant_Be_Saved);

	public static final IStatus CANCEL_STATUS = new Status(IStatus.CANCEL, PLUGIN_ID, IStatus.CANCEL, "", null); //$NON-NLS-1$

	private static IStatus error(int code, String message) {
		return new Status(IStatus.ERROR, PLUGIN_ID, code, message, null);
	}

	/**
	 * An error status of the template code for the repository, whose message names the
	 * repository location.
	 */
	private String location;

	public RepositoryStatus(int templateCode, IRepository repository) {
		super(IStatus.ERROR, PLUGIN_ID, templateCode, NLS.bind(Messages.RepositoryStatus_Cant_Access_Repository, repository == null ? null : repository.getLocation()), null);
		location = repository == null ? null : repository.getLocationStr();
	}

	private RepositoryStatus(RepositoryStatus status, String message, Throwable e) {
		super(status.getSeverity(), status.getPlugin(), status.getCode(), message, e);
		location = status.location;
	}

	/**
	 * The location of the repository the status is about, or null.
	 */
	public String getLocation() {
		return location;
	}

	public void setException(Throwable exception) {
		super.setException(exception);
	}

	/**
	 * @return the status with the exception attached and its message added to the status
	 *         message
	 */
	public static IStatus createSpecificStatus(RepositoryStatus status, Exception e) {
		String message = status.getMessage();
		if (e != null && e.getMessage() != null && e.getMessage().length() > 0)
			message = NLS.bind(Messages.RepositoryStatus_Specific_Status, message, e.getMessage());
		return new RepositoryStatus(status, message, e);
	}

	/**
	 * A status to show when a repository could not be added: the given message, with the
	 * severity, code and exception of the status; it tells whether the status says the location
	 * is not a usable repository.
	 */
	public static StatusAndErrorType getDisplayStatusForCanAddExisting(String msg, IStatus status) {
		return new StatusAndErrorType(msg, status);
	}

	/**
	 * Adds to the multi status (when there is one) an error naming the location, with the
	 * status that says why the repository could not be added. An OK status adds nothing.
	 */
	public static void addRepositroyAccessStatus(CicMultiStatus returnStatus, IStatus canAdd, String location) {
		if (returnStatus == null || canAdd == null || canAdd.isOK())
			return;
		org.eclipse.core.runtime.MultiStatus ms = new org.eclipse.core.runtime.MultiStatus(PLUGIN_ID, canAdd.getCode(), NLS.bind(Messages.RepositoryStatus_Cant_Add_Repository_At, location), null);
		ms.add(canAdd);
		returnStatus.add(ms);
	}

	/** @return true when the code says that the location holds no usable repository */
	static boolean isInvalidLocationCode(int code) {
		return code >= IStatusCodes.ERROR_CANT_ADD_EXISTING_REPOSITORY && code <= IStatusCodes.ERROR_REPOSITORY_LOCATION_IS_NOT_PROVIDED;
	}

	/**
	 * A display status that also tells whether it is a known invalid location: the status, or
	 * one of its children, has a repository location error code.
	 */
	public static class StatusAndErrorType extends Status {

		private final boolean knownInvalidLocation;

		StatusAndErrorType(String msg, IStatus status) {
			super(status.getSeverity(), status.getPlugin() == null ? PLUGIN_ID : status.getPlugin(), findCode(status), msg, status.getException());
			knownInvalidLocation = isInvalidLocationCode(findCode(status));
		}

		private static int findCode(IStatus status) {
			if (isInvalidLocationCode(status.getCode()))
				return status.getCode();
			IStatus[] children = status.getChildren();
			for (int i = 0; i < children.length; i++) {
				int code = findCode(children[i]);
				if (isInvalidLocationCode(code))
					return code;
			}
			return status.getCode();
		}

		public boolean isKnownInvalidLocation() {
			return knownInvalidLocation;
		}
	}
}
