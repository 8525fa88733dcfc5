package com.ibm.ims.dli;

import com.ibm.ims.dli.types.ArrayConverter;
import com.ibm.ims.dli.types.ConversionException;
import com.ibm.ims.dli.types.UShortConverter;
import java.nio.ByteBuffer;
import java.sql.Array;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Path over one ioarea holding the segments of a record; recordFields is keyed by "SEGMENT.FIELD"
 * in upper case, and lastColumnNull reflects only the most recent read.
 */
public class PathImpl implements Path, Cloneable {
	
	byte[] ioarea;
	int recordLength = 0;
	boolean calculateOffsets = true;
	AIB aib;
	private TreeMap<Integer, SegmentEntry> segments = new TreeMap<Integer, SegmentEntry>();
	protected Hashtable<String, FieldEntry> recordFields = new Hashtable<String, FieldEntry>();
	private Hashtable<String, Integer> segmentsExistInPath = null;
	private boolean lastColumnNull;
	/**
	 * Passed to every full-length readObject call; it does not reach the shortened reads of
	 * partial fields.
	 */
	private boolean treatInvalidDecimalAsNull = false;
	/**
	 * When true, a variable-length field that ends past LL reads as null; when false, String and
	 * byte[] fields that start inside LL return their partial bytes.
	 */
	private boolean treatIncompleteFieldAsNull = true;
	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.dli");
	
	private class FieldEntryAndSegName {
		FieldEntry fieldEntry;
		String segName;
	}
	
