/*
 * Builds selection expression trees as XML items and evaluates them against a fixed state in which
 * a and b are selected and c is only declared. It then checks that a p2 filter string becomes the
 * equivalent tree. The by and op helpers only assemble items. eval makes a new state on every
 * call, so no evaluation sees another's selection.
 */
package com.ibm.cic.dev.core.selector.internal.exp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.cic.common.xml.core.CicXMLCore;
import com.ibm.cic.common.xml.core.model.IXMLTextModelItem;
import com.ibm.cic.dev.core.model.IAuthorSelector;
import com.ibm.cic.dev.core.selector.internal.PredefinedSelector;
import com.ibm.cic.dev.p2.internal.FilterVisitor;
import com.ibm.cic.p2.model.internal.FilterParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/**
 * The selection expressions of authored metadata (and, or, xor, not over selectedBy) against a
 * selection state where selectors a and b are selected and c is declared but not selected.
 */
class SelectionExpressionTest {

	private static CicXMLCore xml;

	@BeforeAll
	static void core() {
		xml = new CicXMLCore();
	}

	private static IXMLTextModelItem by(String id) {
		IXMLTextModelItem item = xml.createItem("selectedBy");
		item.setAttributeValue("id", id);
		return item;
	}

	private static IXMLTextModelItem op(String name, IXMLTextModelItem... children) {
		IXMLTextModelItem item = xml.createItem(name);
		for (IXMLTextModelItem c : children)
			item.addChild(c);
		return item;
	}

	private static boolean eval(IXMLTextModelItem expr) throws Exception {
		// All three selectors are declared, but c is left out of the selected ids, so selectedBy c
		// evaluates false.
		SelectionState state = new SelectionState(new Version(1, 5, 0));
		state.setAllSelectors(new IAuthorSelector[] { new PredefinedSelector("a"), new PredefinedSelector("b"), new PredefinedSelector("c") });
		state.setSelected(new String[] { "a", "b" });
		return new RawExpressionEvaluator().evaluate(null, state, expr, null, null);
	}

	@Test
	void andOrXorNot() throws Exception {
		assertEquals(true, eval(op("and", by("a"), by("b"))));
		assertEquals(false, eval(op("and", by("a"), by("c"))));
		assertEquals(true, eval(op("or", by("c"), by("b"))));
		assertEquals(false, eval(op("or", by("c"), by("c"))));
		// The xor cases give true for one true operand and false for two true or two false
		// operands.
		assertEquals(true, eval(op("xor", by("a"), by("c"))));
		assertEquals(false, eval(op("xor", by("a"), by("b"))));
		assertEquals(false, eval(op("xor", by("c"), by("c"))));
		assertEquals(false, eval(op("not", by("a"))));
		assertEquals(true, eval(op("not", by("c"))));
		// not c is true and (c or a) is true, so the enclosing and is true.
		assertEquals(true, eval(op("and", op("not", by("c")), op("or", by("c"), by("a")))));
	}

	/**
	 * Renders an item as its name, then =value when a value attribute exists, then each child in
	 * parentheses; a selectedBy item with value linux becomes "selectedBy=linux".
	 */
	private static String tree(IXMLTextModelItem item) {
		StringBuilder b = new StringBuilder(item.getName());
		if (item.getAttributeValue("value") != null)
			b.append('=').append(item.getAttributeValue("value"));
		for (IXMLTextModelItem c : item.getChildren())
			b.append(" (").append(tree(c)).append(')');
		return b.toString();
	}

	/** A p2 filter's negated term stays inside the or that holds it. */
	@Test
	void aNegatedFilterTermStaysInItsOr() throws Exception {
		FilterVisitor v = new FilterVisitor();
		// The not must end up under the or rather than wrapping it, and each osgi.os value becomes
		// the value of a selectedBy item under a selectedByExpression root.
		new FilterParser().parse("(|(!(osgi.os=win32))(osgi.os=linux))").acceptVisitor(v);
		assertEquals("selectedByExpression (or (not (selectedBy=win32)) (selectedBy=linux))", tree(v.getResults()));
	}
}
