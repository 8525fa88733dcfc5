/*
 * Checks an assembly, given directly or found from an offering or fix, by walking its selectors
 * and included shareable entities and passing each one to four rules combined in one
 * HierarchicalAsmValidationRule. The rules cover duplicate entities, compatible versions and
 * tolerances among entities with the same id, equal selectors for the same id and tolerance, and
 * overlapping tolerances among entities that selectors require. executeRule drives the walk: it
 * calls initialize, visits selectors and children, recurses into nested assemblies on the same
 * rule object, then calls complete. Failed statuses are collected into a list and merged into one
 * cumulative status.
 */
package com.ibm.cic.common.model.validation.fast.basic;

import com.ibm.cic.common.core.model.IAssembly;
import com.ibm.cic.common.core.model.IContent;
import com.ibm.cic.common.core.model.IContentSelector;
import com.ibm.cic.common.core.model.IIncludedShareableEntity;
import com.ibm.cic.common.core.model.IOfferingOrFix;
import com.ibm.cic.common.core.model.IRequiredShareableEntity;
import com.ibm.cic.common.core.model.IShareableEntity;
import com.ibm.cic.common.core.model.validation.HierarchicalRule;
import com.ibm.cic.common.core.model.validation.IValidationRule;
import com.ibm.cic.common.core.model.validation.IValidator;
import com.ibm.cic.common.core.model.validation.ValidationUtil;
import com.ibm.cic.common.core.repository.IRepositoryGroup;
import com.ibm.cic.common.core.repository.RepositoryUtils;
import com.ibm.cic.common.core.utils.Comparators;
import com.ibm.cic.common.core.utils.Statuses;
import com.ibm.cic.common.core.utils.VersionUtil;
import com.ibm.cic.common.logging.Logger;
import com.ibm.cic.common.model.validation.fast.internal.util.AbstractAsmValidationRule;
import com.ibm.cic.common.model.validation.fast.internal.util.StatusModelValidationUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.service.resolver.VersionRange;

/**
 * Validator for assemblies.
 */
public class AssemblyValidator implements IValidator {
    public String getDisplayName() {
        return Messages.AssemblyValidator_DisplayName;
    }

    /**
     * A new set of rules is built on each call, so the maps kept by the rules never carry over
     * between validations. Content that is neither an assembly nor an offering or fix, or whose
     * assembly cannot be found even after resolving, yields OK.
     */
    public IStatus validate(IContent content, IRepositoryGroup repositoryGroup, IProgressMonitor progressMonitor) {
        IAssembly asm = getAssembly(content, progressMonitor);
        if (asm != null) {
            HierarchicalAsmValidationRule masterRule = new HierarchicalAsmValidationRule();
            masterRule.addNestedRule(ruleUniqueShareableEntities(asm));
            masterRule.addNestedRule(ruleSimilarShareableEntitiesAreWithinRange(asm));
            masterRule.addNestedRule(ruleSimilarShareableEntitiesHaveSameSelectors(asm));
            masterRule.addNestedRule(ruleSelectorsRequireShareableEntitiesWithinRange(asm));
            return executeRule(asm, masterRule, progressMonitor);
        }
        return Status.OK_STATUS;
    }

    private IAssembly getAssembly(IContent content, IProgressMonitor progressMonitor) {
        if (content instanceof IAssembly) {
            return (IAssembly) content;
        } else if (content instanceof IOfferingOrFix) {
            return findAssembly((IOfferingOrFix) content, progressMonitor);
        } else {
            return null;
        }
    }

    /**
     * Locates the assembly for the specified offering or fix. Will try to
     * resolve the assembly if required.
     */
    protected IAssembly findAssembly(IOfferingOrFix offeringOrFix, IProgressMonitor progressMonitor) {
        // The resolve status is handed to the global logger rather than returned, and the assembly
        // is read again afterwards; it can still be null, which validate treats as nothing to
        // check.
        IAssembly asm = offeringOrFix.getAssembly();
        if (asm == null) {
            Logger.getGlobalLogger().statusNotOK(RepositoryUtils.resolve(offeringOrFix, progressMonitor));
            asm = offeringOrFix.getAssembly();
        }
        return asm;
    }

