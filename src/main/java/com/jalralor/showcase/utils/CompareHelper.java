/*
 * Comparators for sorting Person lists by last name, first name or company, all built on
 * compareText. compareText treats null and empty as equal and sorts them after any text. On a tie,
 * each comparator falls back to the other name, and the company ordering falls back to the whole
 * last-name ordering.
 */
package com.jalralor.showcase.utils;

import android.text.TextUtils;

import com.jalralor.showcase.obj.Person;

import java.util.Comparator;

/**
 * Person orderings for the sorted lists: case-insensitive, ties broken by the other name.
 */
public class CompareHelper {

    /**
     * compareText("", "Bo") is 1, so "Bo" comes first, and two empties give 0. Text is compared
     * ignoring case, so "adams" and "Adams" tie and the next field decides.
     */
    private static int compareText(String a, String b) {
        boolean emptyA = TextUtils.isEmpty(a);
        boolean emptyB = TextUtils.isEmpty(b);
        if (emptyA || emptyB) {
            return emptyA == emptyB ? 0 : (emptyA ? 1 : -1);
        }
        return a.compareToIgnoreCase(b);
    }

    public static class LastNameCompare implements Comparator<Person> {
        @Override
        public int compare(Person a, Person b) {
            int result = compareText(a.getLastName(), b.getLastName());
            return result != 0 ? result : compareText(a.getFirstName(), b.getFirstName());
        }
    }

    public static class FirstNameCompare implements Comparator<Person> {
        @Override
        public int compare(Person a, Person b) {
            int result = compareText(a.getFirstName(), b.getFirstName());
            return result != 0 ? result : compareText(a.getLastName(), b.getLastName());
        }
    }

    /**
     * People without a company come last.
     */
    public static class PersonCompanyNameCompare implements Comparator<Person> {
        /**
         * Reused for ties, so people with the same company are ordered by last name and then first
         * name.
         */
        private final LastNameCompare lastNameCompare = new LastNameCompare();

        @Override
        public int compare(Person a, Person b) {
            int result = compareText(a.getCompanyName(), b.getCompanyName());
            return result != 0 ? result : lastNameCompare.compare(a, b);
        }
    }
}
