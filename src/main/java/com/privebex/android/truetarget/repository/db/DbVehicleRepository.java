/*
 * Stores and reads appraisal, inventory and auction vehicles, along with their central appraisals,
 * evaluations, TrueScore and MMR records, in a local SQLite database behind the
 * LocalVehicleRepository interface. The methods share one pattern: take the VehicleDB helper and
 * an open SQLiteDatabase from the connection manager, run parameterised find, getCount, sync or
 * delete calls, and close the connection in a finally block. Appraisal and inventory rows are told
 * apart by a _type column, so most queries bind the class's TYPE constant. Page saves either pass
 * a whole page to syncCollectionSubset during a full sync, or sync and delete rows one at a time.
 * Most methods catch only IllegalArgumentException, log it, and return an empty, null, zero or
 * false result.
 */
package com.privebex.android.truetarget.repository.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.privebex.android.database.VehicleDB;
import com.privebex.android.database.VehicleDBConnectionMgr;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.domain.AppraisalEvaluation;
import com.privebex.android.truetarget.domain.AppraisalFilterResult;
import com.privebex.android.truetarget.domain.AppraisalType;
import com.privebex.android.truetarget.domain.AppraisalVehicle;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.CentralAppraisal;
import com.privebex.android.truetarget.domain.InventoryStatus;
import com.privebex.android.truetarget.domain.InventoryVehicle;
import com.privebex.android.truetarget.domain.Media;
import com.privebex.android.truetarget.domain.Page;
import com.privebex.android.truetarget.domain.SearchParams;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.mmr.MMROptions;
import com.privebex.android.truetarget.domain.mmr.MMRValuation;
import com.privebex.android.truetarget.domain.truescore.TrueScore;
import com.privebex.android.truetarget.repository.LocalVehicleRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbVehicleRepository extends DbRepository implements LocalVehicleRepository {
	/** Tag used for logging by this class */
    private static final String TAG = "DbVehicleRepository";
    
    /**
     * Source of both the VehicleDB query helper and the SQLiteDatabase connection. Each method
     * takes a connection from it and closes it again in its finally block, so no connection is
     * held between calls.
     */
    private VehicleDBConnectionMgr vehicleDBConnectionMgr = null;
    
    /**
     * The context goes to DbRepository. The inherited context field is used later to read the
     * master view eid resource and to build a DbMediaRepository.
     */
    public DbVehicleRepository(Context context) {
        // The manager is obtained through its static getInstance with the same context.
        super(context);
        vehicleDBConnectionMgr = VehicleDBConnectionMgr.getInstance(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Page<AppraisalVehicle> getAppraisalsPage(String userEid, String userName, int start, int limit) {
        Log.v(TAG, "getAppraisalsPage Start");
        
        // The helper and the open connection are fetched together, and both are passed to every
        // VehicleDB call below.
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        Page<AppraisalVehicle> page = new Page<AppraisalVehicle>();
        try {
            // Start and limit are only stored on the returned page. The query below is given
            // neither, so the result list holds every matching row.
            page.setStart(start);
            page.setLimit(limit);
            
    		int index = 0;
    		String whereClause;
    		String[] whereClauseParams;
    		// The ownership filter applies only when both the eid and the user name are known. If
    		// either is null, every appraisal row is returned, with no user restriction.
    		if  (userEid != null && userName != null) {
    			// A row belongs to the user if they created it, are its salesperson, or appear as
    			// its creator or appraiser username. The eid is bound twice and the name twice, in
    			// the same order as the placeholders.
    			whereClause = "_type = ? AND (_created_by_user_eid = ? OR _salesperson_eid = ? OR _creator_username = ? OR _appraiser_username = ?) ";
    	        whereClauseParams = new String[5];
    	        whereClauseParams[index++] = AppraisalVehicle.TYPE;
    	        
    	        whereClauseParams[index++] = userEid;
    	        whereClauseParams[index++] = userEid;
    	        whereClauseParams[index++] = userName;
    	        whereClauseParams[index++] = userName;
    		}else{
    			// This is the fallback when no user is known: only the type filter applies, with
    			// one bound value.
    			whereClause = "_type = ?";
    			whereClauseParams = new String[1];
    	        
    			whereClauseParams[index++] = AppraisalVehicle.TYPE;
    		}
    		
    		// Results are ordered by most recently updated first.
    		List<AppraisalVehicle> listVehiclesFilterBy = vehicleDB.find(database, AppraisalVehicle.class, whereClause, whereClauseParams, null, null, "_date_updated DESC", null);
            page.setResults(listVehiclesFilterBy);

            // The count reuses the same clause and parameters, so it matches the size of the
            // result list. It is narrowed from long to int.
            page.setCount((int)(vehicleDB.getCount(database, AppraisalVehicle.class, whereClause, whereClauseParams)));
            
            Log.v(TAG, "getAppraisalsPage End");
        } catch (Exception e) {
            Log.e(TAG, "getAppraisalPage: " + e);
        } finally {
            // Runs on success and on failure, so the connection opened above is always released.
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
    	return page;
    }
    
    /**
     * Get the number of appraisals in each filter category
     * 
     * @param userEid eid of the current user
     * @param userName user name of the current user
     * @param importsDealerEid dealer to restrict the counts to; the master view eid counts all dealers
     * @param start
     * @param limit
     * @return amount of appraisals in each category
     */
    @Override
    public AppraisalFilterResult getAppraisalsCount(String userEid, String userName, String importsDealerEid, int start, int limit) {
        Log.v(TAG, "getAppraisalsCount Start");
        
    	// importsDealerEid must be non-null on entry, because equalsIgnoreCase is called on it.
    	// When it equals the master view eid from resources, it is set to null, and every query
    	// below then drops its _dealer_eid filter and counts across all dealers.
    	String masterViewEid = context.getString(R.string.master_view_eid);
    	if(importsDealerEid.equalsIgnoreCase(masterViewEid))
			importsDealerEid = null;
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        // This result collects every count. The setters run only after all queries succeed, so on
        // an early return each count keeps its default.
        AppraisalFilterResult page = new AppraisalFilterResult();
        String whereClause  = "";
        String[] whereClauseParams;
        int countMinePurchases = 0;
        int countMineSources = 0;
        int countMineTrades = 0;
        int countAllPurchases = 0;
        int countAllSources = 0;
        int countAllTrades = 0;
        int appraisedCountMine = 0;
        int appraisedCountAll = 0;
        int pendingCountAll = 0;
        int pendingCountMine = 0;
        int missingInfoAll = 0;
        int missingInfoMine = 0;
        int readyToSendAll = 0;
        int readyToSendMine = 0;
        int ineligibleAll = 0;
        int ineligibleMine = 0;
        int pendingAll = 0;
        int pendingMine = 0;
        int completeAll = 0;
        int completeMine = 0;
        int inProgressAll = 0;
        int inProgressMine = 0;
        // Every query below rebuilds whereClause and whereClauseParams from scratch. The parameter
        // array length must equal the number of placeholders: one extra slot for the dealer eid
        // when a dealer is given.
        try {
        	
        	//Getting Purchases used the DB count function
        	int index = 0;
        	// The dealer prefix comes first, so the dealer eid must be the first bound value in
        	// each array that follows.
        	if  (importsDealerEid != null) {
        		whereClause = "_dealer_eid = ? AND ";
        	}
        	whereClause = whereClause +
        					"_type = ? AND " +
        					"_appraisal_type = ? AND " +
        					"(" +
        						"_created_by_user_eid = ? OR " +
        						"_salesperson_eid = ? OR " +
        						"_creator_username = ? OR " +
        						"_appraiser_username = ?" +
        					")";
        	
        	// With a dealer the seven values are dealer eid, type, PURCHASE, then eid, eid, name,
        	// name. Without a dealer the same list is six values, with the dealer eid left out.
        	if  (importsDealerEid != null) {
	        	whereClauseParams = new String[7];
		        whereClauseParams[index++] = importsDealerEid;
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = AppraisalType.PURCHASE.name();
        	}else{
        		whereClauseParams = new String[6];
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = AppraisalType.PURCHASE.name();
        	}
	        // These four user values fill the ownership group, which closes every "mine" clause,
	        // so they are appended after the index has passed the leading values.
	        whereClauseParams[index++] = userEid;
	        whereClauseParams[index++] = userEid;
	        whereClauseParams[index++] = userName;
	        whereClauseParams[index++] = userName;
	        
	        // getCount returns a long; it is narrowed to int here, as in every count below.
	        countMinePurchases = (int)(vehicleDB.getCount(database, AppraisalVehicle.class, whereClause, whereClauseParams));
	        
        	//Getting Trades used the DB count function
        	index = 0;
        	// Resetting the clause matters here, because the purchase query left its full text in
        	// whereClause, and this query appends to it.
        	if  (importsDealerEid != null) {
        		whereClause = "_dealer_eid = ? AND ";
        	} else {
        		whereClause = "";
        	}
        	// Trade counts also take rows whose _appraisal_type is null, plus rows equal to either
        	// of the two bound type values.
        	whereClause = whereClause+
        					"_type = ? AND " +
        					"(" + 
        						"_appraisal_type IS NULL OR " +
        						"_appraisal_type = ? OR " +
        						"_appraisal_type = ?" +
        					")" + " AND " +
        					"(" +
        						"_created_by_user_eid = ? OR " +
		        				"_salesperson_eid = ? OR " +
		        				"_creator_username = ? OR " +
		        				"_appraiser_username = ?" +
        					")";
        	
        	// With a dealer the eight values are dealer eid, type, TRADE, the extra type value,
        	// then the four user values; without one the array is seven long.
        	if  (importsDealerEid != null) {
	    		whereClauseParams = new String[8];
		        whereClauseParams[index++] = importsDealerEid;
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = AppraisalType.TRADE.name();
		        whereClauseParams[index++] = new String("");
        	}else{
        		whereClauseParams = new String[7];
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = AppraisalType.TRADE.name();
		        whereClauseParams[index++] = new String("");
        	}
        	whereClauseParams[index++] = userEid;
	        whereClauseParams[index++] = userEid;
	        whereClauseParams[index++] = userName;
	        whereClauseParams[index++] = userName;
	        
	        // This is the user's own trade count, with the same ownership rule as the purchase
	        // count.
	        countMineTrades = (int)(vehicleDB.getCount(database, AppraisalVehicle.class, whereClause, whereClauseParams));
	        
	        //Getting Sources used the DB count function
        	index = 0;
        	if  (importsDealerEid != null) {
        		whereClause = "_dealer_eid = ? AND ";
        	} else {
        		whereClause = "";
        	}
        	// Sources are the appraisals whose type is CONSUMER, with the same ownership group as
        	// purchases.
        	whereClause = whereClause +
        					"_type = ? AND " +
        					"_appraisal_type = ? AND " +
        					"(" +
        						"_created_by_user_eid = ? OR " +
        						"_salesperson_eid = ? OR " +
        						"_creator_username = ? OR " +
        						"_appraiser_username = ?" +
        				")";
        	
        	if  (importsDealerEid != null) {
	    		whereClauseParams = new String[7];
		        whereClauseParams[index++] = importsDealerEid;
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = AppraisalType.CONSUMER.name();
        	}else{
        		whereClauseParams = new String[6];
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = AppraisalType.CONSUMER.name();
        	}
        	whereClauseParams[index++] = userEid;
	        whereClauseParams[index++] = userEid;
	        whereClauseParams[index++] = userName;
	        whereClauseParams[index++] = userName;
	        
	        // This is the user's own source count.
	        countMineSources = (int)(vehicleDB.getCount(database, AppraisalVehicle.class, whereClause, whereClauseParams));
	        
            //Getting the count others used the DB count function
            index = 0;
            if  (importsDealerEid != null) {
				whereClause = "_dealer_eid = ? AND ";
			} else {
				whereClause = "";
			}
            // The "all" counts keep the type and appraisal type filters but drop the ownership
            // group, so they count every user's rows, limited only to the dealer when one is
            // given.
            whereClause = whereClause +
            				"_type = ? AND " +
            				"_appraisal_type = ?";
            
            if  (importsDealerEid != null) {
            	whereClauseParams = new String[3];
		        whereClauseParams[index++] = importsDealerEid;
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = AppraisalType.PURCHASE.name();
        	}else{
        		whereClauseParams = new String[2];
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = AppraisalType.PURCHASE.name();
        	}
            
            // This counts every purchase appraisal, with three or two bound values.
            countAllPurchases = (int) (vehicleDB.getCount(database, AppraisalVehicle.class, whereClause, whereClauseParams));
            
            index = 0;
            if  (importsDealerEid != null) {
				whereClause = "_dealer_eid = ? AND ";
			} else {
				whereClause = "";
			}
            // This uses the same trade rule as the user's query: a null appraisal type, or either
            // bound type value.
            whereClause = whereClause +
            		"_type = ? AND " + 
        			"(" + 
        				"_appraisal_type IS NULL OR " +
        				"_appraisal_type = ? OR " +
        				"_appraisal_type = ?" +
        			")";
            
            if  (importsDealerEid != null) {
            	whereClauseParams = new String[4];
		        whereClauseParams[index++] = importsDealerEid;
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = AppraisalType.TRADE.name();
		        whereClauseParams[index++] = new String("");
        	}else{
        		whereClauseParams = new String[3];
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = AppraisalType.TRADE.name();
		        whereClauseParams[index++] = new String("");
        	}
            
            // This counts every trade appraisal.
            countAllTrades = (int) (vehicleDB.getCount(database, AppraisalVehicle.class, whereClause, whereClauseParams));
            
            index = 0;
            if  (importsDealerEid != null) {
				whereClause = "_dealer_eid = ? AND ";
			} else {
				whereClause = "";
			}
            // CONSUMER rows again, this time without the user filter.
            whereClause = whereClause +
            					"_type = ? AND " +
        					   	"_appraisal_type = ?";
            
            if  (importsDealerEid != null) {
            	whereClauseParams = new String[3];
		        whereClauseParams[index++] = importsDealerEid;
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = AppraisalType.CONSUMER.name();
        	}else{
        		whereClauseParams = new String[2];
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = AppraisalType.CONSUMER.name();
        	}
            
            // This counts every source appraisal.
            countAllSources = (int) (vehicleDB.getCount(database, AppraisalVehicle.class, whereClause, whereClauseParams));
            
            //*******************************Getting Appraised Counts*******************************//
            
          	index = 0;
            // An appraisal counts as appraised when _appraised_price is present and greater than
            // the bound value. The user's version adds the ownership group at the end.
            if  (importsDealerEid != null) {
				whereClause = "_dealer_eid = ? AND _appraised_price IS NOT NULL AND _appraised_price > ? AND "
						+ "_type = ?"  
				        + " AND (_created_by_user_eid = ? OR "
						+ "_salesperson_eid = ? OR "
						+ "_creator_username = ? OR "
						+ "_appraiser_username = ?" + ")";
			}else{
				whereClause = " _appraised_price IS NOT NULL AND _appraised_price > ? AND _type = ?" +  
						" AND (_created_by_user_eid = ? OR _salesperson_eid = ? OR _creator_username = ? OR _appraiser_username = ?)";
			}
            
            if  (importsDealerEid != null) {
            	whereClauseParams = new String[7];
		        whereClauseParams[index++] = importsDealerEid;
		        // The price threshold is bound as the text "0". It comes right after the dealer
		        // eid, in the same order as the placeholders.
		        whereClauseParams[index++] = "0";
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
        	}else{
        		whereClauseParams = new String[6];
		        whereClauseParams[index++] = "0";
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
        	}
            whereClauseParams[index++] = userEid;
	        whereClauseParams[index++] = userEid;
	        whereClauseParams[index++] = userName;
	        whereClauseParams[index++] = userName;
	        
            // This is the number of the user's appraisals that have a price above zero.
            appraisedCountMine = (int) (vehicleDB.getCount(database, AppraisalVehicle.class, whereClause, whereClauseParams));
            
          	index = 0;
            // This is the same appraised rule without the ownership group.
            if  (importsDealerEid != null) {
				whereClause = "_dealer_eid = ? AND _appraised_price IS NOT NULL AND _appraised_price > ? AND "
						+ "_type = ?";
			}else{
				whereClause = "_appraised_price IS NOT NULL AND _appraised_price > ? AND _type = ?";
			}
            
            if  (importsDealerEid != null) {
            	whereClauseParams = new String[3];
		        whereClauseParams[index++] = importsDealerEid;
		        whereClauseParams[index++] = "0";
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
        	}else{
        		whereClauseParams = new String[2];
		        whereClauseParams[index++] = "0";
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
        	}
            
            // This is the number of all appraisals that have a price above zero.
            appraisedCountAll = (int) (vehicleDB.getCount(database, AppraisalVehicle.class, whereClause, whereClauseParams));
          	
          	//*******************************Getting Pending Counts*******************************//
          	
          	//mine
          	index = 0;
          	// The user's pending count takes only rows with no appraised price at all.
          	if  (importsDealerEid != null) {
				whereClause = "_dealer_eid = ? AND _type = ?" + " AND ("  
				        + "_created_by_user_eid = ? OR "
						+ "_salesperson_eid = ? OR "
						+ "_creator_username = ? OR "
						+ "_appraiser_username = ?) AND _appraised_price IS NULL";
			}else{
				whereClause = "_type = ?" + " AND (_created_by_user_eid = ? OR _salesperson_eid = ? OR _creator_username = ? OR _appraiser_username = ?) AND _appraised_price IS NULL";
			}
          	
          	if  (importsDealerEid != null) {
          		whereClauseParams = new String[6];
		        whereClauseParams[index++] = importsDealerEid;
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
	        }else{
	        	whereClauseParams = new String[5];
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
	        }
          	// The ownership values follow the type here, because in this clause the price test
          	// comes last and binds no value.
          	whereClauseParams[index++] = userEid;
	        whereClauseParams[index++] = userEid;
	        whereClauseParams[index++] = userName;
	        whereClauseParams[index++] = userName;
          	
            // This is the number of the user's appraisals with a null price.
            pendingCountMine = (int)(vehicleDB.getCount(database, AppraisalVehicle.class, whereClause, whereClauseParams));
            //all
          	index = 0;
          	// The all-users pending count takes rows whose price is null, or is present and less
          	// than or equal to the bound value, written as "< ? OR = ?". For example, a price of 0
          	// counts as pending here, while a price of 500 counts as appraised above.
          	if  (importsDealerEid != null) {
				whereClause = "_dealer_eid = ? AND _type = ? AND ("
						        + "_appraised_price IS NULL OR "
								+ "(_appraised_price IS NOT NULL "
								+ "AND (_appraised_price < ? OR _appraised_price = ?)))";
			}else{
				whereClause = "_type = ? AND (_appraised_price IS NULL OR "
						+ "(_appraised_price IS NOT NULL "
						+ "AND (_appraised_price < ? OR _appraised_price = ?)))";
			}
          	
          	if  (importsDealerEid != null) {
          		whereClauseParams = new String[4];
		        whereClauseParams[index++] = importsDealerEid;
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        // The same "0" threshold is bound twice, once for the "<" test and once for the
		        // "=" test.
		        whereClauseParams[index++] = "0";
		        whereClauseParams[index++] = "0";
	        }else{
	        	whereClauseParams = new String[3];
		        whereClauseParams[index++] = AppraisalVehicle.TYPE;
		        whereClauseParams[index++] = "0";
		        whereClauseParams[index++] = "0";
	        }
          	
            // This is the number of all appraisals with a null or non-positive price.
            pendingCountAll = (int)(vehicleDB.getCount(database, AppraisalVehicle.class, whereClause, whereClauseParams));
            
          	//*******************************Getting Missing Information Counts*******************************//
          	
          	//all
          	index = 0;
          	// These queries read the CentralAppraisal table, not the vehicle rows. With a dealer,
          	// they require _missing_items to be present and above 0; without one, they require
          	// only that it is not null.
          	if  (importsDealerEid != null) {
				whereClause = "_dealer_eid = ? AND _missing_items IS NOT NULL AND _missing_items > 0";
			}else{
				whereClause = "_missing_items IS NOT NULL";
			}
          	
          	if  (importsDealerEid != null) {
          		whereClauseParams = new String[1];
		        whereClauseParams[index++] = importsDealerEid;
	        }else{
	        	// The no-dealer clause has no placeholders, so an empty array is passed.
	        	whereClauseParams = new String[0];
	        }
          	
            // Here the rows are loaded, not just counted, because one query feeds six counters
            // split by state.
            List<CentralAppraisal> pendingListAll = vehicleDB.find(database, CentralAppraisal.class, whereClause, whereClauseParams);
            
            // Each central appraisal adds one to the counter for its state. A state that is not
            // listed in the switch is skipped and adds to no counter.
            for (int i = 0; i < pendingListAll.size(); i++) {
				switch(pendingListAll.get(i).getCentralAppraisalState()){
					case PENDING:
						pendingAll++;
						break;
					case IN_PROGRESS:
						inProgressAll++;
						break;
					case COMPLETE:
						completeAll++;
						break;
					case INELIGIBLE:
						ineligibleAll++;
						break;
					case READY:
						readyToSendAll++;
						break;
					case ITEMS_MISSING:
						missingInfoAll++;
						break;
				}				
			}
            
          	//mine
            index = 0;
            // The user's central appraisals are matched only on the creator and salesperson eid
            // columns, which saveAppraisalsPage copies from the vehicle. Username columns play no
            // part here.
            if  (importsDealerEid != null) {
				whereClause = "_dealer_eid = ? AND " + 
						"(" + "_created_by_user_eid = ? OR " +
								"_salesperson_eid = ?" +
								") AND " +
						"_missing_items IS NOT NULL AND _missing_items > 0";
			}else{
				whereClause = "(_created_by_user_eid = ? OR _salesperson_eid = ?) AND _missing_items IS NOT NULL";
			}
            
            if  (importsDealerEid != null) {
          		whereClauseParams = new String[3];
		        whereClauseParams[index++] = importsDealerEid;
	        }else{
	        	// Without a dealer the array holds just the two eid values, and the index starts
	        	// at zero for them.
	        	whereClauseParams = new String[2];
	        }
            whereClauseParams[index++] = userEid;
            whereClauseParams[index++] = userEid;
	        
            // These are the user's central appraisals under the same missing-items rule as the
            // branch above.
            List<CentralAppraisal> pendingListMine = vehicleDB.find(database, CentralAppraisal.class, whereClause, whereClauseParams);
            
            // This applies the same state tally as above, but to the user's counters.
            for (int i = 0; i < pendingListMine.size(); i++) {
				switch(pendingListMine.get(i).getCentralAppraisalState()){
					case PENDING:
						pendingMine++;
						break;
					case IN_PROGRESS:
						inProgressMine++;
						break;
					case COMPLETE:
						completeMine++;
						break;
					case INELIGIBLE:
						ineligibleMine++;
						break;
					case READY:
						readyToSendMine++;
						break;
					case ITEMS_MISSING:
						missingInfoMine++;
						break;
				}
			}
            
		} catch (IllegalArgumentException e) {
            Log.e(TAG, "getAppraisalsCount: " + e);
            return page;
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        // The setters are reached only when every query succeeded, so a result is either fully
        // filled or left at its defaults.
        page.setMinePurchaseCount(countMinePurchases);
        page.setMineSourceCount(countMineSources);
        page.setMineTradeCount(countMineTrades);
        page.setAllPurchaseCount(countAllPurchases);
        page.setAllSourceCount(countAllSources);
        page.setAllTradeCount(countAllTrades);
        page.setAppraisedMineCount(appraisedCountMine);
        page.setAppraisedAllCount(appraisedCountAll);
        page.setPendingAllCount(pendingCountAll);
        page.setPendingMineCount(pendingCountMine);
        page.setAllMissingInformation(missingInfoAll);
        page.setMineMissingInformation(missingInfoMine);
        page.setAllReadyToSend(readyToSendAll);
        page.setMineReadyToSend(readyToSendMine);
        page.setAllIneligible(ineligibleAll);
        page.setMineIneligible(ineligibleMine);
        page.setAllPendingRecommendation(pendingAll);
        page.setMinePendingRecommendation(pendingMine);
        page.setAllInProgress(inProgressAll);
        page.setMineInProgress(inProgressMine);
        page.setAllComplete(completeAll);
        page.setMineComplete(completeMine);
        
        Log.v(TAG, "getAppraisalsCount End");
        
    	return page;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Page<InventoryVehicle> getInventoryPage(InventoryStatus inventoryStatus, int start, int limit) {
        Log.v(TAG, "getInventoryPage Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        Page<InventoryVehicle> page = new Page<InventoryVehicle>();
        try {
            // As with appraisals, start and limit are recorded but do not limit the query.
            page.setStart(start);
            page.setLimit(limit);
            // Every inventory row is returned, newest update first, with no status filter.
            page.setResults(vehicleDB.find(database, InventoryVehicle.class, "_type = ?", new String[] {InventoryVehicle.TYPE}, null, null, "_date_updated DESC", null));
            // This getCount uses the varargs form of the parameters; it runs the same type filter
            // as the find.
            page.setCount((int)(vehicleDB.getCount(database, InventoryVehicle.class, "_type = ?", InventoryVehicle.TYPE)));
            
            Log.v(TAG, "getInventoryPage End");
        } catch (Exception e) {
            Log.e(TAG, "getInventoryPage: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
    	return page;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<AppraisalVehicle> searchAppraisals(SearchParams searchParams) {
        Log.v(TAG, "searchAppraisals Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        List<AppraisalVehicle> collection = new ArrayList<AppraisalVehicle>();
        String userEid = searchParams.getUserEid();
        // offsetValue is the number of fixed clauses ahead of the keyword clauses: one for the
        // type, plus one for the user filter when a non-empty eid is given. It sets the size of
        // both arrays and the position where the keyword clauses start.
        int offsetValue = userEid != null && userEid.length() > 0 ? 2 : 1;
        String[] clauses = new String[searchParams.getKeywords().length + offsetValue];
        // Each keyword binds three values, so with a user and two keywords the arrays hold 4
        // clauses and 2*3+2 = 8 parameters.
        String[] parameters = new String[(searchParams.getKeywords().length * 3) + offsetValue];
        int index = 0;
        
        // The numbered placeholder ?1 always takes parameters[0], which is the type.
        clauses[index] = "_type = ?1";
        parameters[index++] = AppraisalVehicle.TYPE;
        
        if (userEid != null && userEid.length() > 0) {
            // ?2 is used twice, so the user eid is bound once but tested against both columns.
            clauses[index] = "(_created_by_user_eid = ?2 OR " +
                             "_salesperson_eid = ?2)";
            parameters[index++] = userEid;
        }
        
        // SQL placeholders are 1-based, so each keyword uses parameter positions index + 1 .. index + 3
        for (int keyword = 0; keyword < searchParams.getKeywords().length; keyword++) {
            // The year placeholder takes the raw keyword for an exact match. The VIN placeholder
            // and every other column take the keyword wrapped in %, for a contains match. In the
            // example with a user, keyword 0 uses ?3, ?4 and ?5, and keyword 1 uses ?6, ?7 and ?8.
            clauses[keyword + offsetValue] = String.format("(" +
                                           "_year = ?%1$d OR " +
                                           "_make LIKE ?%3$d OR " +
                                           "_model LIKE ?%3$d OR " +
                                           "_trim LIKE ?%3$d OR " +
                                           "_style LIKE ?%3$d OR " +
                                           "_contact_name_first LIKE ?%3$d OR " +
                                           "_contact_name_last LIKE ?%3$d  OR " +                                           
                                           "_vin LIKE ?%2$d OR " +
                                           "_creator_username LIKE ?%3$d OR " +
                                           "_appraiser_username LIKE ?%3$d OR " +
                                           "_creator_nickname LIKE ?%3$d OR " +
                                           "_appraiser_nickname LIKE ?%3$d)",
                                           index + 1,
                                           index + 2,
                                           index + 3);
            // These three writes must follow the format call, which reads index before it
            // advances. The second and third values are the same string, kept apart so that VIN
            // and the other columns use separate placeholders.
            parameters[index++] = searchParams.getKeywords()[keyword];
            parameters[index++] = "%" + searchParams.getKeywords()[keyword] + "%";
            parameters[index++] = "%" + searchParams.getKeywords()[keyword] + "%";
        }
        
        // Joining with AND means a row must match every keyword, and each keyword may match any of
        // its columns.
        String where = TextUtils.join(" AND ", clauses);
        
        try {
			Log.v(TAG, "searchAppraisals End");
            // Matches are returned newest update first. With no keywords, only the type and user
            // clauses apply.
            collection = vehicleDB.find(database, AppraisalVehicle.class, where, parameters, null, null, "_date_updated DESC", null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "searchAppraisals: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return collection;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<InventoryVehicle> searchInventory(SearchParams searchParams) {
        Log.v(TAG, "searchInventory Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        List<InventoryVehicle> collection = new ArrayList<InventoryVehicle>();
        // Only the type clause comes before the keywords here, so the offset is fixed at 1. With
        // two keywords the arrays hold 3 clauses and 7 parameters.
        String[] clauses = new String[searchParams.getKeywords().length + 1];
        String[] parameters = new String[(searchParams.getKeywords().length * 3) + 1];
        int index = 0;
        
        clauses[index] = "_type = ?1";
        parameters[index++] = InventoryVehicle.TYPE;
        
        for (int keyword = 0; keyword < searchParams.getKeywords().length; keyword++) {
            // Keyword 0 uses ?2, ?3 and ?4. VIN and stock number both bind the second value; make,
            // model, trim and exterior colour bind the third, with year matched exactly on the
            // first.
            clauses[keyword + 1] = String.format("(" +
                                           "_year = ?%1$d OR " +
                                           "_make LIKE ?%3$d OR " +
                                           "_model LIKE ?%3$d OR " +
                                           "_trim LIKE ?%3$d OR " +
                                           "_exterior_color LIKE ?%3$d OR " +
                                           "_vin LIKE ?%2$d OR " +
                                           "_stock_number LIKE ?%2$d)",
                                           index + 1,
                                           index + 2,
                                           index + 3);
            // These writes must come after the format call so the placeholder numbers line up with
            // the array slots.
            parameters[index++] = searchParams.getKeywords()[keyword];
            parameters[index++] = "%" + searchParams.getKeywords()[keyword] + "%";
            parameters[index++] = "%" + searchParams.getKeywords()[keyword] + "%";
        }
        
        String where = TextUtils.join(" AND ", clauses);
        
        try {
			Log.v(TAG, "searchInventory End");
            // This find is called without an order argument, unlike the appraisal search.
            collection = vehicleDB.find(database, InventoryVehicle.class, where, parameters);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "searchInventory: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return collection;
    }    

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveAppraisalsPage(Page<AppraisalVehicle> page, boolean isFullSync) {
        Log.v(TAG, "saveAppraisalsPage Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        boolean saved = true;
        
        try {
            // A full sync passes the whole page to syncCollectionSubset, scoped to appraisal rows,
            // and tells it whether this is the last page.
            if (isFullSync) {
                vehicleDB.syncCollectionSubset(database, AppraisalVehicle.class, page.getResults(), page.isLast(), "_type = ?", AppraisalVehicle.TYPE);
            } else {
            	List<AppraisalVehicle> vehicleCollection = page.getResults();
            	// A delta sync handles each vehicle by status: any status other than ACTIVE
            	// deletes the row by eid, and an active vehicle is upserted.
            	for (AppraisalVehicle vehicle : vehicleCollection) 
            	{
            		if(vehicle.getStatus() != InventoryStatus.ACTIVE){
            			vehicleDB.deleteWhere(database, AppraisalVehicle.class, "_eid = ?", vehicle.getEid());
            		}else{
            			vehicleDB.sync(database, vehicle);
            			if (vehicle.getCentralAppraisal() != null)
            			{
            				// The central appraisal is stamped with the vehicle's eid, dealer,
            				// creator and salesperson before it is stored. getAppraisalsCount
            				// filters central appraisals on those same columns.
            				vehicle.getCentralAppraisal().setVehicleEid(vehicle.getEid());
	                		vehicle.getCentralAppraisal().setDealerEid(vehicle.getDealerEid());
	                		vehicle.getCentralAppraisal().setCreatedByUserEid(vehicle.getCreatedByUserEid());
	                		vehicle.getCentralAppraisal().setSalespersonEid(vehicle.getSalespersonEid());
	                		// This sync runs after the vehicle sync, so the vehicle row is written
	                		// even if storing the central appraisal fails.
	                		vehicleDB.sync(database, vehicle.getCentralAppraisal());
            			}
            		}
            	}
            }
            Log.v(TAG, "saveAppraisalsPage End");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "saveAppraisalPage: " + e);
            saved = false;
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return saved;
    }
    

    /**
     * {@inheritDoc}
     */
    @Override
	public boolean saveAuctionVehiclesPage(Page<AuctionVehicle> page, boolean isFullSync) {
		Log.i(TAG, "saveAuctionVehiclesPage Start");

        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        boolean saved = true;
        // The page results are read before the try, so they must be non-null here.
        Log.i(TAG, "saveAuctionVehiclesPage page size: " +  page.getResults().size());
        Log.i(TAG, "saveAuctionVehiclesPage isFullSync: " + isFullSync);
        try {
            if (isFullSync) {
                // The subset is given an empty where clause and no arguments. The appraisal and
                // inventory full syncs, by contrast, scope theirs by _type.
                vehicleDB.syncCollectionSubset(database, AuctionVehicle.class, page.getResults(), page.isLast(), "", new String[0]);
            } else {
            	List<AuctionVehicle> vehicleCollection = page.getResults();
            	// In a delta sync every auction vehicle is upserted. Unlike appraisals, nothing is
            	// deleted by status.
            	for (AuctionVehicle vehicle : vehicleCollection) 
            	{
    				vehicleDB.sync(database, vehicle);
            	}
            }
            Log.i(TAG, "saveAuctionVehiclesPage End");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "saveAuctionVehiclesPage: " + e);
            saved = false;
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return saved;
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveInventoryPage(Page<InventoryVehicle> pageVehicles, InventoryStatus status, boolean isFullSync) {
    	Log.i(TAG, "saveInventoryPage Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        boolean saved = true;
        /* Sold vehicles are removed from the DB, only the ones still in stock are saved */
        
        List<InventoryVehicle> inStockVehicle = new ArrayList<InventoryVehicle>();
        // The split runs before the try, and the deletes happen right away, before any vehicle is
        // saved.
        List<InventoryVehicle> inventoryVehicles = pageVehicles.getResults();
        for (InventoryVehicle iv : inventoryVehicles) 
        {
        	if(iv.getDateSold() == null){
        		inStockVehicle.add(iv);
        	}else{ //this vehicle is sold, we need to delete it from the DB.
        		vehicleDB.deleteWhere(database, InventoryVehicle.class, "_eid = ?", iv.getEid());
        	}
        }
        /*
         * Override the list of the page just with the vehicle in stock. 
         */
        pageVehicles.setResults(inStockVehicle);
        
        try {
            if (isFullSync) {
                // The full sync is scoped to inventory rows with the requested status, the status
                // id being bound as text. The subset holds only the in-stock vehicles kept above.
                vehicleDB.syncCollectionSubset(database, InventoryVehicle.class, pageVehicles.getResults(), pageVehicles.isLast(), "_type = ? AND _status = ?", InventoryVehicle.TYPE, String.valueOf(status.getId()));
            } else {
            	List<InventoryVehicle> vehicleCollection = pageVehicles.getResults();
            	// Only in-stock vehicles reach this loop, because the page results were replaced
            	// above.
            	for (InventoryVehicle vehicle : vehicleCollection) 
            	{
            		vehicleDB.sync(database, vehicle);
            	}
            }
            Log.i(TAG, "saveInventoryPage End");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "saveInventoryPage: " + e);
            saved = false;
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return saved;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveAppraisal(AppraisalVehicle appraisalVehicle) {
		Log.v(TAG, "saveAppraisal Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        boolean save = true;
        
        /* The media list is only stored when no local media of this vehicle is still waiting for upload */
        List<Media> listMediaToUpload = new DbMediaRepository(context).getLocalMediaToUploadForVehicle(appraisalVehicle.getEid());
        
        try {
			// The vehicle row is upserted first, so it is stored even when the media list is
			// skipped.
			vehicleDB.sync(database, appraisalVehicle);
			// saveCollection runs only when the pending-upload list is empty. A single pending
			// upload skips the whole media list.
			if (listMediaToUpload.size() == 0)
				vehicleDB.saveCollection(database, appraisalVehicle.getMediaList());
        } catch (Exception e) {
            Log.e("Saving AppraisalVehicle", e.toString() + e);
            save = false;
        } finally {
        	vehicleDBConnectionMgr.closeDataBaseConnection();
			Log.v(TAG, "saveAppraisal End");
        }
        
        return save;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveInventory(InventoryVehicle inventoryVehicle) {
		Log.v(TAG, "saveInventory Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        boolean save = true;
        
        /* The media list is only stored when no local media of this vehicle is still waiting for upload */
    	List<Media> listMediaToUpload = new DbMediaRepository(context).getLocalMediaToUploadForVehicle(inventoryVehicle.getEid());
        
        try {
			// This follows the same order as saveAppraisal: upsert the vehicle, then store the
			// media only when no upload is pending.
			vehicleDB.sync(database, inventoryVehicle);
			if (listMediaToUpload.size() == 0)
				vehicleDB.saveCollection(database, inventoryVehicle.getMediaList());
        } catch (Exception e) {
            Log.e("Saving InventoryVehicle", e.toString() + e);
            save = false;
        } finally {
        	vehicleDBConnectionMgr.closeDataBaseConnection();
			Log.v(TAG, "saveInventory End");
        }
        
        return save;
    }    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveAuctionVehicle(AuctionVehicle auctionVehicle) {
		Log.v(TAG, "saveAuctionVehicle Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        boolean save = true;
        
        try {
			// This is a single upsert with no related media or child records, and any exception
			// yields false.
			vehicleDB.sync(database, auctionVehicle);
        } catch (Exception e) {
            Log.e("Saving AuctionVehicle", e.toString() + e);
            save = false;
        } finally {
        	vehicleDBConnectionMgr.closeDataBaseConnection();
			Log.v(TAG, "saveAuctionVehicle End");
        }
        
        return save;
    }    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Page<AuctionVehicle> getAuctionVehiclePage(String dealerEid) {
        Log.v(TAG, "getAuctionVehiclePage Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        Page<AuctionVehicle> page = new Page<AuctionVehicle>();
        try {
            // All auction vehicles for the dealer are loaded, newest update first, with no paging.
            page.setResults(vehicleDB.find(database, AuctionVehicle.class, "_dealer_eid = ?", new String[] {dealerEid}, null, null, "_date_updated DESC", null));
            // Count, start and limit come from the loaded list, so the page always describes
            // exactly what it holds: start 0, and limit equal to count.
            page.setCount(page.getResults().size());
            
            page.setStart(0);
            page.setLimit(page.getResults().size());
            
            Log.v(TAG, "getAuctionVehiclePage End");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getAuctionVehiclePage: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
    	return page;
    }    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteAppraisal(AppraisalVehicle vehicle) {
        Log.v(TAG, "deleteAppraisal Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
            // The result is false only if delete throws IllegalArgumentException; otherwise it is
            // true.
            vehicleDB.delete(database, vehicle);
            Log.v(TAG, "deleteAppraisal End");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "deleteAppraisal: " + e);
            return false;
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteAppraisals() {
		Log.v(TAG, "deleteAppraisals Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
            // Every appraisal-type row is removed. Central appraisals, evaluations and media are
            // not touched by this call.
            vehicleDB.deleteWhere(database, AppraisalVehicle.class, "_type = ?", AppraisalVehicle.TYPE);
        } catch (IllegalArgumentException e) {
		    Log.e(TAG, "deleteAppraisals: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        Log.v(TAG, "deleteAppraisals End");
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void deleteInventory() {
		Log.v(TAG, "deleteInventory Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
            // Every inventory-type row is removed, and errors are only logged.
            vehicleDB.deleteWhere(database, InventoryVehicle.class, "_type = ?", InventoryVehicle.TYPE);
        } catch (IllegalArgumentException e) {
		    Log.e(TAG, "deleteInventory: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        Log.v(TAG, "deleteInventory End");
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteInventory(String vehicleEid) {
		Log.v(TAG, "deleteInventory Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
            // The eid is compared with LIKE, so SQL wildcard characters in it act as patterns.
            vehicleDB.deleteWhere(database, InventoryVehicle.class, "_type = ? AND _eid LIKE ?", InventoryVehicle.TYPE, vehicleEid);
        } catch (IllegalArgumentException e) {
		    Log.e(TAG, "deleteInventory: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        // The result is true on every path. An IllegalArgumentException is logged but not reported
        // to the caller.
        return true;
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void deleteAuctionVehicles() {
		Log.v(TAG, "deleteAuctionVehicles Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
            // Unlike the type-scoped deletes, this clears the whole auction vehicle table, and any
            // exception is logged.
            vehicleDB.deleteAllRows(database, AuctionVehicle.class);
        } catch (Exception e){
			Log.e(TAG, "deleteAuctionVehicles: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        Log.v(TAG, "deleteAuctionVehicles End");
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public void deleteCentralAppraisal() {
		Log.v(TAG, "deleteCentralAppraisal Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
            // This clears every stored central appraisal, which empties the state counters in
            // getAppraisalsCount.
            vehicleDB.deleteAllRows(database, CentralAppraisal.class);
        } catch (Exception e) {
			Log.e(TAG, "deleteCentralAppraisal: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        Log.v(TAG, "deleteCentralAppraisal End");
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean deleteAuctionVehicle(AuctionVehicle auctionVehicle) {
		Log.v(TAG, "deleteAuctionVehicle Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
            // This matches the auction vehicle's eid with LIKE, and the method returns true even
            // when an exception was logged.
            vehicleDB.deleteWhere(database, AuctionVehicle.class, "_eid LIKE ?", auctionVehicle.getEid());
        } catch (Exception e) {
		    Log.e(TAG, "deleteAuctionVehicle: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean getAppraisalEvaluation(AppraisalVehicle appraisalVehicle) {
        Log.v(TAG, "getAppraisalEvaluation Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        boolean loaded = true;
        
        try {
        	// The evaluation is looked up by the vehicle's eid and set on the vehicle, possibly as
        	// null when none is stored. The result is false only on IllegalArgumentException.
        	appraisalVehicle.setEvaluation(vehicleDB.findFirst(database, AppraisalEvaluation.class, "_vehicle_eid = ?", appraisalVehicle.getEid()));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getAppraisalEvaluation: " + e);
            loaded = false; 
        } finally {
        	vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return loaded;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveAppraisalEvaluation(AppraisalVehicle appraisalVehicle) {
        Log.v(TAG, "saveAppraisalEvaluation Start");
        
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        boolean saved = false;
        
        try {
        	AppraisalEvaluation evaluation = appraisalVehicle.getEvaluation();
            // Without an evaluation nothing is written, and the method returns false.
            if (evaluation != null) {
                vehicleDB.sync(database, evaluation);
                // The sync date is stamped after the evaluation is stored, and the vehicle is then
                // re-synced so the date is stored too. If the vehicle sync fails, the evaluation
                // stays stored.
                appraisalVehicle.setAppraisalEvaluationSyncDate(new Date());
                vehicleDB.sync(database, appraisalVehicle);
                
                saved = true;
            }
            
            Log.v(TAG, "saveAppraisalEvaluation End");
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "saveAppraisalEvaluation: " + e);
        } finally {
        	vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return saved;
    }   
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<InventoryVehicle> getInventoryVehicleByStockNumber(String stockNumber) {
		VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        List<InventoryVehicle> collection = new ArrayList<InventoryVehicle>();
        try {
        	// Stock numbers may repeat, so every match is returned, limited to inventory rows.
        	collection = vehicleDB.find(database, InventoryVehicle.class, "_type = ? AND _stock_number = ?", InventoryVehicle.TYPE, stockNumber);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getInventoryVehicleByStockNumber: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return collection;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AppraisalVehicle getAppraisalByVehicleEid(String eid) {
		VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
		SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
		try {
			// This returns the first appraisal-type row with this eid, or null after a logged
			// IllegalArgumentException.
			return vehicleDB.findFirst(database, AppraisalVehicle.class, "_type = ? AND _eid = ?", AppraisalVehicle.TYPE, eid);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getAppraisalByVehicleEid: " + e);
		} finally {
			vehicleDBConnectionMgr.closeDataBaseConnection();
		}

		return null;
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<InventoryVehicle> getInventoryVehicleByVin(String vin) {
    	VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        List<InventoryVehicle> collection = new ArrayList<InventoryVehicle>();
        try {
        	// Every inventory row with this exact VIN is returned; the list is empty on error.
        	collection = vehicleDB.find(database, InventoryVehicle.class, "_type = ? AND _vin = ?", InventoryVehicle.TYPE, vin);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getInventoryVehicleByVin: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return collection;
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
	public AuctionVehicle getAuctionVehicleByVinAndDealer(String vin, String dealerEid) 
    {
    	VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
        	// Auction rows have no type filter; the VIN and the dealer eid together pick the first
        	// match.
        	return vehicleDB.findFirst(database, AuctionVehicle.class, "_vin = ?" + " AND " + "_dealer_eid = ?", vin, dealerEid);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getAuctionVehicleByVinAndDealer: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return null;
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public AppraisalVehicle getAppraisalVehicleByEid(String eid) {
    	VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
        	// This runs the same query as getAppraisalByVehicleEid: an appraisal-type row matched
        	// on the exact eid.
        	return vehicleDB.findFirst(database, AppraisalVehicle.class, "_type = ? AND _eid = ?", AppraisalVehicle.TYPE, eid);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getAppraisalVehicleByEid: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return null;
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    public InventoryVehicle getInventoryVehicleByEid(String eid) {
    	VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
        	// An inventory-type row is matched on the exact eid, and the result is null on
        	// IllegalArgumentException.
        	return vehicleDB.findFirst(database, InventoryVehicle.class, "_type = ? AND _eid = ?", InventoryVehicle.TYPE, eid);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getInventoryVehicleByEid: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return null;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public AuctionVehicle getAuctionVehicleByEid(String eid) {
    	VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
        	// The auction vehicle is matched on the exact eid, unlike deleteAuctionVehicle, which
        	// matches with LIKE.
        	return vehicleDB.findFirst(database, AuctionVehicle.class, "_eid = ?", eid);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getAuctionVehicleByEid: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return null;
	}

    @Override
    public boolean getTrueScore(Vehicle vehicle) {
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
            // TrueScore rows are keyed by the vehicle's id, converted to text, not by its eid, so
            // getId must be non-null.
            vehicle.setTrueScore(vehicleDB.findFirst(database, TrueScore.class, "_vehicle_id = ?", vehicle.getId().toString()));
        }
        catch (IllegalArgumentException e) {
            // The lookup failure is reported only through the false result, with no log entry.
            return false;
        }
        finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        return true;
    }

    @Override
    public boolean saveTrueScore(Vehicle vehicle) {
        TrueScore trueScore = vehicle.getTrueScore();
        // The connection is opened only when there is a TrueScore to write. Without one, false is
        // returned and the database is not touched.
        if (trueScore != null) {
            VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
            SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
            try {
                vehicleDB.sync(database, trueScore);
                // As with evaluations, the score is stored first, then the vehicle is re-synced to
                // store its new sync date.
                vehicle.setTrueScoreSyncDate(new Date());
                vehicleDB.sync(database, vehicle);
                return true;
            }
            catch (IllegalArgumentException e) {
                Log.e(TAG, "saveTrueScore: " + e);
            }
            finally {
                vehicleDBConnectionMgr.closeDataBaseConnection();
            }
        }
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveMMRValuation(MMRValuation valuation) {
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        // A valuation without a vehicle eid is not stored, because reads and deletes look
        // valuations up by _vehicle_eid.
        if (null != valuation && null != valuation.getVehicleEid()) {
            try {
            	vehicleDB.sync(database, valuation);
            	return true;
            }
            catch (IllegalArgumentException e) {
                Log.e(TAG, "saveMMRValuation: " + e);
            }
            finally {
                vehicleDBConnectionMgr.closeDataBaseConnection();
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean saveMMROptions(MMROptions options) {
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        // A null options object returns false without any write.
        if (null != options) {
            try {
            	vehicleDB.sync(database, options);
            	return true;
            }
            catch (IllegalArgumentException e) {
                Log.e(TAG, "saveMMROptions: " + e);
            }
            finally {
                vehicleDBConnectionMgr.closeDataBaseConnection();
            }
        }
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public MMRValuation getMMRValuationForVehicle(String vehicleEid) {
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
        	// This returns the first valuation stored for the vehicle eid, or null when none
        	// exists or on IllegalArgumentException.
        	return vehicleDB.findFirst(database, MMRValuation.class, "_vehicle_eid = ?", vehicleEid);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getMMRValuationForVehicle: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public MMROptions getMMROptions() {
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        MMROptions options = null;
        try {
        	// A null filter is passed, so the options are not looked up by any key. The first row
        	// returned is used, and the result stays null on error.
        	options = vehicleDB.findFirst(database, MMROptions.class, null);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "getMMROptions: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
        return options;
    }
    
    @Override
    public void deleteMMRValuationForVehicle(String vehicleEid) {
		Log.v(TAG, "deleteMMRValuationForVehicle Start");
        VehicleDB vehicleDB = vehicleDBConnectionMgr.getVehicleDB();
        SQLiteDatabase database = vehicleDBConnectionMgr.getDataBaseConnection();
        try {
            // This removes every valuation row for this vehicle eid, which
            // getMMRValuationForVehicle uses for its lookup.
            vehicleDB.deleteWhere(database, MMRValuation.class, "_vehicle_eid = ?", vehicleEid);
        } catch (IllegalArgumentException e) {
		    Log.e(TAG, "deleteMMRValuationForVehicle: " + e);
        } finally {
            vehicleDBConnectionMgr.closeDataBaseConnection();
        }
    }
}
