package com.ibm.ims.dli;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import com.ibm.ims.dli.types.ArrayConverter;
import com.ibm.ims.dli.types.ByteBufferConverter;
import com.ibm.ims.dli.types.UShortConverter;
import java.util.ArrayList;
import java.util.Arrays;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import com.ibm.ims.dli.types.ConversionException;
import java.sql.Array;
import java.sql.Timestamp;
import com.ibm.ims.dli.types.UnsupportedTypeConversion;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;

/**
 * A path over the segments named by an SSA list, holding one ioarea with the data of every segment
 * in it; field values are read from and written into that ioarea at segment record offset plus
 * field offset.
 */
public class PathImpl implements Path, Cloneable {

	/**
	 * Charset.forName throws during class initialization if the runtime lacks this charset, so the
	 * class would fail to load.
	 */
	private static final Charset EBCDIC = Charset.forName("CP1047");

	protected SSAListImpl ssaList;
	/**
	 * Only INSERT_PATH creates defaultFields and insertedFields; setValue reaches them only on
	 * insert paths, so other types leave them null without harm.
	 */
	protected int pathType = 0;
	public static final int RETRIEVE_PATH = 10;
	public static final int UPDATE_PATH = 20;
	public static final int INSERT_PATH = 30;
	
	private DLIWarning dliWarning = null;		
	/**
	 * The ioarea that contains data from this path
	 */
	byte[] ioarea;
	
	int recordLength = 0;
	boolean calculateOffsets = true;
	private boolean isVariableLength = false;
	
	private PathImpl keyFeedBackPath = null;
	private boolean setPathBytesCalled = false;

	private boolean fullPathRetrieve = false;
	/**
	 * Segment, field and key type of an insert-path field that was left to its default; setValue
	 * drops the entry once the user sets a field of key type 2201.
	 */
	private class DefaultInfo{
		SegmentEntry segmentEntry;
		FieldEntry fieldEntry;
		int keyType = -1;
		DefaultInfo(SegmentEntry segmentEntry, FieldEntry fieldEntry, int keyType) {
			this.segmentEntry = segmentEntry;
			this.fieldEntry = fieldEntry;
			this.keyType = keyType;
		}
	}

	/**
	 * Keeps track of data in the ioarea (rootmost segment first)
	 */
	private TreeMap<Integer, SegmentEntry> segments = new TreeMap<Integer, SegmentEntry>();

	/**
	 * Contains each record field's FieldEntry, keyed on "segment.field"
	 */
	protected Hashtable<String, FieldEntry> recordFields = new Hashtable<String, FieldEntry>();
	
	/**
	 * Fields modified in segments that have maps, keyed on "segment.field"
	 */
	private Hashtable<String, FieldEntry> modifiedCaseFields = new Hashtable<String, FieldEntry>();

	// Segments that exist in the ioarea of the path
	private Hashtable<String, Integer> segmentsExistInPath = null;

	// Fields in the path that have been updated, offset to length (rootmost segment data first)
	private TreeMap<Integer, Integer> modifiedFields;

	private TreeMap<Integer, Integer> retrieveFields;
	// Fields of an insert path that are left to their default values
	private Hashtable<String, DefaultInfo> defaultFields;
	// Fields set on an insert path, together with the record offset of their segment
	private Hashtable<String, FieldEntryAndRecordOffset> insertedFields;
	/**
	 * Keeps the segment's record offset with the field, so the field's absolute ioarea position is
	 * recordOffset plus the field offset, as setValue computes it.
	 */
	private class FieldEntryAndRecordOffset {
		FieldEntryAndRecordOffset(FieldEntry fe, int offset){
			this.fieldEntry = fe;
			this.recordOffset = offset;
		}
		FieldEntry fieldEntry;
		int recordOffset;
	}
	/**
	 * Set by getString(segment, field) when the value read is null.
	 */
	private boolean lastColumnNull;
	
	// Fields in the path that have been updated
	protected ModifiedFieldsInPath modifiedFieldsInPath = new ModifiedFieldsInPath();

	private Hashtable<String, Vector<String>> fields;

	private PathWriter pathWriter;

	private boolean treatInvalidDecimalAsNull = false;
	private boolean treatIncompleteFieldAsNull = true;

	private boolean hasModifiedFields = false;

	// Logger for the DLI package
	private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.dli");


	PathImpl(SSAListImpl ssaList, int type, boolean treatInvalidDecimalAsNull) {
		this(ssaList, type);
		this.treatInvalidDecimalAsNull = treatInvalidDecimalAsNull;
	}
	
	/**
	 * Result pair of getFieldEntryAndSegName, for lookups made by field name alone.
	 */
	private class FieldEntryAndSegName {
		FieldEntry fieldEntry;
		String segName;
	}
	
	/**
	 * The flags are assigned after this(...), so they override what the two-argument constructor
	 * leaves in place.
	 */
	PathImpl(SSAListImpl ssaList, int type, boolean treatInvalidDecimalAsNull, boolean treatIncompleteFieldAsNull) {
		this(ssaList, type);
		this.treatIncompleteFieldAsNull = treatIncompleteFieldAsNull;
		this.treatInvalidDecimalAsNull = treatInvalidDecimalAsNull;
	}

	/**
	 * <p>
	 * Paths can only be constructed within the API
	 * </p>
	 * 
	 * @param ssaList
	 */
	PathImpl(SSAListImpl ssaList, int type) {
		// The public constructors leave ssaList null.
		this.ssaList = ssaList;
		this.pathType = type;

		// Insert paths keep track of defaulted and inserted fields
		if (pathType == INSERT_PATH) {
			this.defaultFields = new Hashtable<String, DefaultInfo>();
			this.insertedFields = new Hashtable<String, FieldEntryAndRecordOffset>(); 
		}
	}

	/**
	 * <p>
	 * Default Constructor that uses RETRIEVE_PATH for the path type
	 * </p>
	 */
	public PathImpl() {
		// Never an insert path, so defaultFields and insertedFields stay null.
		this.pathType = RETRIEVE_PATH;
	}

	/**
	 * <p>
	 * Constructor that takes the paths type.
	 * </p>
	 */
	public PathImpl(int type) {
		this.pathType = type;
		// Insert paths keep track of defaulted and inserted fields
		if (pathType == INSERT_PATH) {
			this.defaultFields = new Hashtable<String, DefaultInfo>();
			this.insertedFields = new Hashtable<String, FieldEntryAndRecordOffset>(); 
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.ims.dli.Path#getName()
	 */
	@Override
	public String getName() {
		// Joins segment names in ascending key order, e.g. "A.B.C"; an empty path gives "".
		StringBuffer name = new StringBuffer();
		String nameString = null;
		Iterator<SegmentEntry> iter = segments.values().iterator();
		SegmentEntry segEntry = null;
		int count = 0;
		while (iter.hasNext()) {
			count++;
			segEntry = iter.next();
			if (count > 1) {
				name.append(".").append(segEntry.segment.getName());
			} else {
				name.append(segEntry.segment.getName());
			}
		} // end while
		nameString = name.toString();

		return nameString;
	}

	/**
	 * @return the ioarea of this path
	 */
	public byte[] getIOArea() {
		return this.ioarea;
	}

	/**
	 * <p>
	 * Returns true if the path is using variable length records
	 * </p>
	 * 
	 * @return boolean whether or not the path is using variable length records
	 */
	public boolean isVariableLength() {
		return isVariableLength;
	}

	/**
	 * <p>
	 * For internal use only.
	 * </p>
	 * 
	 * @return
	 */
	public TreeMap<Integer, SegmentEntry> getSegmentTree() {
		return this.segments;
	}

	/**
	 * <p>
	 * For internal use only.
	 * </p>
	 * 
	 * @return
	 */
	public Hashtable<String, FieldEntry> getFieldsInPath() {
		return this.recordFields;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ims.dli.Path#getString(java.lang.String, java.lang.String)
	 */
	@Override
	public String getString(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getString(segmentName, fieldName, true);
	}

	/**
	 * @param segmentName
	 * @param fieldName
	 * @param callToUpper
	 * @return String field value
	 * @throws SegmentNotFoundException
	 * @throws FieldNotFoundException
	 * @throws FieldConversionException
	 */
	public String getString(String segmentName, String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		// With callToUpper false the caller must pass names already in uppercase, since the
		// "SEGMENT.FIELD" lookup is case-sensitive.
		String value = null;

		// Convert the parameters to uppercase since all names are stored
		// internally as uppercase
		if (callToUpper) {
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}
		// Any failure here, including segment or field not found, reaches the caller as a
		// FieldConversionException.
		try {
			// Find the segment entry for the segment
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			// Find the field entry
			FieldEntry fieldEntry = this.recordFields.get(segmentName + "." + fieldName);
			if (fieldEntry == null) {
				handleFieldNotFound(segmentEntry, fieldName);
			}
			value = (String) getValue(fieldName, segmentEntry, fieldEntry, String.class);
			if (value == null)
				lastColumnNull = true;
			return value;
		} catch (Exception e) {
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getString(String, String)", fce);
			}
			throw fce;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.ims.dli.Path#getString(java.lang.String)
	 */
	@Override
	public String getString(String fieldName) throws FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return getString(fieldName, true);
	}

	/**
	 * @param fieldName
	 * @param callToUpper
	 * @return String field value
	 * @throws FieldNotFoundException
	 * @throws FieldAmbiguityException
	 * @throws FieldConversionException
	 */
	public String getString(String fieldName, boolean callToUpper) throws FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		// The segment is resolved from the field name alone, so a name found in several segments
		// fails as well, wrapped below.
		String value = null;
		FieldEntry fieldEntry = null;
		String segmentName = null;
		// Convert the parameter to uppercase since all names are stored
		// internally as uppercase
		if (callToUpper)
			fieldName = fieldName.toUpperCase();
		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			// Find the segment entry for the segment
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			value = (String) getValue(fieldName, segmentEntry, fieldEntry, String.class);
			return value;
		} catch (Exception e) {
			FieldConversionException fce;
			// A null segmentName means the lookup failed before any segment was resolved.
			if (segmentName != null) {
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// Go through the segments and check if the field is a secondary index
				// field in any of the segments
				Iterator<SegmentEntry> segEntryIter = this.segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;
				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();
					try {
						if ((segEntry.segment.containsField(fieldName)) && (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField)) {
							found = true;
						}
					} catch (DLIException dle) {}
				}
				if (!found) {
					Object[] inserts = { fieldName, e.toString() };
					fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = { fieldName, segEntry.segment.getName() };
					fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getString(String)", fce);
			}
			throw fce;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.ims.dli.Path#setString(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void setString(String segmentName, String fieldName, String value) throws DLIException {
		// Convert the parameters to uppercase since all names are stored
		// internally as uppercase
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();
		
		// Find the field entry
		FieldEntry fieldEntry = this.recordFields.get(segmentName + "." + fieldName);
		if (fieldEntry == null) {
			handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
		}
		
		setValue(segmentName, fieldEntry, fieldName, value);
	}

	/* (non-Javadoc)
	 * @see com.ibm.ims.dli.Path#setString(java.lang.String, java.lang.String)
	 */
	@Override
	public void setString(String fieldName, String value) throws DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;

		// Convert the parameters to uppercase since all names are stored
		// internally as uppercase
		fieldName = fieldName.toUpperCase();
		// Only FieldNotFoundException is handled here; every other exception propagates unchanged.
		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			setValue(segmentName, fieldEntry, fieldName, value);
		} catch (FieldNotFoundException fnfe) {
			// Go through the segments and check
			// if the field is a secondary index field in any of the segments
			Iterator<SegmentEntry> segEntryIter = this.segments.values().iterator();
			boolean found = false;

			SegmentEntry segEntry = null;
			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();
				// Unlike the read path, a DLIException from getField propagates out of this scan.
				if ((segEntry.segment.containsField(fieldName)) && (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField)) {
					found = true;
				}
			}

			if (!found) {
				throw fnfe;
			} else {
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(DLIErrorMessages.getIMSBundle()
						.getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}
	}

	/**
	 * @param segmentName
	 * @param fieldEntry
	 * @param fieldName
	 * @param value
	 * @throws DLIException
	 */
	private void setValue(String segmentName, FieldEntry fieldEntry, String fieldName, Object value) throws DLIException {
		// fieldEntry must be non-null; it is dereferenced below whatever the log level.
		if (logger.isLoggable(Level.FINEST)) {
			Object[] parms = new Object[5];
			parms[0] = "segmentName: " + segmentName;
			parms[1] = "fieldName: " + fieldName;
			parms[2] = "field offset: " + fieldEntry.getOffset();
			parms[3] = "field length: " + fieldEntry.getBaseField().getLength();
			parms[4] = "value: " + value;
			logger.entering(getClass().getName(), "setValue(String, FieldEntry, String, Object)",parms);
		}

		// The secondary index check runs before the try block, so it surfaces as a plain
		// DLIException and changes no state.
		BaseField baseField = fieldEntry.getBaseField();
		// Writes to secondary index fields are not allowed.
		if (baseField instanceof SecondaryIndexDatabaseField) {
			Object[] inserts = { fieldName, segmentName };
			DLIException e = new DLIException(DLIErrorMessages.getIMSBundle()
					.getString("INVALID_RETRIEVE_FIELD", inserts));
			throw e;
		}
		
		try {
			// Find the segment entry for the segment (makes sure the segment is in the path)
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			// Offsets must be computed before recordLength sizes the ioarea and before
			// recordOffset is read below.
			if (calculateOffsets) {
				calculateSegmentOffsets();
				if (ioarea != null) {
				}
			}
			// The ioarea is created once, zero-filled at recordLength bytes; an existing ioarea is
			// written in place.
			if (ioarea == null) {
				ioarea = new byte[recordLength];

			}

			if (modifiedFields == null) {
				modifiedFields = new TreeMap<Integer, Integer>();
			}

			int recOffset = segmentEntry.recordOffset;
			// E.g. a segment at record offset 40 with a field at offset 6 puts the field at ioarea
			// byte 46.
			int totalOffset = recOffset + fieldEntry.getOffset();
			int length = baseField.getLength();


			// On insert paths each set overwrites the earlier entry for the same "SEGMENT.FIELD".
			if (pathType == INSERT_PATH) {
				// A field of key type 2201 set by the user is no longer defaulted
				if (((DatabaseField)fieldEntry.getBaseField()).getKeyType() == 2201) {
					defaultFields.remove(segmentName + "." + fieldName);
				}
				insertedFields.put(segmentName +  "." + fieldName, new FieldEntryAndRecordOffset(fieldEntry, recOffset));
			}else{
				// Find out which segments exist in the ioarea, once
				if ((this.getAIB() != null) && (this.segmentsExistInPath == null)) {
					calculateSegmentsExistInIOArea();
				}
				// With status code -14395 and a positive getOAUse(), writing a field of a segment
				// missing from segmentsExistInPath is refused.
				if ((this.getAIB() != null)
						&& (this.getAIB().getDBPCB().getStatusCode() == -14395) && (this.getAIB().getOAUse() > 0)
						&& (!segmentsExistInPath.containsKey(segmentEntry.getSegment().getName()))) { 
					Object[] inserts = { fieldName, segmentName, getAIB().getOAUse()};
					FieldConversionException fce = new FieldConversionException(DLIErrorMessages.getIMSBundle()
							.getString("FIELD_CONVERSION_NOT_EXIST", inserts));
					throw fce;
				}
			}

			
			// Keep updated length 
			Integer oldLength = modifiedFields.put(totalOffset, length);
			if (oldLength != null) { // a field was already updated at this offset, keep the longer length
				if (oldLength > length) { // other field is longer
					modifiedFields.put(totalOffset, oldLength);
				}
			}

			DBMapImpl map = null;
			// For segments with maps, each map that lists this field among its duplicate case
			// fields is recorded against it.
			if (segmentEntry.segment.hasMaps()){

				Iterator<DBMapImpl> maps = segmentEntry.segment.controlFieldToMapReference.values().iterator();
					while(maps.hasNext()){
					map = maps.next();

					if(map.hasDuplicateCaseFields() && (map.getMapFields().containsKey(fieldName) && (map.getDuplicateCaseFields().contains(fieldName)))){
						this.modifiedFieldsInPath.addtDuplicateFieldToMapReference(fieldName, map);
					}
				}

				// Since there are maps in this segment and fields have been modified, add it to the list
				if (this.modifiedCaseFields == null) {
					this.modifiedCaseFields = new Hashtable<String, FieldEntry>();
				}

				this.modifiedCaseFields.put(segmentName + "." + fieldName, fieldEntry);
			}

			Vector<String> warningMessages = new Vector<String>();

			this.addModifiedFields(segmentName + "." + fieldName, baseField, value, totalOffset, segmentEntry, fieldName);

			// print all the warning messages if any and continue
			if (warningMessages.size() > 0) {
				for (int i = 0; i < warningMessages.size(); i++) {
					Object[] inserts = new Object[3];
					inserts[0] = fieldName;
					inserts[1] = segmentName;
					inserts[2] = warningMessages.elementAt(i);
				    this.addWarning(DLIErrorMessages.getIMSBundle().getString("DLI_CONVERSION_WARNING_WRITE", inserts));
				}
			}
		} catch (Exception e) {
			// Exceptions raised in the try block, including the FieldConversionException above,
			// are wrapped again in a new FieldConversionException.
			FieldConversionException fce;
			if (segmentName != null) {
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// Go through the segments and check if the field is a secondary index field in any of the segments
				Iterator<SegmentEntry> segEntryIter = this.segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;
				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();
					if ((segEntry.segment.containsField(fieldName)) && (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField)) {
						found = true;
					}
				}
				if (!found) {
					Object[] inserts = { fieldName, e.toString() };
					fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = { fieldName, segEntry.segment.getName() };
					fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "setValue(String segmentName, FieldEntry fieldEntry, String fieldName, Object value)", fce);
			}
			throw fce;
		}
		
		if (logger.isLoggable(Level.FINEST)) {
				logger.exiting(getClass().getName(), "setValue(String, FieldEntry, String, Object)");
		}
	}