    /**
     * Locate the shareable entity for the included shareable entity.
     */
    protected IShareableEntity findShareableEntity(IIncludedShareableEntity ise, IProgressMonitor progressMonitor) {
        // A null result makes executeRule skip the child entirely, including its selectors and any
        // recursion into it; subclasses may override this to look the entity up elsewhere.
        return ise.getShareableEntity();
    }

    /**
     * A convenience class for writing rules which deal with shareable
     * entities. Supports suppression of the rule's status.
     */
    protected static abstract class ShareableEntityValidationRule extends AbstractAsmValidationRule {
        /**
         * The suppression check lives here once, so subclasses implement only doExecute; the
         * selector overload below always returns OK, so these rules react only to included-entity
         * visits.
         */
        public final IStatus execute(IAssembly currAsm, IIncludedShareableEntity ise, IShareableEntity se) {
            if (isSuppressed()) {
                return Status.OK_STATUS;
            } else {
                return doExecute(currAsm, ise, se);
            }
        }

        protected abstract IStatus doExecute(IAssembly currAsm, IIncludedShareableEntity ise, IShareableEntity se);

        public final IStatus execute(IShareableEntity currSE, IContentSelector sel) {
            return Status.OK_STATUS;
        }

        /**
         * Returns a string representation for the shareable entity which may be
         * used for hashing purposes
         * 
         * @param se shareable entity to return the string representation for
         * @return a string reprsentation for the shareable entity
         */
        protected String getSignature(IShareableEntity se) {
            // Id and version are joined with no separator, e.g. id "a.b" with version "1.0.0"
            // gives "a.b1.0.0"; two entities share a key only when both id and version match.
            return new StringBuilder(String.valueOf(se.getIdentity().getId())).append(se.getVersion().toString())
                    .toString();
        }
    }

    /**
     * A convenience class for writing rules which deal with selectors. Supports
     * suppression of the rule's status.
     */
    protected static abstract class SelectorValidationRule extends AbstractAsmValidationRule {
        /**
         * Included-entity visits are ignored, so subclasses react only to selector visits routed
         * through doExecute.
         */
        public IStatus execute(IAssembly currAsm, IIncludedShareableEntity ise, IShareableEntity se) {
            return Status.OK_STATUS;
        }

        public final IStatus execute(IShareableEntity currSE, IContentSelector sel) {
            if (isSuppressed()) {
                return Status.OK_STATUS;
            } else {
                return doExecute(currSE, sel);
            }
        }

        protected abstract IStatus doExecute(IShareableEntity currSE, IContentSelector sel);
    }

    /**
     * A convenience class which supports composition of sub-rules by passing
     * the arguments of each execute call on to every nested rule. This way,
     * complex rule logic may be composed out of smaller rules without having
     * to duplicate or share logic between the rules.
     */
    protected static class HierarchicalAsmValidationRule extends AbstractAsmValidationRule {
        /**
         * Holds the nested rules in the order they are added; validate adds the four rules before
         * any execute call.
         */
        private final HierarchicalRule rules = new HierarchicalRule();

        /**
         * @see AbstractAsmValidationRule#initialize()
         */
        public void initialize() {
            rules.initializeSubRules();
        }

        /**
         * @see AbstractAsmValidationRule#complete()
         */
        public void complete() {
            rules.completeSubRules();
        }

        /**
         * Each selector visit is forwarded to every nested rule, and invokeSubRules returns the
         * status built from their results; the cast holds because addNestedRule accepts only
         * AbstractAsmValidationRule.
         */
        public IStatus execute(final IShareableEntity currSE, final IContentSelector sel) {
            return rules.invokeSubRules(new HierarchicalRule.ICallable() {
                public IStatus invoke(IValidationRule rule) {
                    AbstractAsmValidationRule asmRule = (AbstractAsmValidationRule) rule;
                    return asmRule.execute(currSE, sel);
                }
            });
        }

