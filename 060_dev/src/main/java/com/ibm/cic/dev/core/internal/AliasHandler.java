/*
 * Rewrites URIs through registered aliases. The exact-match table is consulted first, then the
 * regex rules in the order they were added, and a URI that matches neither is returned unchanged.
 */
package com.ibm.cic.dev.core.internal;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AliasHandler {
	private HashMap fStaticMap;
	private ArrayList fPatterns;

	public AliasHandler() {
		fStaticMap = new HashMap();
		fPatterns = new ArrayList();
	}
	
	public void addAlias(Pattern regex, URI alias) {
		fPatterns.add(new PatternAlias(regex, alias));
	}

	public void addAlias(URI target, URI alias) {
		fStaticMap.put(target, alias);
	}
	
	public URI resolveURL(URI target) throws URISyntaxException {
		URI statUrl = (URI) fStaticMap.get(target);
		if (statUrl != null)
			return statUrl;

		// the first registered pattern that matches is applied
		for (Iterator iter = fPatterns.iterator(); iter.hasNext();) {
			PatternAlias pAlias = (PatternAlias) iter.next();

			Matcher m = pAlias.fPattern.matcher(target.toString());
			StringBuffer buf = new StringBuffer();
			if (!m.find())
				continue;
			m.appendReplacement(buf, pAlias.fAlias.toString());
			m.appendTail(buf);

			// A rewrite that is not a valid URI throws URISyntaxException.
			return new URI(buf.toString());
		}

		return target;
	}

	private static class PatternAlias {
		Pattern fPattern;
		URI fAlias;
		
		PatternAlias(Pattern pattern, URI replacement) {
			fPattern = pattern;
			fAlias = replacement;
		}
	}
}
