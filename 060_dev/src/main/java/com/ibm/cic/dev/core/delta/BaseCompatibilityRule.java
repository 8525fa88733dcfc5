package com.ibm.cic.dev.core.delta;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.delta.AttributeDelta;
import com.ibm.cic.common.xml.core.delta.IXMLDelta;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.common.xml.core.serial.IXMLSerializer;
import com.ibm.cic.dev.core.delta.model.IDeltaEntry;
import com.ibm.cic.dev.core.internal.Messages;
import com.ibm.cic.dev.core.model.IAuthorItem;
import com.ibm.cic.dev.core.selector.internal.exp.StandardErrors;

import java.util.ArrayList;

/**
 * Base for compatibility rules. It holds the rule id and the names of top-level attributes to
 * skip, and it builds delta messages.
 */
public abstract class BaseCompatibilityRule implements ICompatibilityRule {
	/**
	 * Passing this as depth turns off the depth limit in the detail visitor.
	 */
	protected static final int DEPTH_INFINITE = -1;
	
	private String fId;
	private ArrayList fIngnoredAttrs = new ArrayList(3);
	
	/**
	 * Names are matched against the source name of attribute deltas directly under the root delta.
	 */
	protected void addIgnoreTopAttribute(String attrName) {
		fIngnoredAttrs.add(attrName);
	}
	
	/**
	 * This utility method will take the information from the delta in question and
	 * create an error message
	 * @param sev The severity of the delta.
	 * @param msgPart The part of the message to append to standard error info
	 * @param entry The entry that has been counted in the delta
	 * @param addDetail Whether or not to add the XML details to the error
	 * @param depth The depth
	 */
	protected String buildDeltaMessage(int sev, String msgPart, IDeltaEntry entry, boolean addDetail, int depth) {
		// Layout: a rule id line, the formatted source error, the target file part when a target
		// exists, then, if asked, XML details down to the given depth.
		StringBuffer buffer = new StringBuffer();
		buffer.append(Messages.bind("Rule id: {0}", fId)); //$NON-NLS-1$
		buffer.append("\n"); //$NON-NLS-1$
		String msg = StandardErrors.formatError(sev, msgPart, entry.getSource().getAdapter(IXMLTextModelItem.class), entry.getSource());
		buffer.append(msg);
		if (entry.getTarget() != null) {
			String targPart = StandardErrors.formatFilePart(entry.getTarget().getAdapter(IXMLTextModelItem.class), entry.getTarget());
			buffer.append(targPart);
			buffer.append("\n"); //$NON-NLS-1$
		}
		
		if (addDetail) {
			buffer.append(getXMLDetails(entry, depth));
		}
		return buffer.toString();
	}
	
	protected String getXMLDetails(IDeltaEntry entry, int depth) {
		return getXMLDetails(entry.getXMLDelta(),depth);
	}
	
	protected String getXMLDetails(IXMLDelta delta, int depth) {
		StringBuffer buf = new StringBuffer();
		XMLDetailVisitor v = new XMLDetailVisitor(buf, depth);
		delta.acceptVisitor(v);
		return buf.toString();
	}
	
	/**
	 * Any type code not listed here yields "<unknown>".
	 */
	protected String getTypeString(IAuthorItem item) {
		switch (item.getType()) {
		case IAuthorItem.TYPE_ASSEMBLY:
			return "assembly"; //$NON-NLS-1$
		case IAuthorItem.TYPE_OFFERING: 
			return "offering"; //$NON-NLS-1$
		case IAuthorItem.TYPE_SU:
			return "su"; //$NON-NLS-1$
		case IAuthorItem.TYPE_IU:
			return "iu"; //$NON-NLS-1$
		case IAuthorItem.TYPE_SUFRAGMENT:
			return "suFragment"; //$NON-NLS-1$
		case IAuthorItem.TYPE_ISE:
			return "includedShareableEntity"; //$NON-NLS-1$
		case IAuthorItem.TYPE_SELECTOR:
			return "selector"; //$NON-NLS-1$	
		default:
			return "<unknown>"; //$NON-NLS-1$
		}
	}
	
	private static class XMLDetailVisitor implements IXMLDelta.IXMLDeltaVisitor {
		private StringBuffer fBuf;
		private int fDepth;
		
		XMLDetailVisitor(StringBuffer buffer, int depth) {
			fBuf = buffer;
			fDepth = depth;
		}
		
		/**
		 * Counts ancestors, so the root delta is 0. Example: an attribute on a child of the root
		 * has two ancestors, 2 - 1 = 1, the same depth as its element.
		 */
		private int getDepth(IXMLDelta delta) {
			int ret = 0;
			IXMLDelta parent = delta.getParent();
			while (parent != null) {
				ret++;
				parent = parent.getParent();
			}
			
			// attribute deltas sit one level below their element
			if (delta.getType() == IXMLDelta.TYPE_ATTRIBUTE) {
				ret--;
			}
			
			return ret;
		}
		
