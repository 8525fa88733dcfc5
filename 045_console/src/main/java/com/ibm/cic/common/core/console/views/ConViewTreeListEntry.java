package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.actions.AConActionEntry;

/**
 * A node of the tree list holding the provider element, display name, keys, action and selection
 * state. A parent is selected whenever any child is.
 */
public class ConViewTreeListEntry {
    // name
    private final String m_name;
    // entry action
    private final AConActionEntry<ConViewTreeListEntry> m_action;
    // children
    protected ConViewTreeListEntry[] m_children;
    protected ConViewTreeListEntry m_parent;
    boolean m_collapsed = false;
    Object m_element;
    protected boolean m_selected;
    // key
    private String[] m_keys;

    public ConViewTreeListEntry(Object elem, String a_name, AConActionEntry a_action) {
        this.m_name = a_name;
        this.m_action = a_action;
        if (m_action != null) {
            // Binds the action back to this entry so the action can act on it.
            m_action.setEntry(this);
        }
        setElement(elem);
    }

    public ConViewTreeListEntry[] getChildren() {
        return m_children;
    }

    /**
     * Also sets each child's parent pointer, which setSelected relies on to propagate upward.
     */
    public void setChildren(ConViewTreeListEntry[] a_children) {
        this.m_children = a_children;
        if (m_children != null) {
            for (ConViewTreeListEntry entry : m_children) {
                entry.setParent(this);
            }
        }
    }

    /**
     * Unselecting is ignored while any direct child is still selected. Changing the selection
     * expands the parent so the change is visible. The new state then propagates up through all
     * ancestors.
     */
    public void setSelected(boolean a_selected) {
        if (!a_selected) {
            // if we are unsetting we must also check to be sure there are no other children that
            // are selected.
            if (m_children != null) {
                for (ConViewTreeListEntry entry : m_children) {
                    if (entry.isSelected()) {
                        // there are children so thta are selected, so we cannot unset this one
                        // no choice but to return
                        return;
                    }
                }
            }
        }
        if (m_selected != a_selected && m_parent != null) {
            // complicated:
            // this branch to work correctly
            // collapsed must be set false. otherwise it would not be seen when getting cleared
            m_parent.setCollapsed(false);
        }

        m_selected = a_selected;
        if (m_parent != null) {
            m_parent.setSelected(a_selected);
        }

    }

    public ConViewTreeListEntry getParent() {
        return m_parent;
    }

    public void setParent(ConViewTreeListEntry m_parent) {
        this.m_parent = m_parent;
    }

    /**
     * @return if the parent list should be collapsed
     */
    public boolean expand() {
        // Always returns false.
        m_collapsed = false;
        return false;

    }

    /**
     * Collapsible means the entry has at least one child; an empty child array does not count.
     */
    public boolean isCollapsible() {
        if ((m_children != null) && (m_children.length > 0)) {
            return true;
        }
        return false;
    }

    /** getter for m_collapsed */
    public boolean isCollapsed() {
        return m_collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.m_collapsed = collapsed;

    }

    public void setElement(Object a_element) {
        m_element = a_element;
    }

    public Object getElement() {
        return m_element;
    }

    public boolean isSelected() {
        return m_selected;
    }

    String[] getKeys() {
        return m_keys;
    }

    void setKeys(String[] a_keys) {
        this.m_keys = a_keys;
    }

    AConActionEntry getAction() {
        return m_action;
    }

    public String getName() {
        return m_name;
    }

}
