package com.ibm.cic.common.core.model;

/**
 * One problem a package resolves; problems are equal when their ids are equal.
 */
public interface IProblemResolved {

	String getId();

	String getDisplayId();

	String getDescription();
}
