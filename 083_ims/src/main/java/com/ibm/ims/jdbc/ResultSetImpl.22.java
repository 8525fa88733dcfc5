package com.ibm.ims.jdbc;
import com.ibm.ims.dli.PathImpl;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

/**
 * Many JDBC operations in this class throw SQLException with FUNCTION_NOT_SUPPORTED. Math columns
 * are evaluated against currentRow, which also records whether the last column read was null.
 */
@SuppressWarnings("deprecation")
public class ResultSetImpl implements ResultSet
{
    protected PathImpl currentRow;
    /**
     * Checked together with wasNull() after each argument evaluation. If either is set, a math
     * function returns 0 instead of computing on a null argument.
     */
    private boolean wasNullAggregateIndicator = false;

    /**
     * Each unsupported method passes its own signature as the message insert, so the error names
     * the exact overload called. Keep the string in step if a signature changes.
     */
    public NClob getNClob(String columnLabel) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getNClob(String columnLabel)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public String getNString(int columnIndex) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getNString(int columnIndex)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public String getNString(String columnLabel) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getNString(String columnLabel)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getRowId(int columnIndex)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getRowId(String columnLabel)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getSQLXML(int columnIndex)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.getSQLXML(String columnLabel)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * Starts false, so a new instance reports isClosed() as true until isOpen is set.
     */
    private boolean isOpen = false;

