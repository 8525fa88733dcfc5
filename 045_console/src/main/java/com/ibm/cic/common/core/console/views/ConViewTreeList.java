/*
 * Builds a tree of ConViewTreeListEntry objects from an IConViewContentProvider, prints it as a
 * keyed console list, and maps typed keys back to entry actions. populateEntries rebuilds an entry
 * array only when the provider's elements differ by identity from the cached ones. It then walks
 * every node through populateNode, which gives each node either the provider's keys or the next
 * number from a running counter. present populates, lets the provider update each entry, then
 * prints the header, each branch and the tail. getAction and findKey search the same tree depth
 * first, so keys match what the last present printed.
 */
package com.ibm.cic.common.core.console.views;

import com.ibm.cic.common.core.console.actions.AConActionEntry;
import com.ibm.cic.common.core.console.manager.IConIO;
import com.ibm.cic.common.core.console.manager.rules.IConLineMatcher;
import com.ibm.cic.common.core.utils.OutputFormatter;

public class ConViewTreeList extends AConView {

    private String m_header;
    /**
     * Top-level entries. This stays null until populateEntries runs with a provider that returns
     * elements, and is reset to null when the provider returns null.
     */
    protected ConViewTreeListEntry[] m_entries;
    private boolean m_newLineAfterList = true;

    private IConViewContentProvider m_contentProvider;

    protected boolean m_selectable = false;
    private boolean m_collapsible = false;
    private boolean m_displayKeys = true;
    /**
     * First generated key number; each action also receives it through setEntryIndex. m_current
     * returns to it on every refresh.
     */
    private final int m_startingIndex;
    /**
     * Next generated key, advanced in depth-first order. Starting at 1, a root without provider
     * keys that has two keyless children gets key 1 and the children get 2 and 3.
     */
    private int m_current = 0;
    /**
     * Set by refresh and cleared by populateEntries, so the tree is rebuilt and renumbered once
     * per refresh rather than on every present.
     */
    boolean m_refresh = true;
    private int m_indent = 0;
    private boolean m_indentInitialTree = true;

    public ConViewTreeList(String a_header, int a_startingIndex, boolean a_selectable,
                           boolean a_collapsible, int a_indent, boolean a_indentInitialTree,
                           boolean a_displayKeys) {
        setHeader(a_header);
        m_startingIndex = a_startingIndex;
        setSelectable(a_selectable);
        setCollapsible(a_collapsible);
        m_indent = a_indent;
        m_indentInitialTree = a_indentInitialTree;
        m_displayKeys = a_displayKeys;
        // Marks the list for population so that the first present builds the entries.
        refresh();
    }

    public ConViewTreeList(String a_header, int a_startingIndex, boolean a_selectable,
                           boolean a_collapsible, int a_indent, boolean a_indentInitialTree) {
        this(a_header, a_startingIndex, a_selectable, a_collapsible, a_indent, a_indentInitialTree,
            true);
    }

    public ConViewTreeList(String a_header, int a_startingIndex, boolean a_selectable,
                           boolean a_collapsible, int a_indent) {
        this(a_header, a_startingIndex, a_selectable, a_collapsible, a_indent, true);
    }

    public ConViewTreeList(String a_header, int a_startingIndex, boolean a_selectable,
                           boolean a_collapsible) {
        this(a_header, a_startingIndex, a_selectable, a_collapsible, 0);
    }

    public ConViewTreeList() {
        // No header, keys start at 1, and entries cannot be selected or collapsed.
        this(null, 1, false, false);
    }

    public ConViewTreeList(boolean a_selectable) {
        this(null, 1, a_selectable, false);
    }

    /**
     * Factory used for every newly built entry, top-level or child; subclasses can return their
     * own entry type.
     */
    protected ConViewTreeListEntry generateEntry(Object element, String label,
                                                 AConActionEntry action) {
        return new ConViewTreeListEntry(element, label, action);
    }

