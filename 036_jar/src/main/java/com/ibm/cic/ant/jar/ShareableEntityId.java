package com.ibm.cic.ant.jar;

/**
 * Nested element naming a shareable entity by id, version and tolerance.
 */
public class ShareableEntityId extends Id {
}