        /**
         * Same forwarding as the selector overload, for an included entity together with the
         * entity it refers to.
         */
        public IStatus execute(final IAssembly currAsm, final IIncludedShareableEntity ise, final IShareableEntity se) {
            return rules.invokeSubRules(new HierarchicalRule.ICallable() {
                public IStatus invoke(IValidationRule rule) {
                    AbstractAsmValidationRule asmRule = (AbstractAsmValidationRule) rule;
                    return asmRule.execute(currAsm, ise, se);
                }
            });
        }

        /**
         * @param asmRule asmRule to add
         */
        public void addNestedRule(AbstractAsmValidationRule asmRule) {
            rules.addNestedRule(asmRule);
        }

        /**
         * The composite returns 0 as its rule number; failures it reports carry the numbers of the
         * nested rules.
         */
        protected int getRule() {
            return 0;
        }
    }

    /**
     * Ensures the referenced shareable entities are unique.
     */
    private AbstractAsmValidationRule ruleUniqueShareableEntities(IAssembly asm) {
        return new ShareableEntityValidationRule() {
            // One set per assembly level: initialize saves the enclosing level's set on the stack
            // and starts an empty one, and complete restores it. Duplicates are therefore found
            // only among direct children of one assembly; X 1.0 included twice by A fails, while X
            // 1.0 in A and again inside nested assembly B does not.
            private Set shareableEntitiesSet;
            private final Stack state = new Stack();

            public void initialize() {
                // handle recursive calls
                if (shareableEntitiesSet != null)
                    state.push(shareableEntitiesSet);
                shareableEntitiesSet = new HashSet();
            }

            // When the stack is empty the outermost walk has ended, and the set stays null until
            // the next initialize.
            public void complete() {
                // restore the state
                if (state.isEmpty())
                    shareableEntitiesSet = null;
                else
                    shareableEntitiesSet = (Set) state.pop();
            }

            protected int getRule() {
                return 5;
            }

            // A repeated key yields a failed status with rule number 5 and is not added again, so
            // a third copy fails as well.
            public IStatus doExecute(IAssembly currAsm, IIncludedShareableEntity ise, IShareableEntity se) {
                String key = getSignature(se);
                if (shareableEntitiesSet.contains(key)) {
                    String errMsg = ValidationUtil.formatMessage(Messages.AssemblyValidator_AsmHasDupShareableEntity,
                            ValidationUtil.getContentName(currAsm), ValidationUtil.getContentName(se));
                    return StatusModelValidationUtils.newFailedStatus(errMsg, getRule());
                }
                shareableEntitiesSet.add(key);
                return Status.OK_STATUS;
            }
        };
    }

    /**
     * Ensures the tolerance for similar shareable entities are within range.
     */
    private AbstractAsmValidationRule ruleSimilarShareableEntitiesAreWithinRange(IAssembly asm) {
        return new ShareableEntityValidationRule() {
            // Keyed by id only and never cleared, so it holds the first included entity seen for
            // each id across the whole walk, nested assemblies included. Later entities are
            // compared with that first one, never with each other.
            private final Map shareableEntitiesMap = new HashMap();

            protected int getRule() {
                return 6;
            }

            public IStatus doExecute(IAssembly currAsm, IIncludedShareableEntity ise, IShareableEntity se) {
                String key = se.getIdentity().getId();
                IIncludedShareableEntity prev_ise = (IIncludedShareableEntity) shareableEntitiesMap.get(key);
                if (prev_ise == null) {
                    shareableEntitiesMap.put(key, ise);
                } else if (haveIncompatibleVersions(prev_ise, ise)) {
                    String errMsg = ValidationUtil
                            .formatMessage(
                                    Messages.AssemblyValidator_AsmHasSimilarShareableEntitiesWithDiffTolerance,
                                    new String[] {
                                            ValidationUtil.getContentName(currAsm),
                                            ValidationUtil.getContentName(se),
                                            ise.toString(), prev_ise.toString() });
                    return Statuses.WARNING.get(getRule(), errMsg);
                }
                return Status.OK_STATUS;
            }

            /**
             * Returns true if <code>prev_ise</code> and <code>ise</code> have
             * incompatible versions. Versions are incompatible if their
             * tolerances do not include the other's version.
             * 
             * @param prev_ise the previous shareable included entity
             * @param ise the current shareable included entity
             * @return true if <code>prev_ise</code> and <code>ise</code> have
             * incompatible versions/tolerances.
             */
            private boolean haveIncompatibleVersions(IIncludedShareableEntity prev_ise, IIncludedShareableEntity ise) {
                // Both inclusions must hold. With a previous entity at version 1.0 and tolerance
                // [1.0,3.0) and a current one at version 2.5 and tolerance [2.0,3.0), 2.5 lies in
                // the first range but 1.0 is outside the second, so the pair is incompatible.
                if (prev_ise.getTolerance().isIncluded(ise.getVersion())
                        && ise.getTolerance().isIncluded(prev_ise.getVersion())) {
                    return false;
                }
                return true;
            }

        };
    }

