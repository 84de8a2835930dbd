/*
 * Wraps a mutable list of ProductItem with sorting, bulk add and remove, and copy operations.
 * getList returns a separate ArrayList copy, so callers cannot change this list through it.
 * getUnmodifiableList instead returns a ProductList that shares the same backing list through a
 * read-only view, so it reflects later changes and its mutators throw
 * UnsupportedOperationException.
 */
package com.dranora.ortho.manufacturer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This is a wrapper for a list of ProductItems.
 */
public class ProductList {

    private final List<ProductItem> mProductList;

    public ProductList() {
        mProductList = new ArrayList<>();
    }

    /**
     * Wraps the given list without copying; the read-only view is built through it.
     */
    private ProductList(List<ProductItem> productList) {
        mProductList = productList;
    }

    public int size() {
        return mProductList.size();
    }

    public void add(ProductItem item) {
        mProductList.add(item);
    }

    public void addAll(ProductList productList) {
        mProductList.addAll(productList.mProductList);
    }

    public void sort(Comparator<ProductItem> c) {
        Collections.sort(mProductList, c);
    }

    public ProductItem get(int index) {
        return mProductList.get(index);
    }

    public void remove(ProductItem item) {
        mProductList.remove(item);
    }

    public void removeAll(ProductList productList) {
        // Removes every element equal to any item in the other list, including duplicates.
        mProductList.removeAll(productList.mProductList);
    }

    public List<ProductItem> getList() {
        return new ArrayList<>(mProductList);
    }

    public ProductList getUnmodifiableList() {
        return new ProductList(Collections.unmodifiableList(mProductList));
    }

    public void clear() {
        mProductList.clear();
    }

    public boolean contains(ProductItem object) {
        return mProductList.contains(object);
    }
}
