/*
 * Shows one or more photos by URL in a ViewPager2 and hands menu actions back to the caller as
 * result codes: 30 for camera, 31 for gallery import, and 32 with the current page index for
 * delete. onCreate sets the options flag and the user's modify-media permission before
 * setupAdapter and handleMenuCreation, because the menu reads those fields. Any exception during
 * setup shows a toast and finishes the activity.
 */
package com.privebex.android.truetarget;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.MenuProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.privebex.android.truetarget.domain.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays remote photos in a swipeable pager
 */
public class PhotoViewActivity extends OnlineActivity {

    /**
     * Filled by setupAdapter in the same order as photos, so a pager index is also an index into
     * the caller's photo list.
     */
    List<String> imageUrls = new ArrayList<>();
    ViewPager2 viewPager;
    /**
     * These ids are both the ids given to menu.add and the values compared in onMenuItemSelected.
     */
    private static final int MENU_TAKE_PHOTO_ID = 0;
    private static final int MENU_IMPORT_PHOTO_ID = 1;
    private static final int MENU_DELETE_PHOTO_ID = 2;
    /**
     * Extra key in the delete result that holds the index of the page being shown.
     */
    public static final String EXTRA_DELETE_INDEX = "deleteindex";
    private boolean isSinglePhoto = false;
    /**
     * Gates the whole menu. It is read from saved state under "show options on gallery" with a
     * default of true, and is true on a fresh start.
     */
    private boolean showOptions;
    private boolean userCanModifyMedia;
    private List<Media> photos = new ArrayList<Media>();
    private String photoURL;
    private int position = 0;

    /**
     * Intent extra that gives the page to open first; it defaults to 0 when absent.
     */
    public static final String SELECTED_PHOTO = "photo_num";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.photo_single_view);

			enableActionBarHomeMenu();

            if (savedInstanceState != null)
                showOptions = savedInstanceState.getBoolean("show options on gallery", true);
            else
                showOptions = true;

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Must be set before handleMenuCreation, since onCreateMenu uses it to show or hide
            // items.
            userCanModifyMedia = getUser_2().hasPermissionToModifyMedia();

            setupAdapter();
            handleMenuCreation();
        } catch (Exception e) {
            Toast.makeText(this, "Failed to load the view. Please try again.", Toast.LENGTH_LONG).show();
            finish();
        }
    }


    @Override
    protected View inflateBinding(LayoutInflater inflater) {
        return inflater.inflate(R.layout.photo_single_view, null);
    }

    private void setupAdapter() {

        Bundle extras = getIntent().getExtras();
        if (extras.containsKey(SELECTED_PHOTO)) {
            position = extras.getInt(SELECTED_PHOTO, 0);
        }

        if (extras.containsKey("title")) {
            setTitle(extras.getString("title"));
        }

        if (extras.containsKey("PHOTOS")) {
            // With a "PHOTOS" list, one URL is taken from each Media item. Otherwise the single
            // "PHOTO_URL" extra is the only page.
            photos = (List<Media>) extras.getSerializable("PHOTOS");
            photos.forEach(media -> imageUrls.add(media.getPhotoURL()));
        } else {
            // Loading single photo
            imageUrls.add(extras.getString("PHOTO_URL"));
        }

        viewPager = (ViewPager2) findViewById(R.id.viewPager);

        ImageSliderAdapter viewPageAdapter = new ImageSliderAdapter(this, imageUrls);

        // Set the adapter
        viewPager.setAdapter( viewPageAdapter );

        // Called after setAdapter, so the pager already has its items when it moves to the chosen
        // page.
        viewPager.setCurrentItem(position);

    }

    public void handleMenuCreation() {
        addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                // The camera, gallery and delete items are added only when options are shown and
                // the view is not in single-photo mode.
                if (showOptions && !isSinglePhoto) {

                    // This should be menu item zero
                    menu.add(0, MENU_TAKE_PHOTO_ID, 0, getResources().getString(R.string.camera))
                            .setIcon(android.R.drawable.ic_menu_camera)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                    // This should be menu item one
                    menu.add(0, MENU_IMPORT_PHOTO_ID, 0, getResources().getString(R.string.camera_gallery))
                            .setIcon(android.R.drawable.ic_menu_gallery)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                    // This should be menu item two
                    menu.add(0, MENU_DELETE_PHOTO_ID, 0, getResources().getString(R.string.delete))
                            .setIcon(android.R.drawable.ic_menu_delete)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                    // Show the camera and gallery if user can modify
                    menu.getItem(0).setVisible(userCanModifyMedia);
                    // Items are fetched by position, which relies on the three adds above
                    // happening in this order.
                    menu.getItem(1).setVisible(userCanModifyMedia);

                    final MenuItem deleteItem = menu.getItem(2);

                    // Auction mode hides delete whatever the user's permission. Otherwise
                    // visibility and enabled state both follow userCanModifyMedia.
                    if (!dealerHelper.isAuctionModeOn()) {
                        // If auction mode is not set enable if user can
                        // modify media
                        deleteItem.setVisible(userCanModifyMedia).setEnabled(userCanModifyMedia);
                    } else {
                        // If auction mode is set, don't allow delete
                        deleteItem.setVisible(false);
                    }
                }
            }

            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                if (item.getItemId() == MENU_TAKE_PHOTO_ID) {
                    // Camera and import only report a result code and close; the caller acts on
                    // it.
                    setResult(30);
                    finish();
                    return true;
                } else if (item.getItemId() == MENU_IMPORT_PHOTO_ID) {
                    setResult(31);
                    finish();
                    return true;
                } else if (item.getItemId() == MENU_DELETE_PHOTO_ID) {
                    // Delete needs a connection. Without one the activity stays open and the tap
                    // is still counted as handled.
                    if (!isNetworkConnectedAndNotify())
                        return true;

                    Intent intent = new Intent();
                    // The index of the page shown now, which matches the photo's position in the
                    // list passed in.
                    intent.putExtra(EXTRA_DELETE_INDEX, viewPager.getCurrentItem());
                    setResult(32, intent);
                    finish();
                    return true;
                }
                return false;
            }
            @Override
            public void onMenuClosed(Menu menu) {

            }

            @Override
            public void onPrepareMenu(Menu menu) {

            }
        });

    }
}
