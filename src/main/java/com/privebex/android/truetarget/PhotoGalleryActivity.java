/*
 * Shows the photo collection of the current vehicle, or of an auction vehicle passed in the
 * intent, in a three-column grid. Users with edit rights can add, view, select, delete and reorder
 * photos. Control moves between three modes held in modeSelected: updateViewMode records the mode,
 * updates drag behaviour, header, pull-to-refresh and the adapter, and asks the menu to rebuild,
 * and onPrepareMenu then shows only the actions that mode allows. The photos list is shared by the
 * adapter's data provider and every task, and each successful sync replaces its contents through
 * resyncMediaList. Delete and reorder need every photo uploaded, otherwise a sync runs first, and
 * overlapping tasks share one refresh spinner through a counter.
 */
package com.privebex.android.truetarget;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.OnItemEventListener;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.helper.Utils;
import com.privebex.android.truetarget.adapter.DraggableGridAdapter;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.task.AddMediaListTask;
import com.privebex.android.truetarget.task.CopyPhotoUrisTask;
import com.privebex.android.truetarget.task.DeleteMediaTask;
import com.privebex.android.truetarget.task.SyncMediaCollectionTask;
import com.privebex.android.truetarget.task.UpdateMediaOrderTask;
import com.privebex.android.truetarget.valuesprovider.AbstractDataProvider;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.PhotoGallerySwipeRefreshView;
import com.privebex.android.widget.SectionHeaderView;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.michaelflisar.dragselectrecyclerview.DragSelectTouchListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives taps and long presses on grid cells from the adapter through OnItemEventListener, and
 * each handler branches on modeSelected.
 */
public class PhotoGalleryActivity extends OnlineActivity implements OnItemEventListener<Media> {

    private static final String TAG = PhotoGalleryActivity.class.getSimpleName();

    /**
     * Used as the type filter of the picker intent in importPicture.
     */
    private static final String MIME_TYPE_IMAGE = "image/*";
    /**
     * Prefix that isImage checks with startsWith, so "image/jpeg" passes and "video/mp4" does not.
     */
    private static final String CONTENT_RESOLVER_MIME_TYPE_IMAGE = "image/";

    /**
     * Indexed by modeSelected in onPrepareMenu, so the order must match the values of
     * MODE_DEFAULT, MODE_SELECT and MODE_REORDER (0, 1, 2).
     */
    private static final String[] MODE_NAMES = {"Photo", "Select items", "Reorder"};

    private Vehicle vehicle;
    private AuctionVehicle auctionVehicle;
    private ViewHolder ui;

    private static final int MODE_DEFAULT = 0;
    private static final int MODE_SELECT = 1;
    private static final int MODE_REORDER = 2;
    /**
     * Static, so the current mode is shared by all instances of this activity and outlives a
     * single instance within the process.
     */
    private static int modeSelected = MODE_DEFAULT;

    /**
     * Item ids passed to menu.add and compared in onMenuItemSelected; all items use group 0 and
     * order 0.
     */
    private static final int MENU_SELECT = 0;
    private static final int MENU_REORDER = 1;
    private static final int MENU_SELECT_ALL = 2;
    private static final int MENU_CAMERA = 3;
    private static final int MENU_GALLERY = 4;
    private static final int MENU_TRASH_CAN = 5;

    /**
     * The single list behind the adapter's data provider; syncs refill it in place with clear and
     * addAll, so the provider's reference stays valid.
     */
    private List<Media> photos;
    private DraggableGridAdapter adapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private DragSelectTouchListener mDragSelectTouchListener;

    /**
     * Bundle key under which capturedPhotoUri is saved in onSaveInstanceState and read back in
     * onCreate.
     */
    private final String PHOTO_URI = "CAPTURED_PHOTO_URI";
    private Uri capturedPhotoUri;
    private SectionHeaderView photoHeader;
    private boolean canViewAndEditPhotos;

    private Context context;
    private AlertDialog dialog;

    /**
     * Decides whether leaving from default mode sets RESULT_OK or RESULT_CANCELED.
     */
    private boolean mediaChanged = false;
    private LocalBroadcastManager bManager;
    /**
     * Lets only the first successful resync open the camera automatically when no photos exist.
     */
    private boolean isFirstRefresh = true;

    private PhotoGallerySwipeRefreshView swipeRefreshLayout;
    /**
     * Number of running tasks that turned the spinner on; the spinner goes off only when this
     * falls back to zero.
     */
    private int numElementsRefreshing = 0;
    /**
     * Created while the activity is being constructed, so it posts to the main thread's looper.
     */
    private final Handler swipeRefreshHandler = new Handler();

