/*
 * Walks the user down a tree of style categories one level at a time, starting from the
 * repository's root, and hands the final leaf to an entry screen. pushCategory goes down a level,
 * loading children when needed, and popCategory goes back up; both skip levels that have exactly
 * one child. Both work on the shared category field and the same selector and home-icon rules. The
 * back key and up navigation climb the tree first and leave the screen only when no parent
 * remains. The trade/purchase radio choice is kept in shared preferences under one key and
 * restored on resume.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.privebex.android.helper.Prefs;
import com.privebex.android.truetarget.adapter.StyleCategoryListAdapter;
import com.privebex.android.truetarget.domain.StyleCategory;

import java.util.List;

public class QuickAddActivity extends StyleCategoryListActivity {
    private static final String TAG = "QuickAddActivity";
    /**
     * Current node of the category tree; the title, description, list contents and selector
     * visibility are all derived from it, and it changes only through setCategory.
     */
    private StyleCategory category;
    /**
     * Country code used when loading children and when filtering year levels; it stays "USA"
     * unless the starting intent carries EXTRA_COUNTRY.
     */
    private String countryAbbr = "USA";
    /**
     * When true, the trade/purchase selector stays hidden, the home icon acts as back, and a leaf
     * opens the wish list screen instead of an appraisal entry screen.
     */
    private boolean isFromWishList;
    public static final String FROM_WISH_LIST = "FROM_WISH_LIST";
    public static final String EXTRA_COUNTRY = "EXTRA_COUNTRY";
    private RadioGroup trade_purchase_selector;
    private RadioButton trade_radio;
    private RadioButton purchase_radio;
    private SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = Prefs.get(this);

        final Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_COUNTRY)) {
            countryAbbr = intent.getStringExtra(EXTRA_COUNTRY);
        }
        if (intent.hasExtra(FROM_WISH_LIST)) {
            isFromWishList = intent.getBooleanExtra(FROM_WISH_LIST, false);
        }
        trade_purchase_selector = findViewById(R.id.trade_purchase_selector);
        trade_radio = findViewById(R.id.radio_trade);
        purchase_radio = findViewById(R.id.radio_purchase);
        categoryType.setVisibility(View.GONE);
        // The first push can already recurse through single-child levels, or open an entry screen
        // at once if the root has no children.
        pushCategory(styleRepo.getRootCategory());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 5 and 36 are the ones pushCategory uses for vehicle details and appraisal
        // entry; whatever result they return is passed on to this screen's caller and this screen
        // closes.
        if (requestCode == 5 || requestCode == 36) {
            setResult(resultCode);
            finish();
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            startMainActivity();
        }
    }


    protected void refreshView(boolean goingForward) {

        setTitle(getString(R.string.select) + " " + category.getChildType());

        if (!category.isRoot()) {
            styleDescription.setText(category.getDescription());
            styleDescription.setVisibility(View.VISIBLE);
        } else {
            styleDescription.setVisibility(View.GONE);
        }

        final List<StyleCategory> todo = category.getCategories();

        // Limit the model year selections to the ones available in the selected country
        if (!category.isRoot() && category.isYearCategory()) {
            styleRepo.filterCategoriesForCountry(countryAbbr, todo);
        }

        setListAdapter(new StyleCategoryListAdapter(this, category.getCategories()));

        // Forward moves from pushCategory slide the list in from one side, and backward moves from
        // popCategory slide it in from the other.
        if (goingForward) {
            getListView().setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left));
        } else {
            getListView().setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
        }
    }

    /**
     * Set pushCategory category passed in.
     */
    private void pushCategory(StyleCategory pushCategory) {
        setCategory(pushCategory);

        // Children are fetched only for a node that has an id and an empty child list, so a node
        // that is visited again is not reloaded.
        if (category.getId() != null && category.getCategories().isEmpty()) {
            styleRepo.getCategoriesAndPatterns(countryAbbr, category);
        }
        // A node without a label shows the trade/purchase selector with the menu icon, unless the
        // screen was opened from the wish list; every other case hides the selector and shows the
        // back arrow.
        if (category.getLabel() == null) {
            if (isFromWishList) {
                trade_purchase_selector.setVisibility(View.GONE);
                enableActionBarHomeArrow();
            } else {
                trade_purchase_selector.setVisibility(View.VISIBLE);
                enableActionBarHomeMenu();
            }
        } else {
            trade_purchase_selector.setVisibility(View.GONE);
            enableActionBarHomeArrow();
        }
        // A single child is entered automatically: pushing A whose only child is B, which has
        // children C and D, displays C and D without ever showing a one-row list.
        if (category.getCategories().size() == 1) {
            pushCategory(category.getCategories().get(0));
        } else if (category.getCategories().isEmpty()) {
            if (isFromWishList) {
                Intent intent = new Intent(this, AddWishListActivity.class).putExtra("EXTRA_CATEGORY", category);
                startActivity(intent);
            } else if (((TrueTargetApplication) getApplicationContext()).isCanadianDealer()) {
                startActivityForResult(new Intent(this, AppraisalBasicInputActivity.class)
                                .putExtra("EXTRA_ACTION", "EXTRA_ACTION_ADD_APPRAISAL")
                                .putExtra("EXTRA_CATEGORY", category),
                        36);
            } else {
                startActivityForResult(new Intent(this, VehicleDetailsEntryActivity.class).putExtra("EXTRA_CATEGORY", category),
                        5);
            }
            popCategory();
        } else {
            refreshView(true);
        }
    }

    /**
     * Returns false when the current node has no parent, and callers then leave the screen. The
     * climb repeats past parents that have exactly one child, matching pushCategory's automatic
     * descent, so back never lands on a level that would push forward again at once.
     */
    private boolean popCategory() {
        if (category.getParent() != null) {
            setCategory(category.getParent());
            if (category.getLabel() == null) {
                if (isFromWishList) {
                    trade_purchase_selector.setVisibility(View.GONE);
                    enableActionBarHomeArrow();
                } else {
                    trade_purchase_selector.setVisibility(View.VISIBLE);
                    enableActionBarHomeMenu();
                }
            } else {
                trade_purchase_selector.setVisibility(View.GONE);
                enableActionBarHomeArrow();
            }
            if (category.getCategories().size() == 1) {
                return popCategory();
            } else {
                refreshView(false);
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open sliding menu, then climbs one category level; only when no
        // level is left does it finish (wish list) or open the main activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getSlidingMenuBuilderBase().getSlidingMenu() != null && getSlidingMenuBuilderBase().getSlidingMenu().isMenuShowing()) {
                getSlidingMenuBuilderBase().getSlidingMenu().toggle(true);
                return true;
            }
            if (popCategory()) {
                return true;
            }
            if (isFromWishList) {
                finish();
            } else {
                startMainActivity();
            }
            return true;
        }
        return (super.onKeyDown(keyCode, event));

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up climbs the tree like back and defers to the base class only when no parent is left.
        if (popCategory()) {
            return true;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // The position indexes the same child list that refreshView gave to the adapter.
        pushCategory(this.category.getCategories().get(position));
    }

    public void setCategory(StyleCategory category) {
        this.category = category;
    }

    public StyleCategory getCategory() {
        return category;
    }

    @Override
    public boolean enableHomeIconActionBack() {
        return isFromWishList;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The key holds "Trade" or "Purchase". A missing value is stored as "Trade" so the radio
        // buttons and the preference agree. Any other stored value leaves both buttons unchanged.
        String AppraisalType = mPreferences.getString("sync.appraisal_type", null);
        if (AppraisalType == null) {
            mPreferences.edit().putString("sync.appraisal_type", "Trade").apply();
            trade_radio.setChecked(true);
        } else if (AppraisalType.equals("Purchase")) {
            purchase_radio.setChecked(true);
        } else if (AppraisalType.equals("Trade")) {
            trade_radio.setChecked(true);
        }
    }

    /**
     * Shared click handler for both radio buttons; it writes the key read in onResume, and only
     * for a button that ends up checked.
     */
    public void onRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()) {
            case R.id.radio_purchase:
                if (checked) {
                    mPreferences.edit().putString("sync.appraisal_type", "Purchase").apply();
                }
                break;
            case R.id.radio_trade:
                if (checked) {
                    mPreferences.edit().putString("sync.appraisal_type", "Trade").apply();
                }
                break;
        }
    }
}
