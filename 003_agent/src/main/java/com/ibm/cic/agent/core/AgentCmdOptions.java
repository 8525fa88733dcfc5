package com.ibm.cic.agent.core;

/**
 * Command options of the agent in the template grammar of {@link CmdOptions}: when the arguments
 * match, the install, uninstall or update command they name, with its repositories, becomes the
 * command list.
 */
public class AgentCmdOptions extends CmdOptions {

	public AgentCmdOptions(Rule[] rules) {
		super(rules);
	}

	protected void buildCommandList() {
		new AgentCmdListBuilder(this).generateInputCommandList();
	}
}
