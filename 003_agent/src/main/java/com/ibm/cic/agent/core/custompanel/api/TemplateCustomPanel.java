package com.ibm.cic.agent.core.custompanel.api;

import com.ibm.cic.agent.core.Profile;
import com.ibm.cic.agent.core.api.ICustomPanelData;
import com.ibm.cic.agent.core.sharedUI.SharedUIUtils;
import com.ibm.cic.common.core.utils.Encodings;
import com.ibm.cic.common.core.utils.NLS;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.logging.Logger;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Offerings customization pages are implemented as subclasses of the <code>TemplateCustomPanel</code> abstract class.
 */
public abstract class TemplateCustomPanel {

	private static final Logger log = Logger.getLogger();

	/**
	 * Fixed at construction; returned by getPanelTitle for display.
	 */
	private final String panelTitle;

	/**
	 * Stays null until initCustomPanelData runs; addUserData asserts on null, so user data can
	 * only be created before this is set.
	 */
	private ICustomPanelData customPanelData;

	/**
	 * User data for this panel
	 */
	private final Map<String, AbstractUserData> userDataMap = new HashMap<String, AbstractUserData>();

	/**
	 * Counter for temporary ids, so each WidgetOnlyUserData gets a distinct key such as "temp.0",
	 * "temp.1".
	 */
	private int tempUserDataCount = 0;

	private String offeringId;

	/**
	 * Construct a custom panel
	 * 
	 * @param title Panel title
	 */
	public TemplateCustomPanel(String title) {
		this.panelTitle = title;
	}

	/**
	 * Creates the page. The panel should create all the fields, labels, and user-editable data in the page by calling
	 * the appropriate methods on the {@link TemplateWidgetContainer} object passed in as a parameter.
	 * 
	 * @param container The container for all of the components in the panel
	 */
	public abstract void createWidgets(TemplateWidgetContainer container);

	protected UserData createUserData(String id, String description) {
		return createUserData(id, description, false);
	}

	protected UserData createUserData(String id, String description, boolean sensitive) {
		UserData userData = new UserData(id, description, sensitive);
		addUserData(id, userData);
		return userData;
	}

	protected ProfileOnlyUserData createProfileOnlyUserData(String id, String description) {
		return createProfileOnlyUserData(id, description, false);
	}

	protected ProfileOnlyUserData createProfileOnlyUserData(String id, String description, boolean sensitive) {
		ProfileOnlyUserData userData = new ProfileOnlyUserData(id, description, sensitive);
		addUserData(id, userData);
		return userData;
	}

	protected WidgetOnlyUserData createTemporaryUserData() {
		return createTemporaryUserData(false);
	}

	protected WidgetOnlyUserData createTemporaryUserData(boolean sensitive) {
		// Post-increment: the first call yields "temp.0" and leaves the counter at 1.
		String id = "temp." + tempUserDataCount++; //$NON-NLS-1$
		WidgetOnlyUserData userData = new WidgetOnlyUserData(id, sensitive);
		addUserData(id, userData);
		return userData;
	}

