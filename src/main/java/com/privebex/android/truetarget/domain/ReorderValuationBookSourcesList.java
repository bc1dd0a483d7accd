/*
 * Describes the valuation and pricing-report sources a dealer can show. Each source carries a
 * display label, a preference key name, a changeable sort position, a selected flag and whether it
 * is offered in the USA and in Canada. getSetForCountry filters the sources by country, and the
 * ordering helpers then sort that list by the current order value through CustomComparator.
 * setBooksListInOrder copies saved order and selection from SharedPreferences into the enum
 * constants themselves, so this state is shared by the whole process. It has to run before the
 * ordered getters will show a user's saved arrangement.
 */
package com.privebex.android.truetarget.domain;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum ReorderValuationBookSourcesList {
    /**
     * Constructor arguments are label, preference name, initial order, selected, USA flag and
     * Canada flag; for example, Canadian Black Book is offered only in Canada and Kelley Blue Book
     * only in the USA.
     */
    CANADIAN_BLACK_BOOK("Canadian Black Book", "valuation_canadian_blackbook", 1, true, false, true),
    BLACK_BOOK("Black Book", "valuation_blackbook", 2, true, true, true),
    NADA("J.D. Power", "valuation_nada", 3, true, true, false),
    KELLEY_BLUE_BOOK("Kelley Blue Book", "valuation_kbb", 4, true, true, false),
    GALVES("Galves", "valuation_galves", 5, true, true, false),
    MMR("MMR", "pricing_report_mmr", 6, true, true, true),
    AUCTION_NET("AuctionNet", "pricing_report_auction_net", 7, true, true, false),
    EBAY_TARGET_PRICE("eBay Target Price", "pricing_report_ebay", 8, true, true, false),
    LOCAL_RETAIL_PRICE("Local Retail Target Price", "pricing_report_autotrader_cars", 9, true, true, true);

    private String name;
    private String label;
    /**
     * Held on a shared enum constant, so setOrder changes the value seen by every caller in the
     * process.
     */
    private int order;
    private boolean selected;
    private boolean isValidInUSA;
    private boolean isValidInCanada;

    ReorderValuationBookSourcesList(String label, String name, int order, boolean selected, boolean isValidInUSA, boolean isValidInCanada) {
        this.label = label;
        this.name = name;
        this.order = order;
        this.selected = selected;
        this.isValidInUSA = isValidInUSA;
        this.isValidInCanada = isValidInCanada;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Matches against the current order value, not a fixed id, so after setBooksListInOrder
     * reassigns positions the same number can return a different constant; returns null when
     * nothing matches and the first constant in declaration order when two share a value.
     */
    public static ReorderValuationBookSourcesList valueOfEid(int eid) {
        for (ReorderValuationBookSourcesList e : ReorderValuationBookSourcesList.values()) {
            if (e.order == eid) {
                return e;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the preference name, so "valuation_kbb" gives
     * KELLEY_BLUE_BOOK; returns null when nothing matches, including for a null argument, because
     * equals is called on the constant's name.
     */
    public static ReorderValuationBookSourcesList valueOfName(String name) {
        for (ReorderValuationBookSourcesList e : ReorderValuationBookSourcesList.values()) {
            if (e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Builds a new modifiable list of every source in declaration order, ignoring country, order
     * and selection.
     */
    public static List<ReorderValuationBookSourcesList> wholeSet() {
        List<ReorderValuationBookSourcesList> valueSrcs = new ArrayList<>();
        for (ReorderValuationBookSourcesList src : ReorderValuationBookSourcesList.values()) {
            valueSrcs.add(src);
        }
        return valueSrcs;
    }

    public enum DealerCountry{
        DEALER_COUNTRY_USA,
        DEALER_COUNTRY_CANADA
    }

    /**
     * Each source is tested only against the flag for the given country, so a null country gives
     * an empty list; the result keeps declaration order.
     */
    public static List<ReorderValuationBookSourcesList> getSetForCountry(DealerCountry country) {
        List<ReorderValuationBookSourcesList> valueSrcs = new ArrayList<>();
        for (ReorderValuationBookSourcesList src : ReorderValuationBookSourcesList.values()) {
            if (country == DealerCountry.DEALER_COUNTRY_CANADA &&  src.isValidInCanada) {
                valueSrcs.add(src);
            } else if (country == DealerCountry.DEALER_COUNTRY_USA && src.isValidInUSA) {
                valueSrcs.add(src);
            }
        }
        return valueSrcs;
    }

    public static List<ReorderValuationBookSourcesList> getBooksObjectsInOrder(DealerCountry country) {
        List<ReorderValuationBookSourcesList> wholeSet = getSetForCountry(country);
        // Collections.sort is stable, so sources with equal order values keep their declaration
        // order.
        Collections.sort(wholeSet, new CustomComparator());
        return wholeSet;
    }

    /**
     * Sorts like getBooksObjectsInOrder and then drops MMR and eBay Target Price; remove does
     * nothing when a constant was not in the country's list.
     */
    public static List<ReorderValuationBookSourcesList> getExchangeBooksObjectsInOrder(DealerCountry country) {
        List<ReorderValuationBookSourcesList> wholeSet = getSetForCountry(country);
        Collections.sort(wholeSet, new CustomComparator());
        wholeSet.remove(ReorderValuationBookSourcesList.MMR);
        wholeSet.remove(ReorderValuationBookSourcesList.EBAY_TARGET_PRICE);
        return wholeSet;
    }

    /**
     * Returns only the labels, in the same order that getBooksObjectsInOrder would produce.
     */
    public static List<String> getBooksListInOrder(DealerCountry country) {
        List<ReorderValuationBookSourcesList> wholeSet = getSetForCountry(country);
        List<String> labels = new ArrayList<String>();

        Collections.sort(wholeSet, new CustomComparator());
        for (int i = 0; i < wholeSet.size(); i++) {
            labels.add(wholeSet.get(i).getLabel());
        }
        return labels;
    }

    /**
     * Sorts ascending by the current order value.
     */
    public static class CustomComparator implements Comparator<ReorderValuationBookSourcesList> {
        @Override
        public int compare(ReorderValuationBookSourcesList o1, ReorderValuationBookSourcesList o2) {
            if (o1.getOrder() < o2.getOrder()) return -1;
            if (o1.getOrder() == o2.getOrder()) return 0;
            if (o1.getOrder() > o2.getOrder()) return 1;

            return 0;
        }
    }

    /**
     * The source at position i of the country list reads "books.order" + label + appendKey and
     * defaults to i. With nothing saved, the USA list gets Black Book 0 through Local Retail
     * Target Price 7, with Kelley Blue Book at 2. Selection defaults to true, and sources outside
     * the country list keep their previous values.
     */
    public static void setBooksListInOrder(SharedPreferences preferences, String appendKey, DealerCountry country) {
        List<ReorderValuationBookSourcesList> wholeSet = getSetForCountry(country);
        for (int i = 0; i < wholeSet.size(); i++) {
            wholeSet.get(i).setOrder(preferences.getInt("books.order" + wholeSet.get(i).getLabel() + appendKey, i));
            wholeSet.get(i).setSelected(preferences.getBoolean("books.selected" + wholeSet.get(i).getLabel() + appendKey, true));
        }
    }

    /**
     * Removes both keys for every source of both countries, with one edit and apply per source;
     * the in-memory order and selection stay as they are until setBooksListInOrder runs again and
     * falls back to the defaults.
     */
    public static void setBooksToDefaultSetting(SharedPreferences preferences, String appendKey) {
        List<ReorderValuationBookSourcesList> wholeSet = wholeSet();
        for (int i = 0; i < wholeSet.size(); i++) {
            preferences.edit().remove("books.order" + wholeSet.get(i).getLabel() + appendKey)
                    .remove("books.selected" + wholeSet.get(i).getLabel() + appendKey)
                    .apply();
        }
    }
}
