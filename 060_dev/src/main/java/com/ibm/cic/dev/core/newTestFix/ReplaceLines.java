/*
 * Expands each source line that mentions multi-line variables into one output line per value
 * index, and leaves other lines as they are. For each line a CollectLineVariables pass finds the
 * keys that have at least one line value, a map from key and index to value is built, and the line
 * is run through ReplaceVariables once per index with a ReplaceVariable bound to that index.
 */
package com.ibm.cic.dev.core.newTestFix;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReplaceLines
{
	/**
	 * Records keys whose getLines result is non-empty, in first-seen order and without duplicates;
	 * it returns null so the scan changes nothing.
	 */
	private static class CollectLineVariables implements ReplaceVariables.IReplacementVariables
	{
		public Set<String> usedLineVariables = new LinkedHashSet<String>();
		private ILineReplacementVariables lineVariables;
		
		public CollectLineVariables (ILineReplacementVariables lineVariables)
		{
			this.lineVariables = lineVariables;
		}
		
		public String getValue (String key)
		{
			String [] lines = this.lineVariables.getLines (key);
			if (lines != null && lines.length > 0)
			{
				usedLineVariables.add (key);
			}
			return null;
		}
	}
	
	private static class ReplaceVariable implements ReplaceVariables.IReplacementVariables
	{
		private Map<LineKey, String> vars;
		private int lineIndex;
		public ReplaceVariable (Map<LineKey, String> vars, int lineIndex)
		{
			this.vars = vars;
			this.lineIndex = lineIndex;
		}
		
		public String getValue (String key)
		{
			LineKey lineKey = new LineKey (key, this.lineIndex);
			if (this.vars.containsKey (lineKey))
			{
				String value = this.vars.get(lineKey);
				return value;
			}
			return null;
		}
	}
	
	/**
	 * Map key that pairs a variable name with a line index; equals and hashCode use both.
	 */
	private static class LineKey
	{
		private final String key;
		private final int lineIndex;
		
		public LineKey (String key, int lineIndex)
		{
			this.key = key;
			this.lineIndex = lineIndex;
		}
		
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + lineIndex;
			result = prime * result + key.hashCode();
			return result;
		}

		
		public boolean equals (Object obj)
		{
			if (this == obj)
				return true;
			if (obj == null)
			{
				return false;
			}
			if (getClass() != obj.getClass())
			{
				return false;
			}
			LineKey other = (LineKey) obj;
			if (lineIndex != other.lineIndex)
			{
				return false;
			}
			return key.equals (other.key);
		}
	}
	
	public static interface ILineReplacementVariables
	{
		public String [] getLines (String key);
	}
	
	public static String[] replaceVariables (ILineReplacementVariables vars, String [] source)
	{
		List<String> list = new LinkedList<String>();
		for (String sourceLine : source)
		{
			CollectLineVariables check = new CollectLineVariables (vars);
			ReplaceVariables.replaceVariables (check, sourceLine);
			if (!check.usedLineVariables.isEmpty())
			{
				int maxLineIndex = 0;
				HashMap<LineKey,String> map = new HashMap<LineKey,String>();
				for (String lineVar : check.usedLineVariables)
				{
					String [] lines = vars.getLines (lineVar);
					for (int lineIndex = 0; lineIndex < lines.length; lineIndex++)
					{
						String line = lines[lineIndex];
						map.put (new LineKey (lineVar, lineIndex), line);
						if (lineIndex > maxLineIndex)
						{
							maxLineIndex = lineIndex;
						}
					}
				}
				
				// The line is emitted once per index up to the longest list, and a variable with
				// fewer lines stays as $key$ in later copies; with A=[1,2] and B=[p], "$A$ $B$"
				// yields "1 p" and "2 $B$".
				for (int lineIndex = 0; lineIndex <= maxLineIndex; lineIndex++)
				{
					ReplaceVariable replaceVar = new ReplaceVariable (map, lineIndex);
					list.add (ReplaceVariables.replaceVariables (replaceVar, sourceLine));
				}
			}
			else
			{
				list.add (sourceLine);
			}
		}
		return list.toArray (new String [list.size()]);
	}
}
