/*
 * Describes one data capture exit routine by its name and a set of keyword options. Each option is
 * held as a DBDConstants value and read through its own getter.
 */
package com.ibm.ims.workbench.model;

public class DataExitRoutine {
	/**
	 * Each option field starts null, and its getter returns it as it is.
	 */
	private DBDConstants before;
	private DBDConstants cascadeData;
	private DBDConstants cascadeKey;
	private DBDConstants cascadePath;
	private DBDConstants dlet;
	private DBDConstants doCascade;
	private DBDConstants exitData;
	private DBDConstants exitKey;
	/**
	 * The one setting kept as free text; every other setting is limited to the DBDConstants
	 * keywords.
	 */
	private String exitName;
	private DBDConstants exitPath;
	private DBDConstants fld;
	private DBDConstants inpos;
	private DBDConstants log;
	private DBDConstants sspcmd;
	public DBDConstants getBefore() {
		return before;
	}

	public DBDConstants getCascadeData() {
		return cascadeData;
	}

	public DBDConstants getCascadeKey() {
		return cascadeKey;
	}

	public DBDConstants getCascadePath() {
		return cascadePath;
	}

	public DBDConstants getDlet() {
		return dlet;
	}

	public DBDConstants getDoCascade() {
		return doCascade;
	}

	public DBDConstants getExitData() {
		return exitData;
	}

	public DBDConstants getExitKey() {
		return exitKey;
	}

	public String getExitName() {
		return exitName;
	}

	public DBDConstants getExitPath() {
		return exitPath;
	}

	public DBDConstants getFld() {
		return fld;
	}

	public DBDConstants getInpos() {
		return inpos;
	}

	public DBDConstants getLog() {
		return log;
	}

	public DBDConstants getSspcmd() {
		return sspcmd;
	}
}
