/*
 * Creates selector tree nodes: the selectBy and selectByBundle leaves and the and, not and or
 * containers. Callers get back the public interfaces rather than the internal implementation
 * classes. It also builds simple author selectors from the predefined selector ids that
 * VersionedPredefinedSelectors lists for a target IM version. Each node starts with no parent, and
 * containers start with no children until they are linked into a tree with addChild.
 */
package com.ibm.cic.dev.core.selector;

import com.ibm.cic.dev.core.im.VersionedPredefinedSelectors;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.selector.internal.PredefinedSelector;
import com.ibm.cic.dev.core.selector.internal.SelectBy;
import com.ibm.cic.dev.core.selector.internal.SelectByBundle;
import com.ibm.cic.dev.core.selector.internal.SelectorAnd;
import com.ibm.cic.dev.core.selector.internal.SelectorNot;
import com.ibm.cic.dev.core.selector.internal.SelectorOr;

import org.osgi.framework.Version;

public class SelectorFactory
{
    public ISelectBy newSelectBy(String id)
    {
        return new SelectBy(id);
    }

    /**
     * The value becomes the optional value attribute written by SelectBy.getValueProvider.
     */
    public ISelectBy newSelectBy(String id, String value)
    {
        return new SelectBy(id, value);
    }

    public ISelectByBundle newSelectByBundle(String id)
    {
        return new SelectByBundle(id);
    }

    public ISelectorAnd newAnd()
    {
        return new SelectorAnd();
    }

    public ISelectorNot newNot()
    {
        return new SelectorNot();
    }

    public ISelectorOr newOr()
    {
        return new SelectorOr();
    }

    /**
     * Creates new {@link IAuthorSelector}s for the predefined selectors of the given target IM.
     * @param imVersion version of the im to use
     * @return predefined selectors for the target IM
     */
    public IAuthorSelector[] getPredefinedSelectors(Version imVersion)
    {

       // Each id string becomes one PredefinedSelector, in the same order. For example, two ids
       // give a two-element array, and no ids give an empty array.
       String[] strings = VersionedPredefinedSelectors.getPredefinedSelectors(imVersion);
       IAuthorSelector[] ret = new IAuthorSelector[strings.length];
       for (int i = 0; i < strings.length; i++)
       {
          ret[i] = new PredefinedSelector(strings[i]);
       }
       return ret;
    }
}