	/**
	 * Registers user data under its id. These checks are assertions only; with assertions
	 * disabled, a bad prefix is accepted and a duplicate id silently replaces the earlier entry.
	 */
	private void addUserData(String id, AbstractUserData userData) {
		assert (customPanelData == null) : "User data cannot be created outside of panel constructor"; //$NON-NLS-1$
		// Widget-only data is exempt from the "user." prefix rule because it is never written to
		// the profile.
		if (!Profile.isUserData(id) && !(userData instanceof WidgetOnlyUserData)) {
			assert (false) : NLS.bind("User data id must start with \"{0}\": {1}", "user.", id); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (userDataMap.put(id, userData) != null) {
			assert (false) : NLS.bind("More than user user data has this id: {0}", id); //$NON-NLS-1$
		}
	}

	/**
	 * Retrieves user data objects for this panel.
	 * 
	 * @return user data for this panel
	 */
	Collection<AbstractUserData> getUserData() {
		// Returns the live map view, so its iteration order follows the HashMap, not creation
		// order.
		return userDataMap.values();
	}

	void setOfferingId(String offeringId) {
		this.offeringId = offeringId;
	}

	/**
	 * Validates all user input. To mark a value as invalid, add one or more status objects to the
	 * {@link AbstractUserData} object.
	 */
	public abstract void validate(IProgressMonitor monitor);

	/**
	 * Updates the widgets for the given user data.
	 */
	public abstract void updateWidgets(UserData data);

	/**
	 * Reads a property of the panel from the profile.
	 */
	protected abstract String getPropertyValueFromProfile(String a_propertyKey);

	/**
	 * Stores a property of the panel in the profile.
	 */
	protected abstract void setPropertyValueToProfile(String a_propertyKey, String a_propertyValue);

	/**
	 * Allows a panel to fix up any user data before the panel is displayed or validated.
	 */
	protected void preProcessUserData() {
	}

	/**
	 * Allows a panel to change any user data before the profile is saved.
	 */
	protected void postProcessUserData() {
	}

	/**
	 * Gets the value of the id of this offering
	 * 
	 * @return user-specified value
	 */
	public String getOfferingId() {
		return offeringId;
	}

	/**
	 * Gets the value of the title for this panel
	 * 
	 * @return user-specified value
	 */
	public String getPanelTitle() {
		return panelTitle;
	}

	/**
	 * Determines whether this panel should be skipped.
	 * 
	 * @return <code>false</code> as a default
	 */
	public boolean shouldSkip() {
		return false;
	}

	/**
	 * Determines if this panel should be added to the wizard pages.
	 * 
	 * @return <code>true</code> as a default
	 */
	public boolean canAddPanelToWizard() {
		return true;
	}

	/**
	 * Runs on the finish button selection.
	 */
	public IStatus performFinish(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	/**
	 * Set a template custom panel data associated with this custom panel.
	 * 
	 * @param customPanelData
	 */
	void initCustomPanelData(ICustomPanelData customPanelData) {
		this.customPanelData = customPanelData;
	}

	/**
	 * Get the template custom panel data associated with this custom panel.
	 */
	public final ICustomPanelData getCustomPanelData() {
		return customPanelData;
	}

	/**
	 * A reference value for any help needed by this panel.
	 * 
	 * @return the reference string for help, normally the location of the help file followed by a "#" followed by the
	 *         anchor
	 */
	public String getHelpRef() {
		return ""; //$NON-NLS-1$
	}

	/**
	 * If true, update the widgets when this panel is shown
	 * 
	 * @return true if widgets should be updated.
	 */
	public boolean updateWidgetsOnVisible() {
		return false;
	}

	/**
	 * Base class for user data created by {@link TemplateCustomPanel} subclasses
	 */
	public static abstract class AbstractUserData {

		private final String id;
		private final String description;
		private boolean sensitive = false;
		private final List<IStatus> statuses = new ArrayList<IStatus>(1);
		/**
		 * Starts as an empty array rather than null, so getValueChars can fall back to it without
		 * a null check while the data is not sensitive.
		 */
		private char[] defaultValueChars = new char[0];
		/**
		 * Null means no value has been set, and the default applies.
		 */
		private char[] valueChars = null;

		// Following is used for password processing
		private static final int MASK_LEN = 30;
		/**
		 * Created lazily on first masking and reused afterwards.
		 */
		private SecureRandom random = null;
		/**
		 * One 30-byte random mask per instance; once generated it is never regenerated, so the
		 * masked value and the default stay decodable with the same mask.
		 */
		private byte[] mask = null;
		private byte[] maskedBytes = null;
		private byte[] defaultMaskedBytes = null;

		AbstractUserData(String id, String description) {
			this.id = id;
			this.description = description;
		}

		AbstractUserData(String id, String description, boolean sensitive) {
			this(id, description);
			this.sensitive = sensitive;
		}

		@Override
		public String toString() {
			String value;
			if (!sensitive) {
				if (valueChars != null)
					value = String.valueOf(valueChars);
				else
					value = '[' + String.valueOf(defaultValueChars) + ']';
			} else {
				// Sensitive values are never printed, only whether a value or a default exists.
				if (maskedBytes != null)
					value = "**********"; //$NON-NLS-1$
				else if (defaultMaskedBytes != null)
					value = "[**********]"; //$NON-NLS-1$
				else
					value = "[]"; //$NON-NLS-1$
			}
			return id + '=' + value;
		}

		/**
		 * Sets the string default data.
		 * 
		 * @param v
		 * @return <code>AbstractUserData</code> itself
		 */
		@SuppressWarnings("unchecked")
		public <T extends AbstractUserData> T defaultValue(String v) {
			return defaultValueChars(v == null ? null : v.toCharArray());
		}

		/**
		 * Sets the character array default data.
		 * 
		 * @param v
		 * @return <code>AbstractUserData</code> itself
		 */
		@SuppressWarnings("unchecked")
		public <T extends AbstractUserData> T defaultValueChars(char[] v) {
			// Clears the old default before replacing it, so the previous plaintext does not
			// remain in memory.
			if (defaultValueChars != null && defaultValueChars.length > 0) {
				SharedUIUtils.clearText(defaultValueChars);
				defaultValueChars = null;
			}
			if (defaultMaskedBytes != null && defaultMaskedBytes.length > 0) {
				SharedUIUtils.clearBytes(defaultMaskedBytes);
				defaultMaskedBytes = null;
			}

			// A null default becomes empty arrays for both forms, so later reads fall back to an
			// empty value, not null.
			if (v == null) {
				defaultValueChars = new char[0];
				defaultMaskedBytes = new byte[0];
			} else if (sensitive)
				defaultMaskedBytes = maskBytes(toBytes(v));
			else {
				defaultValueChars = new char[v.length];
				System.arraycopy(v, 0, defaultValueChars, 0, v.length);
			}
			return (T) this;
		}

		/**
		 * Sets whether to mask data that shouldn't be viewable.
		 * 
		 * @deprecated This should only be used for password type fields.
		 * @param sensitive
		 * @return <code>AbstractUserData</code> itself
		 */
		@Deprecated
		@SuppressWarnings("unchecked")
		public <T extends AbstractUserData> T sensitive(boolean sensitive) {
			// Moving between plain and masked storage converts any existing default and value,
			// then clears the old form.
			if (sensitive && !this.sensitive) {
				if (defaultValueChars != null) {
					defaultMaskedBytes = maskBytes(toBytes(defaultValueChars));
					SharedUIUtils.clearText(defaultValueChars);
					defaultValueChars = new char[0];
				}
				if (valueChars != null) {
					maskedBytes = maskBytes(toBytes(valueChars));
					SharedUIUtils.clearText(valueChars);
					valueChars = null;
				}
			} else if (!sensitive && this.sensitive) {
				if (defaultMaskedBytes != null) {
					defaultValueChars = unmaskChars(defaultMaskedBytes);
					// The masked arrays are cleared but stay non-null.
					SharedUIUtils.clearBytes(defaultMaskedBytes);
				}
				if (maskedBytes != null) {
					valueChars = unmaskChars(maskedBytes);
					SharedUIUtils.clearBytes(maskedBytes);
				}
			}
			this.sensitive = sensitive;
			return (T) this;
		}

		/**
		 * Gets the value of the id of this user data item.
		 * 
		 * @return user-specified value
		 */
		public String getId() {
			return id;
		}

		/**
		 * Gets the value of the displayable description (label).
		 * 
		 * @return user-specified description
		 */
		public String getDescription() {
			return description;
		}

		public boolean isSensitive() {
			return sensitive;
		}

		/**
		 * Gets the value as a string. For sensitive data the temporary character array is cleared after use.
		 * 
		 * @return value
		 */
		public String getValue() {
			char[] chars = getValueChars();
			if (chars == null)
				return null;
			String s = String.valueOf(chars);
			if (sensitive)
				SharedUIUtils.clearText(chars);
			return s;
		}

		/**
		 * Get the value as a character array. If the value is marked as sensitive, the caller MUST clear the character
		 * array value after using the value (e.g., via {@link SharedUIUtils#clearText(char[])}).
		 * 
		 * @return array containing the value characters
		 */
		public char[] getValueChars() {
			char[] vChars;
			if (sensitive) {
				// An unset value falls back to the masked default; unmaskChars turns null or empty
				// input into an empty array, so this branch never returns null.
				byte[] v = maskedBytes != null ? maskedBytes : defaultMaskedBytes;
				char[] mChars = unmaskChars(v);
				return mChars;
			}
			// Returns a copy, so callers cannot change the stored value through the result.
			vChars = valueChars != null ? valueChars : defaultValueChars;
			int length = vChars.length;
			char[] returnChars = new char[length];
			System.arraycopy(vChars, 0, returnChars, 0, length);
			return returnChars;
		}

		/**
		 * Sets the string value, if the <code>sensitive</code> property is true, this string will be masked
		 * 
		 * @param value
		 */
		public void setValue(String value) {
			setValueChars(value == null ? null : value.toCharArray());
		}

		/**
		 * Sets the character array of the value, if the <code>sensitive</code> property is true, this string will be masked
		 * 
		 * @param value
		 */
		public void setValueChars(char[] value) {
			// Any earlier masked value is cleared first, whatever the new value is.
			if (maskedBytes != null) {
				SharedUIUtils.clearBytes(maskedBytes);
				maskedBytes = null;
			}

			if (value == null) {
				this.valueChars = null;
				return;
			}
			// An equal plain value is not copied or logged again.
			if (!sensitive && !Arrays.equals(valueChars, value)) {
				log.debug("Change {0} to {1}", this, String.valueOf(value)); //$NON-NLS-1$
				int length = value.length;
				valueChars = new char[length];
				System.arraycopy(value, 0, valueChars, 0, length);
			} else if (sensitive) {
				maskedBytes = maskBytes(toBytes(value));
			}
		}

		private void generateMask() {
			if (mask == null) {
				mask = new byte[MASK_LEN];
			}
			if (random == null) {
				try {
					random = SecureRandom.getInstance("SHA2DRBG"); //$NON-NLS-1$
				} catch (NoSuchAlgorithmException e) {
					// Use default choice
					random = new SecureRandom();
				}
			}
			// Fills the existing array in place; maskBytes calls this only while mask is null.
			random.nextBytes(mask);
		}

		private byte[] toBytes(char[] chars) {
			if (chars == null)
				return null;
			// Skips the encoder for empty input.
			if (chars.length == 0)
				return new byte[0];
			return Encodings.UTF8.toBytes(chars);
		}

		private char[] toChars(byte[] bytes) {
			if (bytes == null)
				return null;
			if (bytes.length == 0)
				return new char[0];
			return Encodings.UTF8.toChars(bytes);
		}

		/**
		 * XORs in place with the mask repeating every 30 bytes; byte 31 uses mask[1]. Applying it
		 * twice gives back the input, which is how unmaskChars decodes.
		 */
		private byte[] maskBytes(byte[] bytes) {
			if (bytes == null || bytes.length == 0)
				return bytes;

			if (mask == null)
				generateMask();

			int len = bytes.length;
			for (int i = 0; i < len; i++)
				bytes[i] ^= mask[i % MASK_LEN];

			return bytes;
		}

		private char[] unmaskChars(byte[] b) {
			if (b == null || b.length == 0)
				return new char[0];

			// Unmasks a copy so the stored masked bytes stay intact, then clears the plaintext
			// bytes after decoding.
			byte[] wrk = new byte[b.length];
			System.arraycopy(b, 0, wrk, 0, b.length);
			maskBytes(wrk);
			char[] rc = toChars(wrk);
			SharedUIUtils.clearBytes(wrk);
			return rc;
		}

		/**
		 * Adds a warning status for this user data.
		 * 
		 * @param message
		 *            the status message
		 */
		@SuppressWarnings("rawtypes")
		public void warning(String message, Object... messageArgs) {
			IStatus status = Statuses.WARNING.get(message, messageArgs);
			status(status);
		}

		/**
		 * Adds an error status for this user data.
		 * 
		 * @param message
		 *            the status message
		 */
		@SuppressWarnings("rawtypes")
		public void error(String message, Object... messageArgs) {
			status(Statuses.ERROR.get(message, messageArgs));
		}

		/**
		 * Adds a status for this user data.
		 * 
		 * @param status
		 *            the status to add to the err\warning list
		 */
		public void status(IStatus status) {
			statuses.add(status);
		}

		/**
		 * Returns the live list, so callers can change the stored statuses.
		 */
		List<IStatus> getStatuses() {
			return statuses;
		}

		/**
		 * @param severityMask bit-mask describing the severity
		 * @return the list of statuses with the desired severity
		 */
		public List<IStatus> getStatuses(int severityMask) {
			List<IStatus> returnList = new ArrayList<IStatus>(1);
			for (IStatus status : statuses) {
				// Uses IStatus.matches, so a combined mask such as ERROR|WARNING selects both
				// kinds.
				if (status.matches(severityMask))
					returnList.add(status);
			}
			return returnList;
		}

		void clearStatuses() {
			statuses.clear();
		}
	}

	/**
	 * User data object. Represents a single key-value pair.
	 */
	public static class UserData extends AbstractUserData {
		UserData(String id, String description) {
			this(id, description, false);
		}

		UserData(String id, String description, boolean sensitive) {
			super(id, description, sensitive);
		}
	}

	/**
	 * User data object persisted only in the profile and not shown in the user interface.
	 */
	public static class ProfileOnlyUserData extends AbstractUserData {
		ProfileOnlyUserData(String id, String description) {
			this(id, description, false);
		}

		ProfileOnlyUserData(String id, String description, boolean sensitive) {
			super(id, description, sensitive);
		}
	}

	/**
	 * User data object that is not stored in the profile.
	 */
	public static class WidgetOnlyUserData extends UserData {
		WidgetOnlyUserData(String id) {
			this(id, false);
		}

		WidgetOnlyUserData(String id, boolean sensitive) {
			// Widget-only data has no description.
			super(id, null, sensitive);
		}
	}
}
