package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.actions.AConActionEntry;

/**
 * Supplies the tree list with elements, labels, actions, keys and children. The list compares
 * elements by reference to decide whether to rebuild.
 */
public interface IConViewContentProvider<T> {
    public Object[] getElements();
    public String getLabel(Object element);
    public AConActionEntry<T> getAction(Object element);
    public void updateEntry(ConViewTreeListEntry a_entry);
    /**
     * Returning null lets the list assign sequential numeric keys.
     */
    public String[] getKeys(Object element);
    /**
     * Returning null means the element has no children.
     */
    public Object[] getChildren(Object element);
	/**
	 * Get the parent for the provided element instance.
	 * @param element The element instance to find the parent for
	 * @return parent element instance of the provided instance, or {@code null} if determining the parent is not supported
	 */
	public Object getParent(Object element);

}
