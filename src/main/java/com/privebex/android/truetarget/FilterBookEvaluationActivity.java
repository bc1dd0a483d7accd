/*
 * Shows the book equipment and option choices from one valuation source for either the app's
 * current vehicle or an auction vehicle passed in the intent, and saves them back. onCreate picks
 * the vehicle, reads the valuation named by the "source" extra, turns its drivetrains, engines,
 * transmissions and options into BookOptionAdjustmentDTV rows grouped in the adjustments map, and
 * lists each group under a header through a MergeAdapter. The price helpers and the save action
 * share that same map. The header thumbnail opens photo screens under request code 18, which
 * onActivityResult matches to redraw the thumbnail.
 */
package com.privebex.android.truetarget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;

import com.commonsware.cwac.merge.MergeAdapter;
import com.privebex.android.helper.NumberParser;
import com.privebex.android.helper.Prefs;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.truetarget.adapter.AddDeductsListAdapter;
import com.privebex.android.truetarget.dialog.OnChangeListener;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.book.dtv.BookDriveTrain;
import com.privebex.android.truetarget.domain.book.dtv.BookOption;
import com.privebex.android.truetarget.domain.book.dtv.BookOptionAdjustmentDTV;
import com.privebex.android.truetarget.domain.book.dtv.BookOptionEngines;
import com.privebex.android.truetarget.domain.book.dtv.BookTransmission;
import com.privebex.android.truetarget.domain.book.dtv.BookValuationPageDTV;
import com.privebex.android.truetarget.domain.book.dtv.BookValue;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.privebex.android.truetarget.domain.book.dtv.ValuationJson;
import com.privebex.android.truetarget.repository.db.DbMediaRepository;
import com.privebex.android.truetarget.task.AuctionVehicleBookOutDTVTask;
import com.privebex.android.truetarget.task.BookOutDTVTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.privebex.android.widget.ImageViewTarget;
import com.privebex.android.widget.MyTextView;
import com.privebex.android.widget.VehicleHeaderView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterBookEvaluationActivity extends OnlineActivity implements OnChangeListener {

    /**
     * Booked flag copied from the valuation; "1" (any case) means booked out, and the save action
     * sends it on as "1" or "0".
     */
    private String bookoutValue;
    /**
     * Lower-cased name of the page chosen in preferences, used as a prefix match against each book
     * value's type; it stays null when no page is selected, and then the first book value of each
     * row is taken.
     */
    private String userSelectedValueType;
    private boolean canViewAndEditPhotos;
    
    private ImageView bookoutAlert;
    private MyTextView bookoutStatus;
    private TextView sourceTitle;
    /**
     * Set from the "isFromExchange" extra; when true the title changes and the thumbnail is never
     * opened for editing.
     */
    private boolean isFromExchange = false;
    private VehicleHeaderView vehicleHeaderView;
    private ViewHolder ui;
    private Vehicle vehicle;
    private ImageView groupIndicator;
    /**
     * Group name to rows. The LinkedHashMap keeps insertion order, so groups show as Drivetrain,
     * Engine, Transmission, Options, and only groups with at least one row get a key.
     */
    private Map<String, List<BookOptionAdjustmentDTV>> adjustments = new LinkedHashMap<String, List<BookOptionAdjustmentDTV>>();
    private String totalPrice;
    /**
     * Valuation total with the selected rows' values taken out, so calculateTotalPrice can add the
     * current selection back; it is 0.0 when the total is "n/a".
     */
    private Double originalPrice;
    /**
     * Names of the rows selected when the screen opened; rows sharing a name count once because
     * this is a set.
     */
    private Set<String> initiallySelected = new HashSet<String>();
    /**
     * Valuation source key from the "source" extra, used for every valuation lookup, display text
     * and save on this screen.
     */
    private String source;
    
    private AuctionVehicle auctionVehicle;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_equipment_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
		enableActionBarHomeArrow();
        // ViewHolder wraps the content root, so every ui.get... lookup below depends on this
        // setContentView having run first.
        ui = new ViewHolder(findViewById(android.R.id.content));
        source = this.getIntent().getStringExtra("source");
        isFromExchange  = this.getIntent().getBooleanExtra("isFromExchange", false);
        
        // The caller decides the mode: isForAuctionVehicle checks which activity started this one.
        if (!isForAuctionVehicle()) {
		    vehicle = getTrueTargetApp().getCurrentVehicle();
		    initVehicleHeader();
		} else {
			  // Order matters here: media are loaded before the header is built so hasPhotos can
			  // find them, and the passed valuation is stored under source before
			  // getValuation(source) reads it further down.
			  auctionVehicle =  (AuctionVehicle) getIntent().getSerializableExtra("auction_object");
			  getAuctionMedia();
			  ValuationJson valuationJson = (ValuationJson) getIntent().getSerializableExtra("auction_valuation");
			  auctionVehicle.setValuation(source, valuationJson);
			  initAuctionVehicleHeader(auctionVehicle);
		}
        
        if (isFromExchange || isForAuctionVehicle()) {
            setTitle(R.string.book_options);
        }
        
        sourceTitle = ui.getTextView(R.id.sectionHeaderImg);
        bookoutAlert = ui.getImageView(R.id.bookout_alert);
        bookoutStatus = ui.getMyTextView(R.id.bookout_status);
        groupIndicator = ui.getImageView(R.id.expand_book);
        if (!isForAuctionVehicle()) {
        sourceTitle.setText(vehicle.getDisplayText(source));
        } else {
        	sourceTitle.setText(auctionVehicle.getDisplayText(source));
        }
        // The status line always opens with the same prompt, and the alert icon and group
        // indicator stay hidden on this screen.
        bookoutStatus.setText(R.string.please_select_equipment);
        bookoutStatus.setTextColor(getResources().getColor(R.color.ds_link_color));
        bookoutAlert.setVisibility(View.GONE);
        groupIndicator.setVisibility(View.GONE);
        Valuation valuation ;
        if (!isForAuctionVehicle()) {
        	valuation = vehicle.getValuation(source);
        } else {
        	valuation = auctionVehicle.getValuation(source);
        }
        bookoutValue =  valuation.getBooked();
        totalPrice = valuation.getTotalPrice();
        // Only when the preferences pick a page does userSelectedValueType get set; otherwise
        // getAdjustmentValue falls back to the first book value of each row.
        BookValuationPageDTV selectedPage = valuation.getSelectedPage(new Prefs(this).getPreferences());
        if (selectedPage != null) {
        	userSelectedValueType = selectedPage.getName().toLowerCase();
        }

        ListView filterList = (ListView) findViewById(R.id.filter_list);
        List<BookDriveTrain> drivetrains = valuation.getDrivetrains();
        List<BookOptionAdjustmentDTV> adjusmentList = new ArrayList<BookOptionAdjustmentDTV>();
        // Each drivetrain becomes a row; with a single drivetrain the row is disabled yet counted
        // as included, and with two or more it can be changed and is included only when it is both
        // default equipment and standard.
        if (drivetrains != null && !drivetrains.isEmpty()) {
            for(BookDriveTrain driveTrain : drivetrains) {
                BookOptionAdjustmentDTV adjustment = new BookOptionAdjustmentDTV();
                adjustment.setName(driveTrain.getName());
                adjustment.setOptionsName("Drivetrain");
                adjustment.setEnabled(drivetrains.size() > 1);
                adjustment.setSelected(Boolean.parseBoolean(driveTrain.getIsSelected()));
                adjustment.setVehicleBookKey(driveTrain.getVehicleBookKey());
                boolean bDefaultEquip = Boolean.valueOf(driveTrain.getIsDefaultEquipment());
                boolean bStandard = Boolean.valueOf(driveTrain.getIsStandard());
                // Java's && binds tighter than ||, so this reads (default && standard) or single
                // choice, matching the bracketed form used for engines and transmissions.
                adjustment.setIncluded(bDefaultEquip && bStandard || drivetrains.size() == 1);
                // showPluses is false here and in every call below, so the row value is always the
                // book value's base value, or "0" when it is null or no book value matches.
                String adjustmentValue = getAdjustmentValue(false, driveTrain.getBookValues(), adjustment.isSelected(), bStandard);
                adjustment.setValue(adjustmentValue);
                
                adjusmentList.add(adjustment);
            }

            adjustments.put("Drivetrain", adjusmentList);
        }

        List<BookOptionEngines> engines = valuation.getEngines();
        adjusmentList = new ArrayList<BookOptionAdjustmentDTV>();
        // Engines follow the drivetrain rules and also carry their conflicting options, so a
        // picker can clear choices that cannot coexist.
        if (engines != null && !engines.isEmpty()) {
            for(BookOptionEngines engine : engines) {
                BookOptionAdjustmentDTV adjustment = new BookOptionAdjustmentDTV();
                adjustment.setName(engine.getName());
                adjustment.setOptionsName("Engine");
                adjustment.setSelected(Boolean.parseBoolean(engine.getIsSelected()));
                adjustment.setEnabled(engines.size() > 1);
                adjustment.setVehicleBookKey(engine.getVehicleBookKey());
                adjustment.setConflictingOptions((ArrayList) engine.getConflictingOptions());
                boolean bDefaultEquip = Boolean.valueOf(engine.getIsDefaultEquipment());
                boolean bStandard = Boolean.valueOf(engine.getIsStandard());
                adjustment.setIncluded((bDefaultEquip && bStandard) || engines.size() == 1);
                String adjustmentValue = getAdjustmentValue(false, engine.getBookValues(), adjustment.isSelected(), bStandard);
                adjustment.setValue(adjustmentValue);
                
                adjusmentList.add(adjustment);
            }

            adjustments.put("Engine", adjusmentList);
        }

        List<BookTransmission> transmissions = valuation.getTransmissions();
        adjusmentList = new ArrayList<BookOptionAdjustmentDTV>();
        // Transmissions follow the same enabled and included rules as drivetrains.
        if (transmissions != null && !transmissions.isEmpty()) {
            for(BookTransmission transmission : transmissions) {
                BookOptionAdjustmentDTV adjustment = new BookOptionAdjustmentDTV();
                adjustment.setName(transmission.getName());
                adjustment.setOptionsName("Transmission");
                adjustment.setEnabled(transmissions.size() > 1);
                adjustment.setSelected(Boolean.parseBoolean(transmission.getIsSelected()));
                adjustment.setVehicleBookKey(transmission.getVehicleBookKey());
                boolean bDefaultEquip = Boolean.valueOf(transmission.getIsDefaultEquipment());
                boolean bStandard = Boolean.valueOf(transmission.getIsStandard());
                adjustment.setIncluded((bDefaultEquip && bStandard) || transmissions.size() == 1);
                String adjustmentValue = getAdjustmentValue(false, transmission.getBookValues(), adjustment.isSelected(), bStandard);
                adjustment.setValue(adjustmentValue);
                
                adjusmentList.add(adjustment);
            }

            adjustments.put("Transmission", adjusmentList);
        }

        List<BookOption> options = valuation.getOptions();
        adjusmentList = new ArrayList<BookOptionAdjustmentDTV>();
        // Unlike the three groups above, options take enabled straight from the book data, never
        // count as included only because they are the sole choice, and also carry their required
        // and required-by lists.
        if (options != null && !options.isEmpty()) {
            for(BookOption option : options) {
                BookOptionAdjustmentDTV adjustment = new BookOptionAdjustmentDTV();
                adjustment.setName(option.getName());
                adjustment.setOptionsName("OPTIONS");
                adjustment.setEnabled(Boolean.parseBoolean(option.getIsEnabled()));
                adjustment.setSelected(Boolean.parseBoolean(option.getIsSelected()));
                adjustment.setVehicleBookKey(option.getVehicleBookKey());
                adjustment.setConflictingOptions((ArrayList) option.getConflictingOptions());
                adjustment.setRequiredByOptions(option.getRequiredByOptions());
                adjustment.setRequiredOptions(option.getRequiredOptions());
                boolean bDefaultEquip = Boolean.valueOf(option.getIsDefaultEquipment());
                boolean bStandard = Boolean.valueOf(option.getIsStandard());
                adjustment.setIncluded(bDefaultEquip && bStandard);
                String adjustmentValue = getAdjustmentValue(false, option.getBookValues(), adjustment.isSelected(), bStandard);
                adjustment.setValue(adjustmentValue);
                
                adjusmentList.add(adjustment);
            }

            // Stored under "Options" while each row's options name is "OPTIONS"; the header text
            // is upper-cased anyway.
            adjustments.put("Options", adjusmentList);
        }

        if (adjustments.size() > 0) {
            MergeAdapter adapter = new MergeAdapter();
            // The total is taken apart before prices are shown: for a total of 20000 with selected
            // rows worth 500 and -200, originalPrice becomes 19700, and calculateTotalPrice then
            // adds 300 back to give "20000.0".
            if (!totalPrice.equalsIgnoreCase("n/a")) {
                originalPrice = NumberParser.parseDouble(totalPrice);
                originalPrice -= getTotalOptionsPrice();
            } else {
                originalPrice = 0.0;
            }

            // With an "n/a" total, originalPrice is 0.0 and calculateTotalPrice leaves totalPrice
            // unchanged.
            calculateTotalPrice();
            // Each group adds a header view followed by its own AddDeductsListAdapter, so every
            // group's rows sit directly under its header in the one list.
            for (Map.Entry<String, List<BookOptionAdjustmentDTV>> entry: adjustments.entrySet()) {
                MyTextView groupText = new MyTextView(this);
                groupText.setTextAppearance(this, R.style.Roboto_medium);
                groupText.setText(entry.getKey().toUpperCase());
                groupText.setTextColor(getResources().getColor(R.color.black));
                groupText.setPadding(30, 20, 0, 10);
                adapter.addView(groupText);

                List<BookOptionAdjustmentDTV> list = entry.getValue();
                adapter.addAdapter(new AddDeductsListAdapter(this, list));
            }

            filterList.setAdapter(adapter);
        }
        
        // Taken after all rows are built so it reflects the book data's selections as loaded.
        initiallySelected = getSelectedEquipmentAndOptions();

        initListeners();
        onChange();
        handleMenuCreation();
        
    }
    
    @Override
    public boolean enableHomeIconActionBack() {
    	return true;
    }

    @Override
    protected View inflateBinding(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.book_equipment_list, null);
    }

    private void initVehicleHeader() {
        vehicleHeaderView = ui.getVehicleHeaderView(R.id.vehicle_header_view);
        vehicleHeaderView.setVehicle(getTrueTargetApp().getCurrentVehicle());
        setThumbnail();
    }
    
    private void initAuctionVehicleHeader(AuctionVehicle auctionVehicle) {
        vehicleHeaderView = ui.getVehicleHeaderView(R.id.vehicle_header_view);
        vehicleHeaderView.setAuctionVehicle(auctionVehicle);
        setAuctionThumbnail();
    }
    
    private void setThumbnail() {
        if (vehicle == null) return;

        ImageViewTarget thumbnail = (ImageViewTarget) vehicleHeaderView.findViewById(R.id.vehicle_thumbnail);
        // Editing is offered only outside exchange mode and when the permission helper lets this
        // user change media for the current appraisal state; tapping then opens the gallery for a
        // result under request code 18.
        if (!isFromExchange && getUserPermissionHelper().userCanModifyMedia(this, getTrueTargetApp().isInAppraisal())){
            if (hasPhotos()) {
            	((Media) vehicle.getMediaList().get(0)).render(thumbnail, 95);
            } else {
                thumbnail.setImageResource(R.drawable.camera_header_icon_active);
            }
            thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(FilterBookEvaluationActivity.this, PhotoGalleryActivity.class);
                    startActivityForResult(i, 18);
                }
            });
        } else {
            // Read-only path: with photos, a tap opens the viewer at the first photo and passes
            // the full media list with gallery options turned off; without photos the inactive
            // icon shows and the tap listener is removed.
            if (hasPhotos()) {
            	((Media) vehicle.getMediaList().get(0)).render(thumbnail, 95);
                thumbnail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(FilterBookEvaluationActivity.this, PhotoViewActivity.class);
                        i.putExtra("photo_num", 0);
                        i.putExtra("PHOTOS", (Serializable) vehicle.getMediaList());
                        i.putExtra("show options on gallery", false);
                        startActivity(i);
                    }
                });
            } else {
                thumbnail.setImageResource(R.drawable.camera_header_icon_inactive);
                thumbnail.setOnClickListener(null);
            }
        }
     
    }

    public UserPermissionHelper getUserPermissionHelper() {
		// Auction mode picks the dealer from the auction vehicle and passes no vehicle; otherwise
		// both the current vehicle and its dealer are used.
		if(dealerHelper.isAuctionModeOn()){
			return new UserPermissionHelper(getUser_2(), null, dealerHelper.getDealer(auctionVehicle.getDealerEid()));
		} else{
			return new UserPermissionHelper(getUser_2(), vehicle, dealerHelper.getDealer(vehicle.getDealerEid()));
		}
		
	}
    
    private void setAuctionThumbnail() {
        if (auctionVehicle == null) return;

        ImageViewTarget thumbnail = (ImageViewTarget) vehicleHeaderView.findViewById(R.id.vehicle_thumbnail);
            // Auction thumbnails always open the gallery whether or not photos exist, passing the
            // auction vehicle so the gallery works on its media.
            if (hasPhotos()) {
            	((Media) auctionVehicle.getMediaList().get(0)).render(thumbnail, 95);
            } else {
                thumbnail.setImageResource(R.drawable.camera_header_icon_active);
            }
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(FilterBookEvaluationActivity.this, PhotoGalleryActivity.class);
                    i.putExtra("auction_object", auctionVehicle);
                    startActivityForResult(i, 18);
                }
            });
        }

    /**
     * Registers the save item through MenuHost instead of overriding onCreateOptionsMenu; onCreate
     * calls this last, after the adjustments map is filled.
     */
    public void handleMenuCreation() {
		MenuHost menuHost = this;
		menuHost.addMenuProvider(
			new MenuProvider() {
				@Override
				public void onCreateMenu(@NonNull  Menu menu, @NonNull MenuInflater menuInflater) {
					getMenuInflater().inflate(R.menu.action_bar_save,menu);
				}
				@Override
				public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
					// Save goes to the vehicle's own task: a regular vehicle also sends its
					// book-out flag as "1" or "0". When the valuation is missing a style, nothing
					// is saved, yet the item still counts as handled so the screen stays open.
					if (menuItem.getItemId() == R.id.action_save) {
            
					            if (!isForAuctionVehicle()) {
									            	if (!vehicle.getValuation(source).isMissingStyle()) {
									                saveBookOutStatus(source, adjustments, isBookedOut() ? "1" : "0");
									            }
					            } else {
					            	
										if (!auctionVehicle.getValuation(source).isMissingStyle()) {
										saveAuctionVehicleBookOutStatus(source, adjustments);
										}
					            }
					            return true;
						} else {
							return false;
						}
				}
				@Override
				public void onPrepareMenu(@NonNull  Menu menu) {
				}
				@Override
				public void onMenuClosed(@NonNull  Menu menu) {
					
				}
			} 
		);
	}



	@Override
	public boolean onSupportNavigateUp() {
		// Up navigation goes through the same path as back, so it closes the screen with
		// RESULT_CANCELED.
		handleBackPressed();
		return true;
	}


	private void initListeners() {
    }

    private boolean isBookedOut(String source) {
        return source.equalsIgnoreCase("1");
    }

    /**
     * Returns the first book value whose type matches the chosen page, formatted by getBookValue;
     * an empty or null list, or no match, gives "0".
     */
    private String getAdjustmentValue(boolean showPluses, List<BookValue> bookValuations, boolean selected, boolean standard) {
        String adjustValue = "0";

        if (bookValuations == null || bookValuations.isEmpty()) {
            return adjustValue;
        }

        for(BookValue bookValue : bookValuations) {
            if (isUserSelectedValueType(bookValue)) {
                return getBookValue(bookValue, showPluses, standard, selected);
            }
        }

        return adjustValue;
    }

    /**
     * With no chosen page every book value matches, so the first one in the list wins.
     */
    private boolean isUserSelectedValueType(BookValue bookValue) {
        if (userSelectedValueType == null) {
            return true;
        }

        // Maps the short page name to the full word, so a page named "Whsale" matches a value type
        // such as "Wholesale ..."; the field is rewritten, so later calls compare against
        // "wholesale" directly.
        if (userSelectedValueType.equalsIgnoreCase("whsale")) {
            userSelectedValueType = "wholesale";
        }

        return bookValue.getValueType().toLowerCase().startsWith(userSelectedValueType);
    }

    /**
     * Uses the base value unless pluses are requested for a standard item that is not selected;
     * then it takes the not-selected value with its minus signs removed, for example "-250"
     * becomes "250". A null result becomes "0".
     */
    private String getBookValue(BookValue bookValue, boolean showPluses, boolean standard, boolean selected) {
        String adjustValue = bookValue.getBaseValue();
        if (showPluses && standard && !selected) {
            adjustValue = bookValue.getBaseValueIfNotSelected();
            adjustValue = adjustValue.replace("-", "");
        }
        adjustValue = (adjustValue == null) ? "0" : adjustValue;

        return adjustValue;
    }

    /**
     * Only a positive originalPrice updates the total, stored as Double.toString, for example
     * "20000.0"; a zero or negative base keeps the text read from the valuation.
     */
    public void calculateTotalPrice() {
        if (originalPrice > 0) {
            Double total = originalPrice + getTotalOptionsPrice();
            setTotalPrice(total.toString());
        }
    }

    /**
     * Sums the parsed values of the selected rows across every group; unselected rows add nothing,
     * so with no selection the result is 0.0.
     */
    public Double getTotalOptionsPrice() {
        Double total = 0.0;

        Iterator<Map.Entry<String, List<BookOptionAdjustmentDTV>>> iterator = adjustments.entrySet().iterator();
        List<BookOptionAdjustmentDTV> list;
        while (iterator.hasNext()) {
            list = iterator.next().getValue();
            for(BookOptionAdjustmentDTV item : list) {
                if (item.isSelected()) {
                    total += NumberParser.parseDouble(item.getValue());
                }
            }
        }

        return total;
    }

    private boolean isBookedOut() {
        return "1".equalsIgnoreCase(bookoutValue);
    }

    

    @Override
    public void onChange() {
    }

    @Override
    protected void handleBackPressed() {
        // Leaving without saving always reports RESULT_CANCELED, so the caller can tell it apart
        // from a successful save.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Collects the names of selected rows across all groups; used once in onCreate to fill
     * initiallySelected.
     */
    private Set<String> getSelectedEquipmentAndOptions() {
        Set<String> selectedEquipmentOptions = new HashSet<String>();
        Iterator<Map.Entry<String, List<BookOptionAdjustmentDTV>>> iterator = adjustments.entrySet().iterator();
        List<BookOptionAdjustmentDTV> list;
        while (iterator.hasNext()) {
            list = iterator.next().getValue();
            for(BookOptionAdjustmentDTV item : list) {
                if (item.isSelected()) {
                    selectedEquipmentOptions.add(item.getName());
                }
            }
        }

        return selectedEquipmentOptions;
    }


    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }
    
    public boolean isForAuctionVehicle() {
        // The mode rests on the caller's short class name, which getCallingActivity provides only
        // when this screen was started for a result.
        return  getCallingActivity().getShortClassName().equals(".AuctionVehicleDetailActivity");
    }
    


    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	// Request code 18 comes from the thumbnail taps; a RESULT_OK from the gallery redraws the
    	// thumbnail for whichever vehicle this screen shows.
    	super.onActivityResult(requestCode, resultCode, data);
		// Check which request we're responding to
		if (requestCode == 18) {
			if (resultCode == RESULT_OK) {
				if (isForAuctionVehicle()) {
					setAuctionThumbnail();
				} else {
					setThumbnail();
				}
			}
		}
	}
    

    
    private void saveBookOutStatus(String source, Map<String, List<BookOptionAdjustmentDTV>> adjustments, String bookoutStatus) {
        // Reads the current vehicle again from the app object and passes it to the task together
        // with the shared adjustments map.
        Vehicle vehicle = getTrueTargetApp().getCurrentVehicle();
        new BookOutDTVTask() {
            // The dialog is created with the task and shown in onPreExecute, so it stays up while
            // the save runs.
            ProgressDialog progressDialog = new ProgressDialog(FilterBookEvaluationActivity.this);
            
            protected void onPreExecute(){
                super.onPreExecute();
                progressDialog.setMessage("Saving..");
                progressDialog.show();                
            }
            
            protected void onPostExecute(Boolean result){
                super.onPostExecute(result);
                // RESULT_OK is set only on success, yet the screen finishes either way, so a
                // failed save returns whatever result was set before, if any.
                if (result) {
                    setResult(Activity.RESULT_OK);
                }
                progressDialog.dismiss();
                finish();
            }
            
            // A cancelled save only removes the dialog and keeps the screen open.
            protected void onCancelled() {
                super.onCancelled();
                progressDialog.dismiss();
            }
        }.call(source, adjustments, bookoutStatus, vehicle);
    }
    /**
     * Auction counterpart of saveBookOutStatus: it sends no book-out flag and uses the
     * auctionVehicle field.
     */
    private void saveAuctionVehicleBookOutStatus(String source, Map<String, List<BookOptionAdjustmentDTV>> adjustments) {
    	AuctionVehicle vehicle = auctionVehicle;
        new AuctionVehicleBookOutDTVTask() {
            ProgressDialog progressDialog = new ProgressDialog(FilterBookEvaluationActivity.this);
            
            protected void onPreExecute(){
                super.onPreExecute();
                progressDialog.setMessage("Saving..");
                progressDialog.show();                
            }
            
            // Like the regular save, success sets RESULT_OK and the screen finishes in both cases.
            protected void onPostExecute(Boolean result){
                super.onPostExecute(result);
                if (result) {
                    setResult(Activity.RESULT_OK);
                }
                progressDialog.dismiss();
                finish();
            }
            
            protected void onCancelled() {
                super.onCancelled();
                progressDialog.dismiss();
            }
        }.call(source, adjustments, vehicle);
    }
    
    /**
     * Checks the regular vehicle first, then the auction vehicle; with both null or without media
     * it returns false.
     */
    private boolean hasPhotos() {
    	if (vehicle != null && vehicle.getMediaList() != null && vehicle.getMediaList().size() > 0) {
    		return true;
    	} else if (auctionVehicle != null && auctionVehicle.getMediaList() != null && auctionVehicle.getMediaList().size() > 0) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Asks the local media repository to load media for the auction vehicle; onCreate runs this
     * before the header is built so the thumbnail can see the photos.
     */
    public void getAuctionMedia() {
        if (auctionVehicle == null) return;
        DbMediaRepository db = new DbMediaRepository(FilterBookEvaluationActivity.this);
        db.getMediaList(auctionVehicle);
    }

}
