package com.ibm.ims.dli;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Vector;

import com.ibm.ims.dli.types.StringConverter;

/**
 * One segment search argument: the segment, its command codes and its qualification
 * statements, each joined to the next by AND or OR.
 */
public class SSAImpl {

	private static final Charset EBCDIC = Charset.forName("CP1047");

	private DatabaseSegment segment;
	private Vector<QualificationStatement> qualifications = new Vector<QualificationStatement>();
	private Vector<Boolean> orWithNext = new Vector<Boolean>();
	private Vector<Byte> commandCodes = new Vector<Byte>();
	public boolean isLeafSSA;

	public SSAImpl(DatabaseSegment segment) {
		this.segment = segment;
	}

	public DatabaseSegment getDatabaseSegment() {
		return segment;
	}

	public List<QualificationStatement> getQualificationStatements() {
		return qualifications;
	}

	/**
	 * Whether the qualification at index is joined to the next one by OR.
	 */
	public boolean isOrWithNext(int index) {
		return orWithNext.get(index).booleanValue();
	}

	public void addQualification(QualificationStatement qs, boolean or) {
		qualifications.add(qs);
		orWithNext.add(Boolean.valueOf(or));
	}

	public void clearQualifications() {
		qualifications.clear();
		orWithNext.clear();
	}

	public boolean hasOR() {
		return orWithNext.contains(Boolean.TRUE);
	}

	public boolean hasCommandCode(byte commandCode) {
		return commandCodes.contains(Byte.valueOf(commandCode));
	}

	public void addCommandCode(byte commandCode) {
		if (!hasCommandCode(commandCode)) {
			commandCodes.add(Byte.valueOf(commandCode));
		}
	}

	/**
	 * The relational operator as its two characters, e.g. EQ.
	 */
	public static String operatorName(int relationalOp) {
		return new String(new byte[] { (byte) (relationalOp >> 8), (byte) relationalOp }, EBCDIC);
	}

	/**
	 * The relational operator code of two characters, e.g. EQ gives -14888.
	 */
	public static int operatorCode(String name) {
		byte[] b = name.getBytes(EBCDIC);
		return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
	}

	/**
	 * SEGMENT *CC(FIELD EQ value&FIELD2 GT value2) as DL/I shows it.
	 */
	public String toFormattedString() {
		StringBuffer sb = new StringBuffer(segment.getIMSName());
		if (!commandCodes.isEmpty()) {
			sb.append('*');
			for (Byte b : commandCodes) {
				sb.append(new String(new byte[] { b.byteValue() }, EBCDIC));
			}
		}
		if (!qualifications.isEmpty()) {
			sb.append('(');
			for (int i = 0; i < qualifications.size(); i++) {
				QualificationStatement qs = qualifications.get(i);
				sb.append(qs.getFieldName()).append(' ').append(operatorName(qs.getRelationalOp())).append(' ');
				byte[] value = qs.getValue();
				try {
					BaseField field = segment.getField(qs.getFieldName());
					if (field.typeConverter instanceof StringConverter) {
						sb.append(new String(value, EBCDIC).trim());
					} else {
						sb.append(field.readObject(value, 0, null, null));
					}
				} catch (Exception e) {
					sb.append(toHex(value));
				}
				if (i < qualifications.size() - 1) {
					sb.append(isOrWithNext(i) ? '|' : '&');
				}
			}
			sb.append(')');
		}
		return sb.toString();
	}

	private static String toHex(byte[] b) {
		StringBuffer sb = new StringBuffer("X'");
		for (int i = 0; i < b.length; i++) {
			sb.append(String.format("%02X", b[i] & 0xff));
		}
		return sb.append('\'').toString();
	}
}