    public boolean isClosed() throws SQLException
    {
        return !isOpen;
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateAsciiStream(int columnIndex, InputStream x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateAsciiStream(String columnLabel, InputStream x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateAsciiStream(int columnIndex, InputStream x, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateAsciiStream(String columnLabel, InputStream x, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBinaryStream(int columnIndex, InputStream x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBinaryStream(String columnLabel, InputStream x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBinaryStream(int columnIndex, InputStream x, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBinaryStream(String columnLabel, InputStream x, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBlob(int columnIndex, InputStream inputStream)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBlob(String columnLabel, InputStream inputStream)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBlob(int columnIndex, InputStream inputStream, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateBlob(String columnLabel, InputStream inputStream, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateCharacterStream(int columnIndex, Reader x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateCharacterStream(String columnLabel, Reader reader)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateCharacterStream(int columnIndex, Reader x, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateCharacterStream(String columnLabel, Reader reader, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateClob(int columnIndex, Reader reader)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateClob(String columnLabel, Reader reader)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateClob(int columnIndex, Reader reader, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateClob(String columnLabel, Reader reader, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNCharacterStream(int columnIndex, Reader x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNCharacterStream(String columnLabel, Reader reader)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNCharacterStream(int columnIndex, Reader x, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNCharacterStream(String columnLabel, Reader reader, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    public void updateNClob(int columnIndex, NClob clob) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNClob(int columnIndex, NClob clob)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    public void updateNClob(String columnLabel, NClob clob) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNClob(String columnLabel, NClob clob)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateNClob(int columnIndex, Reader reader) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNClob(int columnIndex, Reader reader)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateNClob(String columnLabel, Reader reader) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNClob(String columnLabel, Reader reader)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNClob(int columnIndex, Reader reader, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNClob(String columnLabel, Reader reader, long length)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateNString(int columnIndex, String string) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNString(int columnIndex, String string)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    public void updateNString(String columnLabel, String string) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateNString(String columnLabel, String string)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateRowId(int columnIndex, RowId x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateRowId(int columnIndex, RowId x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    public void updateRowId(String columnLabel, RowId x) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateRowId(String columnLabel, RowId x)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    
    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateSQLXML(int columnIndex, SQLXML xmlObject)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }
    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.updateSQLXML(String columnLabel, SQLXML xmlObject)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.isWrapperFor(Class<?> iface)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        Object[] inserts = new Object[]
        { "ResultSet.unwrap(Class<T> iface)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

    /**
     * A read-only Clob over a char array held in memory. Every mutating operation, free() and the
     * ranged getCharacterStream throw.
     */
    @SuppressWarnings("deprecation")
    private class CachedClob implements Clob
    {
        private char[] c;

        CachedClob(char[] c)
        {
            // Stores the caller's array reference as is, so later changes to that array show
            // through length, getSubString and both streams.
            this.c = c;
        }

        public long length() throws SQLException
        {
            return c.length;
        }

        /**
         * pos is cast to int and used directly as the start offset into c. The String constructor
         * throws IndexOutOfBoundsException when pos is negative or pos + length exceeds c.length.
         */
        public String getSubString(long pos, int length) throws SQLException
        {
            return new String(c, (int) pos, length);
        }

        @Override
        public Reader getCharacterStream() throws SQLException
        {
            return new CharArrayReader(c);
        }

        @Override
        public InputStream getAsciiStream() throws SQLException
        {
            // Each call returns a fresh stream starting at the first char, so readers do not share
            // a position.
            return new AsciiStream(c);
        }

        @Override
        public long position(String searchstr, long start) throws SQLException
        {
            // Returns -1 when searchstr does not occur at or after start, as String.indexOf does.
            return new String(c).indexOf(searchstr, (int) start);
        }

        @Override
        public long position(Clob searchstr, long start) throws SQLException
        {
            return position(searchstr.toString(), start);
        }

        @Override
        public int setString(long pos, String str, int offset, int len) throws SQLException
        {
            // Unlike the outer class's unsupported methods, these pass no insert, so the message
            // does not name the method.
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));
        }

        @Override
        public int setString(long pos, String str) throws SQLException
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));
        }

        @Override
        public Writer setCharacterStream(long pos) throws SQLException
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));
        }

        @Override
        public OutputStream setAsciiStream(long pos) throws SQLException
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));
        }

        @Override
        public void truncate(long len) throws SQLException
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));
        }

        @Override
        public void free() throws SQLException
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));

        }

        @Override
        public Reader getCharacterStream(long pos, long length) throws SQLException
        {
            throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED"));
        }
    }

    private class AsciiStream extends InputStream
    {
        protected char[] chars = null;
        protected int pos = 0;

        public AsciiStream(char[] c)
        {
            chars = c;
            pos = 0;
        }

        @Override
        public int read() throws IOException
        {
            // Once pos reaches the end, every further call returns -1 without advancing.
            if (pos >= chars.length)
                return -1;
            else
                // keep the low byte in the 0..255 range so it is never taken for end of stream
                return ((byte) chars[pos++]) & 0xFF;
        }
    }
    
    // Applies the column's math function to its evaluated argument(s); a null argument yields 0
    private double evaluateMathFunction(SQLForDLIParser.ColumnWrapper column) throws SQLException
    {
        // Stays 0 for a columnType that matches no case, so an unhandled type yields 0 rather than
        // an error.
        double result = 0;
        
        // The first argument is always evaluated before the type is examined, even for
        // two-argument functions.
        double arg = evaluateMathExpression(column.mathEquation, column.variables);
        // This check must follow the evaluation, because evaluating the argument is what sets the
        // null state. A null argument returns 0 without applying the function.
        if(wasNullAggregateIndicator || wasNull())
            return 0;

        switch (column.columnType)
        {
        case 2016:
            result = Math.sin(arg);
            break;
        case 2017:
            result = Math.sinh(arg);
            break;
        case 2018:
            result = Math.asin(arg);
            break;
        case 2019:
            result = Math.cos(arg);
            break;
        case 2020:
            result = Math.cosh(arg);
            break;
        case 2021:
            result = Math.acos(arg);
            break;
        case 2022:
            result = Math.tan(arg);
            break;
        case 2023:
            result = Math.tanh(arg);
            break;
        case 2024:
            result = Math.atan(arg);
            break;
        case 2025:
            // arg2 is declared in this case but is in scope for the whole switch, so the later
            // two-argument cases reuse it. Moving or removing this declaration breaks those cases.
            // Each case assigns it before use.
            double arg2 = evaluateMathExpression(column.mathEquation2, column.variables);
            // The second argument gets its own null check, because it can be null when the first
            // is not.
            if(wasNullAggregateIndicator || wasNull())
                return 0;
            
            result = Math.atan2(arg, arg2);
            break;
        case 2026:
            result = Math.ceil(arg);
            break;
        case 2033:
            result = Math.abs(arg);
            break;
        case 2034:
            result = Math.floor(arg);
            break;
        case 2035:
            // A zero or negative argument to this function throws with the value inserted, instead
            // of falling through to the NaN-to-null handling below.
            if(arg <= 0)
            {
                Object[] inserts = new Object[]{arg};
                throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("LOG_INVALID_ARG", inserts));
            }
            result = Math.log(arg);
            break;
        case 2036:
            result = Math.log10(arg);
            break;
        case 2037:
            result = Math.sqrt(arg);
            break;
        case 2038:
            arg2 = evaluateMathExpression(column.mathEquation2, column.variables);
            if(wasNullAggregateIndicator || wasNull())
                return 0;
            // Required here: BigDecimal.remainder throws ArithmeticException on a zero divisor.
            // This check reports the SQL-level error with both operands instead.
            if (arg2 == 0)
            {
                Object[] inserts = new Object[]{arg, arg2};
                throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("MOD_DIVIDE_BY_ZERO", inserts));
            }
            
            // new BigDecimal(double) takes the exact binary value of the double, so the remainder
            // is computed without further rounding before doubleValue().
            BigDecimal m = new BigDecimal(arg);
            BigDecimal n = new BigDecimal(arg2);
            // The remainder takes the sign of the dividend. For example, 7.5 and 2 give 1.5, and
            // -7 and 3 give -1.
            BigDecimal remainder = m.remainder(n);
            result = remainder.doubleValue();
            break;
        case 2039:
            arg2 = evaluateMathExpression(column.mathEquation2, column.variables);
            if(wasNullAggregateIndicator || wasNull())
                return 0;
            
            result = Math.pow(arg, arg2);
            break;
        case 2040:
            // Yields exactly 1, -1 or 0. A NaN argument fails both comparisons and so yields 0.
            if (arg > 0)
                result = 1;
            else if (arg < 0)
                result = -1;
            else
                result = 0;
            break;
        case 2041:
            // Computed as the reciprocal of tan. For an argument of 0, tan is 0 and the result is
            // Infinity, not NaN, so it is not marked null below.
            result = 1.0 / Math.tan(arg);
            break;
        case 2042:
            result = Math.exp(arg);
            break;
        case 2043:
            // Radians to degrees: Math.PI gives 180, and Math.PI / 2 gives 90.
            result = (arg / Math.PI) * 180;
            break;
        case 2044:
            // Degrees to radians: 180 gives Math.PI, and 90 gives Math.PI / 2.
            result = (arg * Math.PI) / 180.0;
            break;
        }
        
        // Out-of-domain inputs produce NaN, for example sqrt(-4), asin(2), acos(2) or log10(-1).
        // They are reported as a null column holding 0 rather than as an error. The null flag is
        // set on currentRow so that a following wasNull() check sees it.
        if (Double.isNaN(result))
        {
            result = 0;
            currentRow.setLastColumnNull(true);
        }
        
        return result;
    }    
}
