/*
 * Set of port numbers parsed from a text specification and stored as parallel lists of starts and
 * additions. Entry i covers start through start + addition, inclusive. The constructor turns each
 * chunk into such an entry, contains scans the entries linearly, size sums their widths, and the
 * iterator walks each entry's ports in turn. toString writes the entries back in single and ..
 * form.
 */
package com.norlator.util;

import java.text.ParseException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PortRange implements Set<Integer> {

    /**
     * Kept in step with additions: entry i of both lists forms one range, and a single port has
     * addition 0.
     */
    private List<Integer> starts = new LinkedList<Integer>();

    private List<Integer> additions = new LinkedList<Integer>();

    @SuppressWarnings("boxing")
    public PortRange(final String specification) throws ParseException {
        // Chunks are separated by any run of commas, colons, semicolons or whitespace. For
        // example, "80, 8000..8002; 9000+1" gives entries (80, 0), (8000, 2) and (9000, 1). A
        // leading separator yields an empty first chunk, which matches no form and raises
        // ParseException.
        final String[] chunkSpecifications =
            specification.split("[,:;\\s]+");
        for (final String chunkSpecification : chunkSpecifications) {
            if (chunkSpecification.matches("^\\d+$")) {
                final int port = Integer.parseInt(chunkSpecification);
                this.add(port);
            }
            else if (chunkSpecification.matches("^\\d+\\.\\.\\d+$")) {
                final String[] startAndEnd = chunkSpecification.split("\\.\\.");
                final int start = Integer.parseInt(startAndEnd[0]);
                final int end = Integer.parseInt(startAndEnd[1]);
                // A..B becomes an entry of width B - A, so both ends are included.
                this.addRange(start, end - start);
            }
            else if (chunkSpecification.matches("^\\d+\\+\\d+$")) {
                final String[] startAndAddition = chunkSpecification.split("\\+");
                final int start = Integer.parseInt(startAndAddition[0]);
                final int addition = Integer.parseInt(startAndAddition[1]);
                this.addRange(start, addition);
            }
            else {
                throw new ParseException("Not parsable: " + chunkSpecification, 0);
            }
        }
    }

    @Override
    @SuppressWarnings("boxing")
    public String toString() {
        String result = "";
        for (int i = 0; i < this.starts.size(); i++) {
            if (result.length() > 0) {
                result += ", ";
            }
            final int start = this.starts.get(i);
            final int addition = this.additions.get(i);
            // An addition of 0 prints a single port, otherwise start..end, so an A+K chunk prints
            // back as A..A+K.
            if (addition == 0) {
                result += start;
            }
            else {
                result += start + ".." + (start + addition);
            }
        }
        return result;
    }

    /**
     * Appends the entry as given, unlike add, which skips a port that is already covered.
     */
    public void addRange(final int start, final int addition) {
        this.starts.add(start);
        this.additions.add(addition);
    }

    @Override
    public boolean add(final Integer element) {
        // A port already inside some entry is not added again, and false is returned.
        if (this.contains(element)) {
            return false;
        }
        this.starts.add(element);
        this.additions.add(0);
        return true;
    }

    @Override
    public boolean addAll(@SuppressWarnings("rawtypes") final Collection collection) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public void clear() {
        throw new RuntimeException("not implemented");
    }

    @Override
    public boolean contains(final Object element) {
        if (element instanceof Integer) {
            for (int i = 0; i < this.starts.size(); i++) {
                final Integer start = this.starts.get(i);
                final Integer portNumber = (Integer) element;
                // Both bounds are inclusive; a non-Integer argument gives false.
                if (portNumber >= start
                    && portNumber <= start + this.additions.get(i)) {
                    return true;
                }
            }
        }
        else {
            return false;
        }
        return false;
    }

    @Override
    public boolean containsAll(@SuppressWarnings("rawtypes") final Collection arg0) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public boolean isEmpty() {
        return this.starts.isEmpty();
    }

    @Override
    @SuppressWarnings("boxing")
    public Iterator iterator() {
        // index selects the entry and addition the offset inside it. For entry (8000, 2), next
        // returns 8000, 8001 and 8002, then moves to offset 0 of the following entry.
        return new Iterator() {
            private int index = 0;

            private int addition = 0;

            @Override
            public boolean hasNext() {
                // Values remain while another entry follows or while the current entry's offset
                // has not passed its addition.
                if (this.index + 1 < PortRange.this.starts.size()
                    || (this.index < PortRange.this.starts.size() && this.addition <= PortRange.this.additions.get(this.index))) {
                    return true;
                }
                return false;
            }

            @Override
            public Object next() {
                final int result = PortRange.this.starts.get(this.index) + this.addition;
                if (this.addition < PortRange.this.additions.get(this.index)) {
                    this.addition++;
                }
                else {
                    this.addition = 0;
                    this.index++;
                }
                return result;
            }

            @Override
            public void remove() {
                throw new RuntimeException("not implemented");
            }
        };
    }

    @Override
    public boolean remove(final Object arg0) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public boolean removeAll(final Collection arg0) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public boolean retainAll(final Collection arg0) {
        throw new RuntimeException("not implemented");
    }

    @Override
    public int size() {
        // Each entry contributes addition + 1 ports, so (80, 0) and (8000, 2) give 1 + 3 = 4.
        int sum = 0;
        for (final int trail : this.additions) {
            sum += trail + 1;
        }
        return sum;
    }

    @Override
    public Object[] toArray() {
        throw new RuntimeException("not implemented");
    }

    @Override
    public Object[] toArray(final Object[] arg0) {
        throw new RuntimeException("not implemented");
    }

}
