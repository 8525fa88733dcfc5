/*
 * Holds the settings of one logical child entry: name, pair and dbd strings, pointer and rules
 * keywords, xdfld details and several name lists. The scalar fields start null. The four list
 * fields start as empty lists, and their getters return the live lists, so entries added through
 * them are kept by this object.
 */
package com.ibm.ims.workbench.model;

public class LogicalChildModel {
	private String dbd;
	/**
	 * The lists are created here and never reassigned, so their getters never return null; no copy
	 * is made.
	 */
	private java.util.List<String> dedbSecondIxDbdNames = new java.util.ArrayList<>();
	private java.util.List<String> duplicateData = new java.util.ArrayList<>();
	private String index;
	private String lchildRemarks;
	private String name;
	private String pair;
	/**
	 * pointer and rules are limited to DBDConstants keywords, while the other scalar settings are
	 * free text.
	 */
	private DBDConstants pointer;
	private String pselopt;
	private String pselrtn;
	private Integer rootKeySize;
	private DBDConstants rules;
	private java.util.List<String> search = new java.util.ArrayList<>();
	private java.util.List<String> subsequence = new java.util.ArrayList<>();
	/**
	 * Typed only as Object, so callers must know what was stored; the related name and remarks are
	 * kept in the xdfld strings below.
	 */
	private Object xdfld;
	private String xdfldImsName;
	private String xdfldName;
	private String xdfldRemarks;
	private String xfldConst;
	private String xfldIndexExitRoutine;
	private String xfldNullval;
	private String xfldSourceSegment;
	public String getDbd() {
		return dbd;
	}

	public java.util.List<String> getDedbSecondIxDbdNames() {
		return dedbSecondIxDbdNames;
	}

	public java.util.List<String> getDuplicateData() {
		return duplicateData;
	}

	public String getIndex() {
		return index;
	}

	public String getLchildRemarks() {
		return lchildRemarks;
	}

	public String getName() {
		return name;
	}

	public String getPair() {
		return pair;
	}

	public DBDConstants getPointer() {
		return pointer;
	}

	public String getPselopt() {
		return pselopt;
	}

	public String getPselrtn() {
		return pselrtn;
	}

	public Integer getRootKeySize() {
		return rootKeySize;
	}

	public DBDConstants getRules() {
		return rules;
	}

	public java.util.List<String> getSearch() {
		return search;
	}

	public java.util.List<String> getSubsequence() {
		return subsequence;
	}

	public Object getXdfld() {
		return xdfld;
	}

	public String getXdfldImsName() {
		return xdfldImsName;
	}

	public String getXdfldName() {
		return xdfldName;
	}

	public String getXdfldRemarks() {
		return xdfldRemarks;
	}

	public String getXfldConst() {
		return xfldConst;
	}

	public String getXfldIndexExitRoutine() {
		return xfldIndexExitRoutine;
	}

	public String getXfldNullval() {
		return xfldNullval;
	}

	public String getXfldSourceSegment() {
		return xfldSourceSegment;
	}
}
