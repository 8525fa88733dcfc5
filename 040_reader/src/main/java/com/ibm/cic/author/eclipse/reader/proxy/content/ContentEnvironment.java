/*
 * Holds the os, arch, ws and nl values of a piece of content. Each value is a comma-separated list
 * or null, and the class turns these values into selection expressions. Values arrive whole
 * through the setters and setEnv overloads, or are merged token by token through addEnv.
 * createPredefinedExpression joins an OR of each field's tokens with AND across fields, and
 * combineExpressions merges two expressions. Subclasses read the protected fields directly.
 */
package com.ibm.cic.author.eclipse.reader.proxy.content;

import com.ibm.cic.author.eclipse.reader.EclipseReaderConstants;
import com.ibm.cic.common.core.model.ISelectionExpression;
import com.ibm.cic.common.core.model.ISelectionExpressionFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/** General support for OS/WS/Arch/NL */
public class ContentEnvironment implements EclipseReaderConstants {

	protected String os = null;
	protected String arch = null;
	protected String ws = null;
	protected String nl = null;

	
	/**
	 * A null map leaves all four fields as they are. Otherwise every field is overwritten, so a
	 * key missing from the map sets its field to null, and each value is cast to String.
	 */
	public void setEnv(Map env) {
		if (env==null)
			return;
		os = (String)env.get("os"); //$NON-NLS-1$
		arch = (String)env.get("arch"); //$NON-NLS-1$
		ws = (String)env.get("ws"); //$NON-NLS-1$
		nl = (String)env.get("nl"); //$NON-NLS-1$
	}

	public void setEnv(String os, String arch, String ws, String nl) {
		this.os = os;
		this.arch = arch;
		this.ws = ws;
		this.nl = nl;
	}
	
	/**
	 * Only the texts "os", "arch", "ws" and "nl" change a field, and any other text is ignored. A
	 * null envType throws NullPointerException.
	 */
	public void setEnv(String envValue, String envType)
	{
		if (envType.equals("os")) { //$NON-NLS-1$
			os = envValue;
		} else if (envType.equals("arch")) { //$NON-NLS-1$
			arch = envValue;
		} else if (envType.equals("ws")) { //$NON-NLS-1$
			ws = envValue;
		} else if (envType.equals("nl")) { //$NON-NLS-1$
			nl = envValue;
		}		
	}
	
	/**
	 * Builds a new map on each call holding only the fields that are set, so callers may change it
	 * without affecting this object.
	 */
	public Map getEnv() {
		Map env = new HashMap(4);
		
		if (os!=null)
			env.put("os", os); //$NON-NLS-1$
		if (arch!=null)
			env.put("arch", arch); //$NON-NLS-1$
		if (ws!=null)
			env.put("ws", ws); //$NON-NLS-1$
		if (nl!=null)
			env.put("nl", nl); //$NON-NLS-1$
		
		return env;
	}
		
	/**
	 * Merges the four keys one at a time through addEnv(Map, String), and a key absent from env
	 * leaves its field unchanged.
	 */
	public void addEnv(Map env) {
		if (env==null)
			return;
		if (getEnv() == null) {
			setEnv(env);
			return;
		}
		addEnv(env, "os");		 //$NON-NLS-1$
		addEnv(env, "arch");	 //$NON-NLS-1$
		addEnv(env, "nl");		 //$NON-NLS-1$
		addEnv(env, "ws");		 //$NON-NLS-1$
	}
	
