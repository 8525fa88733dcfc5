/*
 * Contract that takes one log message string and returns its formatted form.
 */
package com.ibm.cic.agent.core.internal.commands;

/**
 * Formats log messages.
 *
 */
public interface IParseMessageFormatter {
    
    public String formatMessage(String messageToFormat);
}
