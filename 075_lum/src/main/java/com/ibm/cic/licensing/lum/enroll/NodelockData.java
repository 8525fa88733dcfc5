/*
 * Holds nodelock file content as an ordered list of NodelockEntry objects. Each entry pairs a
 * comment line with its nodelock line and carries the LUM id, version and try-and-buy flag.
 * toString rebuilds the file text from the list in order. The list is untyped, so toString throws
 * ClassCastException if it holds anything other than a NodelockEntry.
 */
package com.ibm.cic.licensing.lum.enroll;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Container for the nodelock information
 * 
 */
public class NodelockData {
	
	/**
	 * The LinkedList preserves insertion order, which is the order toString writes. getContent
	 * returns this live list, and setContent replaces the reference without copying it.
	 */
	private List content = new LinkedList();
	
	/**
	 * Non-static inner class, so each entry needs an enclosing NodelockData, for example data.new
	 * NodelockEntry().
	 */
	public class NodelockEntry{
		private String lumid;
		private String lumversion;
		private String commentline;
		private String nodelockline;
		private boolean tryAndBuy;
		
		public String getCommentline() {
			return commentline;
		}
		public void setCommentline(String commentline) {
			this.commentline = commentline;
		}
		public String getLumid() {
			return lumid;
		}
		public void setLumid(String lumid) {
			this.lumid = lumid;
		}
		public String getLumversion() {
			return lumversion;
		}
		public void setLumversion(String lumversion) {
			this.lumversion = lumversion;
		}
		public String getNodelockline() {
			return nodelockline;
		}
		public void setNodelockline(String nodelockline) {
			this.nodelockline = nodelockline;
		}
		public boolean isTryAndBuy() {
			return tryAndBuy;
		}
		public void setTryAndBuy(boolean tryAndBuy) {
			this.tryAndBuy = tryAndBuy;
		}
	}

	
	
	public List getContent() {
		return content;
	}
	public void setContent(List content) {
		this.content = content;
	}
	
	/**
	 * Each entry emits its comment line, then its nodelock line, each followed by "\n". For
	 * example, one entry with C and N gives "C\nN\n", and an empty list gives "".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		Iterator iter = content.iterator();
		while(iter.hasNext()){
			NodelockEntry entry = (NodelockEntry)iter.next();
			sb.append(entry.getCommentline());
			sb.append("\n");
			sb.append(entry.getNodelockline());
			sb.append("\n");
		}
		return sb.toString();
	}
	
}
