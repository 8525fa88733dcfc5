/*
 * Keeps three separate lists of operation ids, one each for offerings, fixes and shareable
 * entities. Each list goes through one shared insertion rule that lets a single "any" id stand for
 * the whole list. The string overloads build an identity and an OSGi Version, then delegate to the
 * id overloads. The addAny methods pass the id "*" with a null version. Getters return read-only
 * views, and size and isEmpty count across all three lists.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.common.core.model.SimpleIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.osgi.framework.Version;

public class OpIdCollection {

	private final ArrayList offerings;
	private final ArrayList fixes;
	private final ArrayList shareableEntities;

	public OpIdCollection(int capacityOfferings, int capacityFixes, int capacityShareableEntities) {
		this.offerings = new ArrayList(capacityOfferings);
		this.fixes = new ArrayList(capacityFixes);
		this.shareableEntities = new ArrayList(capacityShareableEntities);
	}

	public OpIdCollection() {
		this.offerings = new ArrayList();
		this.fixes = new ArrayList();
		this.shareableEntities = new ArrayList();
	}

	/**
	 * Once a list holds exactly one any-id, every later add is refused and returns false.
	 * Otherwise an any-id first clears the list, so [a, b] plus any becomes [any], while a plain
	 * id is just appended. Duplicates are not checked.
	 */
	private static boolean addButOnlyOneAny(List list, OpId id) {
		boolean hasAny = isAny(list);
		if (!hasAny) {
			if (id.isAnyId()) {
				list.clear();
			}
			list.add(id);
		}
		return !hasAny;
	}

	public static boolean isAny(List list) {
		boolean isAny = false;
		// Only a list of exactly one element can count as "any", so an empty list gives false.
		if (list.size() == 1) {
			isAny = ((OpId) list.get(0)).isAnyId();
		}
		return isAny;
	}

	public boolean addOffering(OpId offering) {
		return addButOnlyOneAny(offerings, offering);
	}

	/**
	 * new Version throws IllegalArgumentException on a malformed version string, before anything
	 * is added.
	 */
	public boolean addOffering(String id, String version) {
		return addOffering(new OpId(new SimpleIdentity(id), new Version(version)));
	}

	public boolean addAnyOffering() {
		return addOffering(new OpId(new SimpleIdentity("*"), null)); //$NON-NLS-1$
	}

	public List getOfferings() {
		return Collections.unmodifiableList(offerings);
	}

	public boolean addFix(OpFixId fixId) {
		return addButOnlyOneAny(fixes, fixId);
	}

	public boolean addFix(String id, String version) {
		return addFix(new OpFixId(new SimpleIdentity(id), new Version(version)));
	}

	public boolean addAnyFix() {
		return addFix(new OpFixId(new SimpleIdentity("*"), null)); //$NON-NLS-1$
	}

	public List getFixes() {
		return Collections.unmodifiableList(fixes);
	}

	public boolean addShareableEntity(OpId seId) {
		return addButOnlyOneAny(shareableEntities, seId);
	}

	public boolean addShareableEntity(String id, String version) {
		return addShareableEntity(new OpId(new SimpleIdentity(id), new Version(version)));
	}

	public boolean addAnyShareableEntity() {
		return addShareableEntity(new OpId(new SimpleIdentity("*"), null)); //$NON-NLS-1$
	}

	public List getShareableEntities() {
		return Collections.unmodifiableList(shareableEntities);
	}

	public boolean isEmpty() {
		if (size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * The total across all three lists, so a list reduced to a single any-id counts as one.
	 */
	public int size() {
		return offerings.size() + fixes.size() + shareableEntities.size();
	}
}
