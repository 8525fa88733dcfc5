package com.ibm.cic.ant;

import org.apache.tools.ant.types.DataType;

/**
 * Base of the tasks' nested elements (build's deployables and the like).
 */
public abstract class AbstractDataType extends DataType {
}
