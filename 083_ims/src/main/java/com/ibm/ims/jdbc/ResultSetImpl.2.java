package com.ibm.ims.jdbc;
import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.DatabaseField;
import com.ibm.ims.dli.DatabaseSegment;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.PathSet;
import com.ibm.ims.dli.SSAListImpl;
import com.ibm.ims.dli.types.DoubleConverter;
import com.ibm.ims.dli.types.LongConverter;
import com.ibm.ims.dli.types.PackedDecimalConverter;
import com.ibm.ims.dli.types.StringConverter;
import com.ibm.ims.dli.types.TypeConverter;
import com.ibm.ims.dli.types.ZonedDecimalConverter;
import com.ibm.ims.jdbc.SQLForDLIParser.ColumnWrapper;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * ResultSetImpl class implements ResultSet interface
 */
public class ResultSetImpl implements ResultSet
{
	protected StatementImpl statement = null;
	private SQLForDLIParser parser = null;
	private PCBImpl pcb = null;
	private Vector<SSAListImpl> ssaListVector = null;

	private int maxRows = 0; // 0 means no limit on number of rows

	private PathSet pathSet = null;
	protected PathImpl currentRow = null; // current IMS row data
	private Path rowWithAggregates = null;
	private Vector columnList = null;

	private boolean distinctResults = false;
	private ArrayList<PathImpl> cachedRows = null; // rows held in memory

	// byte array wrapper comparing and hashing by content, used as key for unique rows
	protected class HashableByteArray
	{
		/**
		 * The array is not copied. If it changes after being used as a key, its hash changes and
		 * it can no longer be found in hashedRows.
		 */
		protected final byte[] bytes;

		protected HashableByteArray(byte[] data)
		{
			bytes = data;
		}

		/**
		 * equals and hashCode both work on array content, so equal byte sequences meet at the same
		 * Hashtable key.
		 */
		public boolean equals(Object o)
		{
			return Arrays.equals(bytes, ((HashableByteArray)o).bytes);
		}

		public int hashCode()
		{
			return Arrays.hashCode(bytes);
		}
	}
	private ArrayList<HashableByteArray> hashedRowsKeyList = null; // keys of the unique rows found so far
	private Hashtable<HashableByteArray, PathImpl> hashedRows = null; // registry of unique row contents

	private boolean haveCount = false;
	private boolean countAll = false;
	private boolean haveGroupBy = false;
	private boolean haveAggregate = false;
	private boolean haveAggregateOrMath = false;

	private Vector<ColumnWrapper> groupByList = null;

	private Vector<ColumnWrapper> aggregateColumns;

