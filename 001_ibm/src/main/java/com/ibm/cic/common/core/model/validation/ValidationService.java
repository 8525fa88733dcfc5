package com.ibm.cic.common.core.model.validation;

import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.internal.validation.Messages;
import com.ibm.cic.common.core.model.internal.validation.ValidationMultiStatus;
import com.ibm.cic.common.core.model.internal.validation.ValidatorRegistry;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryGroup;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class ValidationService {

	public static final IProgressMonitor NULL_PROGRESS = new NullProgressMonitor();

	private IRepositoryGroup repoSvc;

	private EventManager eventManager = new EventManager();

	public ValidationService(IRepositoryGroup repoSvc) {
		this.repoSvc = repoSvc;
	}

	private static ValidationService theDefault = null;

	public static ValidationService getDefault() {
		if (theDefault == null) {
			theDefault = new ValidationService(RepositoryGroup.getDefault());
		}
		return theDefault;
	}

	/**
	 * Runs all the validation rules on the provided content.
	 * 
	 * @param content
	 *            content to validation
	 * @return the Status representing the validation results
	 */
	public IStatus validate(IContent content) {
		return validate(content, ValidationCategory.getAll());
	}

	/**
	 * Runs all the validation rules on the provided content.
	 * 
	 * @param content
	 *            content to validation
	 * @param progressMonitor
	 *            progress reporter
	 * @return the Status representing the validation results
	 */
	public IStatus validate(IContent content, IProgressMonitor progressMonitor) {
		return validate(content, ValidationCategory.getAll(), progressMonitor);
	}

	/**
	 * Runs all the validation rules on the provided content.
	 * 
	 * @param contents
	 *            contents to validation
	 * @param progressMonitor
	 *            progress reporter
	 * @return the Status representing the validation results
	 */
	public IStatus validate(IContent[] contents, IProgressMonitor progressMonitor) {
		if (progressMonitor == null) {
			progressMonitor = NULL_PROGRESS;
		}
		ValidationMultiStatus topLevelStatus = new ValidationMultiStatus();
		if (!ValidatorRegistry.INSTANCE.isEmpty()) {
			ValidationCategory[] categories = ValidationCategory.getAll();
			if (progressMonitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			boolean progressTaskStarted = false;
			if (progressMonitor != NULL_PROGRESS) {
				progressTaskStarted = initProgressMonitor(contents.length, categories, progressMonitor);
			}
			try {
				for (int i = 0; i < contents.length; i++) {
					if (progressMonitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					topLevelStatus.add(validate(contents[i], categories, progressMonitor, progressTaskStarted));
				}
				return topLevelStatus;
			} finally {
				if (progressTaskStarted) {
					progressMonitor.done();
				}
			}
		}
		return topLevelStatus;
	}

	/**
	 * Runs the specified validation rules on the provided content.
	 * 
	 * @param content
	 *            content to validate
	 * @param categories
	 *            categories of validation rules to run
	 * @return the Status representing the validation results
	 */
	public IStatus validate(IContent content, ValidationCategory[] categories) {
		return validate(content, categories, NULL_PROGRESS);
	}

	/**
	 * Runs the specified validation rules on the provided content.
	 * 
	 * @param content
	 *            content to validate
	 * @param categories
	 *            categories of validation rules to run
	 * @param progressMonitor
	 *            progress reporter
	 * @return the Status representing the validation results
	 */
	public IStatus validate(IContent content, ValidationCategory[] categories, IProgressMonitor progressMonitor) {
		return validate(content, categories, progressMonitor, false);
	}

	private IStatus validate(IContent content, ValidationCategory[] categories, IProgressMonitor progressMonitor, boolean progressTaskAlreadyStarted) {
		if (progressMonitor == null) {
			progressMonitor = NULL_PROGRESS;
		}
		boolean progressTaskStartedLocally = false;
		ValidationMultiStatus topLevelStatus = new ValidationMultiStatus();
		if (!ValidatorRegistry.INSTANCE.isEmpty()) {
			if (progressMonitor != NULL_PROGRESS) {
				if (!progressTaskAlreadyStarted) {
					progressTaskStartedLocally = initProgressMonitor(1, categories, progressMonitor);
					progressTaskAlreadyStarted = progressTaskStartedLocally;
				}
			}
			try {
				for (int i = 0; i < categories.length; i++) {
					if (progressMonitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					topLevelStatus.add(validate(content, categories[i], progressMonitor, progressTaskAlreadyStarted));
				}
				return topLevelStatus;
			} finally {
				if (progressTaskStartedLocally) {
					progressMonitor.done();
				}
			}
		}
		return topLevelStatus;
	}

	/**
	 * Runs the specified validation rules on the provided content.
	 * 
	 * @param content
	 *            content to validate
	 * @param category
	 *            category of validation rules to run
	 * @return the Status representing the validation results
	 */
	public IStatus validate(IContent content, ValidationCategory category) {
		return validate(content, category, NULL_PROGRESS);
	}

	public IStatus validate(IContent content, ValidationCategory category, IProgressMonitor progressMonitor) {
		return validate(content, category, progressMonitor, false);
	}

	private IStatus validate(IContent content, ValidationCategory category, IProgressMonitor progressMonitor, boolean progressTaskAlreadyStarted) {
		ValidationMultiStatus cumulativeStatus = new ValidationMultiStatus();
		List<?> validators = ValidatorRegistry.INSTANCE.getValidators(category);
		boolean progressTaskStartedLocally = false;
		if (!progressTaskAlreadyStarted) {
			progressMonitor.beginTask(Messages.ValidationService_ProgressInvokingValidators, validators.size());
			progressTaskStartedLocally = true;
		}
		try {
			for (Iterator<?> it = validators.iterator(); it.hasNext();) {
				IValidator validator = (IValidator) it.next();
				String caption = ValidationUtil.formatMessage(Messages.ValidationService_ProgressInvoking, validator.getDisplayName());
				progressMonitor.subTask(caption);
				IStatus status = validator.validate(content, repoSvc, progressMonitor);
				cumulativeStatus.add(status);
				this.eventManager.notifyListeners(content, status);
				progressMonitor.worked(1);
				progressMonitor.subTask("");
			}
			return cumulativeStatus;
		} finally {
			progressMonitor.subTask("");
			if (progressTaskStartedLocally) {
				progressMonitor.done();
			}
		}
	}

	private boolean initProgressMonitor(int contentsCount, ValidationCategory[] categories, IProgressMonitor progressMonitor) {
		int workUnits = 0;
		StringBuffer categoryNames = new StringBuffer();
		for (int i = 0; i < categories.length; i++) {
			workUnits += ValidatorRegistry.INSTANCE.getValidators(categories[i]).size();
			if (categoryNames.length() > 0) {
				categoryNames.append(", ");
			}
			categoryNames.append(categories[i].getName());
		}
		if (workUnits == 0) {
			return false;
		}
		progressMonitor.beginTask(Messages.ValidationService_ProgressInvokingValidators, contentsCount * workUnits);
		return true;
	}

	/**
	 * Determines whether validation has started and finished (status code is not -1 and does not indicate cancellation).
	 * 
	 * @param status
	 *            the status object generated through validation
	 * @return true if validation ran to completion
	 */
	public boolean hasValidationDone(IStatus status) {
		if ((status.getCode() != ValidationMultiStatus.STATUS_CODE_NONE) && !hasValidationCancelled(status)) {
			return true;
		}
		return false;
	}

	/**
	 * Determines whether validation has passed (status code is 0 and the status is OK).
	 * 
	 * @param status
	 *            the status object generated through validation
	 * @return true if it is OK
	 */
	public boolean hasValidationPassed(IStatus status) {
		if ((status.getCode() == 0) && status.isOK()) {
			return true;
		}
		return false;
	}

	/**
	 * Determines whether the validation has been cancelled prior to full execution.
	 * 
	 * @param status
	 *            the status object generated through validation
	 * @return true if was cancelled
	 */
	public boolean hasValidationCancelled(IStatus status) {
		return status.matches(IStatus.CANCEL);
	}

	/**
	 * Registers a listener to be notified when a validator has finished processing a content.
	 * 
	 * @param listener
	 *            validation listener
	 */
	public void addListener(IValidationListener listener) {
		this.eventManager.addListener(listener);
	}

	/**
	 * Removes a validation listener.
	 * 
	 * @param listener
	 *            validation listener
	 */
	public void removeListener(IValidationListener listener) {
		this.eventManager.removeListener(listener);
	}

	private static class EventManager {
		private List listeners = null;

		private void addListener(IValidationListener listener) {
			if (this.listeners == null) {
				this.listeners = new LinkedList();
			}
			if (listener != null) {
				this.listeners.add(listener);
			}
		}

		private void removeListener(IValidationListener listener) {
			if (this.listeners == null) {
				return;
			}
			if (listener != null) {
				this.listeners.remove(listener);
				if (this.listeners.isEmpty()) {
					this.listeners = null;
				}
			}
		}

		private void notifyListeners(final IContent content, final IStatus status) {
			if (this.listeners == null) {
				return;
			}
			final IValidationEvent event = createEvent(content, status);
			IValidationListener[] clients = (IValidationListener[]) this.listeners.toArray(new IValidationListener[this.listeners.size()]);
			for (int i = 0; i < clients.length; i++) {
				try {
					clients[i].validated(event);
				} catch (Throwable t) {
				}
			}
		}

		private IValidationEvent createEvent(final IContent content, final IStatus status) {
			return new IValidationEvent() {
				public IContent getValidatedElement() {
					return content;
				}

				public IStatus getValidationStatus() {
					return status;
				}
			};
		}
	}
}
