/*
 * Serves read-only Clob views over one XML text that is built lazily. Every reader goes through
 * materialize, which builds the text once and caches it, so only the first read calls the
 * database. After close or free, all later reads fail with CLOB_CLOSED. Every write method throws
 * a read-only error.
 */
package com.ibm.ims.jdbc;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.SQLException;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import com.ibm.ims.dli.FieldEntry;
import com.ibm.ims.dli.PCBImpl;
import com.ibm.ims.dli.PathImpl;
import com.ibm.ims.dli.SSAListImpl;

/**
 * The XML document of a segment occurrence, materialized on first use: the segment the
 * concatenated key names is read again and its fields written as elements of an element named
 * after the segment. With validation on, the document is checked against the schema file.
 */
public class ClobImpl implements Clob {

	private String schemaFile;
	private byte[] concatenatedKey;
	private String segmentName;
	private PCBImpl pcb;
	private boolean validate;
	/**
	 * Cached XML text. It is null until the first successful read and becomes null again after
	 * close.
	 */
	private String document;
	/**
	 * Set by close and checked before the cache, so a closed clob fails instead of rebuilding its
	 * text.
	 */
	private boolean closed;

	public ClobImpl(String schemaFile, byte[] concatenatedKey, String segmentName, PCBImpl pcb, boolean validate, ResultSetImpl resultSet) {
		this.schemaFile = schemaFile;
		this.concatenatedKey = concatenatedKey;
		this.segmentName = segmentName;
		this.pcb = pcb;
		this.validate = validate;
	}

	private String materialize() throws SQLException {
		if (closed) {
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("CLOB_CLOSED"));
		}
		if (document != null) {
			return document;
		}
		try {
			SSAListImpl ssaList = (SSAListImpl) pcb.getSSAList(segmentName);
			// The concatenated key qualifies the search so that get-unique targets the occurrence
			// with that key. If nothing is found, COULD_NOT_REPOSITION is thrown.
			ssaList.addConcatenatedKey(segmentName, concatenatedKey);
			PathImpl path = (PathImpl) ssaList.getPathForRetrieveReplace();
			if (!pcb.getUnique(path, ssaList, false).booleanValue()) {
				throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("COULD_NOT_REPOSITION"));
			}
			StringBuffer sb = new StringBuffer("<").append(segmentName).append('>');
			for (FieldEntry entry : pcb.getPSB().getDatabaseSegment(pcb.getPSB().getIMSName(), pcb.getName(), segmentName).getFieldEntries()) {
				String name = entry.getBaseField().getName();
				Object value = path.getObject(segmentName, name);
				sb.append('<').append(name).append('>');
				// A null value becomes an empty element, and values are trimmed. The ampersand is
				// escaped before the angle brackets; in the other order, the & inside &lt; would
				// be escaped again into &amp;lt;.
				sb.append(value == null ? "" : value.toString().trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
				sb.append("</").append(name).append('>');
			}
			String xml = sb.append("</").append(segmentName).append('>').toString();
			// Validation needs both the flag and a schema file. A failed validation throws before
			// the text is cached, so the next read builds and validates it again.
			if (validate && schemaFile != null) {
				SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new java.io.File(schemaFile)).newValidator()
						.validate(new StreamSource(new StringReader(xml)));
			}
			document = xml;
			return document;
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			SQLException sqlE = new SQLException(e.toString());
			sqlE.initCause(e);
			throw sqlE;
		}
	}

	/**
	 * Releases the document; the result set closes its open documents as it moves on.
	 */
	public void close() {
		closed = true;
		document = null;
	}

	public long length() throws SQLException {
		return materialize().length();
	}

	public String getSubString(long pos, int length) throws SQLException {
		String doc = materialize();
		int start = (int) pos - 1;
		// pos is 1-based. A start equal to the length is allowed and returns an empty string, and
		// a length past the end is cut off: in a 10-character text, pos 8 with length 5 returns
		// the last 3 characters.
		if (start < 0 || start > doc.length() || length < 0) {
			Object[] inserts = { Long.valueOf(pos), Integer.valueOf(length) };
			throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("INVALID_CLOB_POSITION", inserts));
		}
		return doc.substring(start, Math.min(doc.length(), start + length));
	}

	public Reader getCharacterStream() throws SQLException {
		return new StringReader(materialize());
	}

	public Reader getCharacterStream(long pos, long length) throws SQLException {
		return new StringReader(getSubString(pos, (int) length));
	}

	/**
	 * String.getBytes replaces characters that US-ASCII cannot encode with the charset's
	 * replacement byte.
	 */
	public InputStream getAsciiStream() throws SQLException {
		return new ByteArrayInputStream(materialize().getBytes(StandardCharsets.US_ASCII));
	}

	public long position(String searchstr, long start) throws SQLException {
		// Converts between the Clob's 1-based positions and String's 0-based index. Searching "c"
		// in "abc" from 1 finds index 2 and returns 3; when there is no match the result is -1.
		int i = materialize().indexOf(searchstr, (int) start - 1);
		return i < 0 ? -1 : i + 1;
	}

	public long position(Clob searchstr, long start) throws SQLException {
		// Reads the whole search Clob into a string, then searches for that text.
		return position(searchstr.getSubString(1, (int) searchstr.length()), start);
	}

	public int setString(long pos, String str) throws SQLException {
		throw readOnly();
	}

	public int setString(long pos, String str, int offset, int len) throws SQLException {
		throw readOnly();
	}

	public OutputStream setAsciiStream(long pos) throws SQLException {
		throw readOnly();
	}

	public Writer setCharacterStream(long pos) throws SQLException {
		throw readOnly();
	}

	public void truncate(long len) throws SQLException {
		throw readOnly();
	}

	/**
	 * Same as close, so the text is released and later reads fail.
	 */
	public void free() throws SQLException {
		close();
	}

	private SQLException readOnly() {
		return new SQLException(JDBCErrorMessages.getIMSBundle().getString("CLOB_READ_ONLY"));
	}
}
