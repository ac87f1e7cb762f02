/*
 * Maps lower-case search keys to the positions of the items they came from, while subclasses
 * choose each item's texts. A rebuild fills a new map and list off to the side, then swaps both in
 * together under the lock, so searchPrefix never sees a half-built index.
 */
package com.jalralor.showcase.ui1.search;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Lower-cased words and whole fields of each item, looked up by prefix. Results keep the order of
 * the indexed list.
 */
abstract class PrefixSearchIndex<T> {
    private TreeMap<String, Set<Integer>> index = new TreeMap<>();
    private List<T> items = new ArrayList<>();

    protected abstract Collection<String> searchableTexts(T item);

    public void refreshSearchIndex(List<T> list) {
        TreeMap<String, Set<Integer>> newIndex = new TreeMap<>();
        // A copy, so later changes to the caller's list cannot shift indexed positions.
        List<T> newItems = list == null ? new ArrayList<>() : new ArrayList<>(list);
        for (int i = 0; i < newItems.size(); i++) {
            for (String text : searchableTexts(newItems.get(i))) {
                if (TextUtils.isEmpty(text)) continue;
                String field = text.toLowerCase().trim();
                add(newIndex, field, i);
                // For example, 'Acme Corp' is stored under 'acme corp', 'acme' and 'corp'.
                for (String word : field.split("\\s+")) {
                    add(newIndex, word, i);
                }
            }
        }
        synchronized (this) {
            index = newIndex;
            items = newItems;
        }
    }

    private static void add(TreeMap<String, Set<Integer>> index, String key, int position) {
        // A field of only spaces trims to '', which is skipped here.
        if (key.isEmpty()) return;
        Set<Integer> positions = index.get(key);
        if (positions == null) {
            positions = new LinkedHashSet<>();
            index.put(key, positions);
        }
        positions.add(position);
    }

    public synchronized List<T> searchPrefix(String prefix) {
        List<Integer> positions = new ArrayList<>();
        Set<Integer> seen = new LinkedHashSet<>();
        // Every key from prefix up to prefix plus the highest char matches, so 'co' finds 'corp'.
        // Keys are lower-case, so an upper-case prefix finds nothing.
        for (Map.Entry<String, Set<Integer>> entry : index.subMap(prefix, true, prefix + Character.MAX_VALUE, true).entrySet()) {
            seen.addAll(entry.getValue());
        }
        positions.addAll(seen);
        // Sorting the positions returns matches in list order, whichever key found them.
        Collections.sort(positions);
        List<T> result = new ArrayList<>();
        for (int position : positions) {
            result.add(items.get(position));
        }
        return result;
    }
}
