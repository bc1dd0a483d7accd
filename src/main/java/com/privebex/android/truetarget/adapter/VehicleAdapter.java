/*
 * Binds vehicles to swipeable list rows, each a VehicleHeaderView whose top layer can be dragged
 * from the right edge to reveal a delete button. A SwipeItemAdapterMangerImpl tracks which
 * positions are open, and Single mode keeps at most one row open. Taps on the thumbnail or the
 * info area first check isOpenItem, so while any row is open a tap only closes everything instead
 * of opening photos or details. Row events go out through the OnVehicleItemEventListener.
 * Appraisal rows whose dealer has Appraisal Central enabled also get a request button, which is
 * handled by AppraisalListActivity.
 */
package com.privebex.android.truetarget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.daimajia.swipe.implments.SwipeItemAdapterMangerImpl;
import com.daimajia.swipe.util.Attributes;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.OnVehicleItemEventListener;
import com.privebex.android.helper.UserPermissionHelper;
import com.privebex.android.truetarget.AppraisalListActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.widget.RoundedImageView;
import com.privebex.android.widget.VehicleHeaderView;

import java.util.List;

public class VehicleAdapter<T extends Vehicle> extends ArraySwipeAdapter<T> {
	@SuppressWarnings("unused")
	private static final String TAG = "VehicleAdapter";

	private Context context;

	//binding swipeLayout state to position.
	//when scroll or click, can be Manager swipeLayout needs to do force close
	private SwipeItemAdapterMangerImpl swipeItemAdapterManger = new SwipeItemAdapterMangerImpl(this);
	
	private OnVehicleItemEventListener onVehicleItemEventListener;

	private TrueTargetApplication app;
	
	private boolean isAppraisalVehicle;
	private boolean hasDeleteAppraisalPermission;
	
	/**
	 * One listener is shared by every row, and only onStartOpen acts: it passes this adapter to
	 * the event listener.
	 */
	private SwipeLayout.SwipeListener swipeListener = new SwipeLayout.SwipeListener() {
		
		@Override
		public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
			//Override method stub
		}
		
		@Override
		public void onStartOpen(SwipeLayout layout) {
			onVehicleItemEventListener.onItemSwipeOpen(VehicleAdapter.this);
		}
		
		@Override
		public void onStartClose(SwipeLayout layout) {
			//Override method stub
		}
		
		@Override
		public void onOpen(SwipeLayout layout) {
			//Override method stub
		}
		