    void populateEntries() {
        // While no refresh is pending, the cached entries and their keys are reused untouched.
        if (m_refresh) {
            IConViewContentProvider cp = getContentProvider();
            if (cp != null) {
                Object[] elems = cp.getElements();
                // because there could be side effects if we destroy and recreate our elements
                // only do this
                // if the elements have changed
                if (!matches(m_entries, elems)) {
                    // array has changed completely. re populate the whole array
                    if (elems != null) {
                        // New entries replace the old array wholesale, and the old entries with
                        // their subtrees are dropped.
                        m_entries = new ConViewTreeListEntry[elems.length];

                        for (int i = 0; i < elems.length; i++) {
                            AConActionEntry action = cp.getAction(elems[i]);
                            if (action != null) {
                                // i is the position within this array, not the generated key.
                                action.setEntryIndex(i, m_startingIndex);
                            }
                            m_entries[i] = generateEntry(elems[i], cp.getLabel(elems[i]), action);

                        }
                    } else {
                        m_entries = null;
                    }
                }
            }
            // Update the children
            if (m_entries != null) {
                // Keys and children are recomputed even when the top-level elements were
                // unchanged.
                for (ConViewTreeListEntry e : m_entries) {
                    populateNode(e, cp);
                }
            }
            m_refresh = false;
        }
    }

    /**
     * Compares by reference, not equals. Both null gives true; equal length with one element
     * replaced by an equal but different object gives false.
     */
    private boolean matches(ConViewTreeListEntry[] elements, Object[] els) {
        boolean return_value = true;

        if (elements != null) {
            if (els == null) {
                return_value = false;
            } else {
                if (elements.length == els.length) {
                    for (int i = 0; i < elements.length; i++) {
                        if (elements[i].getElement() != els[i]) {
                            return_value = false;
                            break;
                        }
                    }
                } else {
                    return_value = false;
                }
            }
        } else if (els != null) {
            return_value = false;
        }
        return return_value;
    }

    public void refresh() {
        m_refresh = true;
        // Restarting the counter here keeps generated keys stable across repeated refreshes of the
        // same tree.
        m_current = m_startingIndex;
    }

    private void populateNode(ConViewTreeListEntry node, IConViewContentProvider cp) {
        // update this node's keys
        String[] keys = cp.getKeys(node.getElement());
        // Provider keys win. Otherwise the node gets a single numeric key, and only then does the
        // counter advance.
        if (keys != null) {
            node.setKeys(keys);
        } else {
            node.setKeys(new String[] {
                Integer.toString(m_current++)
            });
        }

        Object[] elems = cp.getChildren(node.getElement());

        // Children are rebuilt only when their element identities changed; otherwise the existing
        // child entries are kept.
        if (!matches(node.getChildren(), elems)) {
            // array has changed completely. re populate the whole array
            if (elems != null) {
                ConViewTreeListEntry[] children = new ConViewTreeListEntry[elems.length];

                for (int i = 0; i < elems.length; i++) {
                    AConActionEntry action = cp.getAction(elems[i]);
                    if (action != null) {
                        action.setEntryIndex(i, m_startingIndex);
                    }
                    children[i] = generateEntry(elems[i], cp.getLabel(elems[i]), action);
                    // Parent is linked before recursing so the child is wired up while its own
                    // subtree populates; setChildren links it again afterwards.
                    children[i].setParent(node);
                    // Recursing inside the loop numbers a child's whole subtree before its next
                    // sibling.
                    populateNode(children[i], cp);
                }
                // after creating all the children- set it.
                node.setChildren(children);
            } else {
                node.setChildren(null);
            }
        } else {
            // Unchanged children are still visited so their keys are renumbered from the current
            // counter.
            ConViewTreeListEntry[] child = node.getChildren();
            if (child != null) {
                for (ConViewTreeListEntry element : child) {
                    populateNode(element, cp);
                }
            }
        }
    }

    public void setNewLineAfterList(boolean b) {
        m_newLineAfterList = b;
    }

    public boolean isNewLineAfterList() {
        return m_newLineAfterList;
    }

    public void setHeader(String a_header) {
        m_header = a_header;
    }

