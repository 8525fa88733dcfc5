/*
 * Handles each installable-unit and artifact pair reported during an artifact walk. It records
 * which pair keys reference each artifact key and, in verbose mode, logs the other referrers. It
 * optionally compares the reference against a published index, and it adds artifacts whose size is
 * known to the operation's total index. The alreadyProcessed set skips repeat pairs after their
 * reference is recorded, and a pair joins that set only after all steps finish.
 */
package com.ibm.cic.author.core.internal.operations;

import com.ibm.cic.author.core.internal.Messages;
import com.ibm.cic.common.core.artifactrepo.ReferenceContexts;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IInstallableUnit;
import com.ibm.cic.common.core.model.adapterdata.IArtifact;
import com.ibm.cic.common.core.model.adapterdata.IArtifactKey;
import com.ibm.cic.common.core.repository.IRepository;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

class CheckArtifactSizesOperationClosure6 implements ArtifactCollectUtils.IuArtifactCallback {
    private final ReferenceContexts rememberReferences;

    /* package */final CheckArtifactSizesOperation operation;

    /**
     * Holds the MetadataRefKey pairs already handled; the caller supplies it, so it can span
     * several callbacks.
     */
    private final HashSet alreadyProcessed;

    private final CheckArtifactSizesOperation.ArtifactIndex indexCompareAgainstAtoc;

    private final IRepository repo;

    private final IContent content;

    CheckArtifactSizesOperationClosure6(CheckArtifactSizesOperation operation, ReferenceContexts contexts, HashSet alreadyProcessed,
            CheckArtifactSizesOperation.ArtifactIndex indexOfPublishedContent, IRepository iRepository, IContent content) {
        this.operation = operation;
        this.rememberReferences = contexts;
        this.alreadyProcessed = alreadyProcessed;
        this.indexCompareAgainstAtoc = indexOfPublishedContent;
        this.repo = iRepository;
        this.content = content;
    }

    public void doArtifact(IInstallableUnit iu, IArtifact artifact) {
        // The key combines unit and artifact, so the same artifact reached through a different
        // unit counts as a separate pair.
        CheckArtifactSizesOperation.MetadataRefKey pkey = operation.new MetadataRefKey(iu, artifact);
        IArtifactKey key = artifact.getKey();
        // Recording happens before the duplicate check, so a pair seen earlier is still
        // registered; the factory makes each key's referrer collection a LinkedHashSet, keeping
        // insertion order and dropping equal keys.
        rememberReferences.rememberReference(new LinkedHashSetCollectionFactory(this), pkey, key);

        if (alreadyProcessed.contains(pkey))
            return; // iu/artifact pair was already processed

        // With more than one referrer, the artifact is shared by several pairs; the listing is
        // built and logged only when verbose is on.
        Collection refs = rememberReferences.getReferences(key);
        if (refs.size() > 1 && operation.params.verbose.val()) {
            StringBuffer sb = new StringBuffer();
            sb.append(Messages.CheckArtifactSizesOperation_OtherReferences);
            for (Iterator k = refs.iterator(); k.hasNext();) {
                CheckArtifactSizesOperation.MetadataRefKey refKey = (CheckArtifactSizesOperation.MetadataRefKey) k.next();
                operation.addIndented(sb, refKey);
            }
            CheckArtifactSizesOperation.log.info(sb.toString());
        }

        // A null index means there is no published content to compare against.
        if (indexCompareAgainstAtoc != null) {
            // compare the metadata reference against the prepublished index
        	operation.compareMetadataArtifactReference(indexCompareAgainstAtoc, repo, content, iu, artifact);
        }
        
        // Count the size if the size is set in the metadata
        if (artifact.getContentInfo().getSizeInfo().getDownloadSize() != Long.MIN_VALUE) {
        	// This is reached only when the download size is not the Long.MIN_VALUE marker for an
        	// unset size; with debugMemoryConsumption set, nothing is added to the total index.
        	if (!operation.debugMemoryConsumption)
        		operation.totalArtifactIndex.add(operation.newArtifactInfo(repo.getLocationStr(), artifact, content, iu));  
        }else if (indexCompareAgainstAtoc == null) {
        	// A missing size is logged only when no published index was given.
        	operation.logMetadataRefWithoutSize(repo, content, iu, artifact);
        }
        
        // Remember the Metadata+Artifact pair as processed so this work is not repeated.
        alreadyProcessed.add(pkey);
    }
}
