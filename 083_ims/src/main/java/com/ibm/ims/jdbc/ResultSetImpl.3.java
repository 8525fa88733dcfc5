package com.ibm.ims.jdbc;

import com.ibm.ims.dli.AIBImpl;
import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

public class ResultSetImpl implements ResultSet {

	private SQLForDLIParser parser;

	protected PathImpl                                   currentRow;
	private Path                                         rowWithAggregates;
	private Vector                                       columnList;
	
	private ArrayList<PathImpl>       cachedRows = null;
	
	/**
	 * Byte arrays compare by identity, so this wrapper gives content-based equals and hashCode and
	 * lets two rows with the same group-by bytes find the same Hashtable entry.
	 */
	protected class HashableByteArray {
		  protected final byte[] bytes;

		  protected HashableByteArray(byte[] data) {
		    bytes = data;
		  }

		  @Override
		  public boolean equals(Object o) {
			return Arrays.equals(bytes, ((HashableByteArray)o).bytes);
		  }

		  @Override
		  public int hashCode() {
			return Arrays.hashCode(bytes);
		  }
		}

	
	private ArrayList<HashableByteArray>  hashedRowsKeyList 	= null;
	private Hashtable<HashableByteArray, PathImpl>       hashedRows        = null;
	/**
	 * Written in place of a null column value so that the column still adds bytes to the group
	 * key.
	 */
	private byte[] NULLBytes = new byte[] {(byte)00, (byte)'x', (byte)'N', (byte)'U', (byte)'L', (byte)'L'};
	private byte[] CONSTBytes = new byte[] {(byte)00, (byte)'x', (byte)'C', (byte)'O', (byte)'N', (byte)'S', (byte)'T',(byte)00};
	
	private boolean haveMath;
	private boolean haveAggregateOrMath;
	
	private Vector<SQLForDLIParser.ColumnWrapper> groupByList; //used as part of aggregate processing
    private Hashtable<String, Path> keyFeedbackPaths;
    
	// Builds a byte key from the group-by columns of the current row and either applies
	// the row to the matching existing group or creates a new group row for it.
	private void handleGroups() throws SQLException {
		try {
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			for (int j = 0; j < this.groupByList.size(); j++) {
				SQLForDLIParser.ColumnWrapper cw = this.groupByList.elementAt(j);
				
				if (cw.isKeyFeedbackField) {
			//value is the key feedback piece off the leaf of the current row
					Path keyFeedbackPath = null;
					String segmentName = this.parser.getLeafSegment().getName(); //only key feedback for the leaf segment is used

					// Key feedback paths are cached per leaf segment name and the cache is created
					// on first use.
					if (this.keyFeedbackPaths != null) {
						keyFeedbackPath  = this.keyFeedbackPaths.get(segmentName);

						if (keyFeedbackPath == null) {
							keyFeedbackPath  = buildKeyFeedbackPath();
							this.keyFeedbackPaths.put(segmentName, keyFeedbackPath);
						}
						//Else we have the PathImpl
					} else {
						keyFeedbackPath  = buildKeyFeedbackPath();
						this.keyFeedbackPaths = new Hashtable<String, Path>();
						this.keyFeedbackPaths.put(segmentName, keyFeedbackPath);
					}
					
					((PathImpl) keyFeedbackPath).setIOArea(this.currentRow.getAIB().getDBPCB().getKeyFeedback()); //hook the cached path up to the key feedback area of the current row's PCB
					
					// Read only after setIOArea above, because the cached path is shared across
					// rows and must point at this row's key feedback.
					byte[] currentValue = ((PathImpl) keyFeedbackPath).getUnconvertedBytes(cw.fieldName, false);
					if (currentValue != null) {
						bos.write(currentValue);
					} else {
						bos.write(this.NULLBytes);
					}
				} else if (cw.aliased || this.haveAggregateOrMath) { //aliased or aggregate/math query
					if (this.haveMath && cw.isMathExpression) { //we know is a math expression
						if (cw.isScalarConstant) {
							// A scalar constant is identical on every row, so it adds a fixed
							// marker and never splits rows into separate groups.
							bos.write(this.CONSTBytes);
						} else if (cw.isMathFunction) { //have func of one or more fields
				        	double currentRowValue = evaluateMathFunction(cw);
				        	// The computed value becomes part of the key as its decimal text, for
				        	// example 2.5 gives the bytes "2.5".
				        	byte[] currentValue = (Double.toString(currentRowValue).getBytes());
							
							if (currentValue != null) {
								bos.write(currentValue);
							} else {
								bos.write(this.NULLBytes);
							}
						} else {
				        	double currentRowValue = evaluateMathFunction(cw);
				        	byte[] currentValue = (Double.toString(currentRowValue).getBytes());
							
							if (currentValue != null) {
								bos.write(currentValue);
							} else {
								bos.write(this.NULLBytes);
							}							
						}  
					} else { //aggregate field
						byte[] currentRowData = currentRow.getUnconvertedBytes(cw.segmentName, cw.fieldName, false);

						if (currentRowData != null) {
							bos.write(currentRowData);
						} else {
							bos.write(this.NULLBytes);
						}
					}
				} else { //simple un-aliased field
					byte[] currentValue = currentRow.getUnconvertedBytes(cw.segmentName, cw.fieldName, false);
					
					if (currentValue != null) {
						bos.write(currentValue);
					} else {
						bos.write(this.NULLBytes);
					}
				}
			}
			
			HashableByteArray groupColumnsAsBytes = new HashableByteArray(bos.toByteArray());

			if (this.hashedRows.containsKey(groupColumnsAsBytes)) { //we have an aggregate group, need to aggregate row
				// hashedRowsKeyList keeps the keys in the order their groups were created, and i
				// is the group's position in that order. The key is always found because both
				// collections are filled together below.
				int i=0;
				
				for (int j = 0; j < this.hashedRowsKeyList.size(); j++) {
					if (this.hashedRowsKeyList.get(j).equals(groupColumnsAsBytes)) {
						i=j;
						break;
					}
				}
					
				applyAggregateToGroup(this.hashedRows.get(groupColumnsAsBytes), i); //apply current row onto this grouped row
			} else { //else create a new group row
				// Each group gets a clone of the aggregate template with its own AIB and IO area,
				// so groups do not share state.
				PathImpl newGroupRow = (PathImpl) ((AggregatePathImpl) this.rowWithAggregates).clone();
				((AggregatePathImpl) newGroupRow).setAIB((AIBImpl) ((AIBImpl)this.currentRow.getAIB()).clone());
				((AggregatePathImpl) newGroupRow).initializeIOArea();
				this.cachedRows.add(newGroupRow);
				copyRowsFromCurrentAndAddAggregateColumns(columnList, newGroupRow);	
											
				this.hashedRowsKeyList.add(groupColumnsAsBytes);
				this.hashedRows.put(groupColumnsAsBytes, newGroupRow);
			}
		} catch (DLIException e) {
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);		
			throw sqlException;
		} catch (IOException e) {
			// write(byte[]) declares IOException through OutputStream, but ByteArrayOutputStream
			// writes only to memory.
			e.printStackTrace();
		}
	}
	
}
