/*
 * Checked exception that carries one attribute name, set at construction and returned unchanged by
 * getAttribute.
 */
package com.ibm.cic.agent.core.internal.commands;

public class MissingRequiredAttrException extends Exception {

    private final String attribute;

    public MissingRequiredAttrException(String attribute) {
        this.attribute = attribute;
    }

    public String getAttribute() {
        return attribute;
    }

}
