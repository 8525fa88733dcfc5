package com.ibm.cic.dev.core.selector;

/**
 * A container whose children are joined by and: the and element of a selection expression.
 */
public interface ISelectorAnd extends ISelectorNodeContainer {
}
