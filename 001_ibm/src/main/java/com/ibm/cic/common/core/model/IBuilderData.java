package com.ibm.cic.common.core.model;

/**
 * Data a metadata builder attaches to a content.
 */
public interface IBuilderData {
}
