package com.ibm.cic.agent.core;

import com.ibm.cic.agent.core.internal.headless.IInput;
import com.ibm.cic.agent.internal.core.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Matches command-line arguments against a grammar of named rules and records each matched
 * placeholder or constant under its template string.
 */
public class CmdOptions {	
	public static final String START = "<launcher>"; //$NON-NLS-1$
	
	public static final String SPACE = " "; //$NON-NLS-1$
	public static final String NEW_LINE = "\n"; //$NON-NLS-1$

	/**
	 * Have to preserve the order in which the rules were added.
	 */
	private List ruleNameList = null;
	private Map ruleMap = null;	// <String, List<Rule>>
	private Map valueMap = null;	// <String, String>
	private IInput commandList = null;
	
	public CmdOptions(Rule[] rules){
		addRules(rules);
	}
	
	/**
	 * The rules that specify valid command string
	 */
	public static class Rule {
		private String ruleName;
		private String[] templates;
		private String comment;
		private boolean internal;

		public Rule(String ruleName, String[] templates, String comment, boolean internal) {
			this.ruleName = ruleName;
			this.templates = templates;
			this.comment = comment;
			this.internal = internal;
		}
		
		public String getRuleName(){
			return ruleName;
		}
		
		public String[] getTemplates(){
			return templates;
		}

		public String getComment(){
			return this.comment;
		}
		public boolean isInternal(){
			return this.internal;
		}
		public String toString(){
			StringBuffer strBuffer = new StringBuffer();
			strBuffer.append(ruleName);
			strBuffer.append(SPACE);
			for (int i=0; i<templates.length; ++i){
				strBuffer.append(templates[i]);
				strBuffer.append(SPACE);
			}
			return strBuffer.toString();
		}
	}
	
	/**
	 * A template with rules tries each rule in order and takes the first that matches; otherwise
	 * it is a placeholder or constant consuming exactly one argument. Returns the next position,
	 * or -1.
	 */
	private int match(String template, String[] args, int startPos){
		int curPos = startPos;
		List ruleList = (List) ruleMap.get(template);
		if (ruleList != null){
			// check rules
			for (Iterator iterator = ruleList.iterator(); iterator.hasNext();) {
				Rule rule = (Rule) iterator.next();
				int endPos = match(rule, args, curPos);
				if (endPos == -1)
					continue;

				// The start rule must consume every argument, so a rule ending early is skipped in
				// favour of the next one.
				if (isMainRule(template)) {
					if (endPos < args.length) {
						// main rule should always check to reach the end of the arguments
						continue;
					}
				}
				return endPos;
			}			
			return -1;
		} else {
			// check for placeholder or constant
			if (template.startsWith("<") //$NON-NLS-1$
					&& template.endsWith(">") //$NON-NLS-1$
					&& !args[curPos].startsWith("-")){ //$NON-NLS-1$
				// it is placeholder, always have a value
				valueMap.put(template, args[curPos]);
				return ++curPos;
			} else if (template.compareToIgnoreCase(args[curPos]) == 0){
				// it is a constant
				valueMap.put(template, args[curPos]);
				return ++curPos;
			}
		}
		return -1;
	}

	private boolean isMainRule(String template) {
		return START.equals(template);
	}
	
	/**
	 * Check if the command string matches and if it does, extract values into value map
	 * @param args
	 * @return whether the arguments matched
	 */
	public boolean process(String[] args){
		String startTemplate[] = {START};
		
		if (valueMap == null) {
			valueMap = new HashMap();
		} else {
			valueMap.clear();
		}
		
		boolean matched = false;
		for(int i = 0; i < startTemplate.length; ++i){
			int endPositon = match(startTemplate[i], args, 0);
			if (endPositon == args.length) {
				matched = true;
				break;
			}
			// Startover
			valueMap.clear();
		}
		
		buildCommandList();
		return matched;
	}
	
	protected void buildCommandList() {
		// default does nothing
	}

	/**
	 * Get the commands 
	 * @return
	 */
	public IInput getCommandList(){
		return commandList;
	}
	
	IInput setCommandList(IInput i){
		commandList = i;
		return i;
	}

