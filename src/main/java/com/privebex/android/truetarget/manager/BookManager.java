/*
 * Answers visibility questions for one user. Each check maps a book or pricing source to a
 * permission name and scans the user's per-dealer permissions for it. The list methods only filter
 * and keep the caller's order. A null dealer means any dealer, while a given dealer limits the
 * scan to permissions carrying that dealer's eid. Sources and books without a case are visible to
 * all.
 */
package com.privebex.android.truetarget.manager;

import android.content.Context;

import com.privebex.android.truetarget.domain.Dealer;
import com.privebex.android.truetarget.domain.PricingDataSource;
import com.privebex.android.truetarget.domain.ReorderValuationBookSourcesList;
import com.privebex.android.truetarget.domain.User;
import com.privebex.android.truetarget.domain.UserDealerPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides which books and pricing reports a user may see, from the per-dealer book permissions
 * (modify_*_mobile). eBay follows the user's access_ebay permission; local retail needs none.
 */
public class BookManager {

    private final User user;

    public BookManager(Context context, User user) {
        this.user = user;
    }

    public boolean dealerCanViewPricingDataSource(Dealer dealer, PricingDataSource source) {
        switch (source) {
            // The AUCTION_NET source checks the same permission as the AUCTION_NET book below, so
            // the two always agree.
            case AUCTION_NET:
                return hasBookPermission(dealer, "modify_auction_net_mobile");
            case EBAY:
                return user.canViewEbay();
            default:
                return true;
        }
    }

    /**
     * Labels of the books, in the given order, that the user may see for at least one dealer.
     */
    public List<String> getCombinedBookOptions(List<ReorderValuationBookSourcesList> books) {
        List<String> labels = new ArrayList<>();
        for (ReorderValuationBookSourcesList book : books) {
            if (canViewBook(book, null)) {
                labels.add(book.getLabel());
            }
        }
        return labels;
    }

    /**
     * The books, in the given order, that the user may see for the dealer.
     */
    public List<ReorderValuationBookSourcesList> getFilteredBookOptionsForDealer(List<ReorderValuationBookSourcesList> books, Dealer dealer) {
        List<ReorderValuationBookSourcesList> filtered = new ArrayList<>();
        for (ReorderValuationBookSourcesList book : books) {
            if (canViewBook(book, dealer)) {
                filtered.add(book);
            }
        }
        return filtered;
    }

    private boolean canViewBook(ReorderValuationBookSourcesList book, Dealer dealer) {
        // Each book maps to its own permission name, checked against the same per-dealer lists the
        // pricing sources use.
        switch (book) {
            case CANADIAN_BLACK_BOOK:
                return hasBookPermission(dealer, "modify_canadian_blackbook_mobile");
            case BLACK_BOOK:
                return hasBookPermission(dealer, "modify_blackbook_mobile");
            case NADA:
                return hasBookPermission(dealer, "modify_nada_mobile");
            case KELLEY_BLUE_BOOK:
                return hasBookPermission(dealer, "modify_kbb_mobile");
            case GALVES:
                return hasBookPermission(dealer, "modify_galves_mobile");
            case MMR:
                return hasBookPermission(dealer, "modify_mmr_mobile");
            case AUCTION_NET:
                return hasBookPermission(dealer, "modify_auction_net_mobile");
            case EBAY_TARGET_PRICE:
                return user.canViewEbay();
            // Any book without a case is shown to every user, with no permission check.
            default:
                return true;
        }
    }

    /**
     * Whether the user holds the book permission for the dealer; a null dealer means any dealer.
     */
    private boolean hasBookPermission(Dealer dealer, String bookPermission) {
        for (UserDealerPermission permission : user.getUserDealerPermissions()) {
            // A permission without a dealer eid counts only when dealer is null. With a dealer,
            // the eids must match exactly, so a dealer whose own eid is null never matches.
            boolean forDealer = dealer == null || (permission.getDealerEid() != null && permission.getDealerEid().equals(dealer.getEid()));
            // A permission whose book list is null is skipped. The first one holding the name ends
            // the scan with true.
            if (forDealer && permission.getBookPermissions() != null && permission.getBookPermissions().contains(bookPermission)) {
                return true;
            }
        }
        return false;
    }
}