	/**
	 * Add the fields for the aggregate and expression columns to the aggregate segment.
	 * 
	 * @return the offset following the last added field
	 */
	private int addAggregateField(DatabaseSegment aggregateDatabaseSegment, Vector<ColumnWrapper> columnList, int currentOffset) throws SQLException
	{
		ColumnWrapper cw = null;
		DatabaseSegment segment = null;
		DatabaseField field = null;
		DatabaseField newField = null;
		try
		{
			// Each field starts at currentOffset, which then advances by the field's length. The
			// order of columnList therefore fixes the segment layout.
			for (int i=0; i<columnList.size(); i++)
			{
				cw = (ColumnWrapper)columnList.elementAt(i);
				segment = null;
				field = null;
				if (cw.isKeyFeedbackField)
				{
					// A key feedback name splits at its first underscore: "A_B_C" gives segment
					// "A" and field "B_C". With no underscore, segment and field stay null.
					int index = cw.fieldName.indexOf('_');
					if (index != -1)
					{
						segment = statement.conn.getPSB().getDatabaseSegment( this.pcb.getPSB().getIMSName(), this.pcb.getName(), 
																			  cw.fieldName.substring(0, index));
						field = segment.getField(cw.fieldName.substring(index+1));
					}
				}
				else if (cw.isMathExpression)
				{
					// For a String scalar, the field length is the string length, so "ABC" takes 3
					// bytes.
					if (cw.scalarValue != null && cw.scalarValue instanceof String)
					{
						switch (cw.columnType)
						{
							case 2006:
							case 2007:
							case 2014:
							case 2015:
								newField = new DatabaseField(cw.asAlias, String.class, new StringConverter(), ((String)cw.scalarValue).length(), null, 2200, null);
								aggregateDatabaseSegment.addField(newField, currentOffset);
								currentOffset += ((String)cw.scalarValue).length();
								aggregateColumns.add(cw);
								break;
							case 2008:
							case 2009:
								Class<?> type = Long.class;
								TypeConverter typeConverter = new LongConverter();
								newField = new DatabaseField(cw.asAlias, type, typeConverter, 8, null, 2200, null);
								aggregateDatabaseSegment.addField(newField, currentOffset);
								currentOffset += 8;
								aggregateColumns.add(cw);
								break;
						}
					}
					else
					{
						if (cw.variables != null)
						{
							// Variables are laid out first, so their fields come before the
							// expression's own field. The returned offset carries on from there.
							currentOffset = addAggregateField(aggregateDatabaseSegment, cw.variables, currentOffset);
						}
						switch (cw.columnType)
						{
							case 2004:
							case 2012:
								newField = new DatabaseField(cw.asAlias, Double.class, new DoubleConverter(), 8, null, 2200, null);
								aggregateDatabaseSegment.addField(newField, currentOffset);
								currentOffset += 8;
								// Types 2004 and 2012 take three 8-byte fields: the value,
								// alias_COUNT and alias_TOTAL. That is 24 bytes in all, in that
								// order.
								DatabaseField newField2 = new DatabaseField(cw.asAlias + "_COUNT", Long.class, new LongConverter(), 8, null, 2200, null);
								aggregateDatabaseSegment.addField(newField2, currentOffset);
								currentOffset += 8;
								DatabaseField newField3 = new DatabaseField(cw.asAlias + "_TOTAL", Double.class, new DoubleConverter(), 8, null, 2200, null);
								aggregateDatabaseSegment.addField(newField3, currentOffset);
								currentOffset += 8;
								aggregateColumns.add(cw);
								break;
							case 2008:
							case 2009:
								Class<?> type = Long.class;
								TypeConverter typeConverter = new LongConverter();
								newField = new DatabaseField(cw.asAlias, type, typeConverter, 8, null, 2200, null);
								aggregateDatabaseSegment.addField(newField, currentOffset);
								currentOffset += 8;
								aggregateColumns.add(cw);
								break;
							case 2005:
							case 2006:
							case 2007:
							case 2013:
							case 2014:
							case 2015:
							case 2016:
							case 2017:
							case 2018:
							case 2019:
							case 2020:
							case 2022:
							case 2023:
							case 2024:
							case 2025:
							case 2026:
							case 2027:
							case 2033:
							case 2034:
							case 2035:
							case 2036:
							case 2037:
							case 2038:
							case 2039:
							case 2040:
							case 2041:
							case 2042:
							case 2043:
							case 2044:
								newField = new DatabaseField(cw.asAlias, Double.class, new DoubleConverter(), 8, null, 2200, null);
								aggregateDatabaseSegment.addField(newField, currentOffset);
								currentOffset += 8;
								aggregateColumns.add(cw);
								break;
						}
					}
				}
				else if (!cw.isCountAll)
				{
					segment = statement.conn.getPSB().getDatabaseSegment( this.pcb.getPSB().getIMSName(), this.pcb.getName(), cw.segmentName);
					field = segment.getField( cw.fieldName);
				}
				// Rows with no alias, an alias already in the segment, or a math expression add
				// nothing here. A repeated alias therefore gets only one field, and math
				// expressions were placed above.
				if (cw.asAlias == null || aggregateDatabaseSegment.containsField(cw.asAlias) || cw.isMathExpression )
					continue;
				switch (cw.columnType)
				{
					case 2003:
						newField = new DatabaseField(cw.asAlias, field.getType(), field.getTypeConverter(), field.getLength(), field.getIMSName(), 
																		  field.getKeyType(), field.getRemarks());
						aggregateDatabaseSegment.addField(newField, currentOffset);
						currentOffset += field.getLength();
						break;
					case 2004:
					case 2012:
						Class<?> type = field.getType();
						ensureTypeOKForAggregation(cw, type);
						newField = new DatabaseField(cw.asAlias, Double.class, new DoubleConverter(), 8, null, 2200, null);
						aggregateDatabaseSegment.addField(newField, currentOffset);
						currentOffset += 8;
						DatabaseField newField2 = new DatabaseField(cw.asAlias + "_COUNT", Long.class, new LongConverter(), 8, null, 2200, null);
						aggregateDatabaseSegment.addField(newField2, currentOffset);
						currentOffset += 8;
						DatabaseField newField3 = new DatabaseField(cw.asAlias + "_TOTAL", Double.class, new DoubleConverter(), 8, null, 2200, null);
						aggregateDatabaseSegment.addField(newField3, currentOffset);
						currentOffset += 8;
						aggregateColumns.add(cw);
						break;
					case 2005:
					case 2013:
						type = field.getType();
						ensureTypeOKForAggregation(cw, type);
						if (type == BigDecimal.class)
						{
							TypeConverter tc = field.getTypeConverter();
							int scale;
							if (tc instanceof PackedDecimalConverter)
								scale = ((PackedDecimalConverter)tc).getScale();
							else
								scale = ((ZonedDecimalConverter)tc).getScale();
							// The result is always 18 digits in a 10-byte packed field (18 digits
							// plus a sign nibble is 19 nibbles, rounded up to 10 bytes). For
							// example, scale 2 gives "S" followed by sixteen 9s and then "V99".
							int total9s = 18 - scale;
							StringBuffer typeQual = new StringBuffer("S");
							for (int j=0; j<total9s; j++)
								typeQual.append("9");
							if (scale != 0)
							{
								typeQual.append("V");
								for (int j=0; j<scale; j++)
									typeQual.append("9");
							}
							statement.conn.imsConnSpec.getTreatInvalidDecimalAsNull();
							newField = new DatabaseField(cw.asAlias, type, new PackedDecimalConverter(typeQual.toString()),10, null, 2200, null);
							aggregateDatabaseSegment.addField(newField, currentOffset);
						}
						else if (type == Byte.class || type == Short.class || type == Integer.class || type == Long.class)
						{
							type = Long.class;
							newField = new DatabaseField(cw.asAlias, type, new LongConverter(), 8, null, 2200, null);
							aggregateDatabaseSegment.addField(newField, currentOffset);
						}
						else
						{
							type = Double.class;
							newField = new DatabaseField(cw.asAlias, type, new DoubleConverter(), 8, null, 2200, null);
							aggregateDatabaseSegment.addField(newField, currentOffset);
						}
						currentOffset += newField.getLength();
						aggregateColumns.add(cw);
						break;
					case 2008:
					case 2009:
					case 2011:
						type = Long.class;
						TypeConverter typeConverter = new LongConverter();
						newField = new DatabaseField(cw.asAlias, type, typeConverter, 8, null, 2200, null);
						aggregateDatabaseSegment.addField(newField, currentOffset);
						currentOffset += 8;
						aggregateColumns.add(cw);
						break;
					case 2006:
					case 2007:
					case 2014:
					case 2015:
						type = field.getType();
						ensureTypeOKForMaxOrMinAggregation(cw, type);
						int length = field.getLength();
						newField = new DatabaseField(cw.asAlias, type, field.getTypeConverter(), length, null, 2200, null);
						aggregateDatabaseSegment.addField(newField, currentOffset);
						currentOffset += length;
						aggregateColumns.add(cw);
						break;
				}
			}
		}
		catch (Exception e)
		{
			// Every failure, including lookup failures, leaves as an SQLException with the
			// original exception as its cause.
			SQLException sqlException = new SQLException(e.getMessage());
			sqlException.initCause(e);
			throw sqlException;
		}
		return currentOffset;
	}

