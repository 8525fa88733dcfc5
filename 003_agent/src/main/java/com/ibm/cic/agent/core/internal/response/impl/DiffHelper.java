package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.Action;
import com.ibm.cic.agent.core.internal.response.IActionElement;
import com.ibm.cic.agent.core.internal.response.IElementProxy;
import com.ibm.cic.agent.core.internal.response.IFeatureElement;
import com.ibm.cic.agent.core.internal.response.IFixElement;
import com.ibm.cic.agent.core.internal.response.IPackageElement;
import com.ibm.cic.agent.core.internal.response.IPackageGroupElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Compares the elements of a response (the sources) with the installed state (the targets) and
 * builds the tree of diffs. Package groups, packages, fixes and features are compared; the
 * elements that only group others (packageGroups, packages, fixes, features, ...) are matched
 * by name and passed through. A source missing from the targets is created, a matched one is
 * replaced, a source with action "remove" removes what it matches, and under a source with
 * action "set" the targets it does not list are removed.
 */
public class DiffHelper {

	/**
	 * Adds to the parent diff the diffs between the children of the source and of the target.
	 * 
	 * @param target null when nothing is installed for the source
	 */
	public static void diffReplace(IElementProxy source, IElementProxy target, Diff parent) {
		ElementMatch match = new ElementMatch(source, target);
		for (Iterator it = match.getChildSourceElements().iterator(); it.hasNext();) {
			IElementProxy child = (IElementProxy) it.next();
			List targets = target == null ? Collections.EMPTY_LIST : match.getTargetElements(child);
			if (getAction(child) == Action.REMOVE_LITERAL) {
				if (targets.isEmpty())
					parent.addRemoveSource(child);
				else
					parent.addRemove(child, targets);
			} else if (isCompared(child)) {
				if (targets.isEmpty()) {
					parent.addCreate(child);
				} else {
					for (Iterator t = targets.iterator(); t.hasNext();)
						parent.addReplace(child, (IElementProxy) t.next());
				}
			} else if (targets.isEmpty()) {
				diffReplace(child, null, parent);
			} else {
				for (Iterator t = targets.iterator(); t.hasNext();)
					diffReplace(child, (IElementProxy) t.next(), parent);
			}
		}
		if (target != null && getAction(source) == Action.SET_LITERAL) {
			for (Iterator it = match.getUnmatchedTargetElements().iterator(); it.hasNext();)
				parent.addRemoveTarget((IElementProxy) it.next());
		}
	}

	private static Action getAction(IElementProxy element) {
		return element instanceof IActionElement ? ((IActionElement) element).getAction() : Action.ADD_LITERAL;
	}

	/** Package groups, packages, fixes and features are compared; other elements are not. */
	private static boolean isCompared(IElementProxy element) {
		String name = element.getConfigName();
		return IPackageGroupElement.NAME.equals(name) || IPackageElement.NAME.equals(name)
				|| IFixElement.NAME.equals(name) || IFeatureElement.NAME.equals(name);
	}

	private static Diff newDiff(String name, IElementProxy source, IElementProxy target, int kind) {
		Diff diff;
		if (IPackageGroupElement.NAME.equals(name))
			diff = new DiffPackageGroup(source, target);
		else if (IPackageElement.NAME.equals(name))
			diff = new DiffPackage(source, target);
		else if (IFixElement.NAME.equals(name))
			diff = new DiffFix(source, target);
		else
			diff = new DiffFeature(source, target);
		diff.setKind(kind);
		return diff;
	}

	/** @return the replace diff of a compared source and target, null for other elements */
	public Diff diffReplace(IElementProxy source, IElementProxy target) {
		if (!isCompared(source))
			return null;
		Diff diff = newDiff(source.getConfigName(), source, target, Diff.REPLACE);
		diffReplace(source, target, diff);
		return diff;
	}

	/** @return the create diff of a compared source with the creates of its children */
	public Diff diffCreate(IElementProxy source) {
		if (!isCompared(source))
			return null;
		Diff diff = newDiff(source.getConfigName(), source, null, Diff.CREATE);
		diffReplace(source, null, diff);
		return diff;
	}

	/** @return the diffs removing the target that a source with action "remove" matched */
	public List diffRemove(IElementProxy source, IElementProxy target) {
		if (!isCompared(target))
			return diffRemoveChildren(target);
		Diff diff = newDiff(target.getConfigName(), source, target, Diff.REMOVE);
		addRemoveChildren(target, diff);
		return Collections.singletonList(diff);
	}

	/** @return no diffs: a source to remove that matches nothing installed removes nothing */
	public List diffRemoveSource(IElementProxy source) {
		return Collections.EMPTY_LIST;
	}

	/** @return the diffs removing an installed target that a "set" source does not list */
	public List diffRemoveTarget(IElementProxy target) {
		return diffRemove(null, target);
	}

	private List diffRemoveChildren(IElementProxy target) {
		List result = new ArrayList();
		for (Iterator it = target.getChildElements().iterator(); it.hasNext();)
			result.addAll(diffRemoveTarget((IElementProxy) it.next()));
		return result;
	}

	private void addRemoveChildren(IElementProxy target, Diff diff) {
		for (Iterator it = target.getChildElements().iterator(); it.hasNext();)
			diff.addRemoveTarget((IElementProxy) it.next());
	}

	/**
	 * Groups installed elements under the name of the response element that groups them.
	 */
	static class ContainerProxy extends ElementProxy {
		private final String name;
		private final List children;

		ContainerProxy(String name, List children) {
			this.name = name;
			this.children = Collections.unmodifiableList(children);
		}

		public boolean hasChild() {
			return !children.isEmpty();
		}

		public List getChildElements() {
			return children;
		}

		public String getConfigName() {
			return name;
		}
	}
}