	/**
	 * If this field is unset it takes the incoming value whole. Otherwise each comma-separated
	 * token not already in the list is appended. For example, os "win32" merged with
	 * "win32,linux" gives "win32,linux".
	 */
	private void addEnv(Map env, String envType) {
		String value = (String)env.get(envType);
		if (value == null)
			return;
		if (getEnv().get(envType) == null) {
			setEnv((String)env.get(envType), envType);
			return;
		}
		StringTokenizer tokenizer = new StringTokenizer(value, ","); //$NON-NLS-1$
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (envType.equals("os")) { //$NON-NLS-1$
				// Wrapping both the list and the token in commas matches whole tokens only. With
				// os "win32,linux" and token "lin", ",win32,linux," does not contain ",lin,", so
				// "lin" is appended.
				if (("," + getOS() + ",").indexOf("," + token + ",")<0) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					os += "," + token; //$NON-NLS-1$
			} else if (envType.equals("arch")) { //$NON-NLS-1$
				if (("," + getArch() + ",").indexOf("," + token + ",")<0) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					arch += "," + token; //$NON-NLS-1$
			} else if (envType.equals("ws")) { //$NON-NLS-1$
				if (("," + getWS() + ",").indexOf("," + token + ",")<0) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					ws += "," + token; //$NON-NLS-1$
			} else if (envType.equals("nl")) { //$NON-NLS-1$
				if (("," + getNL() + ",").indexOf("," + token + ",")<0) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					nl += "," + token; //$NON-NLS-1$
			}
		}
	}
			
	public String getOS() {
		return os;
	}

	public void setOS(String os) {
		this.os = os;
	}

	public String getArch() {
		return arch;
	}

	public void setArch(String arch) {
		this.arch = arch;
	}

	public String getNL() {
		return nl;
	}

	public void setNL(String nl) {
		this.nl = nl;
	}

	public String getWS() {
		return ws;
	}

	public void setWS(String ws) {
		this.ws = ws;
	}
	
	/**
	 * Fields are taken in the order os, ws, arch, nl. It returns null when no field yields an
	 * expression, the lone expression when one does, and an AND of all of them otherwise, so os
	 * "win32" with ws "gtk,motif" gives os=win32 AND (ws=gtk OR ws=motif).
	 */
	public ISelectionExpression createPredefinedExpression () {
		ISelectionExpression expr;
		List expressions = new ArrayList();

		expr = createSelectionExpression("os", os); //$NON-NLS-1$
		if (expr != null)
			expressions.add(expr);
		expr = createSelectionExpression("ws", ws); //$NON-NLS-1$
		if (expr != null)
			expressions.add(expr);
		expr = createSelectionExpression("arch", arch); //$NON-NLS-1$
		if (expr != null)
			expressions.add(expr);
		expr = createSelectionExpression("nl", nl); //$NON-NLS-1$
		if (expr != null)
			expressions.add(expr);

		if (expressions.size()>0) {
			if (expressions.size() == 1)
				return (ISelectionExpression)expressions.get(0);
			ISelectionExpression[] exprArray = new ISelectionExpression[expressions.size()];
			exprArray = (ISelectionExpression[])expressions.toArray(exprArray);
			return ISelectionExpressionFactory.INSTANCE.createSelectedByExpressionAND(exprArray);
		}

		return null;
	}

	/**
	 * A null, empty or "*" value means no constraint and gives null. Each comma token becomes a
	 * selected-by expression on name. One token is returned alone and several are joined with OR,
	 * so arch "x86,ppc" gives two operands.
	 */
	protected static ISelectionExpression createSelectionExpression(String name, String value) {
		if (value==null || value.length()==0 || value.equals("*")) //$NON-NLS-1$
			return null;
		StringTokenizer tokenizer = new StringTokenizer(value, ","); //$NON-NLS-1$
		ISelectionExpression[] operands = new ISelectionExpression[tokenizer.countTokens()];
		int i=0;
		while (tokenizer.hasMoreTokens()) {
			operands[i++] = ISelectionExpressionFactory.INSTANCE.createSelectedBy(name, tokenizer.nextToken());
		}
		if (operands.length == 1)
			return operands[0];
		return ISelectionExpressionFactory.INSTANCE.createSelectedByExpressionOR(operands);
	}
	
	/**
	 * Works on toString text: either null returns the other, and equal text returns expr1. If one
	 * text occurs inside the other after its first character and removing it leaves exactly "( AND
	 * main)", the containing expression is returned alone, and any other case gives a new AND of
	 * both. For example, "(A AND main)" holds "A" at index 1, and the remainder is "( AND main)",
	 * so the longer expression is returned.
	 */
	protected static ISelectionExpression combineExpressions(ISelectionExpression expr1, ISelectionExpression expr2) {
		if (expr1 == null)
			return expr2;
		if (expr2 == null)
			return expr1;
		if (expr1.toString().equals(expr2.toString()))
			return expr1;
		
		String str1 = expr1.toString();
		String str2 = expr2.toString();
		boolean firstStringContainsSecond = true;
		int index;
		if ( (index=str1.indexOf(str2)) > 0) {
			firstStringContainsSecond = true;
		} else if ((index=str2.indexOf(str1))>0) {
			firstStringContainsSecond = false;
		} else {
			return ISelectionExpressionFactory.INSTANCE.createSelectedByExpressionAND(new ISelectionExpression[]{expr1, expr2});
		}

		String lesserStr = str1;
		String greaterStr = str2;
		if (firstStringContainsSecond) {
			lesserStr = str2;
			greaterStr = str1;
		}
		if ((greaterStr.substring(0, index) + greaterStr.substring(index + lesserStr.length())).equals("( AND main)")) { //$NON-NLS-1$
			if (firstStringContainsSecond)
				return expr1;
			else
				return expr2;
		} else {
			return ISelectionExpressionFactory.INSTANCE.createSelectedByExpressionAND(new ISelectionExpression[]{expr1, expr2});
		}
	}
}