    /**
     * Ensures that the selectors are the same for similar, but non-dup
     * shareable included entities.
     */
    private AbstractAsmValidationRule ruleSimilarShareableEntitiesHaveSameSelectors(IAssembly asm) {
        return new ShareableEntityValidationRule() {
            // The key joins the included entity's id with its tolerance text; the value is a copy
            // of the selectors of the first entity seen for that key, kept for the whole walk.
            private final Map se2Tol2SelsMap = new HashMap();

            protected int getRule() {
                return 8;
            }

            public IStatus doExecute(IAssembly currAsm, IIncludedShareableEntity ise, IShareableEntity se) {
                // A null entity is accepted and yields OK rather than being recorded.
                if (se == null)
                    return Status.OK_STATUS;

                String key = new StringBuilder(String.valueOf(ise.getIdentity().getId())).append(
                        ise.getTolerance().toString()).toString();
                Set selectors = (Set) se2Tol2SelsMap.get(key);
                if (selectors == null) {
                    selectors = new HashSet(se.getSelectors());
                    se2Tol2SelsMap.put(key, selectors);
                } else if (!selectors.equals(se.getSelectors())) {
                    String errMsg = ValidationUtil
                            .formatMessage(
                                    Messages.AssemblyValidator_AsmHasSimilarShareableEntitiesWithDiffSelectors,
                                    new Object[] {
                                            ValidationUtil.getContentName(currAsm),
                                            ValidationUtil.getContentName(se),
                                            selectors, se.getSelectors() });
                    return Statuses.WARNING.get(getRule(), errMsg);
                }

                return Status.OK_STATUS;
            }
        };
    }

