package com.ibm.cic.agent.core.custompanel.api;

/**
 * Drop down list in a customization panel.
 */
public class TemplateSingleSelectList extends TemplateSelectableList<TemplateSingleSelectList> {
	private boolean dropDown = true;

	TemplateSingleSelectList(TemplateCustomPanel.UserData userData) {
		super(userData);
	}

	public boolean isDropDown() {
		return dropDown;
	}

	/**
	 * @deprecated The default is to display as a dropdown. Use {@link #simpleList(boolean)}.
	 */
	@Deprecated
	public TemplateSelectableList dropDown(boolean dropDown) {
		this.dropDown = dropDown;
		return this;
	}

	public TemplateSingleSelectList simpleList(boolean listBox) {
		this.dropDown = !listBox;
		return this;
	}

	/**
	 * Returns -1 when the stored value matches no element, including when it is null.
	 */
	public int getSelected() {
		final String value = getUserData().getValue();
		for (int i = 0; i < size(); ++i) {
			if (getValue(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean isSelected(int i) {
		// Returns false if the user data value is null.
		return getValue(i).equals(getUserData().getValue());
	}

	@Override
	public int[] getSelectedIndexes() {
		// Always one element, which may be -1.
		return new int[] { getSelected() };
	}

	public void setSelected(int i) {
		// A negative index clears the selection by storing an empty string.
		getUserData().setValue(i < 0 ? "" : getValue(i)); //$NON-NLS-1$
	}

	@Override
	public void setSelectedIndexes(int[] indexes) {
		// Only the first index is used; with assertions off, any extra indexes are ignored.
		assert (indexes.length == 1);
		setSelected(indexes[0]);
	}

	@Override
	public void setSelected(String value) {
		getUserData().setValue(value);
	}

}
