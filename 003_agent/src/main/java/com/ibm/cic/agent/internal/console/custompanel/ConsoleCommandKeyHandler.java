/*
 * Assigns each console widget a command key that is not already taken. A given key is used if
 * free; otherwise a key taken from the label; otherwise the next number. Every assigned key is
 * then marked taken so later widgets cannot reuse it.
 */
package com.ibm.cic.agent.internal.console.custompanel;

import com.ibm.cic.agent.core.Agent;
import com.ibm.cic.agent.internal.console.Messages;
import com.ibm.cic.common.core.sharedUI.CommonSharedUIUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/* 
 * This is used to generate the command keys for console widget that have no assigned command key.
 */
public class ConsoleCommandKeyHandler {
    private static final String[] IMReservedShortCutKeys = new String[] {"B", "N", "R", "C"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    private Set<String> existingShortCutKeys;
    /**
     * Kept in a one-element array so holders of getNextAvailableNumberArray share the same
     * counter.
     */
    private int[] nextAvailableNumber;

    public ConsoleCommandKeyHandler() {
    }

    /**
     * Must run before getCommandKeyForWidget, which uses both fields; calling it again resets
     * them.
     */
    public void initialize() {
        nextAvailableNumber = new int[] { 1 };
        existingShortCutKeys = new HashSet<String>(Arrays.asList(IMReservedShortCutKeys));
    }

    public int[] getNextAvailableNumberArray() {
        return nextAvailableNumber;
    }

    public String getCommandKeyForWidget(String key, String displayLabel) {
        String commandKey = key == null ? "" : key; //$NON-NLS-1$

        if (commandKey.length() == 0 || existingShortCutKeys.contains(commandKey)) {
            commandKey = CommonSharedUIUtils.extractCommandKey(displayLabel);
            if (commandKey.length() == 0 || existingShortCutKeys.contains(commandKey)) {
                // For example, after initialize, a widget with key R whose label yields no free
                // key gets 1, and the next such widget gets 2.
                commandKey = Integer.toString(nextAvailableNumber[0]++);
                Agent.getLogger().error(Messages.ConCustomPanelTemplate_CommandKey, new Object[] { displayLabel, commandKey });
            }
        }
        existingShortCutKeys.add(commandKey);
        return commandKey;
    }
}