    /**
     * Ensures the tolerances on selector required shareable entities are within
     * range. Collects each required shareable entity, by id, and tolerance.
     * When an RSE with a duplicate shareable entity is encountered, the current
     * tolerance is checked for intersection with the previous tolerance. If
     * there are no versions which satisfy both tolerances, a failed status is
     * recorded.
     */
    private AbstractAsmValidationRule ruleSelectorsRequireShareableEntitiesWithinRange(IAssembly asm) {
        return new SelectorValidationRule() {
            // Maps each required shareable id to the first tolerance seen for it, shared across
            // every selector of every entity and assembly visited and never cleared.
            private final Map reqdSEsMap = new HashMap();

            protected int getRule() {
                return 7;
            }

            public IStatus doExecute(IShareableEntity currSE, IContentSelector sel) {
                // One selector can list several required entities, so several failures may arise
                // here; they are merged into one status at the end.
                List statusList = new LinkedList();
                for (Iterator it = sel.getRequiredShareableEntities().iterator(); it.hasNext();) {
                    IRequiredShareableEntity ire = (IRequiredShareableEntity) it.next();
                    VersionRange currTolerance = ire.getTolerance();
                    String key = ire.getShareableId().getId();
                    VersionRange prevTolerance = (VersionRange) reqdSEsMap.get(key);
                    if (prevTolerance == null) {
                        reqdSEsMap.put(key, currTolerance);
                    } else if (!isIntersecting(currTolerance, prevTolerance)) {
                        String msg = ValidationUtil
                                .formatMessage(
                                        Messages.AssemblyValidator_SEHasSelectorReqdShareableEntitiesWithDisjointTolerance,
                                        new Object[] {
                                                ValidationUtil.getContentName(currSE),
                                                sel.getIdentity().getId(),
                                                ire.getShareableId().getId(),
                                                prevTolerance.toString(),
                                                currTolerance.toString() });
                        statusList.add(StatusModelValidationUtils.newFailedStatus(msg, getRule()));
                    }
                }
                return AssemblyValidator.this.cumulativeStatus(statusList);
            }

            private boolean isIntersecting(VersionRange range1, VersionRange range2) {
                // Both orders are tried because isOverlapping looks only at range2's end points
                // inside range1, which would miss the case where range1 lies inside range2.
                return isOverlapping(range1, range2) || isOverlapping(range2, range1);
            }

            // Finds whether range2's minimum lies in range1, or otherwise whether its right end
            // does. A hit counts as overlap when that end of range2 is inclusive, or when the
            // ranges extend past each other beyond the shared point; touching at a single point
            // excluded by range2 does not count.
            private boolean isOverlapping(VersionRange range1, VersionRange range2) {
                if (range1.isIncluded(range2.getMinimum())) {
                    if (range2.getIncludeMinimum())
                        return true;
                    if (Comparators.compare(range1.getRight(), range2.getMinimum()) > 0)
                        return true;
                    return false;
                }
                if (VersionUtil.isIncluded(range1, range2.getRight())) {
                    if (range2.getIncludeMaximum())
                        return true;
                    if (Comparators.compare(range1.getMinimum(), range2.getRight()) < 0)
                        return true;
                    return false;
                }
                return false;
            }
        };
    }

    /**
     * Order of work: initialize, the assembly's own selectors, then each child, and finally
     * complete. Children that are not included shareable entities, or whose entity cannot be
     * found, are skipped. A nested assembly is handled by a recursive call on the same rule, so
     * its initialize and complete pair falls inside the outer pair. That nesting is why the
     * duplicate rule keeps a stack.
     */
    private IStatus executeRule(IAssembly asm, AbstractAsmValidationRule rule, IProgressMonitor progressMonitor) {
        List statusList = new LinkedList();
        IStatus s = Status.OK_STATUS;

        rule.initialize(); // pass control to the rule

        // execute selectors on asm
        for (Iterator it = asm.getSelectors().iterator(); it.hasNext();) {
            IContentSelector sel = (IContentSelector) it.next();
            s = rule.execute(asm, sel);
            StatusModelValidationUtils.rememberStatusIfFailed(statusList, s);
        }

        // go through children
        for (Iterator it = asm.getChildren().iterator(); it.hasNext();) {
            Object o = it.next();
            if (!(o instanceof IIncludedShareableEntity)) {
                continue;
            }
            IIncludedShareableEntity ise = (IIncludedShareableEntity) o;
            IShareableEntity se = findShareableEntity(ise, progressMonitor);
            if (se == null) {
                continue;
            }

            // execute ise/se rule
            s = rule.execute(asm, ise, se);
            StatusModelValidationUtils.rememberStatusIfFailed(statusList, s);

            // if IAssembly, recurse
            if (se instanceof IAssembly) {
                // The nested assembly's own selectors and children are visited by the recursive
                // call, and its failures arrive here as one cumulative status.
                s = executeRule((IAssembly) se, rule, progressMonitor);
                StatusModelValidationUtils.rememberStatusIfFailed(statusList, s);
            } else {
                // se != iAssembly, execute selectors on se
                for (Iterator selIt = se.getSelectors().iterator(); selIt.hasNext();) {
                    IContentSelector sel = (IContentSelector) selIt.next();
                    s = rule.execute(se, sel);
                    StatusModelValidationUtils.rememberStatusIfFailed(statusList, s);
                }
            }
        }

        rule.complete();
        return cumulativeStatus(statusList);
    }

    /**
     * Merging is delegated to StatusModelValidationUtils, with this validator passed along.
     */
    private IStatus cumulativeStatus(List statusList) {
        return StatusModelValidationUtils.cumulativeStatus(this, statusList);
    }
}
