package com.ibm.cic.common.core.artifactrepo.impl;

import com.ibm.cic.common.core.artifactrepo.base.IArtifactOperationMultiple;
import com.ibm.cic.common.core.artifactrepo.base.IMultiArtifactOperationArguments;
import com.ibm.cic.common.core.repository.IRepository;
import com.ibm.cic.common.logging.Logger;

import java.util.Stack;

/**
 * Disk operation support for {@link IVolumeAccessByDisk}.
 * 
 * 
 */
public abstract class AbstractDiskOperation implements IVolumeAccessByDisk.IDiskOperation {

    /**
     * One nesting level of beginRepository/endRepository; the stack of these mirrors nested
     * repository calls.
     */
    private static class RepoEntry {

        private IRepository repo;
        private int         index;
        private int         count;
        private IMultiArtifactOperationArguments args;

        public RepoEntry(IRepository repo, int index, int count,
                IMultiArtifactOperationArguments args) {
            this.repo = repo;
            this.index = index;
            this.count = count;
            this.args = args;
        }

        public IMultiArtifactOperationArguments getArgs() {
            return args;
        }

        /**
         * @return the count
         */
        public int getCount() {
            return count;
        }

        /**
         * @return the index
         */
        public int getIndex() {
            return index;
        }

        /**
         * @return the repo
         */
        public IRepository getRepo() {
            return repo;
        }

    }

    private IArtifactOperationMultiple op;
    private Stack stack;
    private static final Logger log = Logger.getLogger(AbstractDiskOperation.class); 

    /**
     * Abstract base class for disk operations.
     * @param op operation
     */
    public AbstractDiskOperation(IArtifactOperationMultiple op) {
        this.op = op;
        stack = new Stack();
    }

    /**
     * Innermost active repository, or null if no beginRepository is outstanding.
     */
    private RepoEntry getTopEntry() {
        if (stack.isEmpty()) {
            // it was an unexpected call that got here
            // called something like endWrite or endRead without a corresponding
            // beginRead or beginWrite.
            log.debug("Stack is unexpectedly empty.");
            
            return null;
        }
        return (RepoEntry) stack.peek();
    }
    /**
     * Outermost repository, the first one begun; null when the stack is empty.
     */
    private RepoEntry getFirstEntry() {
        if (stack.isEmpty()) {
            // it was an unexpected call that got here
            // called something like endWrite or endRead without a corresponding
            // beginRead or beginWrite.
            log.debug("Stack is unexpectedly empty.");
            
            return null;
        }
        return (RepoEntry) stack.get(0);
    }
    /**
     * Both branches push identically; every call must be matched by endRepository or the stack
     * grows.
     */
    public void beginRepository(IRepository repo,
            int index, int count, IMultiArtifactOperationArguments args) {
        if (stack.isEmpty()) {
            // we could configure the output here based on the operation type
            // and the arguments
            stack.add(new RepoEntry(repo, index, count, args));
        } else {
            // we already have output. We could validate that the requests are
            // compatible.
            stack.add(new RepoEntry(repo, index, count, args));
        }
    }

    public void endRepository(IRepository repo,
            int index, int count, IMultiArtifactOperationArguments args) {
        // An unmatched end is silently ignored rather than failing.
        if (stack.isEmpty()) {
            // there should not be an empty stack here
            return;
        }
        // Pops the innermost entry without checking it matches repo or index, so ends must come in
        // reverse order of begins.
        RepoEntry entry = (RepoEntry) stack.pop();
    }

    public IArtifactOperationMultiple getOperation() {
        return op;
    }

}
