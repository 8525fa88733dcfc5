package com.ibm.cic.common.core.artifactrepo;

/**
 * Whether an artifact session validates the content it gets, and what it does with content
 * that cannot be validated.
 */
public final class ValidationPolicy {

	/** No validation. */
	public static final ValidationPolicy VP_NONE = new ValidationPolicy(false, NotValidatedPolicy.NVP_SILENT);

	/** Validation, silent about content that cannot be validated. */
	public static final ValidationPolicy VP_SILENT = new ValidationPolicy(true, NotValidatedPolicy.NVP_SILENT);

	private final boolean validationRequired;

	private final NotValidatedPolicy notValidatedPolicy;

	private ValidationPolicy(boolean validationRequired, NotValidatedPolicy notValidatedPolicy) {
		this.validationRequired = validationRequired;
		this.notValidatedPolicy = notValidatedPolicy;
	}

	public boolean isValidationRequired() {
		return validationRequired;
	}

	public NotValidatedPolicy getNotValidatedPolicy() {
		return notValidatedPolicy;
	}

	public String toString() {
		return validationRequired ? "validate, not validated " + notValidatedPolicy : "no validation"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