    /**
     * Follow-up actions for syncLocalMedia, run only if the sync shows every photo uploaded;
     * SYNC_ACTION_SAVE runs nothing afterwards.
     */
    private static final int SYNC_ACTION_MULTIPLE_DELETE = 1;
    private static final int SYNC_ACTION_SAVE = 2;
    private static final int SYNC_ACTION_REORDER = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_gallery_stub);

        enableActionBarHomeArrow();

        context = this;

        // The stub is made visible before the ViewHolder is built and the swipe refresh view is
        // looked up.
        inflateStub();

        ui = new ViewHolder(findViewById(android.R.id.content));

        initSwipeRefreshLayout();

        if(savedInstanceState == null) {
            capturedPhotoUri = null;
        } else {
            // Restores the URI stored under PHOTO_URI when the activity is recreated.
            capturedPhotoUri = savedInstanceState.getParcelable(PHOTO_URI);
        }

        // Auction mode depends only on this extra: isAuctionModeOn tests auctionVehicle for null
        // for the rest of the activity's life.
        if((getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("auction_object"))) {
            auctionVehicle = (AuctionVehicle) getIntent().getExtras().getSerializable("auction_object");
        }

        //If we are not in auction mode, we MUST find a vehicle or else we log an error and exit
        if (!isAuctionModeOn()) {
            vehicle = getTrueTargetApp().getCurrentVehicle();
            // A vehicle without an eid is treated like no vehicle, since the eid is later used as
            // the upload target; returning here stops before any view is bound.
            if((vehicle == null) || (vehicle.getEid() == null)) {
                Log.e(TAG, "Current vehicle is null");
                finish();
                return;
            }
        }

        photos = new ArrayList<>();

        photoHeader = (SectionHeaderView) ui.getView(R.id.header);
        RecyclerView view = (RecyclerView) ui.getView(R.id.photo_recyclerview);

        // Three columns scrolling vertically, not reversed.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false);

        // Runs while photos is still empty, so the header first reads 0 with the plural string
        // until the first sync fills the list.
        refreshHeader();

        // Worked out once; it controls the adapter, long-press selection and whether any menu
        // items are created at all.
        canViewAndEditPhotos = getUserPermissionHelper().userCanModifyMedia(context,
                getTrueTargetApp().isInAppraisal());

        // The provider reads and changes photos directly, so a drag reorders the same list that
        // updateMediaOrder later sends.
        AbstractDataProvider dataProvider = new AbstractDataProvider() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Media getItem(int i) {
                return photos.get(i);
            }

            @Override
            public void removeItem(int i) {
                photos.remove(i);
            }

            // Takes the item out and reinserts it. Example: A,B,C,D moving 0 to 2 gives B,C,D
            // after removal, then B,C,A,D after inserting at 2.
            @Override
            public void moveItem(int fromPosition, int toPosition) {
                Media media = photos.get(fromPosition);
                photos.remove(media);
                photos.add(toPosition, media);
            }

            // Same steps as moveItem: the item is taken out and reinserted at toPosition, shifting
            // the items between rather than exchanging two items.
            @Override
            public void swapItem(int fromPosition, int toPosition) {
                Media media = photos.get(fromPosition);
                photos.remove(media);
                photos.add(toPosition, media);
            }

            // Returns 0 and restores nothing.
            @Override
            public int undoLastRemoval() {
                return 0;
            }

        };

        // Each cell is one third of the screen height, for example 640 pixels on a 1920-pixel-high
        // screen.
        int height = (int) (Utils.getScreenHeight(getWindowManager())/3f);
        adapter = new DraggableGridAdapter(context, dataProvider, height, this, canViewAndEditPhotos);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();

        // With drag start on touch and on move both off, only a long press (which setDragOnStatus
        // enables in reorder mode only) can begin a drag, after 250 ms.
        mRecyclerViewDragDropManager.setInitiateOnTouch(false);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setLongPressTimeout(250);
        // Applied before the RecyclerView is attached so that the drag setting matches
        // modeSelected, which being static may not be the default.
        setDragOnStatus();
        mRecyclerViewDragDropManager.setDragStartItemAnimationDuration(200);
        mRecyclerViewDragDropManager.setDraggingItemAlpha(0.9F);
        mRecyclerViewDragDropManager.setDraggingItemScale(1.25F);
        mRecyclerViewDragDropManager.setDraggingItemRotation(2.0F);

        // The RecyclerView gets this wrapper rather than the adapter itself, so the drag manager
        // can move items through the data provider.
        RecyclerView.Adapter wrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(adapter);
        final DraggableItemAnimator animator = new DraggableItemAnimator();

        // Flips every item in the inclusive range start to end and ignores isSelected. Example:
        // dragging across positions 2 to 4 flips items 2, 3 and 4, so an already checked item
        // becomes unchecked. The activity then enters select mode and redraws every cell.
        mDragSelectTouchListener = new DragSelectTouchListener()
            .withSelectListener((start, end, isSelected) -> {
                for(int i = start; i <= end; i++){
                    photos.get(i).setChecked(!photos.get(i).isChecked());
                }
                updateViewMode(PhotoGalleryActivity.MODE_SELECT);
                adapter.notifyDataSetChanged();
            });
        mDragSelectTouchListener.withMaxScrollDistance(64);
        // Auto-scroll stops this far from the top and bottom edges; the height is 0 when no
        // support action bar exists yet.
        int actionBarHeight = getSupportActionBar() == null ? 0 : getSupportActionBar().getHeight();
        mDragSelectTouchListener.withTopOffset(actionBarHeight).withBottomOffset(actionBarHeight);
        view.addOnItemTouchListener(mDragSelectTouchListener);

        view.setLayoutManager(layoutManager);
        view.setAdapter(wrappedAdapter);
        view.setItemAnimator(animator);

        // Attached after the adapter and layout manager are set on the view.
        mRecyclerViewDragDropManager.attachRecyclerView(view);

        // Only alerts; the sync below is still attempted without a connection.
        if (!getTrueTargetApp().isNetworkConnected())
            Alerts.showNoNetworkConnectionAlert(PhotoGalleryActivity.this, false);

        //SYNC LOAD THE GALLERY
        syncMedia(false);

        // Must be set here because onResume registers the receiver through it.
        bManager = LocalBroadcastManager.getInstance(this);

        // Done last; it also installs the custom toolbar as the support action bar.
        handleMenuCreation();
    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        // Inflates the same layout given to setContentView, with no parent view.
        return layoutInflater.inflate(R.layout.photo_gallery_stub, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means upload broadcasts are handled only
        // while the activity is in the foreground.
        IntentFilter i = new IntentFilter();
        i.addAction("com.privebex.android.truetarget.service");
        bManager.registerReceiver(receiver, i);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bManager.unregisterReceiver(receiver);
    }

    /**
     * Forces a full sync, clearing the sync date, when the service action arrives with a result
     * extra of "upload.complete".
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.privebex.android.truetarget.service") &&
                    intent.getStringExtra("result").equals("upload.complete")) {
                syncMedia(true);
            }
        }
    };

    private void inflateStub() {
        findViewById(R.id.stub_import).setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when the user may edit and every photo is uploaded. In default mode it checks the
     * item, starts drag selection from it and enters select mode; in select mode it toggles the
     * item and starts drag selection. In reorder mode nothing changes, but returning true still
     * consumes the press. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onItemLongClick(View v, int position, Media item) {
        if (canViewAndEditPhotos && allMediaIsUploaded()) {
            if (modeSelected == PhotoGalleryActivity.MODE_DEFAULT) {
                item.setChecked(true);
                mDragSelectTouchListener.startDragSelection(position);
                updateViewMode(PhotoGalleryActivity.MODE_SELECT);
            } else if (modeSelected == PhotoGalleryActivity.MODE_SELECT) {
                item.setChecked(!item.isChecked());
                mDragSelectTouchListener.startDragSelection(position);
            }
            return true;
        }
        return false;
    }

    /**
     * In select mode a tap toggles the item, and unchecking the last checked one returns to
     * default mode: with one item checked numItemsChecked is 1 before the uncheck, so the first
     * branch runs. In default mode the tap opens the viewer; in reorder mode it only redraws.
     */
    @Override
    public void onItemClick(View v, int position, Media item) {

        if(modeSelected == PhotoGalleryActivity.MODE_SELECT) {
            if (item.isChecked()) {
                if (numItemsChecked() <= 1) {
                    item.setChecked(false);
                    updateViewMode(PhotoGalleryActivity.MODE_DEFAULT);
                } else {
                    item.setChecked(false);
                    updateViewMode(PhotoGalleryActivity.MODE_SELECT);
                }
            } else {
                item.setChecked(true);
                updateViewMode(PhotoGalleryActivity.MODE_SELECT);
            }
        } else if (modeSelected == PhotoGalleryActivity.MODE_DEFAULT) {
            Intent intent = new Intent(PhotoGalleryActivity.this, PhotoViewActivity.class);
            // The current list is stored on the vehicle as well as sent as an extra before the
            // viewer starts.
            if(isAuctionModeOn()) auctionVehicle.setMediaList(photos);
            else vehicle.setMediaList(photos);
            // photos is an ArrayList, which lets the cast to Serializable succeed.
            intent.putExtra("PHOTOS", (Serializable) photos);
            intent.putExtra("photo_num", position);
            // Request code 34 is matched in onActivityResult to handle the viewer's result codes.
            startActivityForResult(intent, 34);
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
        // Redraws every cell after any tap so check marks follow the list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a new list on every call, so numItemsChecked walks the whole photo list each time.
     */
    private List<Media> getSelectedItems() {
        List<Media> items = new ArrayList<>();
        for(Media p : photos){
            if(p.isChecked())
                items.add(p);
        }
        return items;
    }

    private int numItemsChecked() {
        return getSelectedItems().size();
    }

    private void checkAllItems() {
        for(Media p : photos){
            p.setChecked(true);
        }
    }

    private void uncheckAllItems() {
        for(Media p : photos){
            p.setChecked(false);
        }
    }

    /**
     * Select and reorder modes hide the count header and turn off pull-to-refresh; default mode
     * shows both. The adapter is told the mode last.
     */
    private void refreshViewMode() {
        setDragOnStatus();
        if(modeSelected == MODE_SELECT){
            photoHeader.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
        }else if(modeSelected == MODE_REORDER){
            photoHeader.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
        } else {
            photoHeader.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(true);
        }
        adapter.updateViewMode(modeSelected);
    }

    /**
     * Asks for a menu rebuild so onPrepareMenu updates the title, home icon and actions for the
     * new mode.
     */
    private void updateViewMode(int mode) {
        supportInvalidateOptionsMenu();
        modeSelected = mode;
        refreshViewMode();
    }

    /**
     * Long-press dragging is on only in reorder mode; in the other modes long presses reach
     * onItemLongClick instead.
     */
    private void setDragOnStatus() {
        if(modeSelected == MODE_SELECT){
            mRecyclerViewDragDropManager.setInitiateOnLongPress(false);
        }else {
            mRecyclerViewDragDropManager.setInitiateOnLongPress(modeSelected == MODE_REORDER);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case 33:
                // Request 33 comes from takePicture; on RESULT_OK the list is synced, and a true
                // gallery extra in the result also starts the picker flow.
                if(resultCode == RESULT_OK) {
                    syncMedia(false);
                    if(data.getBooleanExtra("gallery", false)) {
                        checkForImportPicturePermissions();
                    }
                }
                break;
            case 34:
                // Result codes from the viewer: 30 leads to the camera permission check, 31 to the
                // import permission check, and 32 to a delete request carrying an index.
                if (resultCode == 30) {
                    checkForTakePicturePermissions();
                } else if (resultCode == 31) {
                    checkForImportPicturePermissions();
                } else if (resultCode == 32) {
                    // -1 is the default when no index is sent. Otherwise that photo is checked and
                    // the confirmation dialog opens. mediaChanged is set before the user answers,
                    // and select mode is entered in either case, so a declined delete leaves the
                    // photo checked in select mode.
                    int deleteIndex = data.getIntExtra("deleteindex", -1);
                    if(deleteIndex != -1) {
                        photos.get(deleteIndex).setChecked(true);
                        confirmDeleteSelectedPhoto();
                        mediaChanged = true;
                    }

                    updateViewMode(PhotoGalleryActivity.MODE_SELECT);
                }
                break;
            case 35:
                List<Uri> photoUris = new ArrayList<>();

                if (resultCode == RESULT_OK) {
                    // Multiple picks arrive as ClipData and only image MIME types are kept; a
                    // single pick arrives through getData and is added without that check.
                    ClipData clipData = data.getClipData();

                    if (clipData != null) {
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            // Only import items whose MIME type is an image
                            if (isImage(context, clipData.getItemAt(i).getUri())) {
                                photoUris.add(clipData.getItemAt(i).getUri());
                            }
                        }
                    } else {
                        photoUris.add(data.getData());
                    }

                    if (photoUris.isEmpty()) {
                        // Nothing usable was picked, so the copy step is skipped.
                        return;
                    }

                    //1. Copy the photo Uris to local storage
                    //2. Once done, create the media list for a single upload and proceed as normal.
                    copyPhotoUris(photoUris);
                }
                break;
        }
    }

    /**
     * A null URI, or one for which the content resolver gives no type, counts as not an image.
     */
    public boolean isImage(Context context, Uri uri) {
        if (uri == null) return false;

        String mimeType = context.getContentResolver().getType(uri);

        return mimeType != null && mimeType.startsWith(CONTENT_RESOLVER_MIME_TYPE_IMAGE);
    }

    /**
     * Every successful sync and order update passes through here, so mediaChanged becomes true and
     * leaving from default mode then returns RESULT_OK.
     */
    private void refreshCountAndSetSelection() {
        refreshHeader();
        mediaChanged = true;
        adapter.notifyDataSetChanged();
    }

    /**
     * A null list produces an empty media list, which addVehicleMediaList ignores.
     */
    private void createMediaListFromPhotoUriList(List<Uri> photoUris) {
        ArrayList<Media> mediaList = new ArrayList<>();

        if(photoUris != null) {
            for(Uri photoUri : photoUris) {
                Media media = new Media();

                // Photos is not grown until the sync after the upload, so each item counts the
                // items before it in this batch. Example: with 5 photos and 3 picked, they get 5, 6
                // and 7.
                media.prepForPhotoUpload(photoUri.toString(), photos.size() + mediaList.size());

                mediaList.add(media);
            }
        }

        addVehicleMediaList(mediaList);
    }

    /**
     * The copy task turns the spinner on before it starts and off when it finishes or is
     * cancelled; each progress string is shown as a long toast, and only a non-empty result goes
     * on to media creation.
     */
    private void copyPhotoUris(List<Uri> photoUris) {
        new CopyPhotoUrisTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                startOverallProgressIndicator();
            }

            @Override
            protected void onPostExecute(List<Uri> localPhotoUris) {
                super.onPostExecute(localPhotoUris);

                stopOverallProgressIndicator();

                if (localPhotoUris.size() > 0) {
                    createMediaListFromPhotoUriList(localPhotoUris);
                }
            }

            @Override
            protected void onProgressUpdate(String... progress) {
                super.onProgressUpdate(progress);

                Toast.makeText(context, progress[0], Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                stopOverallProgressIndicator();
            }
        }.call(photoUris);
    }

    /**
     * Uploads go to the auction vehicle's eid in auction mode, otherwise to the vehicle's eid.
     */
    private void addVehicleMediaList(ArrayList<Media> mediaList) {
        if (mediaList.size() == 0) return;

        String vehicleId = isAuctionModeOn() ? auctionVehicle.getEid() : vehicle.getEid();

        new AddMediaListTask() {
            @Override
            protected void onPostExecute(Void item) {
                super.onPostExecute(item);

                // No start call precedes this in this method; the counter is clamped at zero, so
                // it cannot go negative. The sync that follows brings the new items into photos.
                stopOverallProgressIndicator();

                syncMedia(false);
            }
        }.call(vehicleId, mediaList, isAuctionModeOn());
    }

    /**
     * Back and the up arrow step out of a mode before leaving: reorder first sends the current
     * order and then returns to default, select clears all checks and returns to default, and
     * default sets the result and closes.
     */
    @Override
    protected void handleBackPressed() {
        if(modeSelected == PhotoGalleryActivity.MODE_REORDER) {
            updateMediaOrder();
            updateViewMode(PhotoGalleryActivity.MODE_DEFAULT);
        } else if(modeSelected == PhotoGalleryActivity.MODE_SELECT) {
            uncheckAllItems();
            updateViewMode(PhotoGalleryActivity.MODE_DEFAULT);
        } else {
            if(mediaChanged)
                setResult(RESULT_OK);
            else
                setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * With nothing checked only a short toast appears. Otherwise a custom dialog asks for
     * confirmation, with one message for more than one photo and another for a single photo.
     */
    private void confirmDeleteSelectedPhoto() {
        String message;
        int numSelected = numItemsChecked();

        if(numSelected == 0) {
            Toast.makeText(this, getResources().getString(R.string.camera_delete_error), 
                Toast.LENGTH_SHORT).show();
            return;
        }

        //Confirmation to delete a photo
        dialog = Alerts.getCustomAlert(context);
        dialog.setCancelable(true);
        message = numSelected > 1 ? getResources().getString(R.string.camera_delete_alert1) :
                    getResources().getString(R.string.camera_delete_alert2);
        ((TextView) dialog.findViewById(R.id.alert_text)).setText(message);

        Button negativeButton = dialog.findViewById(R.id.custom_alert_negative_btn);
        negativeButton.setText(getResources().getString(R.string.no));
        dialog.findViewById(R.id.custom_alert_negative_btn).setOnClickListener(view -> dialog.dismiss());

        Button positiveButton = dialog.findViewById(R.id.custom_alert_positive_btn);
        positiveButton.setText(getResources().getString(R.string.yes));
        // Yes dismisses the dialog and deletes at once if every photo is uploaded; otherwise a
        // sync runs first, and SYNC_ACTION_MULTIPLE_DELETE makes it delete only if that sync shows
        // everything uploaded.
        dialog.findViewById(R.id.custom_alert_positive_btn).setOnClickListener(view -> {
            dialog.dismiss();

            if(allMediaIsUploaded()) {
                deleteMedia();
            } else {
                syncLocalMedia(SYNC_ACTION_MULTIPLE_DELETE);
            }
        });
    }

    /**
     * The checked items are captured before the task starts, and exactly those items are removed
     * from photos when it finishes, whatever status code comes back. The view then returns to
     * default mode.
     */
    private void deleteMedia() {
        final List<Media> mediaDeleteList = getSelectedItems();
        
        new DeleteMediaTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showOnlineProgressDialog(R.string.deleting);
            }

            @Override
            protected void onPostExecute(Integer statusCode) {
                super.onPostExecute(statusCode);

                dismissOnlineProgressDialog();

                photos.removeAll(mediaDeleteList);

                refreshCountAndSetSelection();

                // Switch back to normal view
                updateViewMode(MODE_DEFAULT);

                refreshHeader();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                dismissOnlineProgressDialog();
            }
        }.call(mediaDeleteList);
    }

    /**
     * Passes the auction vehicle only in auction mode; request code 33 routes the result to
     * onActivityResult.
     */
    private void takePicture() {
        Intent cameraPhotoCaptureIntent = new Intent(this, CameraPhotoCaptureActivity.class);
        if(isAuctionModeOn()) {
            cameraPhotoCaptureIntent.putExtra("auction_object", auctionVehicle);
        }
        startActivityForResult(cameraPhotoCaptureIntent, 33);
    }

    /**
     * Camera and import ask for the same permission set under different request codes, 61 and 62,
     * which permissionsForActionGranted uses to choose takePicture or importPicture.
     */
    private void checkForTakePicturePermissions() {
        requestPermissionsForAction("PERMISSION_CAMERA_FILES", 61);
    }

    private void checkForImportPicturePermissions() {
        requestPermissionsForAction("PERMISSION_CAMERA_FILES", 62);
    }

    @Override
    void permissionsForActionGranted(int permissionRequestCode) {
        super.permissionsForActionGranted(permissionRequestCode);

        if (permissionRequestCode == 61) {
            takePicture();

        } else if (permissionRequestCode == 62) {
            importPicture();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate when the activity is recreated.
        outState.putParcelable(PHOTO_URI, capturedPhotoUri);
    }

    /**
     * findItem returns null when onCreateMenu added no items, which happens whenever the user
     * cannot edit, so the check keeps those calls harmless.
     */
    private void setMenuVisibility(Menu imageGalleryMenu, int item, boolean state) {
        if(imageGalleryMenu.findItem(item) != null)
            imageGalleryMenu.findItem(item).setVisible(state);
    }

    /**
     * Sets the custom toolbar as the action bar and adds a menu provider. Select and reorder go to
     * the overflow, while select all, camera, gallery and delete always show as icons.
     */
    public void handleMenuCreation() {
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        MenuHost mMenuHost = this;
        mMenuHost.addMenuProvider(new MenuProvider() {
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                if(canViewAndEditPhotos) {
                    menu.add(0, MENU_SELECT, 0, getResources().getString(R.string.select))
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    menu.add(0, MENU_REORDER, 0, getResources().getString(R.string.reorder))
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    menu.add(0, MENU_SELECT_ALL, 0, getResources().getString(R.string.select_all))
                            .setIcon(R.drawable.ic_action_checkbox_multiple_marked_circle)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu.add(0, MENU_CAMERA, 0, getResources().getString(R.string.camera))
                            .setIcon(android.R.drawable.ic_menu_camera)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu.add(0, MENU_GALLERY, 0, getResources().getString(R.string.camera_gallery))
                            .setIcon(android.R.drawable.ic_menu_gallery)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menu.add(0, MENU_TRASH_CAN, 0, getResources().getString(R.string.delete))
                            .setIcon(R.drawable.ic_action_delete)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                }
            }

            public void onPrepareMenu(Menu menu) {
                // The title gets two leading spaces. In select mode it becomes the count, so three
                // checked photos give "  3 selected". The home icon is a check mark in reorder
                // mode, a close icon in select mode and an arrow otherwise.
                String title = "  " + MODE_NAMES[modeSelected];
                if(modeSelected == MODE_REORDER) {
                    enableActionBarHome(R.drawable.ic_check_mark);
                } else if(modeSelected == MODE_SELECT) {
                    enableActionBarHome(R.drawable.ic_action_close);
                    if (numItemsChecked() > 0) {
                        title = "  " + numItemsChecked() + " selected";
                    }
                } else {
                    enableActionBarHomeArrow();
                }
                setActionBarTitle(title);

                // With no photos only camera and gallery show. Reorder mode hides everything,
                // select mode shows only delete and select all, and default mode shows select,
                // reorder, camera and gallery. Without edit rights no items exist, so these calls
                // do nothing.
                if(canViewAndEditPhotos) {
                    if (photos.size() == 0) {
                        setMenuVisibility(menu, MENU_SELECT, false);
                        setMenuVisibility(menu, MENU_REORDER, false);
                        setMenuVisibility(menu, MENU_CAMERA, true);
                        setMenuVisibility(menu, MENU_GALLERY, true);
                        setMenuVisibility(menu, MENU_TRASH_CAN, false);
                        setMenuVisibility(menu, MENU_SELECT_ALL, false);
                    } else {
                        if (modeSelected == MODE_REORDER) {
                            setMenuVisibility(menu, MENU_SELECT, false);
                            setMenuVisibility(menu, MENU_REORDER, false);
                            setMenuVisibility(menu, MENU_CAMERA, false);
                            setMenuVisibility(menu, MENU_GALLERY, false);
                            setMenuVisibility(menu, MENU_TRASH_CAN, false);
                            setMenuVisibility(menu, MENU_SELECT_ALL, false);

                        } else if (modeSelected == MODE_SELECT) {
                            setMenuVisibility(menu, MENU_SELECT, false);
                            setMenuVisibility(menu, MENU_REORDER, false);
                            setMenuVisibility(menu, MENU_CAMERA, false);
                            setMenuVisibility(menu, MENU_GALLERY, false);
                            setMenuVisibility(menu, MENU_TRASH_CAN, true);
                            setMenuVisibility(menu, MENU_SELECT_ALL, true);
                        } else {
                            setMenuVisibility(menu, MENU_SELECT, true);
                            setMenuVisibility(menu, MENU_REORDER, true);
                            setMenuVisibility(menu, MENU_CAMERA, true);
                            setMenuVisibility(menu, MENU_GALLERY, true);
                            setMenuVisibility(menu, MENU_TRASH_CAN, false);
                            setMenuVisibility(menu, MENU_SELECT_ALL, false);
                        }
                    }
                } else {
                    setMenuVisibility(menu, MENU_SELECT, false);
                    setMenuVisibility(menu, MENU_REORDER, false);
                    setMenuVisibility(menu, MENU_CAMERA, false);
                    setMenuVisibility(menu, MENU_GALLERY, false);
                    setMenuVisibility(menu, MENU_TRASH_CAN, false);
                }
            }

            public boolean onMenuItemSelected(MenuItem item) {
                if (item.getItemId() == MENU_SELECT) {
                    // Select and reorder start only when every photo is uploaded; otherwise the
                    // syncing alert shows only when isNetworkConnectedAndNotify returns false. The
                    // item counts as handled in both cases.
                    if(allMediaIsUploaded()) {
                        updateViewMode(PhotoGalleryActivity.MODE_SELECT);
                    } else {
                        if (!isNetworkConnectedAndNotify()) {
                            Alerts.showAlert(getResources().getString(R.string.camera_syncing),
                                    getResources().getString(R.string.camera_photo_not_uploaded_alert),
                                    context);
                        }
                    }
                    return true;

                } else if (item.getItemId() == MENU_REORDER) {
                    if(allMediaIsUploaded()) {
                        updateViewMode(PhotoGalleryActivity.MODE_REORDER);
                    } else {
                        if (!isNetworkConnectedAndNotify()) {
                            Alerts.showAlert(getResources().getString(R.string.camera_syncing),
                                    getResources().getString(R.string.camera_photo_not_uploaded_alert),
                                    context);
                        }
                    }
                    return true;

                } else if(item.getItemId() == MENU_CAMERA) {
                    checkForTakePicturePermissions();
                    return true;

                } else if(item.getItemId() == MENU_GALLERY) {
                    checkForImportPicturePermissions();
                    return true;

                } else if(item.getItemId() == MENU_TRASH_CAN) {
                    // mediaChanged is set once the dialog opens, before the user confirms.
                    if(isNetworkConnectedAndNotify()) {
                        confirmDeleteSelectedPhoto();
                        mediaChanged = true;
                    }

                    return true;

                } else if(item.getItemId() == MENU_SELECT_ALL) {
                    // Checks every photo regardless of upload status, then redraws the grid in
                    // select mode.
                    checkAllItems();
                    updateViewMode(PhotoGalleryActivity.MODE_SELECT);
                    adapter.notifyDataSetChanged();
                    return true;
                }

                return false;
            }

            public void onMenuClosed(Menu menu) {}
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow, close icon and check icon all take the same path as back.
        handleBackPressed();
        return true;
    }

    private void refreshHeader() {
        Integer numPhotos = photos.size();
        // One photo uses the singular string; 0, 2 or more use the plural, for example "0" or "5"
        // followed by the plural word.
        String title = String.format("%d %s", numPhotos, numPhotos == 1 ? 
            getResources().getString(R.string.camera_photo) : getResources().getString(R.string.camera_photos));
        photoHeader.setText(title);
    }

    private void importPicture() {
        // Opens a chooser over the external image store with multiple selection allowed; request
        // code 35 brings the picks back to onActivityResult.
        Intent importIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        importIntent.setType(MIME_TYPE_IMAGE);
        importIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(Intent.createChooser(importIntent, getString(R.string.select_picture)), 35);
    }

    /**
     * Sends the list in its current on-screen order, which drags have already changed in place. A
     * success shows a toast and a failure an alert, and the count and grid refresh in both cases.
     */
    private void updateMediaOrder() {
        UpdateMediaOrderTask task = new UpdateMediaOrderTask() {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                if(result) {
                    Toast.makeText(context,
                            getResources().getString(R.string.camera_order_saved), Toast.LENGTH_SHORT).show();
                } else {
                    Alerts.showAlert(getResources().getString(R.string.camera_update_media),
                            getResources().getString(R.string.camera_unable_update_media), context);
                }

                refreshCountAndSetSelection();
            }
        };

        if(isAuctionModeOn())
            task.call(auctionVehicle, photos);
        else
            task.call(vehicle, photos);
    }

    private void syncMedia(boolean syncAnyway) {
        // Clearing the stored sync date on the current vehicle makes the task run without a
        // recorded sync date.
        if(syncAnyway) {
            if(isAuctionModeOn())
                auctionVehicle.setMediaSyncDate(null);
            else
                vehicle.setMediaSyncDate(null);
        }

        SyncMediaCollectionTask task = new SyncMediaCollectionTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                startOverallProgressIndicator();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                // On success the vehicle's media list replaces photos, then the header, grid and
                // menu refresh; the spinner stops on success, failure and cancellation.
                if (success) {
                    if (isAuctionModeOn()) {
                        resyncMediaList(auctionVehicle.getMediaList());
                    } else {
                        resyncMediaList(vehicle.getMediaList());
                    }

                    refreshCountAndSetSelection();

                    refreshHeader();

                    supportInvalidateOptionsMenu();
                }

                stopOverallProgressIndicator();
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                stopOverallProgressIndicator();
            }
        };

        if(isAuctionModeOn())
            task.call(auctionVehicle);
        else
            task.call(vehicle);
    }

    /**
     * An empty list counts as fully uploaded; any status other than STATUS_UPLOADED makes it
     * false.
     */
    private boolean allMediaIsUploaded() {
        for(Media m : photos) {
            if(m.getStatus() != Media.STATUS_UPLOADED)
                return false;
        }
        return true;
    }

    /**
     * Same sync as syncMedia but keeps the sync date, then runs the requested follow-up only if
     * every photo is now uploaded, otherwise warns. A failed sync only stops the spinner.
     */
    private void syncLocalMedia(int syncAction) {
        SyncMediaCollectionTask task = new SyncMediaCollectionTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                startOverallProgressIndicator();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                if (success) {
                    resyncMediaList(isAuctionModeOn() ? auctionVehicle.getMediaList() : vehicle.getMediaList());

                    if (allMediaIsUploaded()) {
                        switch(syncAction) {
                            case SYNC_ACTION_MULTIPLE_DELETE:
                                deleteMedia();
                                break;
                            case SYNC_ACTION_SAVE:
                                break;
                            case SYNC_ACTION_REORDER:
                                updateMediaOrder();
                                break;
                            default:
                                Log.e(TAG, "Unknown syncAction");
                                break;
                        }
                    } else {
                        Alerts.showAlert(getResources().getString(R.string.warning),
                                getResources().getString(R.string.camera_update_error), context);
                    }
                }

                stopOverallProgressIndicator();
            }
        };

        if(isAuctionModeOn())
            task.call(auctionVehicle);
        else
            task.call(vehicle);
    }

    /**
     * For each local photo, the first server item with the same eid takes its check mark; items
     * without an eid are skipped, and server items with no match keep their own state. Example:
     * local eid 1 checked, server eids 1 and 2, so the new eid 1 is checked. photos then holds the
     * server list's elements.
     */
    private void resyncMediaList(List<Media> mediaList) {        
        Log.d(TAG, "Resyncing local media...");
        
        // Copy checked information from local list and update it with new information from mediaList
        for(Media mediaElement : photos) {
            for(Media media : mediaList) {
                if((media == null) || (media.getEid() == null) || (mediaElement.getEid() == null)) continue;
                
                if(media.getEid().equals(mediaElement.getEid())) {
                    media.setChecked(mediaElement.isChecked());
                    break;
                }
            }
        }
        
        photos.clear();
        photos.addAll(mediaList);

        // Automatically take a photo if there aren't any photos initially.
        if((photos.size() == 0) && isFirstRefresh) {
            checkForTakePicturePermissions();
        }

        isFirstRefresh = false;
    }

    /**
     * Builds a new helper on every call; in auction mode the vehicle argument is null and the
     * dealer comes from the auction vehicle's dealer eid.
     */
    private UserPermissionHelper getUserPermissionHelper() {
        return isAuctionModeOn() ?
                new UserPermissionHelper(getUser_2(), null, dealerHelper.getDealer(auctionVehicle.getDealerEid())) :
                new UserPermissionHelper(getUser_2(), vehicle, dealerHelper.getDealer(vehicle.getDealerEid()));
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout = ui.getPhotoGallerySwipeRefreshView(R.id.swipe_to_refresh);
        
        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color_1, R.color.swipe_refresh_color_2,
                R.color.swipe_refresh_color_3, R.color.swipe_refresh_color_4);
        // The refresh work is posted to the main-thread handler. With a connection and no logout
        // in progress it forces a sync; otherwise stopOverallProgressIndicator switches the
        // spinner off.
        swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(isNetworkConnectedAndNotify() && !isLogoutTriggered()) {
                            syncMedia(true);
                        } else {
                            stopOverallProgressIndicator();
                        }
                    }
                }));
    }

    /**
     * Example: a sync and a copy overlap, so the counter goes 0, 1, 2, and the spinner stays on
     * until both have stopped.
     */
    private void startOverallProgressIndicator() {
        numElementsRefreshing++;

        if(numElementsRefreshing > 0) {
            ui.getPhotoGallerySwipeRefreshView(R.id.swipe_to_refresh).setRefreshing(true);
        }
    }

    private void stopOverallProgressIndicator() {
        numElementsRefreshing--;

        // Clamped at zero, so extra stop calls turn the spinner off but cannot leave the counter
        // negative for the next start.
        if(numElementsRefreshing <= 0) {
            numElementsRefreshing = 0;

            ui.getPhotoGallerySwipeRefreshView(R.id.swipe_to_refresh).setRefreshing(false);
        }
    }

    /**
     * Set only from the intent extra in onCreate, so this stays the same for the whole lifetime of
     * the activity.
     */
    public boolean isAuctionModeOn() {
        return (auctionVehicle!=null);
    }
}