	private void ensureTypeOKForAggregation(ColumnWrapper cw, Class type) throws SQLException
	{
		// Only numeric wrapper types and BigDecimal pass; anything else raises
		// INVALID_AGGREGATE_TYPE with the alias and type.
		if (type == Byte.class || type == Short.class || type == Integer.class ||
			type == Long.class || type == Double.class || type == Float.class ||
			type == BigDecimal.class)
		{
	    	return;
		}

    	Object insert[] = { cw.asAlias , type };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_AGGREGATE_TYPE",insert));
	}

	private void ensureTypeOKForMaxOrMinAggregation(ColumnWrapper cw, Class type) throws SQLException
	{
		// Unlike ensureTypeOKForAggregation, this check accepts String, Date, Time and Timestamp
		// but not Byte.
		if (type == Short.class || type == Integer.class ||
			type == Long.class || type == Double.class || type == Float.class ||
			type == BigDecimal.class || type == String.class || type == Date.class ||
			type == Time.class || type == Timestamp.class)
		{
	    	return;
		}

    	Object insert[] = { cw.asAlias , type };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_AGGREGATE_TYPE_MAX_MIN",insert));
	}

	private void determineGroupByColumns()
	{
		// The list is rebuilt on every call, in the order columns appear, including grouped
		// columns nested inside expressions.
		this.groupByList = new Vector<ColumnWrapper>();
		Iterator iter = this.columnList.iterator();
		ColumnWrapper cw = null;
		while (iter.hasNext())
		{
			cw = (ColumnWrapper)iter.next();
			if (cw.groupBy)
				this.groupByList.add(cw);
			if (cw.isMathExpression && cw.variables != null)
			{
				determineVariableGroupByColumns(cw);
			}
		}
	}

