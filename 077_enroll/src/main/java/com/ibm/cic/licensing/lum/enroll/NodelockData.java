/*
 * Holds a parsed nodelock file as an ordered list of entries. Each entry pairs a header comment
 * line with the nodelock line after it, plus the ID, version and kind taken from the comment.
 * toString rebuilds the text as comment line then nodelock line, entry by entry, in list order.
 */
package com.ibm.cic.licensing.lum.enroll;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Java object holding the nodelock file content.
 */
public class NodelockData {
	
	/**
	 * A raw List of NodelockEntry objects kept in file order. getContent returns this list itself,
	 * and the reader adds to it directly.
	 */
	private List content = new LinkedList();

	public class NodelockEntry {
		
		private String commentline;
		private String nodelockline;
		private String lumid;
		private String lumversion;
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