		/**
		 * Returning false stops descent into children. Deltas deeper than fDepth are skipped
		 * unless fDepth is -1.
		 */
		public boolean visit(IXMLDelta delta) {
			if ((fDepth != -1) && (getDepth(delta) > fDepth)) {
				return false;
			}
			
			byte type = delta.getType();
			if (type == 1) {
				AttributeDelta ad = (AttributeDelta) delta;
				// Only the first matching flag is reported, checked in the order changed, added,
				// removed.
				if (delta.hasDelta(IXMLDelta.VALUE_CHANGED)) {
					fBuf.append(Messages.bind("     Delta: Attribute {0} in element <{1}> has a different value. Source value: {2} Target Value: {3}\n", //$NON-NLS-1$
							new Object[] {
								ad.getSourceName(),
								ad.getParent().getName(),
								ad.getSourceValue(),
								ad.getTargetValue()
							}));
					appendXMLPart(delta, fBuf, 1);
				} else if (delta.hasDelta(IXMLDelta.ADDED)) {
					fBuf.append(Messages.bind("     Delta: Attribute {0} was added to element <{1}> in the target.\n", //$NON-NLS-1$
							new Object[] {
								ad.getSourceName(),
								ad.getParent().getName()
							}));
					appendXMLPart(delta, fBuf, 1);
				} else if (delta.hasDelta(IXMLDelta.REMOVED)) {
					fBuf.append(Messages.bind("     Delta: Attribute {0} was removed from element <{1}> in the target.\n", //$NON-NLS-1$
							new Object[] {
								ad.getSourceName(),
								ad.getParent().getName()
							}));
					appendXMLPart(delta, fBuf, 1);
				}
			} else if (type == 0) {
				if (delta.hasDelta(IXMLDelta.REMOVED)) {
					fBuf.append(Messages.bind("     Delta: Element <{0}> was removed from the target.\n", //$NON-NLS-1$
							new Object[] {delta.getSourceName()}));
					// A removed or added element is printed through appendXMLPart with depth -1
					// and returns false, so its children are not reported again.
					appendXMLPart(delta, fBuf, -1);
					return false;
				}
				
				else if (delta.hasDelta(IXMLDelta.ADDED)) {
					fBuf.append(Messages.bind("     Delta: Element <{0}> was added to the target.\n", //$NON-NLS-1$
							new Object[] {delta.getTargetName()}));
					appendXMLPart(delta, fBuf, -1);
					return false;
				}
				
				else if (delta.hasDelta(IXMLDelta.VALUE_CHANGED)) {
					fBuf.append(Messages.bind("     Delta: Element <{0}> has a different value. Source: {1} Target: {2}\n", //$NON-NLS-1$
							new Object[] {delta.getTargetName(), delta.getSourceValue(), delta.getTargetValue()}));
					appendXMLPart(delta, fBuf, 1);
				}
			}
			
			return true;
		}
		
		/**
		 * Source and target are each printed only when present, so an added or removed item shows
		 * one side. Output omits comments and starts two tabs deep.
		 */
		protected void appendXMLPart(IXMLDelta delta, StringBuffer buf, int depth) {			
			IXMLSerializer ser = CicXMLCore.getDefault().getSerializer(true, false);
			ser.setNoComments(true);
			ser.setInitialTabDepth(2);
			if (delta.getSource() != null) {
				String srcXML = ser.serializeElement(delta.getSource(), depth);
				buf.append(Messages.bind("     Source: (line: {0})\n", //$NON-NLS-1$
						new Object[] {new Integer(delta.getSource().getStartLineNumber())}));
				buf.append(srcXML);
				buf.append("\n"); //$NON-NLS-1$
			}
			if (delta.getTarget() != null) {
				String targetXML = ser.serializeElement(delta.getTarget(), depth);
				buf.append(Messages.bind("     Target: (line: {0})\n", //$NON-NLS-1$
						new Object[] {new Integer(delta.getTarget().getStartLineNumber())}));
				buf.append(targetXML);
				buf.append("\n"); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * A utility function that looks for attributes that have changed (or have
	 * been added and removed) directly off of the root XML delta.  This will
	 * tell if say id, or name is different on an SU in the delta.  
	 * Attributes ignored by addIgnoreTopAttribute are not counted.
	 * @param entry
	 * @return
	 */
	public boolean areTopAttributesChanged(IDeltaEntry entry) {
		// Only attribute deltas directly under the root are checked; attribute changes in nested
		// elements never count. Nothing counts unless the root carries delta flag 32.
		IXMLDelta root = entry.getXMLDelta();
		if (root.hasDelta(IXMLDelta.CHILD_CHANGE)) {
			IXMLDelta[] children = root.getChildren();
			for (int i = 0; i < children.length; i++) {
				// A child with delta 0 has no change and is skipped, as are ignored attribute
				// names.
				if ((children[i].getType() == IXMLDelta.TYPE_ATTRIBUTE) &&
						(children[i].getDelta() != IXMLDelta.EQUAL) &&
						(!isIgnoredAttributeDelta(children[i]))) {
					return true;
				}
			}
			
			return false;
		}
		
		return false;
	}
	
	/**
	 * Return true if this attribute delta should be ignored by this rule
	 * @param delta
	 * @return
	 */
	public boolean isIgnoredAttributeDelta(IXMLDelta delta) {
		// Deltas that are not attribute deltas are never ignored.
		if ((delta.getType() == IXMLDelta.TYPE_ATTRIBUTE)) {
			if (fIngnoredAttrs.contains(delta.getSourceName())) {
				return true;
			}
		} 
		return false;
	}
	
	public String getId() {
		return fId;
	}
	
	public void setId(String id) {
		fId = id;
	}

}