    @Override
    public AConActionEntry getAction(IConIO a_input) {
        // only know how to deal with key
        if (m_displayKeys) {
            // Input is matched only when keys are displayed; otherwise the method always returns
            // null.
            String input = a_input.getString();
            Boolean collapse = null;
            if (isCollapsible()) {
                // In a collapsible list, "3-" looks up key "3" and collapses it, while "3+"
                // expands it; other input is used as is.
                if (input.endsWith("-")) { //$NON-NLS-1$
                    // collapse
                    collapse = Boolean.TRUE;
                } else if (input.endsWith("+")) { //$NON-NLS-1$
                    // expand
                    collapse = Boolean.FALSE;
                }
                if (collapse != null) {
                    input = input.substring(0, input.length() - 1);
                }
            }
            // Searches from the top-level entries, including children of collapsed entries.
            return getActionFromNodes(m_entries, input, collapse);
        }
        return null;
    }

    private AConActionEntry getActionFromNodes(ConViewTreeListEntry[] nodes, String key,
                                               Boolean collapse) {
        // Each entry's keys are compared case-insensitively first, then its whole subtree is
        // searched before the next sibling, so the first match in print order wins.
        if (nodes != null) {
            for (ConViewTreeListEntry e : nodes) {
                for (String targetKey : e.getKeys()) {
                    if (key.equalsIgnoreCase(targetKey)) {
                        if (collapse != null) {
                            if (e.isCollapsible()) {
                                e.setCollapsed(collapse);
                            }
                            // A collapse or expand request consumes the input even when the
                            // matched entry has no children.
                            return AConActionEntry.NO_ACTION;
                        }
                        // May be null when the provider gave no action for this element.
                        return e.getAction();
                    }
                }
                AConActionEntry a = getActionFromNodes(e.getChildren(), key, collapse);
                if (a != null) {
                    return a;
                }
            }
        }
        return null;
    }

    @Override
    public void present(OutputFormatter a_output) {
        // Population must come first so that the provider's updateEntry sees the current entries
        // on every present.
        populateEntries();
        updateEntries(m_entries);

        for (int i = m_indent; i > 0; i--) {
            a_output.incTab();
        }

        presentHeader(a_output);
        // Adds one level so entries sit one tab deeper than the header.
        if (m_indentInitialTree) {
            a_output.incTab();
        }
        if (m_entries != null) {
            for (ConViewTreeListEntry e : m_entries) {
                presentBranch(e, a_output);
            }
        }
        if (m_indentInitialTree) {
            a_output.decTab();
        }

        // The outer indent is removed only after the tail, so the tail prints at the list's
        // indent.
        presentTail(a_output);
        for (int i = m_indent; i > 0; i--) {
            a_output.decTab();
        }
    }

    /**
     * Visits every entry depth first, whether shown or collapsed. A provider must be set whenever
     * entries exist.
     */
    private void updateEntries(ConViewTreeListEntry[] entries) {
        if (entries != null) {
            IConViewContentProvider cp = getContentProvider();
            for (ConViewTreeListEntry entry : entries) {
                cp.updateEntry(entry);
                updateEntries(entry.getChildren());
            }
        }

    }

    /**
     * Writes the key column, the optional selection box and the name on one line. Children follow
     * one tab deeper unless the entry is collapsed; entries start expanded.
     */
    public void presentBranch(ConViewTreeListEntry e, OutputFormatter a_output) {
        // write the key
        a_output.appendT(presentKey(e)); //$NON-NLS-1$

        a_output.appendNT(presentSelected(e)); //$NON-NLS-1$

        // the default is to use the entry's name
        a_output.appendNTnl(presentName(e));

        if (e.isCollapsible() && !e.isCollapsed()) {
            a_output.incTab();
            for (ConViewTreeListEntry ce : e.getChildren()) {
                presentBranch(ce, a_output);
            }
            a_output.decTab();
        }
    }

    /**
     * Right-aligns the first key to four characters: key "7" gives "   7. ", or "   7+. " when
     * collapsed and "   7-. " when expanded in a collapsible list. Without keys, six spaces keep
     * the names aligned.
     */
    protected String presentKey(ConViewTreeListEntry e) {
        String[] keys = e.getKeys();
        if (keys.length != 0 && m_displayKeys) {
            if (this.isCollapsible() && e.isCollapsible()) {
                if (e.isCollapsed()) {
                    return String.format("%4s+. ", e.getKeys()[0]);
                }
                return String.format("%4s-. ", e.getKeys()[0]);

            }
            return String.format("%4s. ", e.getKeys()[0]);
        }
        return "      ";
    }

