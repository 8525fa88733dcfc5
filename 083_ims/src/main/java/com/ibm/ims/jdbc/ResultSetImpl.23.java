package com.ibm.ims.jdbc;

import com.ibm.ims.dli.AggregatePathImpl;
import com.ibm.ims.dli.DLIException;
import com.ibm.ims.dli.Path;
import com.ibm.ims.dli.PathImpl;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ResultSetImpl implements ResultSet {
    private static final Logger logger = Logger.getLogger("com.ibm.ims.db.opendb.jdbc");

    private static ScriptEngine mathEngine;

    private SQLForDLIParser parser;

    protected PathImpl currentRow;

    private Vector columnList;

    private boolean haveAggregateOrMath;

    private boolean inAggregateCalc;

    // contains DLI paths to read keyfeedback values for
    // various segment types
    private Hashtable<String, Path> keyFeedbackPaths;

    // used to determine if the keyfeedback or the row
    // should be returned to get DLI values
    private boolean kfbRead;

    private boolean wasNullAggregateIndicator;

    /**
     * Calculates the value of a math expression and returns the result as a double.
     * The math expression will be in a javascript math syntax and is evaluated in a
     * scripting engine.
     * 
     * This function will retrieve the values for each variable in the math expression and convert those 
     * to script variables (var1, var2, ...) before submitting the expression to the scripting engine.
     * 
     * @param mathExpression
     * @param mathVariables
     * @return a double representing the result of the expression
     * @throws SQLException
     */
    private double evaluateMathExpression(String mathExpression, Vector<SQLForDLIParser.ColumnWrapper> mathVariables)
            throws SQLException {
        double result = 0;
        StringBuffer mathScript = new StringBuffer();

        if (mathVariables != null) {
            Iterator<SQLForDLIParser.ColumnWrapper> varIter = mathVariables.iterator();
            String varPrefix = "var";
            int varIdx = 1;

            while (varIter.hasNext()) {
                String varValue = null;
                SQLForDLIParser.ColumnWrapper varCW = (SQLForDLIParser.ColumnWrapper) varIter.next();

                try {

                    // get key feedback values if this is asking for a key feedback field AND no aggregate functions or
                    // math expressions have been specified
                    if (varCW.isKeyFeedbackField && haveAggregateOrMath == false) {
                        Path keyFeedbackPath = null;

                        // determine if a column was already cached for this segment
                        String segmentName = parser.getLeafSegment().getName();
                        // One key feedback path is built per leaf segment name and reused. The map
                        // is created on first use.
                        if (keyFeedbackPaths != null) {
                            keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                            if (keyFeedbackPath == null) {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                        } else {
                            keyFeedbackPath = buildKeyFeedbackPath();
                            keyFeedbackPaths = new Hashtable<>();
                            keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                        }
                        // reset the iofield to reflect the most current key feedback data
                        ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
                        varValue = keyFeedbackPath.getString(varCW.fieldName);
                        // kfbRead records which source supplied the last value, key feedback or
                        // the row, so later value reads consult the same source.
                        kfbRead = true;
                    }

                    // use the currentRow DLI path to obtain database values
                    else if (haveAggregateOrMath && (varCW.isMathExpression == false || varCW.isAggregate == true)
                            && varCW.isMathFunction == false && inAggregateCalc == false
                            && currentRow instanceof AggregatePathImpl) {
                        // if we are trying to access a column in a row that is currently NULL for an aggregate enabled
                        // query
                        // due to a GROUP BY on a column with potential NULLs, return 0 value per SQL rules for
                        // aggregate functions
                        if (((AggregatePathImpl) currentRow).isFieldNull(varCW.asAlias) != null
                                && ((AggregatePathImpl) currentRow).isFieldNull(varCW.asAlias) == true) {
                            wasNullAggregateIndicator = true;
                        } else {
                            // Aggregate and grouped values live in the synthetic RESULTSEGMENT
                            // under their AS alias, not under their segment and field names.
                            varValue = currentRow.getString("RESULTSEGMENT", varCW.asAlias);
                            wasNullAggregateIndicator = false;
                        }
                        kfbRead = false;
                    } else if (varCW.isMathExpression == true && varCW.isMathFunction == false) {
                        // descend into a recursive call of evaluateMathExpression if this is a nested math expression
                        if (varCW.isScalarConstant == false && varCW.scalarValue == null)
                            varValue = Double.toString(evaluateMathExpression(varCW.mathEquation, varCW.variables));
                        else
                            varValue = varCW.scalarValue.toString();
                    } else if (varCW.isMathFunction == true) {
                        varValue = Double.toString(evaluateMathFunction(varCW));
                    } else {
                        varValue = currentRow.getString(varCW.segmentName, varCW.fieldName);
                        kfbRead = false;
                    }
                    // A single NULL variable ends evaluation: the whole expression yields 0 rather
                    // than a partial result.
                    if (this.wasNull() || wasNullAggregateIndicator)
                        return 0;
                } catch (DLIException e) {
                    if (logger.isLoggable(Level.FINER))
                        logger.throwing(this.getClass().getName(), "getString(int)", e);
                    // DLI failures are rethrown as SQLException with the original exception kept
                    // as the cause.
                    SQLException sqlException = new SQLException(e.getMessage());
                    sqlException.initCause(e);
                    throw sqlException;
                }

                // Variables are bound by position as var1, var2, ... in the order of
                // mathVariables, and the expression text refers to them by those names. For values
                // 3.5 and 2 this emits "var var1=3.5\nvar var2=2\n" followed by the expression.
                mathScript.append(varPrefix).append(" ").append(varPrefix + varIdx).append("=")
                        .append(toScriptLiteral(varValue)).append("\n");
                varIdx++;

            }
        }

        mathScript.append(mathExpression);
        // instantiate an instance of JavaScript
        if (mathEngine == null) {
            ScriptEngineManager mgr = new ScriptEngineManager();
            mathEngine = mgr.getEngineByName("JavaScript");
        }
        // evaluate the math expression and return the result
        try {
            // The engine returns the value of the last statement, which is the appended
            // expression. It is parsed back through its string form, so a result of 7 becomes 7.0.
            Double doubleResult = new Double(mathEngine.eval(mathScript.toString()).toString());
            result = doubleResult;
        } catch (ScriptException e) {
            if (logger.isLoggable(Level.FINER))
                logger.throwing(this.getClass().getName(), "getString(int)", e);
            SQLException sqlException = new SQLException(e.getMessage());
            sqlException.initCause(e);
            throw sqlException;

        }

        return result;
    }

    /**
     * 
     * Calculates the value of a function expression and returns the result as an Object
     * The function expression will be in a javascript syntax and is evaluated in a scripting engine.
     * 
     * 
     * @param column
     * @return an Object representing the result of the expression
     * @throws SQLException
     */
    private Object evaluateFunctionExpression(SQLForDLIParser.ColumnWrapper column) throws SQLException {
        // A precomputed scalar short-circuits evaluation, so no row data is read.
        Object result = null;

        // a precomputed scalar value can be used directly
        if (column.scalarValue != null)
            result = column.scalarValue;
        else {

            StringBuffer mathScript = new StringBuffer();

            if (column.variables != null) {
                Iterator<SQLForDLIParser.ColumnWrapper> varIter = column.variables.iterator();
                String varPrefix = "var";
                int varIdx = 1;
                boolean nullDetected = false;
                while (varIter.hasNext() && !nullDetected) {
                    String varValue = null;
                    SQLForDLIParser.ColumnWrapper varCW = (SQLForDLIParser.ColumnWrapper) varIter.next();

                    try {

                        // get key feedback values if this is asking for a key feedback field
                        if (varCW.isKeyFeedbackField) {
                            Path keyFeedbackPath = null;

                            // determine if a column was already cached for this segment
                            String segmentName = parser.getLeafSegment().getName();
                            if (keyFeedbackPaths != null) {
                                keyFeedbackPath = keyFeedbackPaths.get(segmentName);
                                if (keyFeedbackPath == null) {
                                    keyFeedbackPath = buildKeyFeedbackPath();
                                    keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                                }
                            } else {
                                keyFeedbackPath = buildKeyFeedbackPath();
                                keyFeedbackPaths = new Hashtable<>();
                                keyFeedbackPaths.put(segmentName, keyFeedbackPath);
                            }
                            // reset the iofield to reflect the most current key feedback data
                            ((PathImpl) keyFeedbackPath).setIOArea(currentRow.getAIB().getDBPCB().getKeyFeedback());
                            varValue = keyFeedbackPath.getString(varCW.fieldName);
                            kfbRead = true;
                        }

                        else if (varCW.isMathExpression == true) {
                            if (varCW.isScalarConstant)
                                varValue = varCW.scalarValue.toString();
                            else if (varCW.isMathFunction == true) {
                                // inAggregateCalc is raised only for the nested call. It keeps
                                // evaluateMathExpression out of its aggregate branch while this
                                // function computes its operands, and is lowered again afterwards.
                                inAggregateCalc = true;
                                varValue = Double.toString(evaluateMathFunction(varCW));
                                inAggregateCalc = false;
                            } else {
                                inAggregateCalc = true;
                                varValue = evaluateFunctionExpression(varCW).toString();
                                inAggregateCalc = false;
                            }
                            // if we encounter a NULL value return 0 for an overall NULL value for this function
                            if (this.wasNull() || wasNullAggregateIndicator)
                                return 0;
                        } else {
                            varValue = currentRow.getString(varCW.segmentName, varCW.fieldName);
                            kfbRead = false;
                            // if we encounter a NULL value return 0 for an overall NULL value for this function
                            if (currentRow.wasNull() || wasNullAggregateIndicator)
                                return 0;
                        }
                    } catch (DLIException e) {
                        if (logger.isLoggable(Level.FINER))
                            logger.throwing(this.getClass().getName(), "getString(int)", e);
                        SQLException sqlException = new SQLException(e.getMessage());
                        sqlException.initCause(e);
                        throw sqlException;
                    }

                    mathScript.append(varPrefix).append(" ").append(varPrefix + varIdx).append("=")
                            .append(toScriptLiteral(varValue)).append("\n");
                    varIdx++;

                }
            }

            mathScript.append(column.mathEquation);
            // instantiate an instance of JavaScript
            if (mathEngine == null) {
                ScriptEngineManager mgr = new ScriptEngineManager();
                mathEngine = mgr.getEngineByName("JavaScript");
            }
            // evaluate the math expression and return the result
            try {
                // Unlike evaluateMathExpression, the result is kept as the string form of the
                // script value, so non-numeric results such as strings are preserved.
                result = mathEngine.eval(mathScript.toString()).toString();
            } catch (ScriptException e) {
                if (logger.isLoggable(Level.FINER))
                    logger.throwing(this.getClass().getName(), "getString(int)", e);
                SQLException sqlException = new SQLException(e.getMessage());
                sqlException.initCause(e);
                throw sqlException;
            }
        }
        return result;
    }

    /**
     * Renders a variable value as a script literal: numeric values are emitted as
     * numbers, all other values as quoted string literals.
     */
    private static String toScriptLiteral(String value) {
        // A missing value is bound as the script literal null rather than the text "null".
        if (value == null)
            return "null";
        try {
            // Double.parseDouble tolerates surrounding whitespace, so " 12 " counts as numeric and
            // is emitted trimmed as 12. Non-numeric text falls through to quoting, so a"b becomes
            // "a\"b".
            Double.parseDouble(value);
            return value.trim();
        } catch (NumberFormatException e) {
            // not numeric, emit as a string literal
        }
        StringBuilder literal = new StringBuilder("\"");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                literal.append('\\').append(c);
            } else if (c < 0x20 || c == 0x7f || c == '\u2028' || c == '\u2029') {
                literal.append(String.format("\\u%04x", (int) c));
            } else {
                literal.append(c);
            }
        }
        return literal.append('"').toString();
    }

    /**
     * @return the columnList
     */
    protected Vector getColumnList() {
        return columnList;
    }

    /**
     * @param columnList the columnList to set
     */
    public void setColumnList(Vector columnList) {
        this.columnList = columnList;
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object[] inserts = { "ResultSet.getObject(int columnIndex, Class<T> type)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));

    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        Object[] inserts = { "ResultSet.getObject(String columnLabel, Class<T> type)" };
        throw new SQLException(JDBCErrorMessages.getIMSBundle().getString("FUNCTION_NOT_SUPPORTED", inserts));
    }

}
