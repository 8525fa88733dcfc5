/*
 * Holds the inputs of one target creation run as public fields. Dependency entries are merged so
 * that each service element id appears once, with the union of its selectors.
 */
package com.ibm.cic.dev.core.internal.createTarget;

import com.ibm.cic.author.core.internal.operations.IOpLogger;
import com.ibm.cic.dev.core.internal.InputRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class CreateTargetParameters {

	/**
	 * These are the dependencies, including plugins, required to build the target
	 * IU. 1..* required.
	 */
	public ArrayList Dependencies = new ArrayList();

	/**
	 * Optional 0..*
	 */
	public ArrayList Suppliers = new ArrayList(1);

	/**
	 * Optional 0..* In addition to any repos referenced by supplier(s)
	 */
	public ArrayList Repositories = new ArrayList();

	/**
	 * Required
	 */
	public IOpLogger Log;
	
	public File MetadataOut;
	
	public File ArtifactOut;

	/**
	 * Calling this twice with the same seid, such as "a" with {"x"} and then {"x","y"}, leaves one
	 * entry for "a" whose selectors are {"x","y"}.
	 */
	public void addTargetDependency(String seid, String[] selectors) {
		TargetDependency d = findExisting(seid);
		if (d == null) {
			d = new TargetDependency(seid);
			Dependencies.add(d);
		}
		d.addSelectors(selectors);
	}

	/**
	 * Linear search that compares each stored id to seid with equals.
	 */
	private TargetDependency findExisting(String seid) {
		Iterator iter = Dependencies.iterator();
		while (iter.hasNext()) {
			TargetDependency test = (TargetDependency) iter.next();
			if (test.fId.equals(seid)) {
				return test;
			}
		}
		return null;
	}

	public TargetDependency[] getDependencies() {
		return (TargetDependency[]) Dependencies
				.toArray(new TargetDependency[Dependencies.size()]);
	}

	public void addSuppier(File supplierFile) {
		Suppliers.add(supplierFile);

	}

	/**
	 * Also called while supplier files are read, so this list can grow during a run.
	 */
	public void addRepository(InputRepository repo) {
		Repositories.add(repo);
	}

	public static class TargetDependency {
		public String fId;
		public HashSet fSelectors;

		public TargetDependency(String seId) {
			fId = seId;
			// Selectors are held in a set, so duplicates collapse and getSelectors returns them in
			// no fixed order.
			fSelectors = new HashSet(2);
		}

		public void addSelectors(String[] sels) {
			for (int i = 0; i < sels.length; i++) {
				fSelectors.add(sels[i]);
			}
		}

		public String[] getSelectors() {
			return (String[]) fSelectors.toArray(new String[fSelectors.size()]);
		}
	}

}