	/**
	 * Returns the qualification value of controlFieldName from the first SSA statement on
	 * controlSegmentName that carries it, or null if none does. The bytes are wrapped, not copied.
	 */
	private ByteBuffer getControlSegmentControlValueInSSA(String controlSegmentName, String controlFieldName, PathImpl path, DBMapImpl map) throws SSAQualificationConversionException{
		boolean foundInSSA = false;
		Iterator<SSAImpl> ssaIter = path.getSSAList().getSSAsInList().iterator();
		ByteBuffer controlValueWrapper = null;
		while(ssaIter.hasNext() && !foundInSSA){
			SSAImpl ssa = ssaIter.next();
			if(ssa.getDatabaseSegment().getIMSName().equals(controlSegmentName)){
				Iterator<QualificationStatement> qualIter = ssa.getQualificationStatements().iterator();
				while(qualIter.hasNext() && !foundInSSA){
					QualificationStatement qualStatement = qualIter.next();
					if(qualStatement.getFieldName().equals(controlFieldName)){
						// Control segment control field found in SSA
						// Get qual value from SSA
						byte[] caseValueQual = qualStatement.getValue();
						controlValueWrapper = ByteBuffer.wrap(caseValueQual);
						foundInSSA = true;
					}
					//if subfields are present, iterate through them and find the one with control field
					if (qualStatement.subfields != null) {
						// A matching subfield is converted into a buffer of the subfield's length;
						// a later match replaces an earlier one found in the same statement.
						for (SubfieldEntry s : qualStatement.subfields) {
							if (s.getSubfield().getName().equals(controlFieldName)) {
								byte[] caseValueQual = new byte[(s.getSubfield().getLength())];
								 try {
									 s.getSubfield().getTypeConverter().writeObject(caseValueQual, 0, s.getSubfield().getLength(), s.getValue(), null);
								 } catch(DLIException e){
									 e.printStackTrace();
								 } catch(Exception e) {
									 e.printStackTrace();
								 }
								controlValueWrapper = ByteBuffer.wrap(caseValueQual);
								foundInSSA = true;
							}
						}
					}
				}
			}
		}
		return controlValueWrapper;
	}

	/**
	 * Converts the value already set on this path for contcatControlFieldName into bytes of the
	 * control field's length; a 2-byte control field yields a 2-byte buffer.
	 */
	private ByteBuffer getControlValueInPath(PathImpl path, DBMapImpl map, String controlFieldName, BaseField controlField, String contcatControlFieldName, String segmentName) throws FieldConversionException{
		Object controlValueObject = null;

		// Convert the modified control field value of the path into bytes
		byte[] controlValue = new byte[controlField.getLength()];
		controlValueObject = path.modifiedFieldsInPath.getFieldValue(contcatControlFieldName);

		try {
			// A conversion failure becomes a FieldConversionException naming the field and
			// segment.
			controlField.writeObject(controlValue, 0, controlValueObject, null);
		} catch (Exception e){
			Object[] inserts = { contcatControlFieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			throw fce;
		}


		ByteBuffer controlValueWrapper = ByteBuffer.wrap(controlValue);

		return controlValueWrapper;
	}


	/**
	 * Flushes the data in the IO area with the data in the modified data structure
	 *
	 * @param path
	 * @throws DLIException
	 */
	public void flushIOArea(PathImpl path) throws DLIException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(this.getClass().getName(), "flushIOArea(PathImpl)"
					+ ", Modified fields=" + this.hasModifiedFields);
		}

