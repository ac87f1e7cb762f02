/*
 * Feeds each exhibitor's name and booth into the shared prefix index, so a booth number can be
 * found by its leading characters.
 */
package com.jalralor.showcase.ui1.search;

import com.jalralor.showcase.obj.Exhibitor;

import java.util.Arrays;
import java.util.Collection;

/**
 * Exhibitors by company name or booth number.
 */
public class ExhibitorSearchIndex extends PrefixSearchIndex<Exhibitor> {
    @Override
    protected Collection<String> searchableTexts(Exhibitor exhibitor) {
        return Arrays.asList(exhibitor.getName(), exhibitor.getBooth());
    }
}
