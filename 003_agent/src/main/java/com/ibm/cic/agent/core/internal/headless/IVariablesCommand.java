package com.ibm.cic.agent.core.internal.headless;

import java.util.List;

/**
 * Represents variables to be used within response files.
 * For example,
 * <code>
 * 	IVariablesCommand vars = ...;
 *  IVariable v1 = vars.addVariable("BM_DURATION", "0");
 *  IVariableIf ifTrial = v1.addIf("ACTION.DOMAIN", "==", "IBM.Trial.ND");
 *  ifTrial.addComment("On a network device is an easy-to-summarize way to resolve the error.");
 *  ifTrial.addComment("Can also be overridden at a package level.");
 *  IVariableIf ifPPC = ifTrial.addIf("user.has.ppc.securekey", "==", "false");
 *  ifPPC.addComment("We need this test during initial Action and again on lifecycle");
 *  ifPPC.addComment("Can also be overridden at a package level.");
 * </code>
 *
 */
public interface IVariablesCommand extends ICommand {
	/**
	 * Returns the new variable so conditions and comments can be chained onto it.
	 */
	IVariable addVariable(String name, String value);
	
	/**
	 * Conditions nest: addIf on a condition returns a child condition.
	 */
	public interface IVariableIf {
		IVariableIf addIf(String name, String op, String attribValue);
		/**
		 * Add new-lines within the text themselves to
		 * split them onto separate lines.
		 * @param commentText
		 */
		void addComment(String commentText);
		/**
		 * The list form adds one comment line per entry.
		 */
		void addComment(List<String> commentText);
	}

	public interface IVariable {
		IVariableIf addIf(String name, String op, String attribValue);
		/**
		 * Add new-lines within the text themselves to
		 * split them onto separate lines.
		 * @param commentText
		 */
		void addComment(String commentText);
		void addComment(List<String> commentText);
	}
	


}
