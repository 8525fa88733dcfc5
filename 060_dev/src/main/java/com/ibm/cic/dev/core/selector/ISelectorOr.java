package com.ibm.cic.dev.core.selector;

/**
 * A container whose children are joined by or: the or element of a selection expression.
 */
public interface ISelectorOr extends ISelectorNodeContainer {
}