    protected String presentSelected(ConViewTreeListEntry e) {
        String return_value = "";
        if (m_selectable) {
            // Gives "[X] " for selected entries and "[ ] " otherwise.
            return_value = "[" + (e.isSelected() ? "X" : " ") + "] ";
        }
        return return_value;
    }

    protected String presentName(ConViewTreeListEntry e) {
        return e.getName();
    }

    protected void presentHeader(OutputFormatter a_output) {
        if (m_header != null) {
            a_output.appendTnl(m_header);
        }
    }

    protected void presentTail(OutputFormatter a_output) {
        if (m_newLineAfterList) {
            a_output.nl();
        }
    }

    public void clear() {
        // Only marks the list for refresh; the old entries remain until the next present rebuilds
        // or reuses them.
        refresh();
    }

    /**
     * Checks top-level entries and their direct children only; deeper descendants are not
     * examined. An empty list gives true.
     */
    public boolean areNoneSet() {
        for (ConViewTreeListEntry e : m_entries) {
            if (e.isSelected()) {
                return false;
            } else {
                ConViewTreeListEntry[] children = e.getChildren();
                if (children != null) {
                    for (ConViewTreeListEntry child : children) {
                        if (childrenSelected(child)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private boolean childrenSelected(ConViewTreeListEntry child) {
        return (child.isSelected());
    }

    /**
     * True when every top-level entry and every direct child is selected. An empty list also gives
     * true.
     */
    public boolean areAllSet() {
        for (ConViewTreeListEntry e : m_entries) {
            if (!e.isSelected()) {
                return false;
            } else {
                ConViewTreeListEntry[] children = e.getChildren();
                if (children != null) {
                    for (ConViewTreeListEntry child : children) {
                        if (!childrenSelected(child)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public String findKey(IConLineMatcher a_matcher) {
        String retValue = null;

        // Returns the first key found, searching top-level branches in order.
        if (m_entries != null) {
            for (ConViewTreeListEntry e : m_entries) {
                retValue = findKeyInBranch(e, a_matcher);
                if (retValue != null) {
                    return retValue;
                }
            }
        }
        return null;

    }

    /**
     * Returns the first key of the first entry in the branch whose name matches, or null.
     */
    private String findKeyInBranch(ConViewTreeListEntry entry, IConLineMatcher a_matcher) {
        // Only a matcher result of exactly 1 counts as a match. Children are searched only when
        // the entry has children, whether or not it is collapsed.
        if (a_matcher.matches(entry.getName()) == 1) {
            String[] keys = entry.getKeys();
            // An entry with an empty key array yields null, and the search stops there rather than
            // continuing.
            return (keys.length > 0) ? entry.getKeys()[0] : null;

        } else if (entry.isCollapsible()) {
            for (ConViewTreeListEntry ce : entry.getChildren()) {
                String retValue = findKeyInBranch(ce, a_matcher);
                if (retValue != null) {
                    return retValue;
                }
            }
        }
        return null;

    }

    public IConViewContentProvider getContentProvider() {
        return m_contentProvider;
    }

    public void setContentProvider(IConViewContentProvider provider) {
        m_contentProvider = provider;
        // A new provider forces the next present to rebuild and renumber the whole tree.
        refresh();
    }

    public boolean isSelectable() {
        return m_selectable;
    }

    public void setSelectable(boolean m_selectable) {
        this.m_selectable = m_selectable;
    }

    /** getter for m_collapsible */
    public boolean isCollapsible() {
        return m_collapsible;
    }

    /** setter for m_collapsible */
    public void setCollapsible(boolean m_collapsed) {
        // Controls whether the "+"/"-" suffixes are parsed and the markers are printed; an entry's
        // own collapsibility depends only on whether it has children.
        this.m_collapsible = m_collapsed;
    }

}
