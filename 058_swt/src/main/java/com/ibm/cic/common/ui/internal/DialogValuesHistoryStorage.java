package com.ibm.cic.common.ui.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * The values last entered in a dialog, kept in a section (named after the dialog's class) of the plug-in's dialog
 * settings: for each key, the most recently used values first, at most a given number of them.
 */
public class DialogValuesHistoryStorage {

	private final IDialogSettings section;

	private final int size;

	private DialogValuesHistoryStorage(IDialogSettings section, int size) {
		this.section = section;
		this.size = size;
	}

	/**
	 * @param size how many values each key keeps
	 */
	public static DialogValuesHistoryStorage getInstance(Class owner, IDialogSettings settings, int size) {
		IDialogSettings section = settings.getSection(owner.getName());
		if (section == null) {
			section = settings.addNewSection(owner.getName());
		}
		return new DialogValuesHistoryStorage(section, Math.max(1, size));
	}

	/** @return the values kept under key, the most recent first */
	public String[] getHistory(String key) {
		String[] values = section.getArray(key);
		return values != null ? values : new String[0];
	}

	/** @return the value last remembered under key, or defaultValue */
	public String getMRU(String key, String defaultValue) {
		String[] values = getHistory(key);
		return values.length > 0 ? values[0] : defaultValue;
	}

	/** Makes value the most recent under key. */
	public void remember(String key, String value) {
		if (value == null) {
			return;
		}
		List values = new ArrayList(Arrays.asList(getHistory(key)));
		values.remove(value);
		values.add(0, value);
		while (values.size() > size) {
			values.remove(values.size() - 1);
		}
		section.put(key, (String[]) values.toArray(new String[values.size()]));
	}
}
