package com.ibm.ims.dli;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PathImpl implements Path, Cloneable {
    protected SSAListImpl ssaList;
    protected int pathType = 0;
	byte[] ioarea;
	private boolean fullPathRetrieve = false;
	AIB aib;
	private TreeMap<Integer, SegmentEntry> segments = new TreeMap<Integer, SegmentEntry>();
	protected Hashtable<String, FieldEntry> recordFields = new Hashtable<String, FieldEntry>();
	private TreeMap<Integer, Integer> modifiedFields;
	private Hashtable<String, DefaultInfo> defaultFields;
	private Hashtable<String, FieldEntryAndRecordOffset> insertedFields;
	private boolean lastColumnNull;
	private Hashtable <String, Vector <String>> fields;
	 private PathWriter pathWriter;
    private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.dli");

	// Key field of a segment together with the segment it belongs to
	private class DefaultInfo {
	    SegmentEntry segmentEntry;
	    FieldEntry fieldEntry;
	    int keyType = -1;
	    
	    DefaultInfo(SegmentEntry segmentEntry, FieldEntry fieldEntry, int keyType) {
	        this.segmentEntry = segmentEntry;
	        this.fieldEntry = fieldEntry;
	        this.keyType = keyType;
	    }
	}

	private class FieldEntryAndSegName {
	    FieldEntry fieldEntry;
	    String segName;
	}
	
	private class FieldEntryAndRecordOffset {
	    FieldEntry fieldEntry;
	    int recordOffset; 
	    
	    FieldEntryAndRecordOffset(FieldEntry fe, int offset) {
	        fieldEntry = fe;
	        recordOffset = offset;
	    }
	}
	
	/**
	 * Checks whether the inserted fields together cover every byte of the key field. flag holds
	 * one entry per key byte, set to 1 once some inserted field covers that byte. A zero-length
	 * key counts as complete. With no inserted fields, any key of length 1 or more is incomplete.
	 */
	private boolean subfieldsFilledIn(BaseField baseField,
            DefaultInfo defaultInfo) {
        int k;
        
        int kOffset = defaultInfo.fieldEntry.getOffset();
        int kRecordOffset = defaultInfo.segmentEntry.recordOffset;
        int kLength = baseField.getLength();
        
        byte[] flag = new byte[kLength];        
        for (k = 0; k < kLength; k++) {
            flag[k] = 0;
        }
        
        // For every inserted field
        Iterator<FieldEntryAndRecordOffset> feIter = insertedFields.values().iterator();
        FieldEntryAndRecordOffset feAndRec = null;
        int iRecordOffset;
        int iFieldLength;
        FieldEntry fe = null;
        int iFieldOffset;
        while (feIter.hasNext()) {
            feAndRec = feIter.next();
            fe = feAndRec.fieldEntry;
            iRecordOffset = feAndRec.recordOffset;
            iFieldLength =  fe.getBaseField().getLength();
            iFieldOffset = fe.getOffset();
            
            // If the field occurs before the key field and overlaps
            int normalizedFieldOffset = iRecordOffset + iFieldOffset;
            int normalizedKeyOffset = kRecordOffset + kOffset;
            // A field that starts before the key and runs into it covers the first key bytes. For
            // example, with a key at offset 4 and a field at offset 2 of length 4, in the same
            // record, this covers flag[0] and flag[1].
            if (normalizedFieldOffset < normalizedKeyOffset &&
                    normalizedFieldOffset + iFieldLength > normalizedKeyOffset) {
                // Update the flag array
                for (k = 0; k < iFieldLength - (kOffset - iFieldOffset) && k < flag.length; k++) {
                    flag[k] = 1;
                }
                continue;
            } 
            // If the field starts in the middle of the key field and overlaps
            if (normalizedFieldOffset >= normalizedKeyOffset &&
                    normalizedFieldOffset <= normalizedKeyOffset + kLength) {
                // Update the appropriate portions of the flag array
                int startingOffset = iFieldOffset - kOffset;
                for (k = startingOffset; k < startingOffset + iFieldLength &&
                    k < flag.length; k++) {
                    flag[k] = 1;
                }
                continue;
            }
        }
        // Loop through the flag array, determine if it is full
        boolean complete = true;
        for (k = 0; k < kLength && complete; k++) {
            if (flag[k] == 0) {
                complete = false;
            }
        }
        
        return complete;
    }
	
	@Override
	public Object clone() {
		try {
			// super.clone is shallow, so only ioarea and aib get their own copies below. segments,
			// recordFields and the other maps stay shared between the clone and this path.
			PathImpl path = (PathImpl) super.clone();
			if (ioarea != null) {
				path.ioarea = (byte[]) ioarea.clone();
			}
			if (aib != null) {
				path.aib = (AIBImpl) ((AIBImpl) aib).clone();
			}
			return path;
		} catch (CloneNotSupportedException e) {
			/* should not happen, since we are Cloneable */
			InternalError ie = new InternalError(e.toString());
			ie.initCause(e);
			throw ie;
		}
	}
    
    public int getPathType() {
        return pathType;
    }
    
    /**
     * Groups the qualified names in recordFields ("SEGMENT.FIELD") by segment name.
     * @return the field names of each segment, keyed by segment name
     */
	@Override
	public Hashtable <String, Vector <String>> getFields () {
	    // The grouping is built once and cached. Later changes to recordFields are not reflected,
	    // and a null recordFields gives null.
	    if (fields == null && recordFields != null) {  
	        fields =  new Hashtable <String, Vector <String>>();
            Enumeration <String> fieldEnum = recordFields.keys();
            String fullFieldName = null;
            String segmentName = null;
            String fieldName = null;
            Vector <String> fieldsInSegment = null;
            int index = 0;
            while (fieldEnum.hasMoreElements()){
               fullFieldName = fieldEnum.nextElement();
                // Names are split at the first dot, so "SEG1.FLD" files FLD under SEG1. Keys
                // without a dot are left out.
                index = fullFieldName.indexOf('.');
                if (index != -1){                      
                    segmentName = fullFieldName.substring(0, index);
                    fieldName = fullFieldName.substring(index + 1);
                    fieldsInSegment = fields.get(segmentName);
                    if (fieldsInSegment == null) {
                        fieldsInSegment = new Vector <String>();
                        fieldsInSegment.add(fieldName);
                        fields.put(segmentName, fieldsInSegment);
                    }
                    else {
                        fieldsInSegment.add(fieldName);
                    }
                }
            }  
	    }       
		return fields;
	}
	
	@Override
	public boolean wasNull() {
		if (lastColumnNull == true) {
			return true;
		}
		return false;
	}
	
	/**
	 * Besides this setter, lastColumnNull is changed only by getArray(String, String, boolean),
	 * which sets it to true when the value is null and never clears it.
	 */
	public void setLastColumnNull(boolean wasNull) {
		lastColumnNull = wasNull; 
	}
	
	public void reset() {
		ioarea = null;
		if (modifiedFields != null) {
			modifiedFields.clear();
		}
		if (insertedFields != null) {
			insertedFields.clear();
		}
		// Default fields are recomputed only if the table already exists, because
		// calculateDefaultFields writes into it without creating it. The table is not cleared
		// first. Key names of key fields overwrite their entries, and entries for other names
		// remain.
		if (defaultFields != null) {
			calculateDefaultFields();
		}
	}
	
	// Records the key fields (key type 2201) of every segment for database paths (type 30)
	private void calculateDefaultFields() {
		Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
		SegmentEntry entry = null;
		DatabaseSegment segment = null;
		
		while (segEntryIter.hasNext()) {
			entry = segEntryIter.next();
			segment = entry.segment;
			Iterator<FieldEntry> iter = segment.getFieldEntries().iterator();
			FieldEntry fieldEntry = null;
			DatabaseField dbField = null;
			String segmentName = segment.getName();
			String keyName = null;
			int keyType = -1;
			while(iter.hasNext()) {
				fieldEntry = iter.next();
				keyName = segmentName + "." + fieldEntry.getBaseField().getName();
				// Only type 30 paths cast the base field to DatabaseField, so other path types
				// never record a default field.
				if (pathType == 30) {
					dbField = (DatabaseField) fieldEntry.getBaseField();
					keyType = dbField.getKeyType();
					if (keyType == 2201) {
						DefaultInfo info = new DefaultInfo(entry, fieldEntry, keyType);
						defaultFields.put(keyName, info);
					}
				}
			}
		}
	}
	
	@Override
	public String toString() {
	    if (pathWriter == null) {
            pathWriter = new PathWriter();
	    }
		//If ioArea is null, will use the segments to help figure out how much space needs to be allocated for toString.
		if (ioarea != null) {
            return pathWriter.traceT2Flow("common", ioarea, 0, ioarea.length, 3, "PathImpl", "toString", 1);
		}
		else if (segments != null) {
			int totalLength = 0;
			Iterator<SegmentEntry> iter = segments.values().iterator();
			SegmentEntry entry = null;
			while (iter.hasNext()) {
				entry = iter.next();
				totalLength += entry.segment.getLength();
			}
			byte[] tempIOForTrace = new byte[totalLength];
			return pathWriter.traceT2Flow("common", tempIOForTrace, 0, totalLength, 3, "PathImpl", "toString", 1);
		}
		
		return super.toString();
	}

	@Override
	public DBArray getArray(String segmentName, String fieldName)
			throws DLIException {
	    return this.getArray(segmentName, fieldName, true);
	}
	
	public DBArray getArray(String segmentName, String fieldName, boolean callToUpper)
				throws DLIException {
		DBArray value = null;
		SegmentEntry segmentEntry;

		// With callToUpper false, the names must already match the case of the recordFields keys,
		// since the lookup is exact.
		if (callToUpper == true) {
    		segmentName = segmentName.toUpperCase();
    		fieldName = fieldName.toUpperCase();
		}
		try {
			segmentEntry = getSegmentEntry(segmentName);
	
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
	
			if (fieldEntry == null) {
				handleFieldNotFound(segmentEntry, fieldName);
			}
			
			value = (DBArray) getValue(fieldName, segmentEntry,
					fieldEntry, null);
			if (value == null) {
			    lastColumnNull = true;
			}

		} catch (Exception e) {
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(DLIErrorMessages
					.getIMSBundle().getString("FIELD_CONVERSION", inserts),
					e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getArray(String, String)", fce);
			}
			throw fce;
		}
		return value;
	}

	@Override
	public void setArray(String segmentName, String fieldName, DBArray value)
			throws DLIException {
		// Unlike the getArray overloads, names are always upper-cased here.
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();

		FieldEntry fieldEntry = recordFields.get(segmentName
				+ '.' + fieldName);

		if (fieldEntry == null) {
			FieldNotFoundException e = new FieldNotFoundException(
					"The field '" + fieldName + "' was not found in the segment '" + segmentName + "'.");
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "setArray(String, String, DBArray)", e);
			}
			throw e;
		}

		setValue(segmentName, fieldEntry, fieldName, value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.ims.dli.Path#getArray(java.lang.String)
	 */
	@Override
	public DBArray getArray(String fieldName) throws DLIException {
	    return this.getArray(fieldName, true);
	}

	public DBArray getArray(String fieldName, boolean callToUpper) throws DLIException {
		DBArray value = null;
        SegmentEntry segmentEntry;
		FieldEntry fieldEntry = null;
		String segmentName = null;
		boolean found = false;

		if (callToUpper) {
		    fieldName = fieldName.toUpperCase();
		}

		try {
		    //Check if there's a field that has this name.
		    FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			segmentEntry = getSegmentEntry(segmentName);
			
			
			value = (DBArray) getValue(fieldName, segmentEntry,
		           fieldEntry, null);   
		    return value;
		} catch (Exception e) {
		    FieldConversionException fce;
			// A known segment name means the field was found and the conversion itself failed.
			// Otherwise the lookup failed, and the segments are searched to give a more specific
			// message.
			if (segmentName != null) {
			    Object [] inserts = {fieldName, segmentName, e.toString()};
				fce =  new FieldConversionException(DLIErrorMessages
						.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			}
			else {
			    //Go through the segments.
		        Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
		        SegmentEntry segEntry = null;
		        while (segEntryIter.hasNext()) {
		            segEntry = segEntryIter.next();
		            // A DLIException here only means this segment cannot answer for the field. The
		            // search goes on with the next segment.
		            try {
		                //Ignore this exception because this call is used to see if a field is really present in the segment.
		                //If not, then throw a FieldNotFoundException. 
		                if (segEntry.segment.containsField(fieldName)) {
			                // A secondary index field that exists in a segment but not in
			                // recordFields is reported as not retrievable, rather than as missing.
			                if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
			                    found = true;
			                    break;
			                }
	 		            }
	        		}
		            catch (DLIException e1) {}
		        }
                if (!found) {
                    Object[] inserts = { fieldName, e.toString() };
                    fce =  new FieldConversionException(DLIErrorMessages
                            .getIMSBundle().getString(
                                    "FIELD_CONVERSION_NO_SEGMENT", inserts), e);
                }
                else {
                    Object[] inserts = { fieldName, segEntry.segment.getName() };
                    fce = new FieldConversionException(DLIErrorMessages
                            .getIMSBundle().getString(
                                    "INVALID_RETRIEVE_FIELD", inserts));
                }
			}
			if (logger.isLoggable(Level.FINER)) {
			    logger.throwing(getClass().getName(), "getArray(String)", fce);
			}
			throw fce;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.ims.dli.Path#setArray(java.lang.String, com.ibm.ims.dli.DBArray)
	 */
	@Override
	public void setArray(String fieldName, DBArray value)
			throws DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;
		fieldName = fieldName.toUpperCase();
		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
            setValue(segmentName, fieldEntry, fieldName, value);
		} catch (FieldNotFoundException e) {
            //Go through Segments to see if there's a segment with a secondary index source field by this name.
            Iterator <SegmentEntry> segEntryIter = segments.values().iterator();
            boolean found = false;
            SegmentEntry segEntry = null;
	        while (segEntryIter.hasNext()) {
	            segEntry = segEntryIter.next();
	            if (segEntry.segment.containsField(fieldName)) {
	                if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField){
	                    found = true;
	                    break;
	                }
	            }
    		}
            // If no segment holds a secondary index field by this name, the original
            // FieldNotFoundException is rethrown.
            if (!found) {
                throw e;
            }
            else {
                Object [] inserts = {fieldName, segEntry.segment.getName()};
                throw new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
            }
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.ims.dli.Path#getMetaData()
	 */
	@Override
	public PathMetaData getMetaData() throws DLIException {
		// Each call builds new metadata over the current recordFields.
		return new PathMetaDataImpl(recordFields);
	}

   
	public SSAListImpl getSSAList() {
		return ssaList;
	}
	
	protected boolean isFullPathRetrieve() {
		return fullPathRetrieve;
	}

	protected void setFullPathRetrieve(boolean fullPathRetrieve) {
		this.fullPathRetrieve = fullPathRetrieve;
	}
	
}