	/**
	 * This recurses through nested math expressions, so grouped columns at any depth are
	 * collected.
	 */
	private void determineVariableGroupByColumns(ColumnWrapper column)
	{
		Iterator iter = column.variables.iterator();
		ColumnWrapper cw = null;
		while (iter.hasNext())
		{
			cw = (ColumnWrapper)iter.next();
			if (cw.groupBy)
				this.groupByList.add(cw);
			if (cw.isMathExpression)
			{
				determineVariableGroupByColumns(cw);
			}
		}
	}

	/**
	 * Cache the rows in the result set.
	 * Note this method stops once maxRows rows are cached (0 means no limit)
	 * 
	 * @exception  SQLException  if a database-access error occurs
	 */
	private void cacheRows() throws SQLException
	{
		try
		{
			// The cache, the hashed rows and the key list all start empty on every call.
			this.cachedRows = new ArrayList<PathImpl>();
			this.hashedRows = new Hashtable<HashableByteArray, PathImpl>();
			this.hashedRowsKeyList = new ArrayList<HashableByteArray>();
			this.pcb.setFetchSize(0);
			int vectorIdx = 0;
			// With command code AG, all SSA lists are retrieved in one call. Otherwise they are
			// retrieved one at a time, and vectorIdx tracks the current one.
			if (this.parser.hasCommandCodeAG())
				this.pathSet = this.pcb.batchRetrieve(this.ssaListVector);
			else
				this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
			// maxRows is compared with cachedRows, so under grouping or aggregation the limit
			// counts output rows, not fetched ones. 0 means no limit.
			while (this.pathSet.hasNext() && (this.maxRows == 0 || this.cachedRows.size() < this.maxRows))
			{
				this.currentRow = (PathImpl)this.pathSet.next();
				if (this.distinctResults)
				{
					if (!distinctRow(this.currentRow))
					{
						// With several SSA lists, a row whose concatenated keys were already seen
						// is dropped. A non-distinct row still feeds the count or aggregate when
						// haveCount or countAll is set.
						if (!this.parser.hasCommandCodeAG() && this.ssaListVector.size() > 1
								&& distinctConcatenatedKeys((PathImpl)this.currentRow.clone()))
						{
							if (this.haveCount || this.countAll)
							{
								if (this.haveGroupBy)
									this.handleGroups();
								else if (this.haveAggregateOrMath)
									this.applyAggregate();
							}
						}
						else if (this.haveCount || this.countAll)
						{
							if (this.haveGroupBy)
								this.handleGroups();
							else if (this.haveAggregateOrMath)
								this.applyAggregate();
						}
						// The next SSA list has to be fetched before continue. Otherwise the while
						// test sees an exhausted pathSet and stops, and the later lists are never
						// read.
						if (!this.pathSet.hasNext() && !this.parser.hasCommandCodeAG() && (vectorIdx < this.ssaListVector.size() - 1))
						{
							vectorIdx++;
							this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
						}
						continue;
					}
				}
				else if (!this.parser.hasCommandCodeAG() && this.ssaListVector.size() > 1)
				{
					// Rows from later SSA lists that repeat concatenated keys already seen are
					// skipped, but the switch to the next list still happens.
					if (!distinctConcatenatedKeys((PathImpl)this.currentRow.clone()))
					{
						if (!this.pathSet.hasNext() && (vectorIdx < this.ssaListVector.size() - 1))
						{
							vectorIdx++;
							this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
						}
						continue;
					}
				}
				if (this.haveGroupBy)
					this.handleGroups();
				else if (this.haveAggregateOrMath)
					this.applyAggregate();
				else
				{
					this.cachedRows.add(this.currentRow);
					// This maps the newest key in hashedRowsKeyList to the row just cached. It
					// relies on the last key being the one added for the current row.
					if (this.hashedRowsKeyList != null && this.hashedRowsKeyList.size() > 0)
					{
						HashableByteArray key = this.hashedRowsKeyList.get(this.hashedRowsKeyList.size() - 1);
						this.hashedRows.put(key, this.currentRow);
					}
				}
				if (!this.pathSet.hasNext() && !this.parser.hasCommandCodeAG() && (vectorIdx < this.ssaListVector.size() - 1))
				{
					vectorIdx++;
					this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
				}
			}
		}
		catch (DLIException e)
		{
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}
		// pathSet is cleared once retrieval ends, including when the maxRows limit stops the loop
		// early.
		this.pathSet = null;
	}

