package com.ibm.ims.dli;

import com.ibm.ims.dli.types.ArrayConverter;
import com.ibm.ims.dli.types.UShortConverter;
import java.sql.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the ioarea for a path of segments, together with the offsets of the segments and the
 * bookkeeping of fields to retrieve, modify and insert.
 */
public class PathImpl implements Path, Cloneable {
	protected SSAListImpl ssaList;
	protected int pathType = 0;
	byte[] ioarea;
	int recordLength = 0;
	boolean calculateOffsets = true;
	private boolean isVariableLength = false;
	private PathImpl keyFeedBackPath = null;
	/**
	 * attachment for AIB information
	 */
	AIB aib;

	/**
	 * Iterated in ascending key order, which the insert LL check relies on to visit segments as
	 * they lie in the ioarea.
	 */
	private TreeMap<Integer,SegmentEntry> segments = new TreeMap<Integer,SegmentEntry>();
	/**
	 * Keyed by SEGMENT.FIELD.
	 */
	protected Hashtable<String, FieldEntry> recordFields = new Hashtable<String,FieldEntry>();
	
	//field names that match with different case
	private Hashtable<String, FieldEntry> modifiedCaseFields = new Hashtable<String, FieldEntry>();
	
	// Tracks the modified fields.
	// The TreeMap key contains an Integer representing the offset of
	// the field in the ioarea.  The Integer value represents the field length.
	private TreeMap<Integer,Integer> modifiedFields;
	// Fields to retrieve.  Key is the offset into the ioarea to grab the
	// contents of the field out of.  Value is the length of the field.
	private TreeMap<Integer,Integer> retrieveFields;
	// These members serve as a list to validate insert fields.
	private Hashtable<String, DefaultInfo> defaultFields;

	private static final Logger logger = Logger
			.getLogger("com.ibm.ims.db.opendb.dli");

	/**
	 * Pairs a key field that must be set before an insert with its segment. keyType is -1 unless
	 * given.
	 */
	private class DefaultInfo {
		SegmentEntry segmentEntry;
		FieldEntry fieldEntry;
		int keyType = -1;

		DefaultInfo(SegmentEntry segmentEntry, FieldEntry fieldEntry,
				int keyType) {
			this.segmentEntry = segmentEntry;
			this.fieldEntry = fieldEntry;
			this.keyType = keyType;
		}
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
							DBMapImpl map = (DBMapImpl) mapIter.next();
							
							//check if the map has duplicate fields
							if (map.hasDuplicateCaseFields()) {
								Hashtable<String,ArrayList<Integer>> caseAndOffsets = map.getOffsetToDuplicateCaseField();
							
								//check if a duplicate field was requested
								if (caseAndOffsets.containsKey(fullName)) {	
									duplicateFoundInMap = true;						
									ArrayList<Integer> offsets = (ArrayList<Integer>) caseAndOffsets.get(fullName);	
								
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
			ssaImpl = (SSAImpl) enumer.nextElement();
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
						int currentLength = ((Integer) lengthIter.next())
								.intValue();
						newOffset = newOffset - currentLength;
					}

					// remove the entry to recalculate it
					length = (Integer) modifiedFields.get(offset);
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
				defaultInfo = (DefaultInfo) iter.next();
				BaseField baseField = (BaseField) defaultInfo.fieldEntry
						.getBaseField();

				// Every key collected in defaultFields must be filled in before an insert. The
				// first missing one stops the insert with an error naming the field and its
				// segment.
				if (subfieldsFilledIn(baseField, defaultInfo) == false) {
					Object[] inserts = new Object[2];
					inserts[0] = defaultInfo.fieldEntry.getBaseField()
							.getName();
					inserts[1] = ((DatabaseSegment) defaultInfo.segmentEntry.segment)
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
				SegmentEntry segEntry = (SegmentEntry) segments.get(segments.firstKey());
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
						modifiedOffset = ((Integer) offsetIterator.next())
								.intValue();
						modifiedLength = ((Integer) modifiedFields
								.get(modifiedOffset)).intValue();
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
								fieldEntry = (FieldEntry) fieldIter.next();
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
								fieldEntry = (FieldEntry) fieldIter.next();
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
							mOffset = ((Integer)offsetIter.next()).intValue();
							mLength = ((Integer)modifiedFields.get(mOffset)).intValue();
						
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
						Integer llLength = ((Integer)modifiedFields.get(currentIndex));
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
									mOffset = ((Integer)offsetIter.next()).intValue();
									mLength = ((Integer)modifiedFields.get(mOffset)).intValue();
								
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
								modifiedOffset = ((Integer) offsetIterator.next())
										.intValue();
								modifiedLength = ((Integer) modifiedFields
										.get(modifiedOffset)).intValue();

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
										fieldEntry = (FieldEntry) fieldIter.next();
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
										fieldEntry = (FieldEntry) fieldIter.next();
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

}
