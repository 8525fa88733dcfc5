/*
 * Records the text and absolute position of the id, version and tolerance values of an entity
 * reference. Each setter adds the element's offset to the token's element-relative offset; for
 * example, an element at 100 and a token at 12 give 112. The id's span goes into the inherited
 * fOffset and fLen, so SourceLocation reports it as the reference's own location.
 */
package com.ibm.cic.dev.core.internal;

import com.ibm.cic.common.xml.core.IXMLTagToken;
import com.ibm.cic.dev.core.IEntityReferenceLocation;

public class EntityReferenceLocation extends SourceLocation implements
		IEntityReferenceLocation {

	private int fVerOffset, fVerLen, fTolOffset, fTolLen;
	private String fVer, fTol, fId;
	
	public EntityReferenceLocation() {
		
	}
	
	public String getId() {
		return fId;
	}

	public String getTolerance() {
		return fTol;
	}

	public int getToleranceLength() {
		return fTolLen;
	}

	public int getToleranceOffset() {
		return fTolOffset;
	}

	public String getVersion() {
		return fVer;
	}

	public int getVersionLength() {
		return fVerLen;
	}

	public int getVersionOffset() {
		return fVerOffset;
	}
	
	public void setToleranceValueToken(int elementOffset, IXMLTagToken token) {
		fTolOffset = elementOffset + token.getOffset();
		fTolLen = token.getLength();
		fTol = token.get();
	}
	
	public void setIdValueToken(int elementOffset, IXMLTagToken token) {
		fOffset = elementOffset + token.getOffset();
		fLen = token.getLength();
		fId = token.get();
	}

	public void setVersionValueToken(int elementOffset, IXMLTagToken token) {
		fVerOffset = elementOffset + token.getOffset();
		fVerLen = token.getLength();
		fVer = token.get();
	}

}