	/**
	 * Cache the rows in the result set.
	 * Note this method will cache all rows
	 * 
	 * @exception  SQLException  if a database-access error occurs
	 */
	private void cacheAllRows() throws SQLException
	{
		try
		{
			// Unlike cacheRows, no maxRows limit is applied, so every retrieved row is processed.
			this.cachedRows = new ArrayList<PathImpl>();
			this.hashedRows = new Hashtable<HashableByteArray, PathImpl>();
			this.hashedRowsKeyList = new ArrayList<HashableByteArray>();
			this.pcb.setFetchSize(0);
			int vectorIdx = 0;
			if (this.parser.hasCommandCodeAG())
				this.pathSet = this.pcb.batchRetrieve(this.ssaListVector);
			else
				this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
			// This check has to come before the loop, because an empty pathSet never enters the
			// loop body. With a count and no column of type 2003, one initialized aggregate row is
			// still produced.
			if (!this.pathSet.hasNext() && (this.haveCount || this.countAll))
			{
				boolean containsNormalColumns = false;
				for (int i=0; i<this.columnList.size(); i++)
				{
					ColumnWrapper cw = (ColumnWrapper)this.columnList.elementAt(i);
					if (cw.columnType == 2003)
						containsNormalColumns = true;
				}
				if (!containsNormalColumns)
					this.applyAggregate(); // no rows and only aggregate columns: add one initialized aggregate row
			}
			while (this.pathSet.hasNext())
			{
				this.currentRow = (PathImpl)this.pathSet.next();
				if (this.distinctResults)
				{
					if (!distinctRow(this.currentRow))
					{
						if (!this.parser.hasCommandCodeAG() && this.ssaListVector.size() > 1
								&& distinctConcatenatedKeys((PathImpl)this.currentRow.clone()))
						{
							if (this.haveCount || this.countAll)
							{
								if (this.haveGroupBy)
									this.handleGroups();
								else if (this.haveAggregateOrMath)
									this.applyAggregate();
							}
						}
						else if (this.haveCount || this.countAll)
						{
							if (this.haveGroupBy)
								this.handleGroups();
							else if (this.haveAggregateOrMath)
								this.applyAggregate();
						}
						if (!this.pathSet.hasNext() && !this.parser.hasCommandCodeAG() && (vectorIdx < this.ssaListVector.size() - 1))
						{
							vectorIdx++;
							this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
						}
						continue;
					}
				}
				else if (!this.parser.hasCommandCodeAG() && this.ssaListVector.size() > 1)
				{
					if (!distinctConcatenatedKeys((PathImpl)this.currentRow.clone()))
					{
						if (!this.pathSet.hasNext() && (vectorIdx < this.ssaListVector.size() - 1))
						{
							vectorIdx++;
							this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
						}
						continue;
					}
				}
				if (this.haveGroupBy)
					this.handleGroups();
				else if (this.haveAggregateOrMath)
					this.applyAggregate();
				else
				{
					this.cachedRows.add(this.currentRow);
					if (this.hashedRowsKeyList != null && this.hashedRowsKeyList.size() > 0)
					{
						HashableByteArray key = this.hashedRowsKeyList.get(this.hashedRowsKeyList.size() - 1);
						this.hashedRows.put(key, this.currentRow);
					}
				}
				if (!this.pathSet.hasNext() && !this.parser.hasCommandCodeAG() && (vectorIdx < this.ssaListVector.size() - 1))
				{
					vectorIdx++;
					this.pathSet = this.pcb.batchRetrieve(this.ssaListVector.elementAt(vectorIdx));
				}
			}
		}
		catch (DLIException e)
		{
			SQLException sqlException = new SQLException(e.toString());
			sqlException.initCause(e);
			throw sqlException;
		}
		this.pathSet = null;
	}

	private void applyAggregate() throws SQLException
	{
		// The first call builds the single result row from a clone of the rowWithAggregates
		// template. Later calls fold into row 0 only when haveAggregate is set; otherwise each
		// call appends a new row.
		if (this.cachedRows.size() == 0)
		{
			PathImpl groupRow = (PathImpl)((AggregatePathImpl)this.rowWithAggregates).clone();
			((AggregatePathImpl)groupRow).initializeIOArea();
			this.cachedRows.add(groupRow);
			copyRowsFromCurrentAndAddAggregateColumns(this.columnList, groupRow);
		}
		else
		{
			if (this.haveAggregate)
			{
				applyAggregateToGroup(this.cachedRows.get(0), 0);
			}
			else
			{
				PathImpl groupRow = (PathImpl)((AggregatePathImpl)this.rowWithAggregates).clone();
				((AggregatePathImpl)groupRow).initializeIOArea();
				this.cachedRows.add(groupRow);
				copyRowsFromCurrentAndAddAggregateColumns(this.columnList, groupRow);
			}
		}
	}
}