	private boolean isOptional(String template) {
		if (template.startsWith("[") //$NON-NLS-1$
				&& template.endsWith("]")){ //$NON-NLS-1$
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * An optional template is retried as long as it matches, so "[x]" can consume several
	 * arguments; a required one is consumed once.
	 */
	private int match(Rule rule, String[] args, int startPos){
		String[] templates = rule.getTemplates();	
		int curTemplate = 0;
		int curArg = startPos;		
		
		while(curArg < args.length
				&& curTemplate < templates.length) {
			
			String templateStr = templates[curTemplate];
			boolean isOptional = isOptional(templateStr);
			String template = isOptional ? 
					templateStr.substring(1, templateStr.length() - 1) : 
					templateStr;
			
			// check if it is constant or placeholder 
			// and if we have more rules
			int newPos = match(template, args, curArg);
			if (newPos != -1){
				curArg = newPos;
				// only consume if it is not optional
				if (!isOptional){
					++curTemplate;
				}
			} else {
				// not matched
				// if it is optional keep trying
				if (isOptional){
					++curTemplate;
				} else {
					break;
				}
			}
		}

		/*
		 * When no more argument but there are more templates, and
		 * all left template is optional, then still match
		 * Note: for the opposite case there are more arguments but no template, match will handle that
		 */
		if (curArg > args.length - 1
				&& curTemplate < templates.length) {
			while(curTemplate < templates.length
					&& isOptional(templates[curTemplate])) {
				++curTemplate;
			}
		}
		
		// Fails if any required template was left unmatched.
		if (curTemplate <= templates.length - 1)
			return -1;
		
		return curArg;
	}

	/**
	 * generate usage syntax
	 * @return
	 */
	public String getUsage(){
		StringBuffer usage = new StringBuffer();
		String[] ruleNames = (String[]) ruleNameList.toArray(new String[ruleNameList.size()]);

		String head = null;
		for (int i=0; i<ruleNames.length; ++i) {
			if (i >= 1){
				usage.append(NLS.bind(Messages.CmdOptions_WhereInclude, ruleNames[i]));
				usage.append(NEW_LINE);
			}
			
			List optionList = (List) ruleMap.get(ruleNames[i]);
			Iterator iterator = optionList.iterator();
			while(iterator.hasNext()){
				Rule rule = (Rule) iterator.next();
				if (rule.isInternal()){
					continue;
				}
				
				if (i < 1) {
					if (head == null){
						head = Messages.CmdOptions_Usage;
					}
					else{
						head = Messages.CmdOptions_or;				
					}
					usage.append(head);
					usage.append(ruleNames[i]);
				} else {
					usage.append("  "); //$NON-NLS-1$
				}
				String[] options =  rule.getTemplates();
				for (int j = 0; j < options.length; ++j) {
					usage.append(SPACE);
					usage.append(options[j]);
				}	
				if (rule.getComment() != null){
					usage.append(NEW_LINE);
					usage.append("           "); //$NON-NLS-1$
					usage.append(rule.getComment());
				}
				usage.append(NEW_LINE);

			}
		}
		return usage.toString();		
	}

	/**
	 * add rules to the command
	 * with the same rule, they are ored.
	 * with different rule, they are anded, e.g. 
	 * <option> --> -version | -showUsage
	 * <option> --> -dependency 
	 * are ["-version" or "-showUsage"] and ["-dependency"] 
	 * @param rules
	 */
	public void addRules(Rule[] rules) {
		if (ruleNameList == null){
			ruleNameList = new ArrayList();
		}
		if (ruleMap == null){
			ruleMap = new HashMap();
		}
		
		for(int i=0; i<rules.length; ++i) {
			List optionList = (List) ruleMap.get(rules[i].getRuleName());
			if (optionList == null){
				optionList = new ArrayList();
				ruleMap.put(rules[i].getRuleName(), optionList);
			
				ruleNameList.add(rules[i].getRuleName());
			}
			optionList.add(rules[i]);
		}
	}
	
	/**
	 * get value of a found option, may not found at all
	 * @return
	 */
	public String getValue(String option) {
		return (valueMap == null) ? null : (String)valueMap.get(option);
	}
	
	/**
	 * set value for a option
	 */
	public void setValue(String option, String value) {
		if (valueMap == null) {
			valueMap = new HashMap();
		}
		valueMap.put(option, value);
	}

	/**
	 * helper function to make option optional
	 * @param option
	 * @return
	 */
	public static String makeOptional(String option){
		return (new StringBuffer("[")).append(option).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