		@Override
		public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
			//Override method stub
		}
		
		@Override
		public void onClose(SwipeLayout layout) {
			//Override method stub
		}
	};

	public VehicleAdapter(Context context, List<T> objects, boolean isAppraisalVehicle, OnVehicleItemEventListener onVehicleItemEventListener) {
		super(context, R.layout.layout_vehicle_item, objects);

		this.context = context;
		this.isAppraisalVehicle = isAppraisalVehicle;
		this.hasDeleteAppraisalPermission = false;
		this.app = (TrueTargetApplication) context.getApplicationContext();
		this.onVehicleItemEventListener = onVehicleItemEventListener;

		this.hasDeleteAppraisalPermission = app.getUser_2().hasPermission("modify_hidden");
		setMode(Attributes.Mode.Single);
	}

	/**
	 * Narrows the return type to T and otherwise just delegates.
	 */
	@Override
	public T getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View convertview = convertView;

		// A new view gets its swipe layout configured once. A recycled view only needs the manager
		// to rebind it to its new position, so open state follows positions rather than views.
		if(convertview == null) {
			convertview = new VehicleHeaderView(context);
			SwipeLayout layout = (SwipeLayout) convertview.findViewById(R.id.layout_vehicle_item_header);
			layout.setShowMode(SwipeLayout.ShowMode.LayDown);
			layout.addDrag(SwipeLayout.DragEdge.Right, convertview.findViewById(R.id.bottom_wrapper));
			
			layout.addSwipeListener(swipeListener);
			
			// Swiping, and so the delete button, is enabled only for appraisal lists whose user
			// holds the modify_hidden permission. Both flags are fixed when the adapter is built,
			// so setting this once per created view is enough.
			layout.setSwipeEnabled(this.isAppraisalVehicle && this.hasDeleteAppraisalPermission);
			
			//for ViewHolder
			swipeItemAdapterManger.initialize(convertview, position);
			
		}else {
			swipeItemAdapterManger.updateConvertView(convertView, position);
		}
		
		VehicleHeaderView headerView = (VehicleHeaderView) convertview;
		
		final Vehicle vehicle = getItem(position);
		
		if(vehicle != null) {
			convertview.setTag(R.string.Appvehicle, vehicle);
			
			Button deleteBTN = (Button) convertview.findViewById(R.id.appraisal_delete);
			RoundedImageView roundedImageView = (RoundedImageView) convertview.findViewById(R.id.vehicle_thumbnail);
			RelativeLayout headerInfoLayout = (RelativeLayout) convertview.findViewById(R.id.vehicle_header_info_layout);
			Button appraisalCentralButton = (Button) convertview.findViewById(R.id.appraisal_central_send_request_button);
			View appraisalCentralView = convertview.findViewById(R.id.appraisal_central_status_view);
			
			boolean media = (vehicle.getMediaList().size() > 0)?true:false;
			
			DealerHelper dealerHelper = new DealerHelper(context);
			UserPermissionHelper upm= new UserPermissionHelper(app.getUser_2(), vehicle, dealerHelper.getDealer(vehicle.getDealerEid()));
			boolean userCanModifyMedia = upm.userCanModifyMedia(context, isAppraisalVehicle);
			
			// The listener is cleared first because a recycled row may still carry the previous
			// vehicle's listener. The thumbnail is tappable only when the user may modify media or
			// the vehicle already has media.
			roundedImageView.setOnClickListener(null);
			if(userCanModifyMedia || media) {
				roundedImageView.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!isOpenItem()){
							onVehicleItemEventListener.photoTap(vehicle);
						}
						closeAllItems();
					}
				});
			}
			
			headerInfoLayout.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!isOpenItem() ){
						onVehicleItemEventListener.viewVehicle(vehicle);
					}
					closeAllItems();
				}
			});

			// Removes the vehicle from this adapter before telling the listener, then closes the
			// swiped position and redraws.
			deleteBTN.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(onVehicleItemEventListener != null){
						remove((T) vehicle);
						onVehicleItemEventListener.deleteSelectedVehicle(vehicle);
						swipeItemAdapterManger.closeItem(position);
						notifyDataSetChanged();
					}
				}
			} );
			
			// Looks up the dealer a second time. Whenever this branch runs, context must be an
			// AppraisalListActivity, or the click's cast fails.
			if(this.isAppraisalVehicle && dealerHelper.getDealer(vehicle.getDealerEid()).isDealerAppraisalCentralEnabled()){
				appraisalCentralView.setVisibility(View.VISIBLE);
				appraisalCentralButton.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Button button = (Button) v;
						// The sending text appears at once. The same button is then handed to the
						// activity along with the vehicle, which is cast to AppraisalVehicle.
						button.setText(R.string.sending);
						
						((AppraisalListActivity)context).requestRecommendation((AppraisalVehicle)vehicle, button);

					}
				} );
				
				headerView.setCentralAppraisal(vehicle);
			}
			else{
				appraisalCentralView.setVisibility(View.GONE);
			}
			
			headerView.setVehicle(vehicle, this.isAppraisalVehicle, true);
		}

		return convertview;
	}

	@Override
	public void closeAllItems() {
		this.swipeItemAdapterManger.closeAllItems();
	}

	/**
	 * Returns true when any tracked open position is a real position. Entries equal to
	 * INVALID_POSITION count as closed.
	 */
	public boolean isOpenItem() {
		
		for (Integer openItem : swipeItemAdapterManger.getOpenItems()) {
			if(openItem != swipeItemAdapterManger.INVALID_POSITION){
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.layout_vehicle_item_header;
	}

}
