package com.ibm.cic.common.core.model;

/**
 * The extension categories of offerings, as model code names them; the categories and their list
 * ALL are those of the agent's ExtensionCategory.
 */
public class ExtensionCategory extends com.ibm.cic.agent.core.ExtensionCategory {
}