	/**
	 * True only if the field is a duplicate case field in some map of this segment and at least
	 * one recorded offset for "SEGMENT.FIELD" is strictly below LL; an offset equal to LL counts
	 * as outside.
	 */
	private boolean validateDuplicateFieldExistsWithinLL(int llLength, FieldEntry field, SegmentEntry segment) {
		if(segment.getSegment().hasMaps()) {
			Iterator<DBMapImpl> iter = segment.getSegment().controlFieldToMapReference.values().iterator();
			while(iter.hasNext()) {
				DBMapImpl map = iter.next();
				if(map.hasDuplicateCaseFields() && map.getDuplicateCaseFields().contains(field.getBaseField().getName())) {
					ArrayList<Integer> offsets = map.getOffsetToDuplicateCaseField().get(segment.getSegment().getName() + "." + field.getBaseField().getName());
					for(Integer offset: offsets) {
						if(offset < llLength) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * gets field value specified by field name from this path
	 * 
	 * @param fieldName
	 * @param segmentEntry
	 * @return object value of field
	 * @throws Exception 
	 */
	private Object getValue(String fieldName, SegmentEntry segmentEntry, FieldEntry fieldEntry, Class<?> targetType) throws Exception{
		
		Object value = null;
		Vector<String> warningMessages = new Vector<String>();
		if (logger.isLoggable(Level.FINEST)) {
			Object[] parms = new Object[3];
			parms[0] = "fieldName: " + fieldName;
			parms[1] = "field offset: " + fieldEntry.getOffset();
			parms[2] = "field length: " + fieldEntry.getBaseField().getLength();
			logger.entering(this.getClass().getName(), "getValue(String, SegmentEntry, FieldEntry, Class<?>)",parms);
		}
		if (calculateOffsets) {
			calculateSegmentOffsets(); //recalculate offsets of segments
			if (ioarea != null) {
			}
		}
		// ensure that it is in the ioarea
		if(ioarea == null) {
			ioarea = new byte[recordLength];
		}
		// Null means not yet computed; it is filled once here and then reused for later reads.
		if(segmentsExistInPath == null) {
			calculateSegmentsExistInIOArea();
		}
		// With this PCB status code and a positive OA use, a segment absent from
		// segmentsExistInPath reads as null instead of decoding its bytes.
		if (getAIB() != null && getAIB().getDBPCB() != null && getAIB().getDBPCB().getStatusCode() == -14395 && getAIB().getOAUse() > 0) { // if aib defined + pcb defined
			if(!segmentsExistInPath.containsKey(segmentEntry.getSegment().getName())) { //doesn't exist
				lastColumnNull = true;
				return null;
			}
		}
		if(segmentEntry.segment.isVariableLength() && (fieldEntry.getBaseField().getType() != ByteBuffer.class)) { //ByteBuffer denotes LL field
			boolean fieldExists = true;
			UShortConverter llTypeConverter = new UShortConverter();
			// LL is read after flushIOArea, so it comes from the same ioarea state that
			// getBasicValue later reads.
			flushIOArea(this);
			int llValue = (Integer) llTypeConverter.readObject(ioarea, segmentEntry.recordOffset, 2, Integer.class, null);
			boolean incompleteAllowed = false;
			//if desired config does not treat incomplete data as null, and the offset of the field is less than the LL value, and datatype is string or byte array
			if(!treatIncompleteFieldAsNull && fieldEntry.getOffset() < llValue && (fieldEntry.getBaseField().getType() == String.class || fieldEntry.getBaseField().getType() == byte[].class)) {
				incompleteAllowed = true;
			}
			//if the LL value is less than the offset plus length of its last field, then data for that field doesn't exist, therefore, it is null
			if(llValue < fieldEntry.getOffset() + fieldEntry.getBaseField().getLength() 
				&& !(fieldEntry.getBaseField().getType() == Array.class) && !incompleteAllowed && !validateDuplicateFieldExistsWithinLL(llValue, fieldEntry, segmentEntry)) {
				fieldExists = false;
			}
			if(!fieldExists) { //if it doesn't exist, then it is null
				lastColumnNull = true;
				value = null;
			} else { //otherwise, perform logic as if fixed length
				value = getBasicValue(fieldName, segmentEntry, fieldEntry, targetType, warningMessages);
			}

		} else { //else processing for fixed length
			value = getBasicValue(fieldName, segmentEntry, fieldEntry, targetType, warningMessages);
		}
		// Each conversion warning gathered during the read becomes its own warning naming the
		// field and segment.
		if(warningMessages.size() > 0){
			for(int i = 0; i < warningMessages.size(); i++){
				Object[] inserts = new Object[3];
				inserts[0] = fieldName;
				inserts[1] = segmentEntry.segment.getName();
				inserts[2] = warningMessages.elementAt(i);
				this.addWarning(DLIErrorMessages.getIMSBundle().getString("DLI_CONVERSION_WARNING_READ", inserts));
			}
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.exiting(this.getClass().getName(), "getValue(String, SegmentEntry, FieldEntry, Class<?>)", value);
		}
		return value;
	}
	
	/**
	 * perform logic to read value from IO area, consider if field/segment has maps defined
	 * @param fieldName
	 * @param segmentEntry
	 * @param fieldEntry
	 * @param targetType
	 * @param warningMessages
	 * @throws Exception
	 */
	private Object getBasicValue(String fieldName, SegmentEntry segmentEntry, FieldEntry fieldEntry, Class<?> targetType, Vector<String> warningMessages) throws Exception {
		Object value = null;
		flushIOArea(this);
		/*
		 * MAP LOGIC
		 */
		if (segmentEntry.segment.hasMaps()){
			boolean fieldInMap = false;
			Iterator<DBMapImpl> maps = segmentEntry.segment.controlFieldToMapReference.values().iterator();
			//locate the map with the field in it
			while(maps.hasNext() && !fieldInMap) {
				DBMapImpl map = maps.next();
				if(map.getMapFields().containsKey(fieldName)) {
					fieldInMap = true;
					// Without a control segment name the control field must come from this
					// segment, so it has to be present in recordFields.
					if(!(map.getControlSegmentName() != null && !map.getControlSegmentName().isEmpty()) && !recordFields.containsKey(segmentEntry.segment.getName() + "." + map.getControlField().getBaseField().getName())) {
						Object[] inserts = new Object[3];
						inserts[0] = fieldName;
						inserts[1] = map.getControlField().getBaseField().getName();
						inserts[2] = segmentEntry.segment.getName();
						throw new IllegalAccessException(DLIErrorMessages.getIMSBundle().getString("DBMAP_NO_CTRL_FIELD_ON_RETRIEVE", inserts));
					} else {
						//get the control field value
						//if there is no segment name identified in the dbmap file, then locate it in the current segment, otherwise, it must be in the key feedback area
						Object controlValue = null;
						String caseName = null;
						ByteBuffer controlValueWrapper = null;

						// A named control segment means the control value comes from the key
						// feedback area at the map's precomputed offset, not from ioarea.
						if(map.getControlSegmentName() != null && !map.getControlSegmentName().isEmpty()) {
							controlValue = map.getControlField().getBaseField().readObject(aib.getDBPCB().getKeyFeedback(), map.getControlFieldOffsetIntoKeyFeedback(), byte[].class, warningMessages);
							// The bytes are wrapped in a ByteBuffer because ByteBuffer equality
							// and hashing compare content, while a byte[] key would match only by
							// identity.
							controlValueWrapper = ByteBuffer.wrap((byte[]) controlValue);
							caseName = map.getCaseIDToCaseNameReference().get(controlValueWrapper);
						} else {
							controlValue = map.getControlField().getBaseField().readObject(ioarea, segmentEntry.recordOffset + map.getControlField().getOffset(), byte[].class, warningMessages);
							controlValueWrapper = ByteBuffer.wrap((byte[]) controlValue);					
							caseName = map.getCaseIDToCaseNameReference().get(controlValueWrapper);
						}
						
						//make sure the case found is valid and has the same field defined
						if (caseName != null && map.getCaseNameToCaseIDReference().containsKey(caseName)
								&& map.getCaseNameToCaseReference().get(caseName).containsKey(fieldName)) {
							//column not null
							lastColumnNull = false;
							// The case's own FieldEntry is used, so its offset and length govern
							// the read rather than the base entry's.
							FieldEntry fieldEntryCase = map.getCaseNameToCaseReference().get(caseName).get(fieldName);
															
							// read data
							try {
								value = readDataFromIO(segmentEntry, fieldEntryCase, targetType, warningMessages);
							} catch (ArrayIndexOutOfBoundsException e) {
								Object[] inserts = new Object[5];
								inserts[0] = fieldName;
								inserts[1] = segmentEntry.segment.getName();
								inserts[2] = fieldEntryCase.getOffset();
								inserts[3] = fieldEntryCase.getBaseField().getLength();
								inserts[4] = ioarea.length;
								ConversionException ce = new ConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_OUT_OF_BOUNDS", inserts), e);
								throw ce;
							}
						} else {
							lastColumnNull = true;
							value = null;
						}
					}
				}
			}		
			// Fields outside every map of a mapped segment are read with their base entry.
			if(!fieldInMap) {
				//MAP EXISTS FOR ANOTHER FIELD
				// read data normally
				lastColumnNull = false;
				try {
					value = readDataFromIO(segmentEntry, fieldEntry, targetType, warningMessages);
				} catch (ArrayIndexOutOfBoundsException e) {
					Object[] inserts = new Object[5];
					inserts[0] = fieldName;
					inserts[1] = segmentEntry.segment.getName();
					inserts[2] = fieldEntry.getOffset();
					inserts[3] = fieldEntry.getBaseField().getLength();
					inserts[4] = ioarea.length;
					ConversionException ce = new ConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_OUT_OF_BOUNDS", inserts), e);
					throw ce;
				}
			}
		/*
		 * END MAP LOGIC
		 */			
		} else { // does not have maps	
			// read data normally
			lastColumnNull = false;
			try {
				value = readDataFromIO(segmentEntry, fieldEntry, targetType, warningMessages);
			} catch (ArrayIndexOutOfBoundsException e) {
				Object[] inserts = new Object[5];
				inserts[0] = fieldName;
				inserts[1] = segmentEntry.segment.getName();
				inserts[2] = fieldEntry.getOffset();
				inserts[3] = fieldEntry.getBaseField().getLength();
				inserts[4] = ioarea.length;
				ConversionException ce = new ConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_OUT_OF_BOUNDS", inserts), e);
				throw ce;
			}
		} 	
		return value;	
	}
	/**
	 * reads data from IO area
	 * @param segmentEntry
	 * @param fieldEntry
	 * @param targetType
	 * @param warningMessages
	 * @throws Exception
	 */
	private Object readDataFromIO(SegmentEntry segmentEntry, FieldEntry fieldEntry, Class<?> targetType, Vector<String> warningMessages) throws Exception {
		Object value = null;
		
		// if dynamic array, then ODO logic
		if(fieldEntry.getBaseField().getType().equals(Array.class) && (((ArrayConverter)fieldEntry.getBaseField().getTypeConverter()).isDynamicArray())){
			String fieldName= fieldEntry.getBaseField().getName();
			String dependsOn = ((ArrayConverter)fieldEntry.getBaseField().getTypeConverter()).getDependsOn();
			int maxOccurs = ((ArrayConverter)fieldEntry.getBaseField().getTypeConverter()).getMaxOccurs();
			int minOccurs = ((ArrayConverter)fieldEntry.getBaseField().getTypeConverter()).getMinOccurs();
			Integer numOfOccurs = null;
			try{
				numOfOccurs = getInt(dependsOn);
			}catch(DLIException e){
				Object[] inserts = new Object[2];
				inserts[0] = fieldName;
				inserts[1] = dependsOn;
				throw new DLIException(DLIErrorMessages.getIMSBundle().getString("DBARRAY_DYNAMIC_DEPENDSON_NONEXIST", inserts));
			}
			if(numOfOccurs > maxOccurs){
				Object[] inserts = new Object[4];
				inserts[0] = fieldName;
				inserts[1] = numOfOccurs;
				inserts[2] = dependsOn;
				inserts[3] = maxOccurs;
				throw new DLIException(DLIErrorMessages.getIMSBundle().getString("DBARRAY_DYNAMIC_DEPENDSON_EXCEEDS_MAX", inserts));
			}
			if(numOfOccurs < minOccurs){
				Object[] inserts = new Object[4];
				inserts[0] = fieldName;
				inserts[1] = numOfOccurs;
				inserts[2] = dependsOn;
				inserts[3] = minOccurs;
				throw new DLIException(DLIErrorMessages.getIMSBundle().getString("DBARRAY_DYNAMIC_DEPENDSON_LESSTHAN_MIN", inserts));
			}
			//pass the number of occurrences to the converter
			((ArrayConverter)fieldEntry.getBaseField().getTypeConverter()).setODOValue(numOfOccurs);
		}
		//handle reads from variable length segments which have fields outside of the LL value
		if(segmentEntry.getSegment().isVariableLength() && (fieldEntry.getBaseField().getType() != ByteBuffer.class)) {
			UShortConverter llTypeConverter = new UShortConverter();
			int llValue = (Integer) llTypeConverter.readObject(ioarea, segmentEntry.recordOffset, 2, Integer.class, null);	
			// Bytes of this field that lie inside LL. Example: LL 20, offset 16 gives 4, so a
			// field of length 8 is short by 4 bytes.
			int variableFieldLength = llValue - fieldEntry.offset;
			if(variableFieldLength < fieldEntry.getBaseField().getLength()) {
				// A short array is marked as segment-ending and read from a copy of ioarea cut at
				// LL bytes.
				if(fieldEntry.getBaseField().getType().equals(Array.class)) {
					((ArrayConverter)fieldEntry.getBaseField().getTypeConverter()).setSegmentEndingArray(true);
					byte[] io = Arrays.copyOf(ioarea, llValue);
					// read
					value = fieldEntry.getBaseField().readObject(io, segmentEntry.recordOffset + fieldEntry.getOffset(),
							targetType, warningMessages, this.treatInvalidDecimalAsNull);
				} else {
					if(logger.isLoggable(Level.FINEST)) {
						logger.log(Level.FINEST, "Incomplete data from field: " + fieldEntry.getBaseField().getName() + ", field datatype: " + fieldEntry.getBaseField().getType() + ", field offset: " + fieldEntry.getOffset() + ", field length: " + fieldEntry.getBaseField().getLength() + ", actual length read: " + variableFieldLength);
					}
					
					// Without a target type only String and byte[] return the partial bytes; other
					// types read as null. With a target type the converter reads the shortened
					// length for any type, and no warnings are collected for these partial reads.
					if(targetType == null) {
						if(fieldEntry.getBaseField().getType() == String.class) {
							value = fieldEntry.getBaseField().getTypeConverter().readObject(ioarea, segmentEntry.recordOffset + fieldEntry.getOffset(), variableFieldLength, String.class, null);
						} else if(fieldEntry.getBaseField().getType() == byte[].class) {
							value = fieldEntry.getBaseField().getTypeConverter().readObject(ioarea, segmentEntry.recordOffset + fieldEntry.getOffset(), variableFieldLength, byte[].class, null);
						} else {
							value = null; //read data as null
						}
					} else {
						value = fieldEntry.getBaseField().getTypeConverter().readObject(ioarea, segmentEntry.recordOffset + fieldEntry.getOffset(), variableFieldLength, targetType, null);
					}
				}
			} else {
				// read
				value = fieldEntry.getBaseField().readObject(ioarea, segmentEntry.recordOffset + fieldEntry.getOffset(),
						targetType, warningMessages, this.treatInvalidDecimalAsNull);
			}
		} else {
			// read
			value = fieldEntry.getBaseField().readObject(ioarea, segmentEntry.recordOffset + fieldEntry.getOffset(),
					targetType, warningMessages, this.treatInvalidDecimalAsNull);
		}
		return value;
	}
		
	/**
	 * sets value of field specified by field name on this path
	 * 
	 * @param fieldName
	 * @param value
	 * @throws DLIException
	 */
	@Override
	public void setTime(String segmentName, String fieldName, Time value)
			throws DLIException {
		// Names are upper-cased before lookup, so callers can pass either case.
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();
		FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
		if (fieldEntry == null) {
			handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
		}
		setValue(segmentName, fieldEntry, fieldName, value);
	}

	/**
	 * sets value of field on this path
	 * 
	 * @param fieldName
	 * @param value
	 * @throws DLIException
	 */
	@Override
	public void setTime(String fieldName, Time value) throws DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;
		fieldName = fieldName.toUpperCase();
		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			setValue(segmentName, fieldEntry, fieldName, value);
		} catch (FieldNotFoundException e) {
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;
			while(segEntryIter.hasNext()){
				segEntry = segEntryIter.next();
			    if(segEntry.segment.containsField(fieldName)){
			    	if(segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField){
			    		found = true;
			    	}
			    }
			}
			if(!found){
				throw e;
			}
			else{
				Object[] inserts = new Object[2];
				inserts[0] = fieldName;
				inserts[1] = segEntry.segment.getName();
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString(
								"INVALID_RETRIEVE_FIELD", inserts));
			}
		}
	}


	/**
	 * 
	 * sets value of field on this path
	 * 
	 * @param fieldName
	 * @param value
	 * @throws DLIException
	 */
	@Override
	public void setTimestamp(String segmentName, String fieldName,
			Timestamp value) throws DLIException {
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();
		FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
		if (fieldEntry == null) {
			handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
		}
		setValue(segmentName, fieldEntry, fieldName, value);
	}

	/**
	 * sets value of field on this path
	 * 
	 * @param fieldName
	 * @param value
	 * @throws DLIException
	 */
	@Override
	public void setTimestamp(String fieldName, Timestamp value)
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
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;
			while(segEntryIter.hasNext()){
				segEntry = segEntryIter.next();
			    if(segEntry.segment.containsField(fieldName)){
			    	if(segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField){
			    		found = true;
			    	}
			    }
			}
			if(!found){
				throw e;
			}
			else{
				Object[] inserts = new Object[2];
				inserts[0] = fieldName;
				inserts[1] = segEntry.segment.getName();
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString(
								"INVALID_RETRIEVE_FIELD", inserts));
			}
		}
	}

	/**
	 * gets the value of field specified by field name from this path. Returns
	 * Timestamp value
	 * 
	 * @param segmentName
	 *            the name of the segment where the field resides
	 * @param fieldName
	 *            field name whose value is to be returned
	 * @return timestamp value of argument field name
	 * @throws SegmentNotFound
	 *             if segment name does not exist or if field does not exist
	 *             within segment
	 * @throws FieldNotFound
	 *             if field name does not exist in the path
	 * @throws FieldConversion
	 *             Thrown if underlying field has type other than Timestamp
	 */
	@Override
	public Timestamp getTimestamp(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException,
			FieldConversionException {
		return getTimestamp(segmentName, fieldName, true);		
	}

	
	/**
	 * callToUpper false skips upper-casing, so names must then already match the stored case.
	 */
	public Timestamp getTimestamp(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException,
			FieldConversionException {
		Timestamp value = null;
		if (callToUpper) {
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}
		FieldEntry fieldEntry;
		SegmentEntry segmentEntry;
		try {
			segmentEntry = getSegmentEntry(segmentName);
			fieldEntry = recordFields.get(segmentName + "." + fieldName);
			// recordFields is keyed by segment and field, so a field that exists only in another
			// segment still misses here.
			if (fieldEntry == null) {
				handleFieldNotFound(segmentEntry, fieldName);	
			}
			value = (Timestamp) getValue(fieldName, segmentEntry, fieldEntry, Timestamp.class);
			// A null result always sets lastColumnNull, even on paths inside getValue that do not
			// set it.
			if(value == null) {
				lastColumnNull = true;
			}
			return value;
			
		} catch (Exception e) {
			Object[] inserts = new Object[3];
			inserts[0] = fieldName;
			inserts[1] = segmentName;
			inserts[2] = e.toString();
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString(
							"FIELD_CONVERSION", inserts), e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(),
						"getTimestamp(String, String)", fce);
			}
			throw fce;
		}

	}
	
	

	/**
	 * gets field value specified by field name from this path. Returns
	 * Timestamp value
	 * 
	 * @param fieldName
	 *            field name whose value is to be returned
	 * @return timestamp value of argument field name
	 * @throws SegmentNotFound
	 *             if segment name does not exist
	 * @throws FieldNotFound
	 *             if field name does not exist in the path
	 * @throws FieldAmbiguity
	 *             if field occurs in multiple segments
	 * @throws FieldConversion
	 *             Thrown if underlying field has type other than Timestamp
	 */
	@Override
	public Timestamp getTimestamp(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException,
			FieldAmbiguityException, FieldConversionException {
		return getTimestamp(fieldName,true); 
	}

	public Timestamp getTimestamp(String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException,
			FieldAmbiguityException, FieldConversionException {
		Timestamp value = null;
		FieldEntry fieldEntry = null;
		String segmentName = null;
		if (callToUpper) {
			fieldName = fieldName.toUpperCase();
		}
		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			value = (Timestamp) getValue(fieldName, segmentEntry, fieldEntry, Timestamp.class);
			return value;
		}
		 catch (Exception e) {

			FieldConversionException fce = null;
			// A non-null segmentName means the field was resolved and the failure came later, from
			// the segment lookup or the read; null means resolving the field itself failed.
			if (segmentName != null) {
				Object[] inserts = new Object[3];
				inserts[0] = fieldName;
				inserts[1] = segmentName;
				inserts[2] = e.toString();
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString(
								"FIELD_CONVERSION", inserts), e);
			} else {

				Iterator<SegmentEntry> segEntryIter = segments.values()
						.iterator();
				boolean found = false;
				SegmentEntry segEntry = null;
				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();
					try {
						if (segEntry.segment.containsField(fieldName)) {
							if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
								found = true;
							}
						}
					} catch (DLIException e1) {
						// do nothing
					}
				}
				if (!found) {
					Object[] inserts = new Object[2];
					inserts[0] = fieldName;
					inserts[1] = e.toString();
					fce = new FieldConversionException(DLIErrorMessages
							.getIMSBundle().getString(
									"FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = new Object[2];
					inserts[0] = fieldName;
					inserts[1] = segEntry.segment.getName();
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString(
									"INVALID_RETRIEVE_FIELD", inserts));
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTimestamp(String)",
						fce);
			}
			throw fce;
		}
	}

}
