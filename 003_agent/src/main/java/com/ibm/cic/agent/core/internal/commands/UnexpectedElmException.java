/*
 * Checked exception that carries one element name, stored at construction and returned by
 * getElement.
 */
package com.ibm.cic.agent.core.internal.commands;

public class UnexpectedElmException extends Exception {

    private final String element;

    public UnexpectedElmException(String element) {
        this.element = element;
    }

    public String getElement() {
        return element;
    }

}
