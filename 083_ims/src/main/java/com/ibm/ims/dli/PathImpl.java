package com.ibm.ims.dli;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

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
}
