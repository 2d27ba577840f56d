/*
 * Sparse bit set that splits the index space into pages of 2^exponent bits, creates a page only
 * when a bit on it is first set, and replaces a page with null once its last bit is cleared. Every
 * public call splits a global index into a page index (the high bits) and a page-local index (the
 * low bits), works on that page, and maps any result back with computeGlobalIndex. Each page
 * stores its bits twice, once as is and once mirrored, so a backward search can use BitSet's
 * forward-only nextSetBit.
 */
package com.norlator.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;

public class PagedBitSet {

    private static final int DEFAULT_PAGE_SIZE_EXP = 10;

    /**
     * One page. backward holds bit i at position backward.size() - i - 1, so set and clear must
     * update both BitSets together.
     */
    private static class Page {
        private final BitSet backward;
        private final BitSet forward;

        private Page(final int pageSize) {
            this.backward = new BitSet(pageSize);
            this.forward = new BitSet(pageSize);
        }

        public void set(final int bitIndex) {
            final int pageSize = this.backward.size();
            assert bitIndex >= 0 && bitIndex < pageSize;
            this.backward.set(pageSize - bitIndex - 1);
            this.forward.set(bitIndex);
        }

        public void clear(final int bitIndex) {
            final int pageSize = this.backward.size();
            assert bitIndex >= 0 && bitIndex < pageSize;
            this.backward.clear(pageSize - bitIndex - 1);
            this.forward.clear(bitIndex);
        }

        public boolean get(final int bitIndex) {
            return this.forward.get(bitIndex);
        }

        /**
         * Mirrors the start index, searches forward in backward, and mirrors the hit back. With a
         * backward.size() of 64, start 10 maps to 53; bit 5 is stored at 58, is the first hit if
         * bits 6 to 10 are clear, and 64 - 58 - 1 gives 5 back. Returns -1 when no bit at or below
         * bitIndex is set.
         */
        public int previousSetBit(final int bitIndex) {
            final int pageSize = this.backward.size();
            assert bitIndex >= 0 && bitIndex < pageSize;
            final int nextSetBit = backward.nextSetBit(pageSize - bitIndex - 1);
            if (nextSetBit < 0) {
                return nextSetBit;
            } else {
                return pageSize - nextSetBit - 1;
            }
        }

        public int nextSetBit(final int bitIndex) {
            return this.forward.nextSetBit(bitIndex);
        }
    }

    private final ArrayList<Page> pages = new ArrayList<Page>();

    private final int pageSizeExponent;
    private final int pageSize;

    public PagedBitSet() {
        this(DEFAULT_PAGE_SIZE_EXP);
    }

    public PagedBitSet(final int pageSizeExponent) {
        if (pageSizeExponent < 0) {
            throw new RuntimeException("pageSizeExponent needs to be a positive value instead of " + pageSizeExponent);
        }
        this.pageSizeExponent = pageSizeExponent;
        this.pageSize = 1 << pageSizeExponent;
    }

    public void set(final int index) {
        final Page page = getPage(index, true);
        page.set(computePageLocalIndex(index));
    }

    public boolean get(final int index) {
        final Page page = getPage(index, false);
        return page == null ? false : page.get(computePageLocalIndex(index));
    }

    public void clear(final int index) {
        final Page page = getPage(index, false);
        if (page != null) {
            page.clear(computePageLocalIndex(index));
            // An emptied page is replaced by null, so every non-null page holds at least one set
            // bit, which length relies on.
            if (page.forward.isEmpty()) {
                // make room for GC
                this.pages.set(computePageIndex(index), null);
            }
        }
    }

    /**
     * With add true, a missing page is created and the list is padded with nulls up to it. For
     * example, with a list size of 1 and page index 3, three nulls are appended and the new page
     * is stored at 3. With add false, an absent page gives null.
     */
    protected Page getPage(final int index, final boolean add) {
        final int pageIndex = computePageIndex(index);
        Page page = null;
        final int pagesSize = this.pages.size();
        if (pageIndex < pagesSize) {
            page = this.pages.get(pageIndex);
        }
        if (page == null && add) {
            page = new Page(this.pageSize);
            if (pageIndex >= pagesSize) {
                this.pages.addAll(
                    Arrays.asList(new Page[pageIndex - pagesSize + 1]));
            }
            this.pages.set(pageIndex, page);
        }
        return page;
    }

    private final int computePageIndex(final int index) {
        return index >> this.pageSizeExponent;
    }

    /**
     * pageSize is a power of two and minus binds tighter than &, so this keeps the low bits. With
     * exponent 10, index 2050 is on page 2 at local index 2.
     */
    private final int computePageLocalIndex(final int index) {
        return index & this.pageSize - 1;
    }

    private final int computeGlobalIndex(final int pageIndex,
                                         final int indexOnPage) {
        return (pageIndex << this.pageSizeExponent) + indexOnPage;
    }

    public int previousSetBit(final int index) {
        // Negative indices return -1 without looking at any page.
        if (index < 0) {return -1;}
        final int beginPageIndex = computePageIndex(index);
        int searchBeginIndexOnPage = computePageLocalIndex(index);
        for (int pageIndex = beginPageIndex; pageIndex >= 0;
             pageIndex--, searchBeginIndexOnPage = this.pageSize - 1) {
            if (pageIndex < this.pages.size()) {
                final Page page = this.pages.get(pageIndex);
                if (page == null) {continue;}
                final int indexOnPage =
                    page.previousSetBit(searchBeginIndexOnPage);
                if (indexOnPage >= 0) {
                    return computeGlobalIndex(pageIndex, indexOnPage);
                }
            }
        }
        return -1;
    }

    public int nextSetBit(final int index) {
        // No set bit can lie at or beyond the last allocated page, so the search is skipped.
        if (index >= this.pages.size() << this.pageSizeExponent) {
            return -1;
        }
        final int beginPageIndex = computePageIndex(index);
        int searchBeginIndexOnPage = computePageLocalIndex(index);
        for (int pageIndex = beginPageIndex; pageIndex < this.pages.size();
             pageIndex++, searchBeginIndexOnPage = 0) {
            final Page page = this.pages.get(pageIndex);
            if (page == null) {continue;}
            final int indexOnPage = page.nextSetBit(searchBeginIndexOnPage);
            if (indexOnPage >= 0) {
                return computeGlobalIndex(pageIndex, indexOnPage);
            }
        }
        return -1;
    }

    public int size() {
        return this.pages.size() * this.pageSize;
    }

    public int cardinality() {
        int cardinality = 0;
        for (Page page : this.pages) {
            if (page != null) {
                cardinality += page.forward.cardinality();
            }
        }
        return cardinality;
    }

    /**
     * Scans down to the last non-null page, which holds a set bit, and adds that page's length.
     * Bit 2050 with exponent 10 gives 2048 + 3 = 2051; with no page left the result is 0.
     */
    public int length() {
        int i = this.pages.size();
        while (i-- > 0) {
            final Page page = this.pages.get(i);
            if (page != null) {
                return (i << this.pageSizeExponent) + page.forward.length();
            }
        }
        return 0;
    }
}
