/*
 * Checked exception that carries one attribute name, stored at construction and returned by
 * getAttribute.
 */
package com.ibm.cic.agent.core.internal.commands;

public class UnexpectedAttrException extends Exception {

    private final String attribute;

    public UnexpectedAttrException(String attribute) {
        this.attribute = attribute;
    }

    public String getAttribute() {
        return attribute;
    }

}
