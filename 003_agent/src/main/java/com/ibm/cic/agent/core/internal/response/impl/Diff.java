/*
 * Base node of a tree that records how a requested element (source) differs from an installed
 * element (target). Each node holds a kind, create, replace or remove, and its add methods have a
 * DiffHelper build child nodes, which are appended in call order. Subclasses read source, target
 * and children to decide which jobs to produce.
 */
package com.ibm.cic.agent.core.internal.response.impl;

import com.ibm.cic.agent.core.internal.response.IElementProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class Diff {

	public static final int REMOVE = 0;

	public static final int CREATE = 1;

	public static final int REPLACE = 2;

	private final DiffHelper diffHelper = new DiffHelper();

	/**
	 * Either side may be null; the root node has neither.
	 */
	private final IElementProxy source;

	private final IElementProxy target;

	private final List children = new ArrayList();

	/**
	 * Stays 0, the same value as REMOVE, until setKind is called.
	 */
	private int kind;

	public Diff(IElementProxy source, IElementProxy target) {
		this.source = source;
		this.target = target;
	}

	public boolean isCreate() {
		if (kind == CREATE)
			return true;
		return false;
	}

	public boolean isReplace() {
		if (kind == REPLACE)
			return true;
		return false;

	}

	public boolean isRemove() {
		if (kind == REMOVE)
			return true;
		return false;
	}

	/**
	 * Returns the helper's child, or null when the helper yields none; a null child is not added.
	 */
	public Diff addReplace(IElementProxy srcElement, IElementProxy targetElement) {
		Diff diff = diffHelper.diffReplace(srcElement, targetElement);
		if (diff != null) {
			children.add(diff);
		}
		return diff;
	}

	public Diff addCreate(IElementProxy srcElement) {
		Diff diff = diffHelper.diffCreate(srcElement);
		if (diff != null) {
			children.add(diff);
		}
		return diff;
	}

	/**
	 * Adds the removal children for each target element in list order.
	 */
	public void addRemove(IElementProxy srcElement, List targetElms) {
		for (Iterator iterator = targetElms.iterator(); iterator.hasNext();) {
			IElementProxy tgt = (IElementProxy) iterator.next();
			List diffs = diffHelper.diffRemove(srcElement, tgt);
			addChild(diffs);
		}
	}

	/**
	 * Unlike the list form, this one rejects a null argument with IllegalArgumentException.
	 */
	public void addRemove(IElementProxy srcElement, IElementProxy targetElm) {
		if (srcElement == null || targetElm == null) {
			throw new IllegalArgumentException();
		}
		List diffs = diffHelper.diffRemove(srcElement, targetElm);
		addChild(diffs);
	}

	public IElementProxy getSourceElement() {
		return source;
	}

	public IElementProxy getTargetElement() {
		return target;
	}

	public void addRemoveSource(IElementProxy sourceElement) {
		List diffs = diffHelper.diffRemoveSource(sourceElement);
		addChild(diffs);
	}

	private void addChild(List diffs) {
		children.addAll(diffs);
	}

	/**
	 * A read-only view over the live list, so children added later are visible through it.
	 */
	public List getChildren() {
		return Collections.unmodifiableList(children);
	}

	public void addRemoveTarget(IElementProxy targetElement) {
		List diffs = diffHelper.diffRemoveTarget(targetElement);
		addChild(diffs);
	}

	public void setKind(int kind) {
		this.kind = kind;
	}
}
