/*
 * A multiset on IntMap that maps each element to a positive count. Every change goes through add,
 * which drops an element once its count falls below 1.
 */
package com.norlator.util.graph;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings({"rawtypes"})
public class Bag extends IntMap {

	public Bag() {
		super();
	}

	@SuppressWarnings("unchecked")
	public Bag(Collection elements, Lambda counter) {
		Iterator it = elements.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			int number = ((Integer) counter.apply(o)).intValue();
			if (number <= 0) {
				throw new RuntimeException("only positive values allowed");
			}
			add(o, number);
		}
	}

	@SuppressWarnings("unchecked")
	public static Bag makeBag(final Collection c, final Lambda l) {
		return new Bag(c, l);
	}

	public Bag add(Object o) {
		return add(o, 1);
	}
	/**
	 * Increment the count of the given element by the given value,
	 * i.e. if the element doesn't exist it is added with the given
	 * value, otherwise its count becomes old value + <code>number</code>.
	 * If the resulting count is less than 1 the element is removed.
	 * @param o element to be incremented
	 * @param number how much shall the value increase
	 * @return this bag
	 */
	public Bag add(Object o, int number) {
		int k;
		if (containsKey(o)) {
			k = getNumber(o) + number;
		} else {
			k = number;
		}
		if (k < 1) {
			remove(o);
		} else {
			setNumber(o, k);
		}
		return this;
	}

	public Bag addAll(Collection c) {
		Iterator it = c.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			add(o, 1);
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	public Bag addAll(Bag c) {
		Iterator it = c.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			add(e.getKey(), ((Integer) e.getValue()).intValue());
		}
		return this;
	}
	
	@SuppressWarnings("unchecked")
	public Bag removeAll(Bag c) {
		Iterator it = c.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			// Subtracts each count; elements whose count reaches zero or less disappear, and
			// elements absent from this bag stay absent.
			add(e.getKey(), -((Integer) e.getValue()).intValue());
		}
		return this;
	}

	@SuppressWarnings("unchecked")
	public int dividedBy(Bag divisor) {
		if (divisor.isEmpty()) {
			throw new RuntimeException("Division by empty bag");
		}
		Bag dividend = new Bag().addAll(this);
		int div = 0;
		Iterator it = divisor.entrySet().iterator();
		for (boolean first = true; (first || (div != 0)) && it.hasNext(); first = false) {
			Map.Entry e = (Map.Entry) it.next();
			int d = 0;
			if (dividend.containsKey(e.getKey())) {
				d = dividend.getNumber(e.getKey()) / ((Integer) e.getValue()).intValue();
			}
			if (first || (div > d)) {
				div = d;
			}
		}
		return div;
	}

	@SuppressWarnings("unchecked")
	public Bag times(int i) {
		Bag b = new Bag();
		Iterator it = entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			b.add(e.getKey(), i * ((Integer) e.getValue()).intValue());
		}
		return b;
	}

	// Changes this bag in place, removing as many whole copies of modulus as fit: {a:7,b:5} mod
	// {a:2,b:2} removes {a:4,b:4} and leaves {a:3,b:1}.
	public Bag mod(Bag modulus) {
		int f = this.dividedBy(modulus);
		return removeAll(modulus.times(f));
	}

	@SuppressWarnings("unchecked")
	public static Bag count(Collection c) {
		return new Bag().addAll(c);
	}

	@SuppressWarnings("unchecked")
	public boolean in(Bag b) {
		Iterator it = entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry e = (Map.Entry) it.next();
			if (!b.containsKey(e.getKey())
					|| (((Integer) e.getValue()).intValue() > b.getNumber(e.getKey()))) {
				return false;
			}
		}
		return true;
	}
}
