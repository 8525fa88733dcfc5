package com.ibm.cic.dev.xml.core;

import com.ibm.cic.dev.xml.core.model.IProblem;

import java.util.List;

/**
 * A collection of problems
 * 
 */
public interface IProblemCollector {

    /**
     * Add the problem to the collection if the problem does not already exist
     * inside the collector
     * 
     * @param problem
     *            the problem to add
     */
    void addProblem(IProblem problem);

    /**
     * Remove the problem if it exists in the collector
     * 
     * @param problem
     *            a problem
     */
    void removeProblem(IProblem problem);

    /**
     * Remove all of the problems in the collection
     */
    void clearProblems();

    /**
     * Get all problems that exist in the collector. The caller cannot assume
     * this list will continue to be updated. The caller has the option of
     * turning around and adding problems to the collector, but this still would
     * not change the content of this list.
     * 
     * @return a list of problems
     */
    List getProblemList();

    /**
     * Answers whether there any currently contained error problems
     * 
     * @return if there is an {@link IProblem#ERROR error} problem that exists.
     */
    boolean hasError();

    /**
     * Answers whether there any currently contained warning problems
     * 
     * @return if there is an {@link IProblem#WARNING warning} problem that
     *         exists.
     */
    boolean hasWarning();

}