		// Checks this path's flag but reads the pending values of the path argument.
		if (this.hasModifiedFields) {
			ArrayList<String> fieldNames = path.modifiedFieldsInPath.getFieldArray();
			Iterator<String> iter = fieldNames.iterator();
			try {
				// iterate over the fieldNames
				while (iter.hasNext()) {
					String modifiedFieldName = iter.next();
					Integer offset = path.modifiedFieldsInPath
							.getFieldOffset(modifiedFieldName);
					BaseField baseField = path.modifiedFieldsInPath
							.getField(modifiedFieldName);
					SegmentEntry segmentEntry = path.modifiedFieldsInPath
							.getSegment(modifiedFieldName);
					Object value = path.modifiedFieldsInPath
							.getFieldValue(modifiedFieldName);
					String fieldName = path.modifiedFieldsInPath
							.getFieldName(modifiedFieldName);
					String segmentName = segmentEntry.segment.getIMSName();
					// For a field mapped under several cases, the offset and length recorded at
					// set time may not apply. The case chosen by the control field's value decides
					// the real offset and length, so they are worked out again here.
					if (path.modifiedFieldsInPath.getDuplicateFieldToMapReference()
							.containsKey(fieldName)) {
						DBMapImpl map = path.modifiedFieldsInPath
								.getDuplicateFieldsMap(fieldName);
						String controlSegmentName = null;
						if (map.getDuplicateFieldNameToControlSegmentName()
								.containsKey(fieldName)) {
							controlSegmentName = map.getControlSegmentName();
						}
						ByteBuffer controlValueWrapper = null;
						BaseField controlField = map.getControlField().getBaseField();
						String controlFieldName = map.getControlField().getBaseField().getName();
						String concatControlFieldName = segmentEntry.segment.getName() + "."
								+ controlFieldName;
						String caseName = null;
						int controlFieldLength = map.getControlField().getBaseField().getLength();
						int controlFieldOffset = map.getControlField().offset;
						byte[] controlValue = new byte[controlFieldLength];
						// Where the control value comes from depends on pathType. For 10 it comes
						// from key feedback, an SSA, a pending control value or the current IO
						// area. For 20 and 30 it comes from an SSA or a pending value, and falls
						// back to an SSA named after this field's own segment.
						switch (path.pathType) {
							case RETRIEVE_PATH:
								if (controlSegmentName != null) {
									if (path.getKeyFeedBackPath() != null) {
										System.arraycopy(path.getKeyFeedBackPath().getIOArea(),
												map.getControlFieldOffsetIntoKeyFeedback(),
												controlValue, 0, controlFieldLength);
										controlValueWrapper = ByteBuffer.wrap(controlValue);
									} else {
										controlValueWrapper = getControlSegmentControlValueInSSA(
												controlSegmentName, controlFieldName, path, map);
									}
								} else {
									if (path.modifiedFieldsInPath
											.getFieldValue(concatControlFieldName) != null) {
										controlValueWrapper = getControlValueInPath(path, map,
												controlFieldName, controlField,
												concatControlFieldName, controlSegmentName);
									} else {
										System.arraycopy(path.getIOArea(), controlFieldOffset,
												controlValue, 0, controlFieldLength);
										controlValueWrapper = ByteBuffer.wrap(controlValue);
									}
								}
								break;
							case UPDATE_PATH:
							case INSERT_PATH:
								if (controlSegmentName != null) {
									controlValueWrapper = getControlSegmentControlValueInSSA(
											controlSegmentName, controlFieldName, path, map);
								} else {
									if (path.modifiedFieldsInPath
											.getFieldValue(concatControlFieldName) != null) {
										controlValueWrapper = getControlValueInPath(path, map,
												controlFieldName, controlField,
												concatControlFieldName, controlSegmentName);
									}
								}
								if (controlValueWrapper == null && controlSegmentName == null) {
									controlSegmentName = segmentEntry.getSegment().getName();
									controlValueWrapper = getControlSegmentControlValueInSSA(
											controlSegmentName, controlFieldName, path, map);
								}
								break;
						}
						// A missing control value, or one that is no known case ID, stops the
						// flush. The valid case IDs are decoded as CP1047 for the message, and
						// pathType 30 gets the insert wording while the others get the update
						// wording.
						if (controlValueWrapper == null || !map.getCaseIDToCaseNameReference()
								.containsKey(controlValueWrapper)) {
							Iterator<String> caseNames = map.getCaseIDToCaseNameReference()
									.values().iterator();
							ArrayList<String> validCaseValuesList = new ArrayList<String>();
							while (caseNames.hasNext()) {
								String caseNameKey = caseNames.next();
								if (map.getCaseNameToFieldNameReference()
										.contains(fieldName)) {
									String validCase = new String(
											((ByteBuffer) map.getCaseNameToCaseIDReference()
													.get(caseNameKey)).array(),
											EBCDIC);
									validCaseValuesList.add(validCase);
								}
							}
							String validCaseValues = validCaseValuesList.toString();
							Object[] inserts = new Object[] { fieldName, segmentName,
									map.getControlField().getBaseField().getName(),
									validCaseValues, null };
							if (path.pathType == INSERT_PATH) {
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"DBMAP_DUPLICATE_INVALID_INSERT",
												inserts));
							} else {
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"DBMAP_DUPLICATE_INVALID_UPDATE",
												inserts));
							}
						}
						caseName = map.getCaseIDToCaseNameReference().get(controlValueWrapper);
						// Get offset and length for field from the selected case
						FieldEntry mappedField = (FieldEntry) ((Hashtable) map.getCaseNameToCaseReference()
								.get(caseName)).get(fieldName);
						int updatedLength = mappedField.getBaseField().getLength();
						int updatedOffset = mappedField.getOffset();
						// Re-keys the dirty range to the selected case, so the range recorded for
						// writing matches where the bytes actually land.
						try {
							if (offset != updatedOffset) {
								modifiedFields.remove(offset);
								if (baseField.getLength() != updatedLength) {
									modifiedFields.put(updatedOffset, updatedLength);
								} else {
									modifiedFields.put(updatedOffset, baseField.getLength());
								}
							} else if (baseField.getLength() != updatedLength) {
								modifiedFields.remove(offset);
								modifiedFields.put(offset, updatedLength);
							}
							// From here on, the write uses the case's offset and field definition,
							// not the ones recorded at set time.
							offset = updatedOffset;
							baseField = mappedField.getBaseField();
						} catch (Exception e) {
							Object[] inserts = new Object[] { fieldName, segmentName,
									e.toString() };
							FieldConversionException fce = new FieldConversionException(
									DLIErrorMessages.getIMSBundle()
											.getString("FIELD_CONVERSION", inserts),
									e);
							throw fce;
						}
					}
					if (value instanceof DBArrayImpl) {
						ArrayConverter arrayConverter = (ArrayConverter) baseField
								.getTypeConverter();
						// A dynamic array needs its count field set in the same batch, under the
						// key "SEGMENT.DEPENDSON". The count must lie between minOccurs and
						// maxOccurs and equal the array's element count.
						if (arrayConverter.isDynamicArray()) {
							String dependsOnName = arrayConverter.getDependsOn();
							int maxOccurs = arrayConverter.getMaxOccurs();
							int minOccurs = arrayConverter.getMinOccurs();
							Integer numOfOccurs = (Integer) path.modifiedFieldsInPath
									.getFieldValue(
											segmentEntry.segment.getName() + "."
													+ dependsOnName);
							if (numOfOccurs == null) {
								Object[] inserts = new Object[] { fieldName,
										dependsOnName };
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"DBARRAY_DYNAMIC_DEPENDSON_NONEXIST",
												inserts));

							}
							if (numOfOccurs.intValue() > maxOccurs) {
								Object[] inserts = new Object[] { fieldName, numOfOccurs,
										dependsOnName, maxOccurs };
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"DBARRAY_DYNAMIC_DEPENDSON_EXCEEDS_MAX",
												inserts));
							}
							if (numOfOccurs.intValue() < minOccurs) {
								Object[] inserts = new Object[] { fieldName, numOfOccurs,
										dependsOnName, minOccurs };
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"DBARRAY_DYNAMIC_DEPENDSON_LESSTHAN_MIN",
												inserts));
							}
							if (numOfOccurs
									.intValue() != ((DBArrayImpl) value).getNumberOfElements()) {
								Object[] inserts = new Object[] { fieldName, dependsOnName,
										numOfOccurs,
										((DBArrayImpl) value).getNumberOfElements() };
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"DBARRAY_DYNAMIC_NUMOFELEMENTS_NOTEQUAL_ODO",
												inserts));
							}
							// Sizes the array's buffer to count times element length. For example,
							// 3 occurrences of 4-byte elements give 12 bytes, and a longer copy is
							// zero-padded.
							byte[] tempIO = ((DBArrayImpl) value).getIoArea();
							((DBArrayImpl) value).setIoArea(Arrays.copyOf(tempIO,
									numOfOccurs.intValue()
											* arrayConverter.getElementLength()));
							arrayConverter.setODOValue(numOfOccurs);
						}
						// In a variable-length segment, the LL field counts as supplied only when
						// offset 0 is among the modified ranges.
						if (path.isVariableLength) {
							boolean llFieldSupplied = false;
							if (path.modifiedFields.containsKey(Integer.valueOf(0))) {
								llFieldSupplied = true;
							}
							int arraySize = arrayConverter.getElementLength()
									* ((DBArrayImpl) value).getNumberOfElements();
							boolean userManagedLLField = this.getSSAList().getPCB()
									.getPSB().getIMSConnectionSpec().getLLField();
							if (arrayConverter.isDynamicArray()) {
								if (!llFieldSupplied && userManagedLLField) {
									throw new DLIException(DLIErrorMessages
											.getIMSBundle().getString(
													"TRUE_DYNAMICARRAY_NO_LL"));
								}
								// The array must end within the LL value. For example, offset 10
								// plus 12 bytes ends at 22, so the LL must be at least 22.
								if (llFieldSupplied) {
									short llValue = 0;
									String llFieldName = segmentEntry.segment
											.getLLField().getBaseField().getName();
									try {
										// A pending LL value that is missing, or is not a Short,
										// fails the unboxing or the cast and is reported as
										// FIELD_CONVERSION_LL_PATH.
										llValue = (Short) this.modifiedFieldsInPath
												.getFieldValue(segmentEntry
														.getSegment().getName()
														+ "." + llFieldName);
									} catch (Exception e) {
										Object[] inserts = new Object[] { llFieldName,
												e.toString() };
										FieldConversionException fce = new FieldConversionException(
												DLIErrorMessages.getIMSBundle().getString(
														"FIELD_CONVERSION_LL_PATH",
														inserts),
												e);
										throw fce;
									}
									int fieldEndingOffset = offset.intValue() + arraySize;
									if (fieldEndingOffset > llValue) {
										throw new DLIException(
												DLIErrorMessages.getIMSBundle().getString(
														"TRUE_DYNAMICARRAY_BADLL_FOR_ODO"));
									}
								}
							}

							// When the user manages LL and the element count differs from the
							// count read, the LL field has to be supplied too.
							if ((((DBArrayImpl) value).getNumberOfElements() != ((DBArrayImpl) value)
									.getNumberOfElementsOnRead())
									&& userManagedLLField
									&& !llFieldSupplied) {
								throw new DLIException(DLIErrorMessages.getIMSBundle()
										.getString("DYNAMICARRAY_NO_LL"));
							}
						}
					}
					try {
						// Hidden DBMD fields carry a raw ByteBuffer value.
						if (baseField.isHiddenFieldDBMD == true) {
							ByteBufferConverter btc = (ByteBufferConverter) baseField
									.getTypeConverter();
							ByteBuffer buffer = (ByteBuffer) value;
							// variable-length field
							if (btc.isVariable()) {
								// A direct buffer is copied out from position 0. A heap buffer's
								// backing array is used as it is.
								int capacity = buffer.capacity();
								byte[] valueAsBytes = new byte[capacity];
								if (buffer.isDirect()) {
									buffer.position(0);
									buffer.get(valueAsBytes, 0, capacity);
								} else {
									valueAsBytes = buffer.array();
								}

								// The first 2 bytes are read as unsigned, so lengths from 32768 to
								// 65535 stay positive.
								int llValue = 0;
								try {
									// convert the ll field into integer (to support
									// byte
									// buffers > 32k)
									UShortConverter llTypeConverter = new UShortConverter();
									llValue = ((Integer) llTypeConverter
											.readObject(valueAsBytes, 0, 2, Integer.class,
													null)).intValue();

								} catch (Exception e) {
									Object[] inserts = new Object[] { fieldName,
											segmentName, e.toString() };
									FieldConversionException fce = new FieldConversionException(
											DLIErrorMessages.getIMSBundle().getString(
													"FIELD_CONVERSION_LL", inserts),
											e);
									throw fce;
								}
								// The LL value may not claim more bytes than the buffer holds.
								if (llValue > buffer.capacity()) {
									Object[] inserts = new Object[] { buffer.capacity(),
											llValue };
									throw new DLIException(
											DLIErrorMessages.getIMSBundle().getString(
													"BUFFER_UNDERFLOW_ERROR_VARIABLE",
													inserts));
								}

								// there may be a previous modifiedField so remove
								// it
								modifiedFields.remove(Integer.valueOf(0));
								modifiedFields.put(0, llValue);
							}

							// Applies to fixed and variable fields alike: the buffer may not be
							// larger than the field's defined length.
							if (buffer.capacity() > baseField.getLength()) {
								Object[] inserts = new Object[] { buffer.capacity(),
										baseField.getLength() };
								throw new DLIException(
										DLIErrorMessages.getIMSBundle().getString(
												"BUFFER_OVERFLOW_ERROR_WRITE",
												inserts));
							}

						}
						// Every failure above, including the DLIExceptions for a bad LL or an
						// oversized buffer, is caught below and rethrown as a
						// FieldConversionException with the FIELD_CONVERSION message.
						baseField.writeObject(path.ioarea, offset, value, null);
					} catch (Exception e) {
						Object[] inserts = new Object[] { fieldName, segmentName,
								e.toString() };
						FieldConversionException fce = new FieldConversionException(
								DLIErrorMessages.getIMSBundle()
										.getString("FIELD_CONVERSION", inserts),
								e);
						throw fce;
					}

				}
			} finally {
				// Runs even when a field fails, so one bad value discards every pending value of
				// the path. The offsets already recorded in modifiedFields are left as they are.
				this.modifiedFieldsInPath = new ModifiedFieldsInPath();
				this.hasModifiedFields = false;
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(this.getClass().getName(), "flushIOArea(PathImpl)");
		}
	}

	/**
	 * Writing a name again overwrites its value, offset and segment but keeps its first position,
	 * so the flush follows first-set order and the last value wins.
	 */
	private void addModifiedFields(String modifiedFieldName, BaseField baseField,
			Object value, Integer totalOffset, SegmentEntry segmentEntry,
			String fieldName) {
		if (!this.modifiedFieldsInPath.getFieldArray().contains(modifiedFieldName)) {
			this.modifiedFieldsInPath.setFieldsArray(modifiedFieldName);
		}
		this.modifiedFieldsInPath.setField(modifiedFieldName, baseField);
		this.modifiedFieldsInPath.setFieldOffsets(modifiedFieldName, totalOffset);
		this.modifiedFieldsInPath.setFieldValue(modifiedFieldName, value);
		this.modifiedFieldsInPath.setSegment(modifiedFieldName, segmentEntry);
		this.modifiedFieldsInPath.setFieldName(modifiedFieldName, fieldName);
		this.hasModifiedFields = true;
	}

	/**
	 * Adds the warning message to the list of warnings.
	 *
	 * @param message
	 */
	public void addWarning(String message) {
		// The first warning becomes the head, and later ones are passed to the head's
		// setNextWarning.
		if (dliWarning == null) {
			dliWarning = new DLIWarning(message);
		} else {
			dliWarning.setNextWarning(new DLIWarning(message));
		}
	}

	@Override
	public void clearWarnings() {
		dliWarning = null;
	}

	@Override
	public DLIWarning getWarnings() {
		return dliWarning;
	}

	/**
	 * Returns the data in a field at a given segment as a Boolean. The Boolean value
	 * is initialized to false in case the field value is null
	 *
	 * @param segmentName the name of the segment
	 * @param fieldName the name of the field specified in the segment
	 * @return value of the field as a Boolean
	 * @throws SegmentNotFoundException
	 * @throws FieldNotFoundException
	 * @throws FieldConversionException
	 */
	@Override
	public boolean getBoolean(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException,
			FieldConversionException {
		return this.getBoolean(segmentName, fieldName, true);
	}

	/**
	 * Both names are uppercased unless callToUpper is false.
	 */
	public boolean getBoolean(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException,
			FieldConversionException {
		boolean value = false;

		if (callToUpper) {
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}
		try {
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
			if (fieldEntry == null) {
				handleFieldNotFound(segmentEntry, fieldName);
			}

			Boolean result = (Boolean) getValue(fieldName, segmentEntry, fieldEntry,
					Boolean.class);
			// A null field reads as false and sets lastColumnNull. The single-name overload does
			// not set lastColumnNull.
			if (result == null) {
				value = false;
				lastColumnNull = true;
			} else {
				value = result.booleanValue();
			}
			return value;
		} catch (Exception e) {
			Object[] inserts = new Object[] { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION",
							inserts),
					e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(),
						"getBoolean(String, String)", fce);
			}
			throw fce;
		}
	}

	/**
	 * Returns the data in a field as a Boolean. The Boolean value is initialised to
	 * false in case the field value is null
	 *
	 * @param fieldName the name of the field specified in the segment
	 * @return value of the field as a Boolean
	 * @throws SegmentNotFoundException
	 * @throws FieldNotFoundException
	 * @throws FieldConversionException
	 * @throws FieldAmbiguityException
	 */
	@Override
	public boolean getBoolean(String fieldName) throws SegmentNotFoundException,
			FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return this.getBoolean(fieldName, true);
	}

	public boolean getBoolean(String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException,
			FieldAmbiguityException, FieldConversionException {
		boolean value = false;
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
			Boolean result = (Boolean) getValue(fieldName, segmentEntry, fieldEntry,
					Boolean.class);
			if (result == null) {
				value = false;
			} else {
				value = result.booleanValue();
			}
			return value;
		} catch (Exception e) {
			FieldConversionException fce = null;
			if (segmentName != null) {
				Object[] inserts = new Object[] { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION",
								inserts),
						e);
			} else {
				// The segment could not be resolved from the name alone. If a segment holds a
				// secondary index field of this name, the field is reported as not retrievable,
				// not as missing.
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;
				while (segEntryIter.hasNext()) { // multiple segments and all have
													// the same field
					segEntry = segEntryIter.next();
					try {
						if (segEntry.segment.containsField(fieldName) && (segEntry.segment
								.getField(fieldName) instanceof SecondaryIndexDatabaseField)) {
							found = true;
						}
					} catch (DLIException e1) {
						// Ignore
					}
				}
				if (!found) {
					Object[] inserts = new Object[] { fieldName, e.toString() };
					fce = new FieldConversionException(DLIErrorMessages.getIMSBundle()
							.getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = new Object[] { fieldName,
							segEntry.segment.getName() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle()
									.getString("INVALID_RETRIEVE_FIELD", inserts));
				}

			}
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getBoolean(String)", fce);
			}
			throw fce;
		}
	}

	@Override
	public void setBoolean(String segmentName, String fieldName, boolean value)
			throws DLIException {
		// Unlike the getters, these setters always uppercase the names.
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();
		FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
		if (fieldEntry == null) {
			handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
		}

		setValue(segmentName, fieldEntry, fieldName, value);
	}

	@Override
	public void setBoolean(String fieldName, boolean value) throws DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;
		fieldName = fieldName.toUpperCase();
		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			setValue(segmentName, fieldEntry, fieldName, value);
			return;
		} catch (FieldNotFoundException e) {
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;
			while (segEntryIter.hasNext()) { // multiple segments and all have the same
												// field
				segEntry = segEntryIter.next();
				if (segEntry.segment.containsField(fieldName)
						&& (segEntry.segment
								.getField(fieldName) instanceof SecondaryIndexDatabaseField)) {
					found = true;
				}
			}
			if (!found) {
				throw e;
			} else {
				Object[] inserts = new Object[] { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle()
								.getString("INVALID_RETRIEVE_FIELD", inserts));
			}

		}

	}

	/**
	 * Returns the data in a field at a given segment as a Byte. Calls
	 * getter of getByte(segmentName, fieldName, true);
	 *
	 * @param segmentName the name of the segment
	 * @param fieldName the name of the field specified in the segment
	 * @return value of the field as a Byte
	 * @throws SegmentNotFoundException
	 * @throws FieldNotFoundException
	 * @throws FieldConversionException
	 */
	@Override
	public byte getByte(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException,
			FieldConversionException {
		return this.getByte(segmentName, fieldName, true);
	}

    
    /**
     * Reads a byte by segment and field name. Pass callToUpper false only when both names are
     * already upper-cased, because the key lookup will not fold case.
     */
    public byte getByte(String segmentName, String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
        byte value = 0;
        if (callToUpper){
        	segmentName = segmentName.toUpperCase();
        	fieldName = fieldName.toUpperCase();
        }
        
    	try {
    		SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            // Key built the same way as the recordFields keys.
            FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
            if (fieldEntry == null) {
            	handleFieldNotFound(segmentEntry, fieldName);
            }
            Byte result = (Byte) getValue(fieldName, segmentEntry, fieldEntry, Byte.class);
    		// A null value comes back as 0 with lastColumnNull raised, because the primitive
    		// return type cannot carry null.
    		if (result == null) {
    			lastColumnNull = true;
    			value = 0;
    		}
    		else {
    			value = (byte) result;
    		}
    	} catch (Exception e) {
    		// Every failure in the try, including a missing segment, a missing field or a wrong
    		// result type, surfaces as FieldConversionException with the original exception as its
    		// cause.
    		Object[] inserts = { fieldName, segmentName, e.toString() };
            FieldConversionException fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getByte(String, String)", fce);
            }
            throw fce;
        }
        return value;
    }

    @Override
    public byte getByte(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        return getByte(fieldName, true);
    }
    
    /**
     * Reads a byte by bare field name. The owning segment comes from getFieldEntryAndSegName
     * rather than from the caller.
     */
    public byte getByte(String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        byte value = 0;
        FieldEntry fieldEntry = null;
        String segmentName = null;

        if (callToUpper){
        	fieldName = fieldName.toUpperCase();
        }
        
    	try {
            // If this throws, segmentName stays null. The catch block relies on that to tell a
            // failed name lookup from a failed read.
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;
            SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            Byte result = (Byte) getValue(fieldName, segmentEntry, fieldEntry, Byte.class);
    		// Null reads as 0 here too, but lastColumnNull is left as it is.
    		if (result == null) {
    			value = 0;
    		}
    		else {
    			value = (byte) result;
    		}
    	} catch (Exception e) {
            FieldConversionException fce;
            // segmentName is set, so the name resolved and the failure came from getSegmentEntry
            // or getValue.
            if (segmentName != null) {
                Object[] inserts = { fieldName, segmentName, e.toString() };
                fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
                
            } else {
                // The name did not resolve. Before reporting it, check whether some segment has a
                // secondary index field of that name, because that case gets a different message.
                Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
                boolean found = false;
                SegmentEntry segEntry = null;
                while (segEntryIter.hasNext()) {
                    segEntry = segEntryIter.next();
                    try {
                        // A DLIException from one segment only skips that segment. It does not
                        // stop the search or replace the original error.
                        if (segEntry.segment.containsField(fieldName)) {
                            if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                                found = true;
                                break;
                            }
                        }
                    } catch (DLIException e1) {
                        // Ignored; the search goes on with the next segment
                    }
                }
                // No secondary index field matched, so the original failure is reported without a
                // segment and kept as the cause.
                if (!found) {
                    Object[] inserts = { fieldName, e.toString() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT",
                            inserts), e);
                } else {
                    // segEntry still points at the segment where the loop broke off. This message
                    // carries no cause.
                    Object[] inserts = { fieldName, segEntry.segment.getName() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                            inserts));                    
                }
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getByte(String)", fce);
            }
            throw fce;
        }
        return value;
    }
    
    /**
     * Segment-qualified setter. Unlike the getters it always upper-cases both names, and it has no
     * flag to skip that.
     */
    @Override
    public void setByte(String segmentName, String fieldName, byte value) throws DLIException {
    	segmentName = segmentName.toUpperCase();
        fieldName = fieldName.toUpperCase();
        FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
        if (fieldEntry == null) {
        	// Runs only when the qualified key is absent. setValue still follows with the
        	// original, possibly null, entry.
        	handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
        }
    	setValue(segmentName, fieldEntry, fieldName, value);
    }
    
    /**
     * Sets a byte by bare field name. Only FieldNotFoundException is caught here, so ambiguity and
     * conversion errors reach the caller unchanged.
     */
    @Override
    public void setByte(String fieldName, byte value) throws DLIException {
        String segmentName = null;
        FieldEntry fieldEntry = null;
        fieldName = fieldName.toUpperCase();
        try {
            // A FieldNotFoundException thrown by setValue is caught below in the same way as one
            // from the lookup.
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;
        	setValue(segmentName, fieldEntry, fieldName, value);
        } catch (FieldNotFoundException e) {
            // Same secondary index search as in the getters, except that a DLIException from
            // containsField or getField leaves the method instead of being skipped.
            Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
            boolean found = false;
            SegmentEntry segEntry = null;
            while (segEntryIter.hasNext()) {
                segEntry = segEntryIter.next();
                if (segEntry.segment.containsField(fieldName)) {
                    if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                // The original exception is rethrown so the caller sees the real lookup failure.
                throw e;
            }
            // segEntry is the segment whose field of this name is a secondary index field. Writing
            // through the bare name is reported as a conversion error against that segment.
            Object[] inserts = { fieldName, segEntry.segment.getName() };
            throw new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                    inserts));
        }
    }

    /**
     * Upper-cases both names, then delegates.
     */
    @Override
    public int getInt(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
    	return getInt(segmentName, fieldName, true);
    }
    
    /**
     * Same flow as the segment-qualified getByte, with Integer as the requested type. A
     * non-Integer result fails the cast and is wrapped like any other error.
     */
    public int getInt(String segmentName, String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
        int value = 0;
        if (callToUpper){
        	segmentName = segmentName.toUpperCase();
            fieldName = fieldName.toUpperCase();
        }
        
    	try {
    		SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
            if (fieldEntry == null) {
            	handleFieldNotFound(segmentEntry, fieldName);
            }
            Integer result = (Integer) getValue(fieldName, segmentEntry, fieldEntry, Integer.class);
    		if (result == null) {
    			lastColumnNull = true;
    			value = 0;
    		}
    		else {
    			value = (int) result;
    		}
    	} catch (Exception e) {
    		Object[] inserts = { fieldName, segmentName, e.toString() };
            FieldConversionException fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getInt(String, String)", fce);
            }
            throw fce;
        }
        return value;
    }
    
    @Override
    public int getInt(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
    	// Upper-cases the field name, then delegates.
    	return getInt(fieldName, true);
    }
    
    /**
     * Same resolution and error mapping as getByte by field name, returning an int.
     */
    public int getInt(String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        int value = 0;
        FieldEntry fieldEntry = null;
        String segmentName = null;

        if (callToUpper){
        	fieldName = fieldName.toUpperCase();
        }
        
    	try {
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;
            SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            Integer result = (Integer) getValue(fieldName, segmentEntry, fieldEntry, Integer.class);
    		if (result == null) {
    			value = 0;
    		}
    		else {
    			value = (int) result;
    		}
    	} catch (Exception e) {
            FieldConversionException fce;
            // The name resolved, so the error is a read or conversion failure in that segment.
            if (segmentName != null) {
                Object[] inserts = { fieldName, segmentName, e.toString() };
                fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
                
            } else {
                // The name did not resolve, so look for a secondary index field of that name to
                // choose the message.
                Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
                boolean found = false;
                SegmentEntry segEntry = null;
                while (segEntryIter.hasNext()) {
                    segEntry = segEntryIter.next();
                    try {
                        if (segEntry.segment.containsField(fieldName)) {
                            if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                                found = true;
                                break;
                            }
                        }
                    } catch (DLIException e1) {
                        // Ignored; the search goes on with the next segment
                    }
                }
                if (!found) {
                    Object[] inserts = { fieldName, e.toString() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT",
                            inserts), e);
                } else {
                    Object[] inserts = { fieldName, segEntry.segment.getName() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                            inserts));                    
                }
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getInt(String)", fce);
            }
            throw fce;
        }
        return value;
    }
    
    /**
     * Always upper-cases both names before the key lookup.
     */
    @Override
    public void setInt(String segmentName, String fieldName, int value) throws DLIException {
    	segmentName = segmentName.toUpperCase();
        fieldName = fieldName.toUpperCase();
        FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
        if (fieldEntry == null) {
        	handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
        }
    	setValue(segmentName, fieldEntry, fieldName, value);
    }

    /**
     * Catches only FieldNotFoundException. Other DLIExceptions, including ones from the segment
     * search, propagate.
     */
    @Override
    public void setInt(String fieldName, int value) throws DLIException {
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
            while (segEntryIter.hasNext()) {
                segEntry = segEntryIter.next();
                if (segEntry.segment.containsField(fieldName)) {
                    if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                throw e;
            }
            Object[] inserts = { fieldName, segEntry.segment.getName() };
            throw new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                    inserts));
        }
    }

    /**
     * Upper-cases both names, then delegates.
     */
    @Override
    public short getShort(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
    	return getShort(segmentName, fieldName, true);
    }
    
    /**
     * Same flow as the other segment-qualified getters, with Short as the requested type.
     */
    public short getShort(String segmentName, String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
        short value = 0;
        if (callToUpper){
        	segmentName = segmentName.toUpperCase();
            fieldName = fieldName.toUpperCase();
        }
        
    	try {
    		SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
            if (fieldEntry == null) {
            	handleFieldNotFound(segmentEntry, fieldName);
            }
            Short result = (Short) getValue(fieldName, segmentEntry, fieldEntry, Short.class);
    		if (result == null) {
    			lastColumnNull = true;
    			value = 0;
    		}
    		else {
    			value = (short) result;
    		}
    	} catch (Exception e) {
    		Object[] inserts = { fieldName, segmentName, e.toString() };
            FieldConversionException fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getShort(String, String)", fce);
            }
            throw fce;
        }
        return value;
    }

    @Override
    public short getShort(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
    	return getShort(fieldName, true);
    }
    
    /**
     * Same flow as the other field-name getters, returning a short. A null value reads as 0
     * without touching lastColumnNull.
     */
    public short getShort(String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        short value = 0;
        FieldEntry fieldEntry = null;
        String segmentName = null;

        if (callToUpper){
        	fieldName = fieldName.toUpperCase();
        }
        
    	try {
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;
            SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            Short result = (Short) getValue(fieldName, segmentEntry, fieldEntry, Short.class);
    		if (result == null) {
    			value = 0;
    		}
    		else {
    			value = (short) result;
    		}
    	} catch (Exception e) {
            FieldConversionException fce;
            // A non-null segmentName means the name resolved before the failure.
            if (segmentName != null) {
                Object[] inserts = { fieldName, segmentName, e.toString() };
                fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
                
            } else {
                Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
                boolean found = false;
                SegmentEntry segEntry = null;
                while (segEntryIter.hasNext()) {
                    segEntry = segEntryIter.next();
                    try {
                        if (segEntry.segment.containsField(fieldName)) {
                            if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                                found = true;
                                break;
                            }
                        }
                    } catch (DLIException e1) {
                        // Ignored; the search goes on with the next segment
                    }
                }
                if (!found) {
                    Object[] inserts = { fieldName, e.toString() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT",
                            inserts), e);
                } else {
                    Object[] inserts = { fieldName, segEntry.segment.getName() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                            inserts));                    
                }
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getShort(String)", fce);
            }
            throw fce;
        }
        return value;
    }
    
    /**
     * Always upper-cases both names before the key lookup.
     */
    @Override
    public void setShort(String segmentName, String fieldName, short value) throws DLIException {
    	segmentName = segmentName.toUpperCase();
        fieldName = fieldName.toUpperCase();
        FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
        if (fieldEntry == null) {
        	handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
        }
    	setValue(segmentName, fieldEntry, fieldName, value);
    }

    /**
     * Only FieldNotFoundException triggers the secondary index search. Everything else propagates.
     */
    @Override
    public void setShort(String fieldName, short value) throws DLIException {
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
            while (segEntryIter.hasNext()) {
                segEntry = segEntryIter.next();
                if (segEntry.segment.containsField(fieldName)) {
                    if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                throw e;
            }
            Object[] inserts = { fieldName, segEntry.segment.getName() };
            throw new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                    inserts));
        }
    }

    @Override
    public long getLong(String segmentName, String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
    	// Upper-cases both names, then delegates.
    	return getLong(segmentName, fieldName, true);
    }
    
    /**
     * Same flow as the other segment-qualified getters, with Long as the requested type.
     */
    public long getLong(String segmentName, String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
        long value = 0;
        if (callToUpper){
        	segmentName = segmentName.toUpperCase();
        	fieldName = fieldName.toUpperCase();
        }
        
    	try {
    		SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
            if (fieldEntry == null) {
            	handleFieldNotFound(segmentEntry, fieldName);
            }
            Long result = (Long) getValue(fieldName, segmentEntry, fieldEntry, Long.class);
    		if (result == null) {
    			lastColumnNull = true;
    			value = 0;
    		}
    		else {
    			value = (long) result;
    		}
    	} catch (Exception e) {
    		Object[] inserts = { fieldName, segmentName, e.toString() };
            FieldConversionException fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getLong(String, String)", fce);
            }
            throw fce;
        }
        return value;
    }
    
    @Override
    public long getLong(String fieldName) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
    	return getLong(fieldName, true);
    }
    
    /**
     * Same flow as the other field-name getters, returning a long.
     */
    public long getLong(String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        long value = 0;
        FieldEntry fieldEntry = null;
        String segmentName = null;
        if (callToUpper){
        	fieldName = fieldName.toUpperCase();
        }
        
    	try {
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;
            SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            Long result = (Long) getValue(fieldName, segmentEntry, fieldEntry, Long.class);
    		if (result == null) {
    			value = 0;
    		}
    		else {
    			value = (long) result;
    		}
    	} catch (Exception e) {
            FieldConversionException fce;
            // A non-null segmentName means the name resolved before the failure.
            if (segmentName != null) {
                Object[] inserts = { fieldName, segmentName, e.toString() };
                fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
                
            } else {
                Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
                boolean found = false;
                SegmentEntry segEntry = null;
                while (segEntryIter.hasNext()) {
                    segEntry = segEntryIter.next();
                    try {
                        if (segEntry.segment.containsField(fieldName)) {
                            if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
                                found = true;
                                break;
                            }
                        }
                    } catch (DLIException e1) {
                        // Ignored; the search goes on with the next segment
                    }
                }
                if (!found) {
                    Object[] inserts = { fieldName, e.toString() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT",
                            inserts), e);
                } else {
                    Object[] inserts = { fieldName, segEntry.segment.getName() };
                    fce = new FieldConversionException(DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD",
                            inserts));                    
                }
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(this.getClass().getName(), "getLong(String)", fce);
            }
            throw fce;
        }
        return value;
    }
    
    /**
     * Always upper-cases both names before the key lookup.
     */
    @Override
    public void setLong(String segmentName, String fieldName, long value) throws DLIException {
    	segmentName = segmentName.toUpperCase();
        fieldName = fieldName.toUpperCase();
        FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);
        if (fieldEntry == null) {
        	handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
        }
    	setValue(segmentName, fieldEntry, fieldName, value);
    }


	@Override
	public void setLong(String fieldName, long value) throws SegmentNotFoundException, FieldNotFoundException,
			FieldAmbiguityException, FieldConversionException, DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;
		// This runs before the try, so a null name throws NullPointerException rather than any of
		// the declared exceptions.
		fieldName = fieldName.toUpperCase();
		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			setValue(segmentName, fieldEntry, fieldName, value);
		} catch (FieldNotFoundException e) {
			// See if caller just didn't realize this is a secondary index field. In
			// that case give better message.
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			// Only FieldNotFoundException reaches this block. Ambiguity and conversion failures go
			// to the caller unchanged. The scan checks every segment for a field of this name that
			// is a SecondaryIndexDatabaseField.
			boolean found = false;
			SegmentEntry segEntry = null;

			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();

				// containsField and getField are not guarded here, so a DLIException from them
				// leaves the method instead of the original FieldNotFoundException.
				if (segEntry.segment.containsField(fieldName)) {
					if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
						found = true;
					}
				}
			}

			// With no secondary index match, the original FieldNotFoundException is rethrown as it
			// is.
			if (!found)
				throw e;
			else {
				// This exception carries no cause, so the original lookup failure is not attached.
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}
	}

	@Override
	public float getFloat(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getFloat(segmentName, fieldName, true);
	}

	/**
	 * With callToUpper false the names are used as given. Hashtable lookups are case-sensitive, so
	 * the names must already match the case of the keys in recordFields.
	 */
	public float getFloat(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		float value = 0.0f;

		if (callToUpper) {
			// Make segment and field names all uppercase
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}

		// Every exception in this block, including SegmentNotFoundException and
		// FieldNotFoundException, is rethrown as FieldConversionException with the original as
		// cause.
		try {
			// Get SegmentEntry for segment
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			// The key is the segment and field joined by a dot. For example, "order" and "qty"
			// with callToUpper give "ORDER.QTY". The segment lookup above runs first, so an
			// unknown segment fails before this key is tried.
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				this.handleFieldNotFound(segmentEntry, fieldName);
			}

			Float result = (Float) getValue(fieldName, segmentEntry, fieldEntry, Float.class);

			// A null field value is returned as 0.0f, and lastColumnNull records it so a caller
			// can tell it from a stored zero.
			if (result == null) {
				value = 0.0f;
				lastColumnNull = true;
			} else {
				value = result.floatValue();
			}

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getFloat(String, String)", fce);
			}

			throw fce;
		}

		return value;
	}

	@Override
	public float getFloat(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return getFloat(fieldName, true);
	}

	public float getFloat(String fieldName, boolean callToUpper) throws SegmentNotFoundException, FieldNotFoundException,
			FieldAmbiguityException, FieldConversionException {
		float value = 0.0f;
		FieldEntry fieldEntry = null;
		// segmentName stays null until the bare-name lookup succeeds. The catch block uses this to
		// tell a lookup failure from a later one.
		String segmentName = null;

		if (callToUpper) {
			// Make field name uppercase
			fieldName = fieldName.toUpperCase();
		}

		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Now get SegmentEntry for it and get the value
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			Float result = (Float) getValue(fieldName, segmentEntry, fieldEntry, Float.class);

			// A null value is returned as 0.0f here and lastColumnNull is not touched.
			if (result == null) {
				value = 0.0f;
			} else {
				value = result.floatValue();
			}

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			FieldConversionException fce;
			// A non-null name means the lookup succeeded and the failure came from getSegmentEntry
			// or getValue.
			if (segmentName != null) {
				// getFieldEntryAndSegName was successful but general conversion failure
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// See if caller just didn't realize this is a secondary index field. In
				// that case give better message.
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				// The lookup itself failed, whether the field was not found or ambiguous. Check
				// whether the name belongs to a secondary index field in any segment.
				boolean found = false;
				SegmentEntry segEntry = null;

				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();

					// A DLIException from one segment is ignored so the scan still covers the
					// remaining segments.
					try {
						if (segEntry.segment.containsField(fieldName)) {
							if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
								found = true;
							}
						}
					} catch (DLIException e1) {
					}
				}

				// With no secondary index match, the message holds only the field name and the
				// original error, since no segment was resolved.
				if (!found) {
					Object[] inserts = { fieldName, e.toString() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = { fieldName, segEntry.segment.getName() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
				}
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getFloat(String)", fce);
			}

			throw fce;
		}

		return value;
	}

	/**
	 * handleFieldOrSegmentNotFound is reached only when the "SEGMENT.FIELD" key has no entry.
	 * Exceptions from it and from setValue are not wrapped.
	 */
	@Override
	public void setFloat(String segmentName, String fieldName, float value) throws DLIException {
		FieldEntry fieldEntry;

		// Make segment and field names all uppercase
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();

		// Get FieldEntry for field to set
		fieldEntry = recordFields.get(segmentName + "." + fieldName);

		if (fieldEntry == null) {
			this.handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
		}

		setValue(segmentName, fieldEntry, fieldName, value);
	}

	@Override
	public void setFloat(String fieldName, float value) throws DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;

		// Make field name uppercase
		fieldName = fieldName.toUpperCase();

		// Handling matches setLong(String, long). Only FieldNotFoundException gets the secondary
		// index check, and DLIException from that check propagates.
		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Set the Float
			setValue(segmentName, fieldEntry, fieldName, value);

		} catch (FieldNotFoundException e) {
			// See if caller just didn't realize this is a secondary index field. In
			// that case give better message.
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;

			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();

				if (segEntry.segment.containsField(fieldName)) {
					if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
						found = true;
					}
				}
			}

			if (!found)
				throw e;
			else {
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}
	}

	@Override
	public double getDouble(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getDouble(segmentName, fieldName, true);
	}

	/**
	 * Same lookup and wrapping as getFloat(String, String, boolean). A null value becomes 0.0 and
	 * sets lastColumnNull.
	 */
	public double getDouble(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		double value = 0.0;

		if (callToUpper) {
			// Make segment and field names all uppercase
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}

		try {
			// Get SegmentEntry for segment
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				this.handleFieldNotFound(segmentEntry, fieldName);
			}

			Double result = (Double) getValue(fieldName, segmentEntry, fieldEntry, Double.class);

			if (result == null) {
				value = 0.0;
				lastColumnNull = true;
			} else {
				value = result.doubleValue();
			}

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getDouble(String, String)", fce);
			}
			throw fce;
		}

		return value;
	}

	@Override
	public double getDouble(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return getDouble(fieldName, true);
	}

	/**
	 * Same lookup and error handling as getFloat(String, boolean). A null value becomes 0.0
	 * without setting lastColumnNull.
	 */
	public double getDouble(String fieldName, boolean callToUpper) throws SegmentNotFoundException,
			FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		double value = 0.0;
		FieldEntry fieldEntry = null;
		String segmentName = null;

		if (callToUpper) {
			// Make field names uppercase
			fieldName = fieldName.toUpperCase();
		}

		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Now get SegmentEntry for it and get the value
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			Double result = (Double) getValue(fieldName, segmentEntry, fieldEntry, Double.class);

			if (result == null) {
				value = 0.0;
			} else {
				value = result.doubleValue();
			}

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			FieldConversionException fce;
			if (segmentName != null) {
				// getFieldEntryAndSegName was successful but general conversion failure
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// See if caller just didn't realize this is a secondary index field. In
				// that case give better message.
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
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
					}
				}

				if (!found) {
					Object[] inserts = { fieldName, e.toString() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = { fieldName, segEntry.segment.getName() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
				}
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getDouble(String)", fce);
			}

			throw fce;
		}

		return value;
	}

	/**
	 * The names are always uppercased here. There is no callToUpper form of the setters.
	 */
	@Override
	public void setDouble(String segmentName, String fieldName, double value) throws DLIException {
		FieldEntry fieldEntry;

		// Make segment and field names all uppercase
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();

		// Get FieldEntry for field to set
		fieldEntry = recordFields.get(segmentName + "." + fieldName);

		if (fieldEntry == null) {
			this.handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
		}

		setValue(segmentName, fieldEntry, fieldName, value);
	}

	@Override
	public void setDouble(String fieldName, double value) throws DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;

		// Make field name uppercase
		fieldName = fieldName.toUpperCase();

		// Handling matches setLong(String, long). Ambiguity and conversion failures are not
		// caught.
		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Now set the Double
			setValue(segmentName, fieldEntry, fieldName, value);

		} catch (FieldNotFoundException e) {
			// See if caller just didn't realize this is a secondary index field. In
			// that case give better message.
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;

			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();

				if (segEntry.segment.containsField(fieldName)) {
					if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
						found = true;
					}
				}
			}

			if (!found)
				throw e;
			else {
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}
	}

	@Override
	public byte[] getBytes(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getBytes(segmentName, fieldName, true);
	}

	/**
	 * Unlike the numeric getters, a null value is returned as null rather than a default, and
	 * lastColumnNull is also set.
	 */
	public byte[] getBytes(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		byte[] value = null;

		if (callToUpper) {
			// Make segment and field names all uppercase
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}

		try {
			// Get SegmentEntry for segment
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				this.handleFieldNotFound(segmentEntry, fieldName);
			}

			value = (byte[]) getValue(fieldName, segmentEntry, fieldEntry, byte[].class);

			if (value == null) {
				lastColumnNull = true;
			}

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getBytes(String, String)", fce);
			}

			throw fce;
		}

		return value;
	}

	@Override
	public byte[] getBytes(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {

		return getBytes(fieldName, true);

	}

	/**
	 * A null value is returned as null and lastColumnNull is left unchanged.
	 */
	public byte[] getBytes(String fieldName, boolean callToUpper) throws SegmentNotFoundException,
			FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		byte[] value = null;
		FieldEntry fieldEntry = null;
		String segmentName = null;

		if (callToUpper) {
			// Make field name uppercase
			fieldName = fieldName.toUpperCase();
		}

		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Now get SegmentEntry for it and get the value
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			value = (byte[]) getValue(fieldName, segmentEntry, fieldEntry, byte[].class);

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			FieldConversionException fce;
			// A non-null name means the lookup succeeded and the failure came from getSegmentEntry
			// or getValue.
			if (segmentName != null) {
				// getFieldEntryAndSegName was successful but general conversion failure
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// See if caller just didn't realize this is a secondary index field. In
				// that case give better message.
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;

				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();

					// A DLIException from one segment is ignored so the scan still covers the
					// remaining segments.
					try {
						if (segEntry.segment.containsField(fieldName)) {
							if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
								found = true;
							}
						}
					} catch (DLIException e1) {
					}
				}

				if (!found) {
					Object[] inserts = { fieldName, e.toString() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = { fieldName, segEntry.segment.getName() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
				}
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getBytes(String)", fce);
			}

			throw fce;
		}

		return value;
	}

	/**
	 * A null value is handed to setValue as is. No check is made here.
	 */
	@Override
	public void setBytes(String segmentName, String fieldName, byte[] value) throws DLIException {
		FieldEntry fieldEntry;

		// Make segment and field names all uppercase
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();

		// Get FieldEntry for field to set
		fieldEntry = recordFields.get(segmentName + "." + fieldName);

		if (fieldEntry == null) {
			this.handleFieldOrSegmentNotFound(fieldEntry, segmentName, fieldName);
		}

		setValue(segmentName, fieldEntry, fieldName, value);
	}

	@Override
	public void setBytes(String fieldName, byte[] value) throws DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;

		// Make field name uppercase
		fieldName = fieldName.toUpperCase();

		// Handling matches setLong(String, long). Only FieldNotFoundException is caught.
		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Now set the byte array
			setValue(segmentName, fieldEntry, fieldName, value);

		} catch (FieldNotFoundException e) {
			// See if caller just didn't realize this is a secondary index field. In
			// that case give better message.
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;

			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();

				if (segEntry.segment.containsField(fieldName)) {
					if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
						found = true;
					}
				}
			}

			if (!found)
				throw e;
			else {
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}
	}

	/**
	 * This method returns the unconverted byte[] instead of the converted value.
	 */
	public byte[] getUnconvertedBytes(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getUnconvertedBytes(segmentName, fieldName, true);
	}

	/**
	 * This method returns the unconverted byte[] instead of the converted value.
	 */
	public byte[] getUnconvertedBytes(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		byte[] value = null;

		if (callToUpper) {
			// Make segment and field names all uppercase
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}

		try {
			// Get SegmentEntry for segment
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				this.handleFieldNotFound(segmentEntry, fieldName);
			}

			// fieldEntry can be null here only if handleFieldNotFound returned without throwing.
			value = getUnconvertedBytes(fieldName, segmentEntry, fieldEntry);

			if (value == null) {
				lastColumnNull = true;
			}

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getBytes(String, String)", fce);
			}

			throw fce;
		}

		return value;
	}

	/**
	 * This method returns the unconverted byte[] instead of the converted value.
	 */
	public byte[] getUnconvertedBytes(String fieldName) throws SegmentNotFoundException, FieldNotFoundException,
			FieldAmbiguityException, FieldConversionException {

		return getUnconvertedBytes(fieldName, true);

	}

	/**
	 * This method returns the unconverted byte[] instead of the converted value.
	 */
	public byte[] getUnconvertedBytes(String fieldName, boolean callToUpper) throws SegmentNotFoundException,
			FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		byte[] value = null;
		FieldEntry fieldEntry = null;
		String segmentName = null;

		if (callToUpper) {
			// Make field name uppercase
			fieldName = fieldName.toUpperCase();
		}

		try {

			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;

			// Now get SegmentEntry for it and get the value
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			value = getUnconvertedBytes(fieldName, segmentEntry, fieldEntry);

		} catch (Exception e) {
			// Convert any type of exception into a FieldConversionException
			FieldConversionException fce;
			// A non-null name means the lookup succeeded and the failure came from getSegmentEntry
			// or the read.
			if (segmentName != null) {
				// getFieldEntryAndSegName was successful but general conversion failure
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// See if caller just didn't realize this is a secondary index field. In
				// that case give better message.
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;

				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();

					// A DLIException from one segment is ignored so the scan still covers the
					// remaining segments.
					try {
						if (segEntry.segment.containsField(fieldName)) {
							if (segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
								found = true;
							}
						}
					} catch (DLIException e1) {
					}
				}

				if (!found) {
					Object[] inserts = { fieldName, e.toString() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = { fieldName, segEntry.segment.getName() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
				}
			}

			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(getClass().getName(), "getBytes(String)", fce);
			}

			throw fce;
		}

		return value;
	}


	/**
	 * The steps run in order: offsets, buffer allocation, flush, then segment presence. The null
	 * checks need the buffer and the presence table to exist first. A null return always comes
	 * with lastColumnNull set.
	 */
	private byte[] getUnconvertedBytes(String fieldName, SegmentEntry segmentEntry, FieldEntry fieldEntry)
			throws Exception {
		if (logger.isLoggable(Level.FINEST)) {
			Object[] parms = new Object[3];

			parms[0] = "fieldName: " + fieldName;
			parms[1] = "field offset: " + fieldEntry.getOffset();
			parms[2] = "field length: " + fieldEntry.getBaseField().getLength();
			logger.entering(this.getClass().getName(), "getBytes(String, SegmentEntry, FieldEntry)", parms);
		}

		// This must run before the allocation below, because recordLength is only valid after
		// offsets are calculated.
		if (calculateOffsets) {
			calculateSegmentOffsets();
		}

		if (ioarea == null) {
			ioarea = new byte[recordLength];
		}

		flushIOArea(this);
		if (segmentsExistInPath == null) {
			calculateSegmentsExistInIOArea();
		}

		// the segment is not present in the returned I/O area, so the column is null
		if (getAIB() != null && getAIB().getDBPCB().getStatusCode() == -14395 && getAIB().getOAUse() > 0
				&& !segmentsExistInPath.containsKey(segmentEntry.getSegment().getName())) {
			lastColumnNull = true;
			return null;
		}

		byte[] value;
		// A fixed-length segment always holds the full field, so only variable-length segments can
		// truncate it.
		if (segmentEntry.segment.isVariableLength()) {
			boolean fieldExists = true;

			UShortConverter llTypeConverter = new UShortConverter();
			// The first two bytes of the segment are read as an unsigned length (LL).
			int llValue = (Integer) llTypeConverter.readObject(ioarea, segmentEntry.recordOffset, 2, Integer.class,
					null);

			// the field ends beyond the segment's LL length
			if (llValue < fieldEntry.getOffset() + fieldEntry.getBaseField().getLength()) {
				fieldExists = false;
			}

			if (fieldExists == false) {
				lastColumnNull = true;
				value = null;
			} else {
				lastColumnNull = false;
				// The absolute position is the segment's record offset plus the field's offset
				// within the segment.
				value = fieldEntry.getBaseField()
						.getUnconvertedBytes(ioarea, segmentEntry.recordOffset + fieldEntry.getOffset());
			}
		} else {
			lastColumnNull = false;
			value = fieldEntry.getBaseField()
					.getUnconvertedBytes(ioarea, segmentEntry.recordOffset + fieldEntry.getOffset());
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(this.getClass().getName(), "getBytes(String, SegmentEntry, FieldEntry)", value);
		}
		return value;
	}

	public void setUnconvertedBytes(String segmentName, String fieldName, byte[] value)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		// Lookups are case-insensitive because recordFields keys are uppercase "SEGMENT.FIELD".
		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();

		// get the FieldEntry for this field
		FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

		if (fieldEntry == null) {
			FieldNotFoundException e = new FieldNotFoundException(
					"The field '" + fieldName + "' was not found in the segment '" + segmentName + "'.");
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "setUnconvertedBytes(String, String, byte[])", e);
			}
			throw e;
		}

		setUnconvertedBytes(segmentName, fieldEntry, fieldName, value);
	}

	public void setUnconvertedBytes(String fieldName, byte[] value) throws SegmentNotFoundException,
			FieldNotFoundException, FieldAmbiguityException, FieldConversionException, DLIException {
		String segmentName = null;
		FieldEntry fieldEntry = null;
		fieldName = fieldName.toUpperCase();

		FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
		fieldEntry = feas.fieldEntry;
		segmentName = feas.segName;
		setUnconvertedBytes(segmentName, fieldEntry, fieldName, value);
	}

	/**
	 * Shared write path for both public setters. The segment is resolved first, so an unknown
	 * segment fails before the SSA list or the buffer is touched. Any failure is rethrown as
	 * FieldConversionException with the original cause.
	 */
	private void setUnconvertedBytes(String segmentName, FieldEntry fieldEntry, String fieldName, byte[] value)
			throws FieldConversionException {
		if (logger.isLoggable(Level.FINEST)) {
			Object[] parms = new Object[5]; // number of parameters in the method
			parms[0] = "segmentName: " + segmentName;
			parms[1] = "fieldName: " + fieldName;
			parms[2] = "field offset: " + fieldEntry.getOffset();
			parms[3] = "field length: " + fieldEntry.getBaseField().getLength();
			String valueHex = "";
			for (int i = 0; i < value.length; i++)
				valueHex += Integer.toHexString(value[i] & 0xff);
			parms[4] = "value: " + valueHex;
			logger.entering(this.getClass().getName(),
					"setUnconvertedBytes(String, FieldEntry, String, byte[])", parms);
		}

		BaseField baseField = null;

		try {
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			// For path type 20, writing a field adds command code D for its segment to the SSA
			// list.
			if (pathType == UPDATE_PATH) {
				ssaList.addCommandCodeD(segmentName);
			}

			if (calculateOffsets) {
				calculateSegmentOffsets();
			}

			if (ioarea == null) {
				ioarea = new byte[recordLength];
			}

			// Created on the first write. It records every absolute range that has been written.
			if (modifiedFields == null) {
				modifiedFields = new TreeMap<Integer, Integer>();
			}

			// For example, a segment at record offset 32 holding a field at offset 8 writes at 40.
			int totalOffset = segmentEntry.recordOffset + fieldEntry.getOffset();
			baseField = fieldEntry.getBaseField();

			int length = baseField.getLength();
			// If offset 40 is written first with length 8 and then with length 4, the entry keeps
			// 8, so the earlier wider range stays covered.
			Integer oldLength = modifiedFields.put(totalOffset, length);
			// keep the larger of the old and new lengths for this offset
			if (oldLength != null && oldLength > length)
				modifiedFields.put(totalOffset, oldLength);

			baseField.setUnconvertedBytes(ioarea, totalOffset, value);

		} catch (Exception e) {
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(),
						"setUnconvertedBytes(String, FieldEntry, String, byte[]", fce);
			}
			throw fce;
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(this.getClass().getName(), "setUnconvertedBytes(String, FieldEntry, String, byte[])");
		}
	}

	/*
	 * BigDecimal methods
	 */

	@Override
	public BigDecimal getBigDecimal(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getBigDecimal(segmentName, fieldName, true);
	}

	/**
	 * Both names are uppercased here whatever callToUpper says.
	 */
	public BigDecimal getBigDecimal(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		// initialize value
		BigDecimal value = null;

		segmentName = segmentName.toUpperCase();
		fieldName = fieldName.toUpperCase();

		try {
			// get the SegmentEntry for this field
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			// get the FieldEntry for this field
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				handleFieldNotFound(segmentEntry, fieldName);
			}
			value = (BigDecimal) getValue(fieldName, segmentEntry, fieldEntry, BigDecimal.class);
			if (value == null) {
				lastColumnNull = true;
			}

		} catch (Exception e) {
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getBigDecimal(String, String)", fce);
			}
			throw fce;
		}

		return value;
	}

	@Override
	public BigDecimal getBigDecimal(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return getBigDecimal(fieldName, true);
	}

	/**
	 * Pass callToUpper as false only when fieldName is already uppercase, because the lookup is
	 * case-sensitive.
	 */
	public BigDecimal getBigDecimal(String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		// initialize value
		BigDecimal value = null;

		FieldEntry fieldEntry = null;
		String segmentName = null;

		if (callToUpper) {
			fieldName = fieldName.toUpperCase();
		}

		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			// get the SegmentEntry for this field
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			value = (BigDecimal) getValue(fieldName, segmentEntry, fieldEntry, BigDecimal.class);

		} catch (Exception e) {
			FieldConversionException fce;
			// A non-null segmentName means the field was resolved and the failure came later,
			// during segment lookup or conversion. A null segmentName means resolving the
			// unqualified name failed.
			if (segmentName != null) {
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// check whether the field is a secondary index field of a segment
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;
				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();
					try {
						if (segEntry.segment.containsField(fieldName) && segEntry.segment
								.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
							found = true;
						}
					} catch (DLIException e1) {
						// ignored
					}
				}
				if (!found) {
					// Only this message keeps the original exception as its cause.
					// INVALID_RETRIEVE_FIELD is raised without one.
					Object[] inserts = { fieldName, e.toString() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = { fieldName, segEntry.segment.getName() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getBigDecimal(String)", fce);
			}
			throw fce;
		}

		return value;
	}

	@Override
	public void setBigDecimal(final String segmentName, final String fieldName, BigDecimal value) throws DLIException {
		final String uSegName = segmentName.toUpperCase();
		final String uFieldName = fieldName.toUpperCase();
		FieldEntry fieldEntry = recordFields.get(uSegName + "." + uFieldName);

		if (fieldEntry == null) {
			handleFieldOrSegmentNotFound(fieldEntry, uSegName, uFieldName);
		}

		setValue(uSegName, fieldEntry, uFieldName, value);
	}

	@Override
	public void setBigDecimal(String fieldName, BigDecimal value) throws DLIException {
		FieldEntry fieldEntry = null;
		String segmentName = null;
		fieldName = fieldName.toUpperCase();
		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			setValue(segmentName, fieldEntry, fieldName, value);
		} catch (FieldNotFoundException e) {
			// check whether the field is a secondary index field of a segment
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;
			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();
				if (segEntry.segment.containsField(fieldName)
						&& segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
					found = true;
				}
			}
			if (!found) {
				throw e;
			} else {
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}

	}

	/*
	 * Date methods
	 */

	@Override
	public Date getDate(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getDate(segmentName, fieldName, true);
	}

	/**
	 * Unlike the BigDecimal variant, names are uppercased only when callToUpper is true.
	 */
	public Date getDate(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		// initialize value
		Date value = null;

		if (callToUpper) {
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}

		try {
			// get the SegmentEntry for this field
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			// get the FieldEntry for this field
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				handleFieldNotFound(segmentEntry, fieldName);
			}
			value = (Date) getValue(fieldName, segmentEntry, fieldEntry, Date.class);
			if (value == null) {
				lastColumnNull = true;
			}

		} catch (Exception e) {
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getDate(String, String)", fce);
			}
			throw fce;
		}

		return value;
	}

	@Override
	public Date getDate(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return getDate(fieldName, true);
	}

	/**
	 * Same resolution and error mapping as getBigDecimal(String, boolean), applied to Date.
	 */
	public Date getDate(String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		// initialize value
		Date value = null;

		FieldEntry fieldEntry = null;
		String segmentName = null;

		if (callToUpper) {
			fieldName = fieldName.toUpperCase();
		}

		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			// get the SegmentEntry for this field
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			value = (Date) getValue(fieldName, segmentEntry, fieldEntry, Date.class);

		} catch (Exception e) {
			FieldConversionException fce;
			if (segmentName != null) {
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// check whether the field is a secondary index field of a segment
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;
				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();
					try {
						if (segEntry.segment.containsField(fieldName) && segEntry.segment
								.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
							found = true;
						}
					} catch (DLIException e1) {
						// ignored
					}
				}
				if (!found) {
					Object[] inserts = { fieldName, e.toString() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = { fieldName, segEntry.segment.getName() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getDate(String)", fce);
			}
			throw fce;
		}

		return value;
	}

	@Override
	public void setDate(final String segmentName, final String fieldName, Date value) throws DLIException {
		final String uSegName = segmentName.toUpperCase();
		final String uFieldName = fieldName.toUpperCase();
		FieldEntry fieldEntry = recordFields.get(uSegName + "." + uFieldName);

		if (fieldEntry == null) {
			handleFieldOrSegmentNotFound(fieldEntry, uSegName, uFieldName);
		}

		setValue(uSegName, fieldEntry, uFieldName, value);
	}

	@Override
	public void setDate(String fieldName, Date value) throws DLIException {
		FieldEntry fieldEntry = null;
		String segmentName = null;
		fieldName = fieldName.toUpperCase();
		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			setValue(segmentName, fieldEntry, fieldName, value);
		} catch (FieldNotFoundException e) {
			// check whether the field is a secondary index field of a segment
			Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
			boolean found = false;
			SegmentEntry segEntry = null;
			while (segEntryIter.hasNext()) {
				segEntry = segEntryIter.next();
				if (segEntry.segment.containsField(fieldName)
						&& segEntry.segment.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
					found = true;
				}
			}
			if (!found) {
				throw e;
			} else {
				Object[] inserts = { fieldName, segEntry.segment.getName() };
				throw new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
			}
		}

	}

	/*
	 * Time methods
	 */

	@Override
	public Time getTime(String segmentName, String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		return getTime(segmentName, fieldName, true);
	}

	/**
	 * Names are uppercased only when callToUpper is true. Any failure is wrapped as
	 * FieldConversionException.
	 */
	public Time getTime(String segmentName, String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
		// initialize value
		Time value = null;

		if (callToUpper) {
			segmentName = segmentName.toUpperCase();
			fieldName = fieldName.toUpperCase();
		}

		try {
			// get the SegmentEntry for this field
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);

			// get the FieldEntry for this field
			FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

			if (fieldEntry == null) {
				handleFieldNotFound(segmentEntry, fieldName);
			}
			value = (Time) getValue(fieldName, segmentEntry, fieldEntry, Time.class);
			if (value == null) {
				lastColumnNull = true;
			}

		} catch (Exception e) {
			Object[] inserts = { fieldName, segmentName, e.toString() };
			FieldConversionException fce = new FieldConversionException(
					DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTime(String, String)", fce);
			}
			throw fce;
		}

		return value;
	}

	@Override
	public Time getTime(String fieldName)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		return getTime(fieldName, true);
	}

	/**
	 * Same resolution and error mapping as getBigDecimal(String, boolean), applied to Time.
	 */
	public Time getTime(String fieldName, boolean callToUpper)
			throws SegmentNotFoundException, FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
		// initialize value
		Time value = null;

		FieldEntry fieldEntry = null;
		String segmentName = null;

		if (callToUpper) {
			fieldName = fieldName.toUpperCase();
		}

		try {
			FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
			fieldEntry = feas.fieldEntry;
			segmentName = feas.segName;
			// get the SegmentEntry for this field
			SegmentEntry segmentEntry = getSegmentEntry(segmentName);
			value = (Time) getValue(fieldName, segmentEntry, fieldEntry, Time.class);

		} catch (Exception e) {
			FieldConversionException fce;
			if (segmentName != null) {
				Object[] inserts = { fieldName, segmentName, e.toString() };
				fce = new FieldConversionException(
						DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
			} else {
				// check whether the field is a secondary index field of a segment
				Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
				boolean found = false;
				SegmentEntry segEntry = null;
				while (segEntryIter.hasNext()) {
					segEntry = segEntryIter.next();
					try {
						if (segEntry.segment.containsField(fieldName) && segEntry.segment
								.getField(fieldName) instanceof SecondaryIndexDatabaseField) {
							found = true;
						}
					} catch (DLIException e1) {
						// ignored
					}
				}
				if (!found) {
					Object[] inserts = { fieldName, e.toString() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", inserts), e);
				} else {
					Object[] inserts = { fieldName, segEntry.segment.getName() };
					fce = new FieldConversionException(
							DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", inserts));
				}
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.throwing(this.getClass().getName(), "getTime(String)", fce);
			}
			throw fce;
		}

		return value;
	}

	AIB aib;
	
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
				// the segment's record offset plus LL bytes.
				if(fieldEntry.getBaseField().getType().equals(Array.class)) {
					((ArrayConverter)fieldEntry.getBaseField().getTypeConverter()).setSegmentEndingArray(true);
					byte[] io = Arrays.copyOf(ioarea, segmentEntry.recordOffset + llValue);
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
 //$NON-NLS-1$

    /**
     * This method attempts to get the object for the specified segment and field name.
     *
     */
    @Override
    public Object getObject(String segmentName, String fieldName)
            throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {
        return getObject(segmentName, fieldName, true);
    }

    /**
     * Keys in recordFields are uppercase; with callToUpper false the caller must pass names
     * already in uppercase.
     */
    public Object getObject(String segmentName, String fieldName, boolean callToUpper)
            throws SegmentNotFoundException, FieldNotFoundException, FieldConversionException {

        Object value = null;
        if (callToUpper) {
            segmentName = segmentName.toUpperCase();
            fieldName = fieldName.toUpperCase();
        }

        try {

            SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            // Field lookup uses the qualified key "SEGMENT.FIELD". A known segment with an unknown
            // field is handled on the next lines.
            FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName);

            if (fieldEntry == null) {
                // This call always throws, so getValue is never reached with a null field entry.
                handleFieldNotFound(segmentEntry, fieldName);
            }

            value = getValue(fieldName, segmentEntry, fieldEntry, null);

            // Set the last column as being accessed and it is null
            if (value == null) {
                lastColumnNull = true;
            }
        }
        catch (Exception e) {

            // Every failure in the try block, including segment or field not found, reaches the
            // caller as a FieldConversionException with the original exception as its cause.
            FieldConversionException fce;
            Object[] inserts = { fieldName, segmentName, e.toString() };
            fce = new FieldConversionException(
                    DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e); //$NON-NLS-1$
            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "getObject(String, String)", fce); //$NON-NLS-1$
            }
            throw fce;
        }

        return value;
    }

    /**
     * This method attempts to get the object for the specified field name. It searches all of the segments in the
     * segment hierarchy for a field of the specified name. If more than one field by that name is found, or no field
     * is found by that name, a FieldConversionException is thrown.
     *
     * @param fieldName the field name to get
     * @return the object that was read from the I/O area
     */

    @Override
    public Object getObject(String fieldName) throws SegmentNotFoundException,
            FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        return getObject(fieldName, true);
    }

    /**
     * An unqualified name must match a retrievable field in exactly one segment of the path.
     */
    public Object getObject(String fieldName, boolean callToUpper) throws SegmentNotFoundException,
            FieldNotFoundException, FieldAmbiguityException, FieldConversionException {
        Object value = null;
        FieldEntry fieldEntry = null;
        String segmentName = null;

        if (callToUpper) {
            fieldName = fieldName.toUpperCase();
        }

        try {
            // Locate the segment name
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);
            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;

            SegmentEntry segmentEntry = getSegmentEntry(segmentName);
            value = getValue(fieldName, segmentEntry, fieldEntry, null);
        }
        catch (Exception e) {
            FieldConversionException fce;

            // If we know what segment it is, it is a field conversion problem
            if (segmentName != null) {
                Object[] inserts = { fieldName, segmentName, e.toString() };
                fce = new FieldConversionException(
                        DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION", inserts), e);
            }
            // otherwise, some other kind of problem.
            else {
                // segmentName is null only when the field lookup itself failed. A secondary index
                // field of that name anywhere in the path gets its own message, and the scan stops
                // at the first segment that has one.
                Iterator<SegmentEntry> segEntryIter = segments.values().iterator();

                boolean found = false;
                SegmentEntry segEntry = null;

                while (segEntryIter.hasNext() && !found) {
                    segEntry = segEntryIter.next();
                    try {
                        if (segEntry.segment.containsField(fieldName)) {
                            BaseField baseField = segEntry.segment.getField(fieldName);
                            if (baseField instanceof SecondaryIndexDatabaseField) {
                                found = true;
                            }
                        }
                    } catch (DLIException e1) {
                        // ignore
                    }
                }

                if (!found) {

                    Object[] inserts = { fieldName, e.toString() };
                    fce = new FieldConversionException(
                            DLIErrorMessages.getIMSBundle().getString("FIELD_CONVERSION_NO_SEGMENT", //$NON-NLS-1$
                                    inserts),
                            e);

                } else {
                    // segEntry is the segment where the scan stopped, which holds the secondary
                    // index field.
                    Object[] inserts = { fieldName, segEntry.segment.getName() };
                    fce = new FieldConversionException(
                            DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", //$NON-NLS-1$
                                    inserts));
                }
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "getObject(String)", fce); //$NON-NLS-1$
            }
            throw fce;
        }
        return value;
    }

    @Override
    public void setObject(String segmentName, String fieldName, Object value) throws DLIException {
        // Unlike getObject, names are always uppercased here.
        segmentName = segmentName.toUpperCase();
        fieldName = fieldName.toUpperCase();
        FieldEntry fieldEntry = recordFields.get(segmentName + "." + fieldName); //$NON-NLS-1$

        if (fieldEntry == null) {
            FieldNotFoundException e = new FieldNotFoundException(
                    "The field '" + fieldName + "' was not found in the segment '" + segmentName + "'.");

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "setObject(String, String, Object)", e); //$NON-NLS-1$
            }
            throw e;
        }
        setValue(segmentName, fieldEntry, fieldName, value);
    }

    @Override
    public void setObject(String fieldName, Object value) throws DLIException {
        String segmentName = null;
        FieldEntry fieldEntry = null;

        fieldName = fieldName.toUpperCase();

        try {
            // Locate the segment name
            FieldEntryAndSegName feas = getFieldEntryAndSegName(fieldName);

            fieldEntry = feas.fieldEntry;
            segmentName = feas.segName;

            setValue(segmentName, fieldEntry, fieldName, value);
        }

        catch (FieldNotFoundException e) {
            // Only a not-found failure is looked at again here; ambiguity and conversion errors
            // pass straight to the caller.
            Iterator<SegmentEntry> segEntryIter = segments.values().iterator();
            boolean found = false;
            SegmentEntry segEntry = null;

            while (segEntryIter.hasNext() && !found) {
                segEntry = segEntryIter.next();
                if (segEntry.segment.containsField(fieldName)) {
                    BaseField baseField = segEntry.segment.getField(fieldName);
                    if (baseField instanceof SecondaryIndexDatabaseField) {
                        found = true;
                    }
                }
            }
            if (!found) {
                throw e;
            } else {

                Object[] inserts = { fieldName, segEntry.segment.getName() };
                throw new FieldConversionException(
                        DLIErrorMessages.getIMSBundle().getString("INVALID_RETRIEVE_FIELD", //$NON-NLS-1$
                                inserts));
            }
        }
    }

    /**
     * We were unable to find a field entry with the specified field name and segment name. It could be that we found
     * the segment but didn't find a field by the specified name. It might be that we found the segment and we found
     * the field, but the field was not set to be retrieved.
     *
     * @param segmentEntry the segment entry generated for the field name specified by the user
     * @param fieldName the field name specified by the user
     *
     * @throws FieldNotFoundException
     */
    private void handleFieldNotFound(SegmentEntry segmentEntry, String fieldName)
            throws SegmentNotFoundException, FieldNotFoundException {
        // get a collection of all the fields in this segment
        DatabaseSegment segment = segmentEntry.segment;

        Collection<BaseField> fields = segment.getFields();
        Iterator<BaseField> fieldIter = fields.iterator();
        BaseField baseField = null;
        boolean found = false;

        // search the segment for a field with a matching name
        while (fieldIter.hasNext() && !found) {
            baseField = fieldIter.next();
            // The compare is exact, so fieldName must already be uppercase to match.
            if (baseField.getName().equals(fieldName)) {
                // found the field, but it wasn't set to be retrieved, so it won't be put in the segment
                // recordFields list.
                found = true;
            }
        }

        // didn't find the field
        if (!found) {
            Object[] inserts = { fieldName, segmentEntry.segment.getName() };
            FieldNotFoundException e = new FieldNotFoundException(
                    DLIErrorMessages.getIMSBundle().getString("FIELD_NOT_FOUND", inserts)); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "handleFieldNotFound(SegmentEntry, String)", e); //$NON-NLS-1$
            }
            throw e;
        }

        // found the field, but it wasn't set to be retrieved.
        Object[] inserts = { fieldName, segmentEntry.segment.getName() };
        // The field is defined in the segment but has no entry in recordFields, so it is reported
        // as not marked for retrieval. This method always throws.
        FieldNotFoundException e = new FieldNotFoundException(
                DLIErrorMessages.getIMSBundle().getString("FIELD_NOT_MARKED_FOR_RETRIEVAL", inserts)); //$NON-NLS-1$

        if (logger.isLoggable(Level.FINER)) {
            logger.throwing(getClass().getName(), "handleFieldNotFound(SegmentEntry, String)", e); //$NON-NLS-1$
        }
        throw e;
    }

    /**
     * We couldn't find the field named by the user. This can happen if the user specified a segment name and we
     * couldn't find it or it can happen if the user specified a field name in the segment and we couldn't find it.
     *
     * @param fieldEntry
     * @param segmentName
     * @param fieldName
     *
     * @throws SegmentNotFoundException could not find a segment by that name in the path
     * @throws FieldNotFoundException found the specified segment, but could not find the field in that segment.
     */
    private void handleFieldOrSegmentNotFound(FieldEntry fieldEntry, String segmentName, String fieldName)
            throws FieldNotFoundException, SegmentNotFoundException {
        // assume that we can't find the segment and then we find something different
        boolean found = false;

        // search for the specified segment
        Iterator<SegmentEntry> iter = segments.values().iterator();
        while (iter.hasNext() && !found) {
            SegmentEntry entry = iter.next();
            DatabaseSegment segment = entry.segment;
            if (segment.getName().equals(segmentName)) {
                // found the segment, but did not locate the field
                found = true;
            }
        }

        // found the segment, but not the field
        if (found) {
            Object[] inserts = { fieldName, segmentName };
            FieldNotFoundException e = new FieldNotFoundException(
                    DLIErrorMessages.getIMSBundle().getString("FIELD_NOT_FOUND", inserts)); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "handleFieldOrSegmentNotFound(FieldEntry, String, String)", e); //$NON-NLS-1$
            }
            throw e;
        }
        // couldn't find the segment in the list..build a list of valid segment names
        else {
            Object[] inserts = new Object[2];
            inserts[0] = segmentName;
            SegmentEntry entry = null;
            StringBuffer sb = new StringBuffer();

            // The message lists every segment in the path in depth order, separated by single
            // spaces.
            iter = segments.values().iterator();
            while (iter.hasNext()) {
                entry = iter.next();
                sb.append(entry.segment.getName());
                if (iter.hasNext()) {
                    sb.append(" ");
                }
            }
            inserts[1] = sb.toString();
            SegmentNotFoundException e = new SegmentNotFoundException(DLIErrorMessages.getIMSBundle().getString(
                    "SEGMENT_NOT_IN_PATH", inserts)); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "handleFieldOrSegmentNotFound(FieldEntry, String, String)", e); //$NON-NLS-1$
            }
            throw e;
        }
    }

    /**
     * This method looks through all segments in the path and attempts to locate the field entry specified by the end
     * user. If more than one such entry is located, an exception is thrown. If no such entry is found, an exception is
     * thrown.
     *
     * @param fieldName the name of the field to locate
     * @return the field entry that was located for the specified field name.
     *
     * @throws DLIException
     * @throws FieldAmbiguityException
     * @throws FieldNotFoundException
     * @throws SegmentNotFoundException
     */
    private FieldEntryAndSegName getFieldEntryAndSegName(String fieldName)
            throws FieldNotFoundException, FieldAmbiguityException, SegmentNotFoundException, DLIException {
        String segmentName = null;

        FieldEntryAndSegName value = new FieldEntryAndSegName();
        boolean found = false;

        Collection<SegmentEntry> segs = segments.values();
        for (SegmentEntry se : segs) {
            segmentName = se.getSegment().getName();

            if (recordFields.containsKey(segmentName + "." + fieldName)) {
                // A second segment holding the same field name is an error, and the message names
                // both segments.
                if (found) {
                    Object[] inserts = { fieldName, value.segName, segmentName };
                    FieldAmbiguityException e = new FieldAmbiguityException(
                            DLIErrorMessages.getIMSBundle().getString("FIELD_AMBIGUITY", inserts)); //$NON-NLS-1$

                    if (logger.isLoggable(Level.FINER)) {
                        logger.throwing(getClass().getName(), "getFieldEntryAndSegName(String)", e); //$NON-NLS-1$
                    }
                    throw e;
                }

                try {
                    // The entry is taken from the segment itself, not from recordFields, which
                    // only served as the membership test.
                    value.fieldEntry = se.getSegment().getFieldEntry(fieldName);
                    value.segName = segmentName;
                    found = true;
                }
                catch (DLIException e) {
                    throw e;
                }

            }
        }

        if (!found) {
            Object[] inserts = { fieldName };

            FieldNotFoundException e = new FieldNotFoundException(
                    DLIErrorMessages.getIMSBundle().getString("FIELD_NOT_FOUND_NO_SEGMENT_NAME", inserts)); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "getFieldEntryAndSegName(String)", e); //$NON-NLS-1$
            }
            throw e;
        }

        return value;
    }

    /**
     * This method gets the data type for the specified segment and field name.
     *
     * @param segName the DB segment that contains the field
     * @param fieldName the name of the field to retrieve
     * @return the data type for the specified field
     */
    public Class<?> getFieldDataType(String segName, String fieldName) {
        String segmentAndField = segName + "." + fieldName;
        FieldEntry fieldEntry = recordFields.get(segmentAndField);
        // The pair must be present in recordFields under uppercase names; names are not uppercased
        // here.
        return fieldEntry.getBaseField().getType();
    }

    public void addSegment(DatabaseSegment segment, Hashtable<String, FieldEntry> sensitiveFields) {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "addSegment(DatabaseSegment, Hashtable<String, FieldEntry>)", //$NON-NLS-1$
                    "segmentName: " + segment.getName()); //$NON-NLS-1$
        }

        // Force calculation of the offsets in the segment, since this has changed
        calculateOffsets = true;

        SegmentEntry entry = new SegmentEntry(segment);
        // Keying by depth makes ascending iteration top-down order, and a second segment at the
        // same depth replaces the first one.
        segments.put(Integer.valueOf(segment.getHierarchicDepth()), entry);

        Enumeration<String> keyEnum = sensitiveFields.keys();
        String fullyQualifiedName = null;
        while (keyEnum.hasMoreElements()) {
            fullyQualifiedName = keyEnum.nextElement();
            // Entries from the caller overwrite any entry already held under the same qualified
            // name.
            recordFields.put(fullyQualifiedName, sensitiveFields.get(fullyQualifiedName));
        }

        // For variable length segment see if it's LL field has been added to recordFields.
        // If it hasn't then we need to manually add it.
        if (segment.isVariableLength()) {

            // Let's indicate the hierarchy is variable length
            isVariableLength = true;

            FieldEntry llField = segment.getLLField();

            String fullyQualifiedLLName = segment.getName() + "." + llField.getBaseField().getName();
            // The LL field is added only when the caller did not supply it, so a variable-length
            // segment always has its length prefix addressable.
            if (recordFields.get(fullyQualifiedLLName) == null) {
                recordFields.put(fullyQualifiedLLName, llField);
            }

        }

        // For any map controlfields that do not already exist into the record fields, add them in.
        if (segment.hasMaps()) {

            // Enumerate of the map control field names
            Enumeration<String> controlFieldNames = segment.controlFieldToMapReference.keys();

            String controlFieldName = null;
            while (controlFieldNames.hasMoreElements()) {

                // Get name of control field
                controlFieldName = controlFieldNames.nextElement();

                // Find map associated with control field
                DBMapImpl map = segment.controlFieldToMapReference.get(controlFieldName);

                // Skip maps whose control field lives in another segment
                if (map.getControlSegmentName() == null || map.getControlSegmentName().isEmpty()) {

                    // Setup the fully qualified name
                    String fullyQualifiedControlField = segment.getName() + "." + controlFieldName;

                    // Only control fields in this segment are added here, and an existing entry is
                    // never replaced.
                    if (recordFields.get(fullyQualifiedControlField) == null) {

                        FieldEntry controlField; // Find the field entry

                        try {
                            controlField = segment.getFieldEntry(controlFieldName);
                        }
                        catch (DLIException e) {
                            // Wrapped because this method declares no checked exceptions.
                            throw new RuntimeException(e);
                        }

                        recordFields.put(fullyQualifiedControlField, controlField);
                    }
                }
            }
        }

        if (logger.isLoggable(Level.FINEST)) {
            logger.exiting(getClass().getName(), "addSegment(DatabaseSegment, Hashtable<String, FieldEntry>)"); //$NON-NLS-1$
        }

    }

    /**
     * Add the specified segment to this path.
     *
     * @param segment
     */
    public void addSegment(DatabaseSegment segment) {

        if (logger.isLoggable(Level.FINER)) {
            logger.entering(getClass().getName(), "addSegment(DatabaseSegment)", "segmentName: " + segment.getName()); //$NON-NLS-1$
        }

        // Force calculation of the offsets in the segment, since this has changed
        calculateOffsets = true;

        SegmentEntry entry = new SegmentEntry(segment);

        // Integer key is used to order map contents
        segments.put(Integer.valueOf(segment.getHierarchicDepth()), entry);

        // Is this hierarchy variable length
        if (segment.isVariableLength()) {
            isVariableLength = true;
        }

        Iterator<FieldEntry> iter = segment.getFieldEntries().iterator();
        FieldEntry fieldEntry = null;
        DatabaseField dbField = null;
        String segmentName = segment.getName();
        String keyName = null;
        int keyType = -1;

        while (iter.hasNext()) {
            fieldEntry = iter.next();
            keyName = segmentName + "." + fieldEntry.getBaseField().getName();
            // Unlike the other overload, every field entry of the segment is added, under its
            // qualified name.
            recordFields.put(keyName, fieldEntry);

            // For paths of type 30, remember the fields whose key type is 2201
            if (this.pathType == INSERT_PATH) {
                // pathType must be set before segments are added, because the check is made here
                // at add time and not later.
                dbField = (DatabaseField) fieldEntry.getBaseField();
                keyType = dbField.getKeyType();
                if (keyType == 2201) {
                    DefaultInfo info = new DefaultInfo(entry, fieldEntry, keyType);
                    defaultFields.put(keyName, info);
                }
            }

        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(getClass().getName(), "addSegment(DatabaseSegment)"); //$NON-NLS-1$
        }
    }

    /**
     * Locate a segment entry based on the segment name.
     *
     * @param segmentName the segment name
     * @return a segment entry
     *
     * @throws SegmentNotFoundException not segment found by the specified name
     */
    public SegmentEntry getSegmentEntry(String segmentName) throws SegmentNotFoundException {
        // A linear scan in depth order by exact name; the first match wins.
        Iterator<SegmentEntry> iter = segments.values().iterator();
        SegmentEntry entry = null;
        boolean found = false;

        while (iter.hasNext() && !found) {
            entry = iter.next();
            if (entry.segment.getName().equals(segmentName)) {
                found = true;
            }
        }

        // could not locate the segment entry, throw an exception
        if (!found) {
            Object[] inserts = new Object[2];
            inserts[0] = segmentName;
            iter = segments.values().iterator();
            entry = null;
            StringBuffer sb = new StringBuffer();

            while (iter.hasNext()) {
                entry = iter.next();

                sb.append(entry.segment.getName());
                if (iter.hasNext()) {
                    sb.append(" "); //$NON-NLS-1$
                }
            }
            inserts[1] = sb.toString();
            SegmentNotFoundException e = new SegmentNotFoundException(
                    DLIErrorMessages.getIMSBundle().getString("SEGMENT_NOT_IN_PATH", inserts)); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINER)) {
                logger.throwing(getClass().getName(), "getSegmentEntry(String)", e); //$NON-NLS-1$
            }
            throw e;
        }

        return entry;
    }

    /**
     * Locate the segment based on the segment name.
     *
     * @param segmentName the segment name
     * @return the database segment entry
     *
     * @throws SegmentNotFoundException not segment found by the specified name
     */
    DatabaseSegment getSegment(String segmentName) throws SegmentNotFoundException {

        SegmentEntry entry = getSegmentEntry(segmentName);

        return entry.segment;
    }

    /**
     * This method looks through all the segments in the path and sets the record offset of each segment and the
     * total record length.
     *
     */
    void calculateSegmentOffsets() {

        // Offsets accumulate in depth order. Example: lengths 20, 30 and 10 give offsets 0, 20 and
        // 50 and a recordLength of 60.
        recordLength = 0;
        Iterator<SegmentEntry> iter = segments.values().iterator();
        SegmentEntry entry = null;

        while (iter.hasNext()) {
            entry = iter.next();
            entry.recordOffset = recordLength;
            recordLength += entry.segment.getLength();
        }

        // Cleared so offsets are recalculated only after a later addSegment sets the flag again.
        calculateOffsets = false;
    }

    private void calculateRetrieveFieldsFullPath() {

        int segmentOffset = 0;
        Iterator<SegmentEntry> iter = segments.values().iterator();

        retrieveFields = new TreeMap<>();
        SegmentEntry entry = null;

        while (iter.hasNext()) {
            entry = iter.next();

            // With lengths 20, 30 and 10 this builds {0: 20, 20: 30, 50: 10}.
            retrieveFields.put(Integer.valueOf(segmentOffset), Integer.valueOf(entry.segment.getLength()));
            segmentOffset += entry.segment.getLength();
        }

    }

    Vector<SegmentEntry> getSegmentsInHierarchicOrder() {
        return null;
    }

    Vector<SegmentEntry> getSegmentsInReverseHierarchicOrder() {
        return null;
    }

    /**
     * This method sets the ioarea instance variable to the specified byte array and resets the tracking of
     * existing segments and modified fields.
     */
    public void setIOArea(byte[] ioarea) {
        this.ioarea = ioarea;
        // Resetting to null forces presence of segments to be worked out again for the new bytes.
        this.segmentsExistInPath = null;
        this.modifiedFieldsInPath = new ModifiedFieldsInPath();
        this.hasModifiedFields = false;
    }

    /**
     * This method is used to calculate the segments that exist in the IO area for the current path.
     *
     * @throws UnsupportedTypeConversion
     * @throws IOException
     */
    private void calculateSegmentsExistInIOArea() throws UnsupportedTypeConversion, IOException {
        // Only done for paths of type 10
        if (this.getPathType() == RETRIEVE_PATH
                && this.aib != null) {
            // Only called usefully after calculateSegmentOffsets, since recordOffset of each entry
            // is read here as the position of the LL field.
            int relativeSegmentOffset = 0;
            this.segmentsExistInPath = new Hashtable<>();
            UShortConverter llTypeConverter = new UShortConverter();
            Collection<SegmentEntry> segmentCollection = this.segments.values();
            for (SegmentEntry currentSegmentEntry : segmentCollection) {

                if (currentSegmentEntry.getSegment().isVariableLength()) {
                    // The LL value is the first 2 bytes of the segment, read as an unsigned short,
                    // so it lies between 0 and 65535.
                    int llValue = (Integer) llTypeConverter.readObject(this.ioarea,
                            (currentSegmentEntry.recordOffset), 2, Integer.class, null);
                    // A variable-length segment counts as present only if its LL is non-zero and
                    // the running total stays within getOAUse(). Example: getOAUse() 50, a fixed
                    // segment of 20, then LL 25: 20 + 25 = 45 <= 50, so both are present.
                    if ((relativeSegmentOffset + llValue) <= this.aib.getOAUse() && llValue != 0) {
                        // The stored value is the defined segment length, not the LL value.
                        this.segmentsExistInPath.put(currentSegmentEntry.getSegment().getName(),
                                currentSegmentEntry.getSegment().getLength());
                        relativeSegmentOffset += llValue;
                    }

                } else {
                    // A fixed-length segment needs its full length to fit. Continuing the example,
                    // a next segment of 10 gives 45 + 10 = 55 > 50, so it is left out. Later
                    // segments are still tested against 45.
                    if ((relativeSegmentOffset
                            + currentSegmentEntry.getSegment().getLength()) <= this.aib
                                    .getOAUse()) {
                        this.segmentsExistInPath.put(currentSegmentEntry.getSegment().getName(),
                                currentSegmentEntry.getSegment().getLength());
                        relativeSegmentOffset += currentSegmentEntry.getSegment().getLength();
                    }

                }
            }
        }
    }

    /**
     * This method copies outputAreaUsed bytes, starting at the given position of the direct byte buffer, into the
     * io area.
     *
     * @param directByteBuffer
     * @param position
     * @param outputAreaUsed
     */
    public void setIOAreaFromDirectByteBuffer(ByteBuffer directByteBuffer, int position, int outputAreaUsed) {
        // A new array of exactly outputAreaUsed bytes, so nothing is shared with the buffer.
        this.ioarea = new byte[outputAreaUsed];
        directByteBuffer.position(position);
        // Moves the buffer position to position + outputAreaUsed; it throws if fewer bytes than
        // that remain.
        directByteBuffer.get(this.ioarea, 0, outputAreaUsed);
        this.segmentsExistInPath = null;
        this.modifiedFieldsInPath = new ModifiedFieldsInPath();
        this.hasModifiedFields = false;
    }

    /**
     * Sets the bytes of the whole path and marks the full I/O area as modified.
     *
     * @param ioarea
     */
    public void setPathBytes(byte[] ioarea) {
        this.ioarea = ioarea;
        this.modifiedFields = new TreeMap<>();
        // Marks the whole area, offset 0 for its full length, as modified.
        this.modifiedFields.put(0, ioarea.length);
        this.setPathBytesCalled = true;
    }

    /**
     * Sets the bytes of the whole path from the first ioAreaUsed bytes of the buffer and marks the full I/O area as
     * modified.
     *
     * @param buffer
     * @param ioAreaUsed
     * @throws DLIException if ioAreaUsed is negative or exceeds the buffer capacity
     */
    public void setPathBytes(ByteBuffer buffer, int ioAreaUsed) throws DLIException {
        // The capacity check comes before the negative check, and the negative-length message is
        // given the capacity, not the value passed.
        if (ioAreaUsed > buffer.capacity()) {
            Object[] inserts = { ioAreaUsed, buffer.capacity() };
            throw new DLIException(DLIErrorMessages.getIMSBundle().getString("IOAREAUSED_EXCEEDS", inserts)); //$NON-NLS-1$
        }

        Object[] inserts = { buffer.capacity() };
        if (ioAreaUsed < 0) {
            throw new DLIException(DLIErrorMessages.getIMSBundle().getString("IOAREAUSED_NEGATIVE", inserts)); //$NON-NLS-1$
        }

        buffer.position(0);
        // A direct buffer has no accessible backing array, so its whole content is copied out and
        // then cut to ioAreaUsed.
        if (buffer.isDirect()) {
            byte[] tempIo = new byte[buffer.capacity()];
            buffer.get(tempIo);
            if (ioAreaUsed != buffer.capacity()) {
                tempIo = Arrays.copyOf(tempIo, ioAreaUsed);
            }
            this.ioarea = tempIo;
        } else if (ioAreaUsed != buffer.capacity()) {
            // Arrays.copyOf cuts the copy to ioAreaUsed bytes, so later writes to the buffer are
            // not seen.
            byte[] tempIo = Arrays.copyOf(buffer.array(), ioAreaUsed);
            this.ioarea = tempIo;
        } else {
            // When the full capacity is used, the heap buffer's backing array is kept without
            // copying, so the path and the buffer share the same bytes.
            this.ioarea = buffer.array();
        }

        this.modifiedFields = new TreeMap<>();
        // The length is taken from the array actually kept, which equals ioAreaUsed.
        this.modifiedFields.put(0, this.ioarea.length);
        this.setPathBytesCalled = true;
    }

    public boolean setPathBytesCalled() {
        return setPathBytesCalled;
    }


	/**
	 * Return the Length of the IOarea in bytes.
	 * 
	 * @return the length of the IOArea in bytes.
	 */
	
	public int getIOAreaLength() {
		if (logger.isLoggable(Level.FINEST))
			logger.entering(this.getClass().getName(), "getIOAreaLength()");

		// Offsets are computed lazily, and recordLength is only valid after that.
		if (calculateOffsets) {
			calculateSegmentOffsets();
		}

		if (logger.isLoggable(Level.FINEST))
			logger.exiting(this.getClass().getName(), "getIOAreaLength()",
					recordLength);

		return recordLength;
	}

	/**
	 * Copy data from byte[] into the ioarea.
	 * 
	 * @param data
	 *            the data to copy in to the ioarea
	 * @param offset
	 *            idicates where in the ioarea to copy the data
	 */
	
	public void setDataField(byte[] data, int offset) {
		// The whole array is copied, so the ioarea must already be allocated and offset +
		// data.length must fit, or arraycopy throws.
		System.arraycopy(data, 0, ioarea, offset, data.length);
	}

	/**
	 * Initialize the ioarea for the path. This method determines all the
	 * offsets which segments belong in. It needs to be called before any data
	 * is put in to the ioarea.
	 */

	public void initializeIOArea() {
		calculateSegmentOffsets();
		// Always a new zero-filled array, which discards data set earlier.
		ioarea = new byte[recordLength];
	}

	/**
	 * Sets the AIB.
	 * 
	 * @param aib
	 *            the aib to attach to the path
	 */
	
	public void setAIB(AIB aib) {
		this.aib = aib;
	}

	/**
	 * Return the AIB for the path.
	 * 
	 * @return the AIB attached to the path
	 */
	@Override
	public AIB getAIB() {
		return this.aib;
	}

	/**
	 * Keeps a reference to the key feedback area for this path.
	 * 
	 * @param kfb the feedback area to save
	 */
	public void setKeyFeedBackArea(PathImpl kfb) {
		keyFeedBackPath = kfb;
	}

	/**
	 * Retrieves the PathImpl object to use for maintaining parent segment key information
	 * during an insert path call.
	 *
	 * @return the key feedback path
	 */
	
	public PathImpl getKeyFeedBackPath() {
		return keyFeedBackPath;
	}

	/**
	 * Retrieves a data structure containing all fields that will be modified
	 * for a segment.
	 * 
	 * @return the TreeMap storing modified fields. The key represents the
	 *         offset (in to the ioarea) of that field. The value represents the
	 *         length of that field.
	 */
	public TreeMap<Integer,Integer> getModifiedFieldOffsetsAndLengths() {
		// Returns the stored map itself, so changes by the caller affect this path. It is null
		// until set or until the insert check creates it.
		return modifiedFields;
	}
	
	public Hashtable<String, FieldEntry> getModifiedCaseFields() {
		return this.modifiedCaseFields;
	}

	/**
	 * Sets the data structure to use to identify fields flagged for
	 * modification.
	 * 
	 * @param modifiedFields
	 *            the TreeMap that contains the identifying information of each
	 *            modified field
	 */
	public void setModifiedFieldOffsetsAndLengths(
			TreeMap<Integer,Integer> modifiedFields) {
		this.modifiedFields = modifiedFields;
	}

	/**
	 * Retrieves a list of retrieve fields.
	 * 
	 * @return the TreeMap storing retrieve fields. The key represents the
	 *         offset (in to the ioarea) of that field. The value represents the
	 *         length of that field.
	 */
	public TreeMap<Integer,Integer> getRetrieveFieldOffsetsAndLengths() {

		// The field offsets are needed below, so calculate them if not done yet.
		if (calculateOffsets) {
			calculateSegmentOffsets();
		}

		if (!isFullPathRetrieve()) {

			SegmentEntry segmentEntry;
			FieldEntry fieldEntry;

			// retrieveFields is never cleared, so entries from earlier calls remain.
			if (retrieveFields == null) {
				retrieveFields = new TreeMap<Integer,Integer>();
			}

			try {

				Enumeration<String> segmentsAndFields = this.recordFields.keys();

				while (segmentsAndFields.hasMoreElements()) {

					String fullName = segmentsAndFields.nextElement();
					// Keys have the form SEGMENT.FIELD, and the segment name is the text before
					// the first dot. A key without a dot throws, which is rethrown below as a
					// RuntimeException.
					String segmentName = fullName.substring(0, fullName
							.indexOf('.'));

					fieldEntry = this.recordFields.get(fullName);

					segmentEntry = getSegmentEntry(segmentName);

					// If the field is a dynamic array, also retrieve the
					// field that it depends on.
					if (fieldEntry.getBaseField().getType() == Array.class
							&& ((ArrayConverter) fieldEntry.getBaseField()
									.getTypeConverter()).isDynamicArray()) {

						// A dynamic array's element count is held in its depends-on field, so that
						// field is added to recordFields to be retrieved as well.
						FieldEntry odoEntry = segmentEntry.getSegment()
								.getFieldEntry(
										((ArrayConverter) fieldEntry
												.getBaseField()
												.getTypeConverter())
												.getDependsOn());

						this.recordFields.put(segmentName + "."
								+ odoEntry.getBaseField().getName(), odoEntry);
					}
				
					// now we determine the offset to use
					boolean duplicateFoundInMap = false;
					// A field that appears in a map's duplicate case fields can sit at several
					// offsets, and each one is retrieved. Only the first map holding the name is
					// used, and the loop stops there.
					if (segmentEntry.getSegment().hasMaps()) {
						
						//get the corresponding map for all duplicate fields
						Iterator<DBMapImpl> mapIter = segmentEntry.getSegment().getControlFieldToMapReference().values().iterator();
						
						while (mapIter.hasNext() == true && duplicateFoundInMap == false) {
							DBMapImpl map = mapIter.next();
							
							//check if the map has duplicate fields
							if (map.hasDuplicateCaseFields()) {
								Hashtable<String,ArrayList<Integer>> caseAndOffsets = map.getOffsetToDuplicateCaseField();
							
								//check if a duplicate field was requested
								if (caseAndOffsets.containsKey(fullName)) {	
									duplicateFoundInMap = true;						
									ArrayList<Integer> offsets = caseAndOffsets.get(fullName);	
								
									//add all the offsets that the duplicate appears at
									for (int offset : offsets) {
										addRetrieveField(segmentEntry, fieldEntry, offset);
									}
								} 
							} 
						}
					} 
				
					//if the field had no duplicates, then it is in the normal domain
					if (duplicateFoundInMap == false) {
						// Without a duplicate, the field's own offset within the segment is used.
						addRetrieveField(segmentEntry, fieldEntry, fieldEntry.getOffset());
					}
				}
					
			} catch (Exception e) {
				throw new RuntimeException(
						"Internal error retrieving "
								+ "field offsets and length: " + e.toString(), e);
			}
		}

		else {
			// For a full path retrieve the map is filled by calculateRetrieveFieldsFullPath
			// instead.
			calculateRetrieveFieldsFullPath();
		}
		return retrieveFields;
	}

	private void addRetrieveField (SegmentEntry segmentEntry, FieldEntry fieldEntry, int offset) throws DLIException {
		// The key is an ioarea offset: the segment's record offset plus the field offset within
		// the segment.
		int key = segmentEntry.recordOffset + offset;
		int newValue = fieldEntry.getBaseField().getLength(); 
		
		Integer oldValue = retrieveFields.put(key,newValue);
		
		// keep the longer length when fields share an offset
		if (oldValue != null && oldValue > newValue) {
			retrieveFields.put(key,oldValue);
			}
	}

	/**
	 * Adjusts the offsets of the modified fields by taking out the lengths of
	 * the non-leaf segments whose SSAs don't have the command code.
	 * 
	 * @throws SegmentNotFoundException
	 *             if a segment of the path cannot be found
	 */
	public void ensureModifiedFieldOffsetsAccurate()
			throws SegmentNotFoundException {

		Enumeration<SSAImpl> enumer = ssaList.ssaList.elements();
		SSAImpl ssaImpl = null;
		TreeMap<Integer,Integer> recOffsetAndLength = new TreeMap<Integer,Integer>();
		DatabaseSegment dbSeg = null;
		String segName = null;

		SegmentEntry segEntry = null;
		boolean needToAdjust = false;

		while (enumer.hasMoreElements()) {
			ssaImpl = enumer.nextElement();
			// Every SSA that is not the leaf and lacks command code 0xC4 has its segment length
			// removed from the offsets of later modified fields.
			if (ssaImpl.hasCommandCode((byte) 0xC4)==false && (ssaImpl.isLeafSSA == false)) {
				needToAdjust = true;

				dbSeg = ssaImpl.getDatabaseSegment();
				segName = dbSeg.getName();
				segEntry = getSegmentEntry(segName);
				recOffsetAndLength.put(new Integer(segEntry.recordOffset),
						new Integer(dbSeg.getLength()));
			}
		}

		if (needToAdjust == true) {
			// Shift each modified field back by the lengths of the
			// segments found above that precede it.

			TreeMap<Integer,Integer> updatedModifiedFields = new TreeMap<Integer,Integer>(modifiedFields);
			Iterator<Integer> keyIter = modifiedFields.keySet().iterator();
			Integer offset;
			Integer length;

			while (keyIter.hasNext() == true) {
				offset = keyIter.next();
				// headMap is exclusive, so only segments starting strictly before the field count.
				// For example, with such segments at 0 (20 bytes) and 20 (30 bytes), a field at 60
				// becomes 10 and a field at 20 becomes 0.
				Iterator<Integer> lengthIter = recOffsetAndLength.headMap(offset)
						.values().iterator();

				if (lengthIter.hasNext() == true) {

					// decrease the offset
					int newOffset = offset.intValue();
					while (lengthIter.hasNext() == true) {
						int currentLength = lengthIter.next()
								.intValue();
						newOffset = newOffset - currentLength;
					}

					// remove the entry to recalculate it
					length = modifiedFields.get(offset);
					updatedModifiedFields.remove(offset);
					// insert the updated field field entry
					updatedModifiedFields.put(new Integer(newOffset), length);
				}
			}
			// Takes effect only when at least one segment was found above. Otherwise the map is
			// left as it was.
			modifiedFields = updatedModifiedFields;
		}
	}

	/**
	 * Verifies that the required key fields of an insert have been set and,
	 * for variable length segments, that all modified fields fit within the
	 * LL value. Sets the LL field when it was not set and drops the unused
	 * bytes of the segments from the ioarea.
	 * 
	 * @throws DLIException
	 *             when an illegal operation is attempted
	 */
	public void ensureInsertOperationLegalAndSetDefaults() throws DLIException {
		// verify that the key fields have been sent in
		if ((defaultFields != null) && (defaultFields.size() != 0)) {

			// Created when absent so the LL bookkeeping below can add entries to it.
			if (modifiedFields == null) {
				modifiedFields = new TreeMap<Integer,Integer>();
			}
			// Allocate the ioarea if it hasn't been set up yet
			if (ioarea == null) {
				// Allocated here when no data was set yet, so the LL can be read or written. A new
				// ioarea starts zero-filled.
				calculateSegmentOffsets();
				ioarea = new byte[this.recordLength];
			}

			Iterator<DefaultInfo> iter = defaultFields.values().iterator();
			DefaultInfo defaultInfo = null;

			while (iter.hasNext()) {
				defaultInfo = iter.next();
				BaseField baseField = defaultInfo.fieldEntry
						.getBaseField();

				// Every key collected in defaultFields must be filled in before an insert. The
				// first missing one stops the insert with an error naming the field and its
				// segment.
				if (subfieldsFilledIn(baseField, defaultInfo) == false) {
					Object[] inserts = new Object[2];
					inserts[0] = defaultInfo.fieldEntry.getBaseField()
							.getName();
					inserts[1] = defaultInfo.segmentEntry.segment
							.getName();
					DLIException e = new DLIException(DLIErrorMessages
							.getIMSBundle().getString(
									"ILLEGAL_INSERT_KEY_NOT_SET", inserts));
					if (logger.isLoggable(Level.FINER))
						logger.throwing(this.getClass().getName(),
								"ensureInsertOperationLegalAndSetDefaults()", e);
					throw e;
				}
			}
		}

		// LL checks run only for variable-length paths.
		if (isVariableLength) {
			// Now go through and verify that all sent fields can fit in the
			// segments LL field!
			// Offset of the current segment in the ioarea
			int currentIndex = 0;
			
			// One segment is checked in place. Several segments are walked in order and the ioarea
			// is compacted as each one is handled.
			if (segments.size() == 1){
				//only one possible segment, so grab it.
				SegmentEntry segEntry = segments.get(segments.firstKey());
				DatabaseSegment segment = segEntry.segment;
				FieldEntry llField = segment.getLLField();
				
				// With a single segment the LL entry is looked for at key 0. It counts as set only
				// when at least 2 bytes are marked there.
				Integer llLength = modifiedFields.get(0);
				int llValue = 0;
				if (llLength != null
						&& llLength.intValue() >= 2) {
					// Grab the llField from the ioarea
					try {
						UShortConverter llTypeConverter = new UShortConverter();
						llValue = ((Integer) llTypeConverter.readObject(
								ioarea, segEntry.recordOffset,
								2,
								Integer.class, null)).intValue();
						
					} catch (Exception e) {
						Object[] inserts = new Object[3];
						inserts[0] = llField
								.getBaseField().getName();
						inserts[1] = segment.getName();
						inserts[2] = e;

						throw new DLIException(
								DLIErrorMessages
										.getIMSBundle()
										.getString(
												"INTERNAL_ERROR_READING_LL",
												inserts));
					}
					// Only an LL shorter than the segment can leave fields outside it. This branch
					// checks such fields but does not shorten the ioarea.
					if (llValue < segment.length){
					// now go through each modified field that occurs after the
					// LL field and make sure that we don't
					// exceed the fields string length by sending any of the
					// fields in!
					Iterator<Integer> offsetIterator = modifiedFields
							.tailMap(new Integer(currentIndex)).keySet()
							.iterator();
					int modifiedOffset = 0;
					int modifiedLength = 0;

					while (offsetIterator.hasNext()) {
						modifiedOffset = offsetIterator.next()
								.intValue();
						modifiedLength = modifiedFields
								.get(modifiedOffset).intValue();
						// A modified field that starts at or after the end of the LL, but still
						// inside the segment, would not be sent. Error positions are reported
						// 1-based.
						if ((modifiedOffset >= currentIndex + llValue)
								&& (modifiedOffset < currentIndex + segment.length)) {
							// Itterate through all segment fields to get the field name.
							Vector<String> fieldNames = new Vector<String>();
							int actualOffsetInSegment = modifiedOffset
									- currentIndex;
							Iterator<FieldEntry> fieldIter = segment
									.getFieldEntries().iterator();
							FieldEntry fieldEntry = null;
		
							while (fieldIter.hasNext()) {
								fieldEntry = fieldIter.next();
								if (fieldEntry.offset == actualOffsetInSegment
										&& fieldEntry.field.length == modifiedLength
										&& fieldEntry.getBaseField()
										.getType() != Array.class
										)
									fieldNames.add(fieldEntry.field.name);
							}
							
							// Array fields are left out of the name match, so an offset held only
							// by array fields is not treated as an error.
							if (fieldNames.size() == 0){
								// Only array fields are at this offset, so skip it
								continue;
							}
		
							StringBuffer colNames = new StringBuffer();
		
							for (int i = 0; i < fieldNames.size(); i++) {
								if (i == 0)
									colNames.append(fieldNames.elementAt(i));
								else
									colNames.append(", ").append(
											fieldNames.elementAt(i));
							}
		
							String pathType = "INSERT";
							
							Object[] inserts = new Object[6];
							inserts[0] = pathType;
							inserts[1] = segment
									.getName();
							inserts[2] = llValue;
							inserts[3] = colNames.toString();
							inserts[4] = actualOffsetInSegment + 1;
							inserts[5] = modifiedLength;
				
							if (fieldNames.size() == 1)
								throw new DLIException(DLIErrorMessages
										.getIMSBundle().getString(
												"INVALID_INSERT_SINGLE_FIELD_BEYOND_LL",
												inserts));
							else
								throw new DLIException(DLIErrorMessages
										.getIMSBundle().getString(
												"INVALID_INSERT_FIELDS_BEYOND_LL",
												inserts));
						} else if (modifiedOffset < currentIndex + llValue
								&& (modifiedOffset + modifiedLength > currentIndex + llValue)) {
							// Itterate through all segment fields to get the field name.
							Vector<String> fieldNames = new Vector<String>();
							// Reached for a field that starts inside the LL but runs past its end,
							// for example a 6-byte field at 16 with an LL of 20.
							int actualOffsetInSegment = modifiedOffset
									- currentIndex;
							Iterator<FieldEntry> fieldIter = segment
									.getFieldEntries().iterator();
							FieldEntry fieldEntry = null;
		
							while (fieldIter.hasNext()) {
								fieldEntry = fieldIter.next();
								if (fieldEntry.offset == actualOffsetInSegment
										&& fieldEntry.field.length == modifiedLength
										&& fieldEntry.getBaseField()
										.getType() != Array.class
										)
									fieldNames.add(fieldEntry.field.name);
							}
		
							if (fieldNames.size() == 0){
								// Only array fields are at this offset, so skip it
								continue;
							}
							
							StringBuffer colNames = new StringBuffer();
		
							for (int i = 0; i < fieldNames.size(); i++) {
								if (i == 0)
									colNames.append(fieldNames.elementAt(i));
								else
									colNames.append(", ").append(
											fieldNames.elementAt(i));
							}
		
							String pathType = "INSERT";
							
							Object[] inserts = new Object[6];
							inserts[0] = pathType;
							inserts[1] = segment
									.getName();
							inserts[2] = llValue;
							inserts[3] = colNames.toString();
							inserts[4] = actualOffsetInSegment + 1;
							inserts[5] = modifiedLength;
				
							if (fieldNames.size() == 1)
								throw new DLIException(DLIErrorMessages
										.getIMSBundle().getString(
												"INVALID_INSERT_SINGLE_FIELD_BEYOND_LL",
												inserts));
							else
								throw new DLIException(DLIErrorMessages
										.getIMSBundle().getString(
												"INVALID_INSERT_FIELDS_BEYOND_LL",
												inserts));
						}
					}
				}
				} else {
					// The LL field was not set, so mark it as modified and set
					// it to the end of the last modified field of the segment.
					modifiedFields.put(new Integer(0), new Integer(2));
					//puts the modified LL value
					try {
						// The LL marker put at 0 is inside this range, so maxLL is never below 2.
						Iterator<Integer> offsetIter = modifiedFields.subMap(new Integer(currentIndex), new Integer(segment.length + currentIndex)).keySet().iterator();
						int mOffset = 0;
						int mLength = 0;
					
						int tempLL = 0;
						int maxLL = 0;
					
						while(offsetIter.hasNext())
						{
							mOffset = offsetIter.next().intValue();
							mLength = modifiedFields.get(mOffset).intValue();
						
							tempLL = (mOffset + mLength) - currentIndex;
							if(tempLL > maxLL) {
								maxLL = tempLL; 
							}
						}
					
						// never go below the minimum segment length
						int minLength = segment.getMinLength();
						if(maxLL < minLength) {
							maxLL = minLength;
						}

						// Written through the LL field's own converter as a short at the segment
						// start, which is 0 here.
						llField.field.writeObject(ioarea, currentIndex, 
								new Short((short)maxLL), null);
					}catch(Exception e){
                    
						Object[] inserts = new Object[3];
						inserts[0] = llField.getBaseField().getName();
						inserts[1] = segment.getName();
						inserts[2] = e;
                    
						throw new DLIException(DLIErrorMessages.getIMSBundle().getString("INTERNAL_ERROR_WRITING_LL",
								inserts));
					}
				}
				
			}
			else {
				Iterator<SegmentEntry> segmentIter = segments.values().iterator();
				SegmentEntry segEntry = null;
				DatabaseSegment segment = null;
				
				// currentIndex is the current segment's offset in the ioarea as it is being
				// shortened. Segments are taken in ascending key order, and that order must match
				// their order in the ioarea.
				while (segmentIter.hasNext()){
					segEntry = segmentIter.next();
					segment = segEntry.segment;
					if (segment.isVariableLength()){
						// The LL counts as set only when a modified entry of at least 2 bytes
						// starts at the segment's first byte. Otherwise it is computed from the
						// modified fields below.
						Integer llLength = modifiedFields.get(currentIndex);
						int llValue = 0;
						if (llLength != null
								&& llLength.intValue() >= 2) {
							// Grab the llField from the ioarea
							FieldEntry llField = segment.getLLField();
							try {
								UShortConverter llTypeConverter = new UShortConverter();
								llValue = ((Integer) llTypeConverter.readObject(
										ioarea, currentIndex,
										2,
										Integer.class, null)).intValue();
								
							} catch (Exception e) {
								Object[] inserts = new Object[3];
								inserts[0] = llField
										.getBaseField().getName();
								inserts[1] = segment.getName();
								inserts[2] = e;

								throw new DLIException(
										DLIErrorMessages
												.getIMSBundle()
												.getString(
														"INTERNAL_ERROR_READING_LL",
														inserts));
							}
						}
						else {
							// The LL field was not set, so mark it as modified and set
							// it to the end of the last modified field of the segment.
							modifiedFields.put(new Integer(currentIndex), new Integer(2));

							FieldEntry llField = segment.getLLField();
							//puts the modified LL value
							try {
								// The subMap includes the LL entry just added, so the result is at
								// least 2. The LL becomes the farthest end of any modified field
								// in this segment, raised to the segment's minimum length. For
								// example, fields at 0 (2 bytes), 2 (8) and 14 (4) give 18, and a
								// minimum length of 20 gives 20.
								Iterator<Integer> offsetIter = modifiedFields.subMap(new Integer(currentIndex), new Integer(segment.length + currentIndex)).keySet().iterator();
								int mOffset = 0;
								int mLength = 0;
								
								int tempLL = 0;
								
								
								while(offsetIter.hasNext())
								{
									mOffset = offsetIter.next().intValue();
									mLength = modifiedFields.get(mOffset).intValue();
								
									tempLL = (mOffset + mLength) - currentIndex;
									if(tempLL > llValue)
										llValue = tempLL;
								}
								
								// never go below the minimum segment length
								int minLength = segment.getMinLength();
								if(llValue < minLength) {
									llValue = minLength;
								}
								
								UShortConverter llTypeConverter = new UShortConverter();
								// Stored as an unsigned 2-byte value at the start of the segment.
								llTypeConverter.writeObject(ioarea, currentIndex, 2, new Integer(llValue), null);
								
								
							}catch(Exception e){
								Object[] inserts = new Object[4];
								inserts[0] = segment.length;
								inserts[1] = llField.getBaseField().getName();
								inserts[2] = segment.getName();
								inserts[3] = e;
			                    
								throw new DLIException(DLIErrorMessages.getIMSBundle().getString("INTERNAL_ERROR_WRITING_LL",
										inserts));
							}
							}

						
						// A shorter LL leaves the rest of the segment unused, so those bytes are
						// cut out of the ioarea. For example, with a 100-byte ioarea, a segment at
						// 0 of length 40 and LL 25, unusedBytes is 15 and the new ioarea is 85
						// bytes. Bytes 0-24 stay in place and bytes 40-99 move to 25-84.
						if (llValue < segment.length) {
							int unusedBytes = segment.length - llValue;
							int usedBytes = currentIndex+llValue;
							// We must get rid of the unused part of the segment
							// so go ahead and
							// build a new ioarea and shift the fields around
							// accordingly
							byte[] shiftedIOArea = new byte[ioarea.length
									- unusedBytes];
							System.arraycopy(ioarea, 0, shiftedIOArea, 0, usedBytes);
							System.arraycopy(ioarea,
									currentIndex + segment.length, shiftedIOArea,
									usedBytes,
									ioarea.length - (usedBytes + unusedBytes));
							ioarea = shiftedIOArea;

							// now go through each modified field that occurs after the
							// LL field and make sure that we don't
							// exceed the fields string length by sending any of the
							// fields in!
							Iterator<Integer> offsetIterator = modifiedFields
									.tailMap(new Integer(currentIndex)).keySet()
									.iterator();
							int modifiedOffset = 0;
							int modifiedLength = 0;

							TreeMap<Integer,Integer> tempMap = null;
							while (offsetIterator.hasNext()) {
								modifiedOffset = offsetIterator.next()
										.intValue();
								modifiedLength = modifiedFields
										.get(modifiedOffset).intValue();

								// Entries for fields after this segment are removed through the
								// iterator and gathered in tempMap, shifted back by unusedBytes,
								// because putting into modifiedFields while its tailMap is
								// iterated would disturb the iteration. In the example above a
								// field at 50 becomes 35.
								if (modifiedOffset >= currentIndex + segment.length) {
									offsetIterator.remove();
									if(tempMap == null) {
										tempMap = new TreeMap<Integer,Integer>();
									}
									tempMap.put(modifiedOffset - unusedBytes, modifiedLength);
								} else if ((modifiedOffset >= currentIndex + llValue)
										&& (modifiedOffset < currentIndex + segment.length)) {
									// Itterate through all segment fields to get the field name.
									Vector<String> fieldNames = new Vector<String>();
									int actualOffsetInSegment = modifiedOffset
											- currentIndex;
									Iterator<FieldEntry> fieldIter = segment
											.getFieldEntries().iterator();
									FieldEntry fieldEntry = null;

									// Unlike the single-segment check, array fields are matched
									// here too, and an entry with no matching name still ends in
									// the error.
									while (fieldIter.hasNext()) {
										fieldEntry = fieldIter.next();
										if (fieldEntry.offset == actualOffsetInSegment
												&& fieldEntry.field.length == modifiedLength)
											fieldNames.add(fieldEntry.field.name);
									}

									StringBuffer colNames = new StringBuffer();

									for (int i = 0; i < fieldNames.size(); i++) {
										if (i == 0)
											colNames.append(fieldNames.elementAt(i));
										else
											colNames.append(", ").append(
													fieldNames.elementAt(i));
									}

									String pathType = "INSERT";
									
									Object[] inserts = new Object[6];
									inserts[0] = pathType;
									inserts[1] = segment
											.getName();
									inserts[2] = llValue;
									inserts[3] = colNames.toString();
									inserts[4] = actualOffsetInSegment + 1;
									inserts[5] = modifiedLength;
						
									if (fieldNames.size() == 1)
										throw new DLIException(DLIErrorMessages
												.getIMSBundle().getString(
														"INVALID_INSERT_SINGLE_FIELD_BEYOND_LL",
														inserts));
									else
										throw new DLIException(DLIErrorMessages
												.getIMSBundle().getString(
														"INVALID_INSERT_FIELDS_BEYOND_LL",
														inserts));
								} else if (modifiedOffset < currentIndex + llValue
										&& (modifiedOffset + modifiedLength > currentIndex + llValue)) {
									// Itterate through all segment fields to get the field name.
									Vector<String> fieldNames = new Vector<String>();
									int actualOffsetInSegment = modifiedOffset
											- currentIndex;
									Iterator<FieldEntry> fieldIter = segment
											.getFieldEntries().iterator();
									FieldEntry fieldEntry = null;

									while (fieldIter.hasNext()) {
										fieldEntry = fieldIter.next();
										if (fieldEntry.offset == actualOffsetInSegment
												&& fieldEntry.field.length == modifiedLength)
											fieldNames.add(fieldEntry.field.name);
									}

									StringBuffer colNames = new StringBuffer();

									for (int i = 0; i < fieldNames.size(); i++) {
										if (i == 0)
											colNames.append(fieldNames.elementAt(i));
										else
											colNames.append(", ").append(
													fieldNames.elementAt(i));
									}

									String pathType = "INSERT";
									
									Object[] inserts = new Object[6];
									inserts[0] = pathType;
									inserts[1] = segment
											.getName();
									inserts[2] = llValue;
									inserts[3] = colNames.toString();
									inserts[4] = actualOffsetInSegment + 1;
									inserts[5] = modifiedLength;
						
									if (fieldNames.size() == 1)
										throw new DLIException(DLIErrorMessages
												.getIMSBundle().getString(
														"INVALID_INSERT_SINGLE_FIELD_BEYOND_LL",
														inserts));
									else
										throw new DLIException(DLIErrorMessages
												.getIMSBundle().getString(
														"INVALID_INSERT_FIELDS_BEYOND_LL",
														inserts));
								} 
							}
							
							if(tempMap != null) {
								modifiedFields.putAll(tempMap);
							}

							// Adjust the currentIndex and offsets to accomodate
							// the shift for the modified fields
							currentIndex += llValue;
						} else {
							currentIndex += segment.length;
						}
					}else {
						currentIndex += segment.length;
					}

				}
			}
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
				path.ioarea = ioarea.clone();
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
				if (pathType == INSERT_PATH) {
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
