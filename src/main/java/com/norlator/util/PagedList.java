/*
 * List that stores its elements in fixed-size pages, kept in a TreeMap keyed by page number. add
 * fills page size / pageSize under the write lock, so pages are created in order with keys 0, 1, 2
 * and only the last page can be partly full. get, the iterators and subList fetch pages under the
 * read lock. The element count is a volatile field read without locking, and the elements of a
 * fetched page are read after the lock is released.
 */
package com.norlator.util;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class PagedList<T> extends AbstractList<T> {

    final TreeMap<Integer, ArrayList<T>> items =
        new TreeMap<Integer, ArrayList<T>>();

    /**
     * Used by constructors given a page size of zero or less. It is not final, so a change affects
     * only lists built afterwards.
     */
    protected static int DEFAULT_PAGE_SIZE = 1000;

    private ReadWriteLock lock = new ReentrantReadWriteLock();

    private Lock readLock = this.lock.readLock();

    private Lock writeLock = this.lock.writeLock();

    /**
     * Volatile so size() sees the latest count without the lock; it is written only in add, under
     * the write lock.
     */
    protected volatile int size;

    protected final int pageSize;

    @Override
    public boolean add(final T e) {
        // A null element is refused: a stack trace is printed and false is returned, leaving the
        // list unchanged.
        if (e == null) {
            new AssertionError("non-null argument expected").printStackTrace();
            return false;
        }
        this.writeLock.lock();
        try {
            // The count picks the page. With pageSize 1000, the element at position 2500 goes on
            // page 2 at offset 500, and a new page is opened whenever size is a multiple of
            // pageSize.
            final int pageIndex = this.size / pageSize;
            ArrayList<T> list = items.get(pageIndex);
            if (list == null) {
                list = new ArrayList<T>(pageSize);
                this.items.put(pageIndex, list);
            }
            list.add(e);
            ++this.size;
        }
        finally {
            this.writeLock.unlock();
        }
        return true;
    }

    @Override
    public T get(final int index) {
        // Only the map lookup is locked. A missing page means the index lies past the last page
        // and raises IndexOutOfBoundsException; an index beyond the end of the last page fails
        // inside ArrayList.get.
        final int listIndex = index / pageSize;
        ArrayList<T> list = null;
        this.readLock.lock();
        try {
            list = this.items.get(listIndex);
        }
        finally {
            this.readLock.unlock();
        }
        if (list == null) {
            throw new IndexOutOfBoundsException("" + index);
        }
        return list.get(index % pageSize);
    }

    @Override
    public int size() {
        return this.size;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * Each page is copied under the read lock, so an iterator built from the copies does not see
     * later adds.
     */
    private List<ArrayList<T>> copyPages() {
        this.readLock.lock();
        try {
            final List<ArrayList<T>> copy = new ArrayList<ArrayList<T>>(this.items.size());
            for (final ArrayList<T> page : this.items.values()) {
                copy.add(new ArrayList<T>(page));
            }
            return copy;
        }
        finally {
            this.readLock.unlock();
        }
    }

    /**
     * Gives an empty list for a page not yet created, so a list iterator can start at size when
     * size is a multiple of pageSize.
     */
    private ArrayList<T> pageOrEmpty(final int page) {
        final ArrayList<T> list = this.items.get(page);
        return list == null ? new ArrayList<T>(0) : list;
    }

    public PagedList(final int pageSize) {
        if (pageSize > 0) {
            this.pageSize = pageSize;
        }
        else {
            this.pageSize = DEFAULT_PAGE_SIZE;
        }
    }

    public PagedList() {
        this(0);
    }

    @Override
    public Iterator<T> iterator() {
        // Walks the pages in key order and skips empty or exhausted ones. The pages are copied
        // under the read lock when the iterator is created. Past the end, next throws
        // IndexOutOfBoundsException.
        return new Iterator<T>() {
            private Iterator<ArrayList<T>> outer = copyPages().iterator();

            private Iterator<T> inner;

            @Override
            public boolean hasNext() {
                while (this.inner == null || !this.inner.hasNext()) {
                    if (!this.outer.hasNext()) {
                        return false;
                    }
                    this.inner = this.outer.next().iterator();
                }
                return this.inner.hasNext();
            }

            @Override
            public T next() {
                if (!this.hasNext()) {
                    throw new IndexOutOfBoundsException();
                }
                return this.inner.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    @Override
    public ListIterator<T> listIterator(final int index) {
        return new ListIterator<T>() {
            int page = index / pageSize;

            private ListIterator<ArrayList<T>> outer =
                new ListIterator<ArrayList<T>>() {
                    @Override
                    public boolean hasNext() {
                        // There is a next page while page + 1 is below the page count; this works
                        // because keys run from 0 without gaps.
                        if (page + 1 < items.size()) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public ArrayList<T> next() {
                        return items.get(++page);
                    }

                    @Override
                    public boolean hasPrevious() {
                        if (page > 0) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public ArrayList<T> previous() {
                        return items.get(--page);
                    }

                    @Override
                    public int nextIndex() {
                        return page + 1;
                    }

                    @Override
                    public int previousIndex() {
                        return page - 1;
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void set(final ArrayList<T> e) {
                        throw new UnsupportedOperationException();
                    }

                    @Override
                    public void add(final ArrayList<T> e) {
                        throw new UnsupportedOperationException();
                    }
                };

            private ListIterator<T> inner =
                pageOrEmpty(index / pageSize).listIterator(index % pageSize);

            @Override
            public boolean hasNext() {
                while (!this.inner.hasNext()) {
                    if (!this.outer.hasNext()) {
                        return false;
                    }
                    this.inner = this.outer.next().listIterator();
                }
                return true;
            }

            @Override
            public T next() {
                // hasNext moves on to the next page once this one is used up
                this.hasNext();
                return this.inner.next();
            }

            @Override
            public boolean hasPrevious() {
                while (!this.inner.hasPrevious()) {
                    if (!this.outer.hasPrevious()) {
                        return false;
                    }
                    // continue backwards from the end of the previous page
                    final ArrayList<T> previousPage = this.outer.previous();
                    this.inner = previousPage.listIterator(previousPage.size());
                }
                return true;
            }

            @Override
            public T previous() {
                this.hasPrevious();
                return this.inner.previous();
            }

            @Override
            public int nextIndex() {
                return page * pageSize + this.inner.nextIndex();
            }

            @Override
            public int previousIndex() {
                return page * pageSize + this.inner.previousIndex();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            // Writes straight into the underlying page without taking the lock.
            @Override
            public void set(final T e) {
                this.inner.set(e);
            }

            @Override
            public void add(final T e) {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * The returned view shares the live page lists instead of copying elements, and its size stays
     * fixed at toIndex - fromIndex.
     */
    @Override
    public List<T> subList(final int fromIndex, final int toIndex) {
        // toIndex is exclusive, as in List.subList: the view has toIndex - fromIndex elements.
        if (fromIndex < 0 || fromIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", size: " + size);
        }
        if (toIndex < fromIndex || toIndex > size) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + size);
        }
        final int beginArray = fromIndex / pageSize;
        // The slot list runs one page past the page holding toIndex, so the page of the last
        // element is always included. When that extra page does not exist yet, its slot holds
        // null, which get never reaches.
        final int endArray = (toIndex / pageSize) + 1;
        final ArrayList<ArrayList<T>> sublist =
            new ArrayList<ArrayList<T>>(endArray - beginArray);

        readLock.lock();
        try {
            for (int i = beginArray; i < endArray; i++) {
                sublist.add(items.get(i));
            }
        }
        finally {
            readLock.unlock();
        }
        final int beginIndex = fromIndex % pageSize;
        return new AbstractList<T>() {

            @Override
            public T get(final int index) {
                if (index < 0 || index >= this.size()) {
                    throw new IndexOutOfBoundsException();
                }
                // Offsets count from the start of the first taken page. With pageSize 1000 and
                // fromIndex 1500, beginIndex is 500, and view index 600 maps to slot 1, offset
                // 100, which is element 2100.
                return sublist.get((beginIndex + index) / pageSize).get((beginIndex + index) % pageSize);
            }

            @Override
            public int size() {
                return toIndex - fromIndex;
            }

        };
    }
}
