package com.privebex.android.truetarget.domain;

import android.text.TextUtils;

import com.privebex.android.database.annotation.PrimaryKey;
import com.privebex.android.database.annotation.Table;
import com.privebex.android.truetarget.domain.book.dtv.Valuation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents a user of the TrueTarget application
 */
@Table("user")
@JsonIgnoreProperties(ignoreUnknown = true)
public class User extends RemoteObject
{
	@PrimaryKey
	private Long id;
	private String username;
	private String nickname;
	private String email;
	
	@JsonProperty("cellphone_number")
	private String cellphoneNumber;
	
	@JsonProperty("default_dealer_eid")
	private String defaultDealerEid;
	
	@JsonProperty("email_verified")
	private int emailVerified;
	
	@JsonProperty("terms_acknowledged")
	private Date termsAcknowledged;
	
	private transient String password;

	private transient List<Dealer> dealers = new ArrayList<Dealer>();

	/**
	 * The permissions a user has been granted.
	 * Stored as a comma separated string.
	 * The string representation can be parsed by the PermissionSet domain object.
	 */
	private String permissions;
	/**
	 * Transient; rebuilt from the permissions string on first access through getPermissionSet.
	 */
	private transient PermissionSet permissionSet = new PermissionSet();

	private transient List<PricingDataSource> pricingReportTypes = new ArrayList<PricingDataSource>();
	private transient String userRequestError;
	private transient Dealer currentlySelectedDealer;
	
	// book permissions of the user, per dealer eid
	private transient List<UserDealerPermission> userDealerPermissions = new ArrayList<UserDealerPermission>();

	/**
	 * Gets the unique identifier.
	 * 
	 * @return unique identifier
	 */
	public Long getId()
	{
		return id;
	}

	/**
	 * Sets the unique identifier.
	 * 
	 * @param id
	 *            unique identifier
	 */
	public void setId(Long id)
	{
		this.id = id;
	}
	
	/**
	 * Returns {@link Dealer} with the given externally unique identifier as
	 * found in this {@link User}'s current list of {@link Dealer}s. If the
	 * given EID is not found in this {@link User}'s list, then <code>null</code>
	 * is returned.
	 * 
	 * @param dealerEid
	 * 		the external unique identifier of the dealer to be returned
	 * 
	 * @return
	 * 		the specified {@link Dealer} if found; otherwise <code>null</code>
	 */
	public Dealer getDealer(String dealerEid)
	{
		// A null EID returns null without scanning; matching ignores case and the first match
		// wins.
		if (dealerEid != null)
		{
			for (Dealer dealer : dealers)
			{
				if (dealerEid.equalsIgnoreCase(dealer.getEid()))
					return dealer;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns true if dealer contains feature
	 */
	public boolean hasFeature(String featureEid)
	{
		// Every feature check depends on the selected dealer; with none selected, all features
		// read as absent.
		return (currentlySelectedDealer != null && currentlySelectedDealer.hasFeature(featureEid));
	}
	
	/**
	 * Returns true if the user has the specified permission.
	 * @param permission
	 * 		a string representing the permission
	 * @return
	 * 		true if the user is granted permission; otherwise false
	 */
	public boolean hasPermission(String permission)
	{
		// && binds tighter than ||. An appraisal-workflow permission is granted outright when the
		// selected dealer lacks the appraisal_workflow feature, which includes having no selected
		// dealer. Otherwise the permission set decides.
		return PermissionSet.isAppraisalWorkflowPermission(permission) && !hasFeature("appraisal_workflow")
				|| getPermissionSet().contains(permission);
	}
	
	/**
	 * Returns true if a user has the access_appraisal_advanced permission.
	 * 
	 * @return
	 * 		true if the user has access
	 */
	public boolean canAccessAppraisalAdvanced()
	{
		return hasPermission("access_appraisal_advanced");
	}

	/**
	 * Checks to see if the dealer has Trust Score feature and
	 * the user has the historical data access permission.
	 * 
	 * @return
	 * 		true if the requirements are met; otherwise false
	 */
	public boolean canAccessTrueScore()
	{
		return hasFeature("privebex_hd") &&
				hasPermission("access_historical_data");
	}
	
	/**
	 * Checks to see if the dealer has the buy/sell v2 and Trust Score features
	 * and the user has the historical data access permission.
	 * 
	 * @return
	 * 		true if the requirements are met; otherwise false
	 */
	public boolean canAccessBuySellV2()
	{
		return hasFeature("buy_sell_v2") &&
				hasFeature("privebex_hd") &&
				hasPermission("access_historical_data");
	}
	
	/**
	 * Checks to see if the dealer has Trust Score feature.
	 * 
	 * @return
	 * 		true if the requirement is met; otherwise false
	 */
	public boolean dealerCanAccessTrueScore()
	{
		return hasFeature("privebex_hd");
	}
	
	/**
	 * Checks if the dealer has configurable appraisal feature.
	 */
	public boolean dealerHasConfigurableAppraisal()
	{
		return hasFeature("configurable_appraisals");
	}
	
	/**
	 * Checks if the master role provides the TRUST Score Access and a dealer have the hd feature.
	 * 	
	 * @return
	 * 		true if the requirement is met; otherwise false
	 */	
	public boolean masterCanAccessTrueScore()
	{
		// Unlike the other feature checks, this scans every dealer of the user, not only the
		// selected one.
		boolean hasDealerHDFeature = false;
		for(Dealer dealer : getDealers())
		{
			if( dealer.hasFeature("privebex_hd")) 
			{
				hasDealerHDFeature = true;
				break;
			}
		}
		
		return hasDealerHDFeature && hasPermission("access_historical_data") ;
	}
	
	/**
	 * Checks to see if the dealer does not have Trust Score feature and
	 * the user has the historical data access permission.
	 *  
	 * @return
	 * 		true if the requirements are met; otherwise false
	 */
	public boolean canAccessStockingInfo()
	{
		// The exact complement of canAccessTrueScore under the same permission, so at most one of
		// the two is true.
		return !hasFeature("privebex_hd") &&
				hasPermission("access_historical_data");
	}
	
	/**
	 * Returns true if user has access inventory permission.
	 * 
	 * @return
	 * 		true if the user has access; otherwise false
	 */
	public boolean canViewInventory()
	{
		return hasPermission("access_inventory");
	}
	
	/**
	 * Returns true if user has permission to modify_media.
	 * 
	 * @return
	 * 		true if the user has permission
	 */
	public boolean hasPermissionToModifyMedia()
	{
		return hasPermission("modify_media");
	}
	
	/**
	 * Returns true if user has modify appraisal condition permission.
	 * 
	 * @return
	 * 		true if the user has permission
	 */
	public boolean canModifyAppraisalCondition()
	{
		return hasPermission("modify_appraisal_condition");
	}
	
	/**
	 * Returns true if user has modify inventory permission.
	 * 
	 * @return
	 * 		true if the user has permission
	 */
	public boolean canModifyInventory()
	{
		return hasPermission("modify_inventory");
	}
	
	/**
	 * Returns true if user has modify_inventory_price permission.
	 * 
	 * @return
	 * 		true if the user has permission
	 */
	public boolean canModifyInventoryPrice()
	{
		return hasPermission("modify_inventory_price");
	}
	
	/**
	 * Returns true if user has modify appraisal values permission.
	 * 
	 * @return
	 * 		true if the user has permission
	 */
	public boolean canModifyAppraisalValues()
	{
		return hasPermission("modify_appraisal_value");
	}
	
	/**
	 * Returns true if user has modify shipping permission.
	 * 
	 * @return
	 * 		true if the user has permission
	 */
	public boolean canModifyShipping()
	{
		return hasPermission("modify_shipping");
	}

	/**
	 * Returns true if user has permission to access MAdmin.
	 * 
	 * @return
	 * 		true if the user has access; otherwise false
	 */
	public boolean hasMAdminAccess()
	{
		return hasPermission("access_madmin");
	}
	
	/**
	 * Returns true if user has modify auction buyer permission
	 * @return
	 * 		true if the user has permission; otherwise false
	 */
	public boolean canModifyAuctionBuyer()
	{
		return hasPermission("modify_auction_buyer");
	}
	
	/**
	 * Returns true if user has modify auction seller permission
	 * @return
	 * 		true if the user has permission; otherwise false
	 */
	public boolean canModifyAuctionSeller()
	{
		return hasPermission("modify_auction_seller");
	}
	
	/**
	 * Returns true if inventory icon has to be displayed
	 * 
	 * @return
	 * 		true if the user has no MAdmin access permission
	 */
	public boolean isInventoryIconVisible()
	{
		return !hasMAdminAccess();
	}
	
	/**
	 * Returns true if currently logged in dealer has the "grouptrade" feature
	 * and user has either auction_seller or auction_buyer permissions
	 * @return
	 * 		true if the exchange tile is accessible
	 * 
	 */
	public boolean isExchangeAvailable()
	{
		return hasFeature("grouptrade")
				&& (hasPermission("modify_auction_seller") || hasPermission("modify_auction_buyer"));
	}
	
	/**
	 * Returns true if user has access auction buyer and modify appraisal advanced permissions
	 * @return
	 * 		true if the tile is accessible
	 */
	public boolean canAccessPhysicalAuction()
	{
		return hasPermission("access_auction_buyer") &&
			   hasPermission("modify_appraisal_advanced");
	}
	
	/**Returns true if the dealer has compass_crm access feature &
	 * the user has access_appraisal_advanced Permission
	 * @return
	 * 	true if the tile is accessible
	 */
	public boolean canAccessReconEstimate()
	{
		return hasFeature("compass_crm") &&
			   canAccessAppraisalAdvanced();
	}
	
	/**
	 * Returns true if the user has the access_appraisal_advanced permission
	 * @return
	 * 		true if the user can book out
	 */
	public boolean canBookout()
	{
      return hasPermission("access_appraisal_advanced");
  }
	
	/**
	 * Checks if the selected dealer has the autocheck account feature and the
	 * user has autocheck permission
	 * 
	 * @return
	 * 		true if the user can run autocheck; otherwise false
	 */
	public boolean canRunAutoCheck()
	{
		return currentlySelectedDealer != null &&
				currentlySelectedDealer.hasAutoCheckAccount() &&
				hasPermission("access_autocheck");
	}

	/**
	 * Checks if the selected dealer has a CarFax account TRUE and if user has
	 * access to the "Access_CarFax" permission
	 * Or if the new CarFax integration is enabled for the dealer and/or
	 * if the setting(Runcarfax) from the app is true
	 * 
	 * @param carFaxSettingValue
	 * 		true if the vehicle object has the CarfaxSetting (Runcarfax)
	 * @return
	 * 		true if the user can run carfax; otherwise false
	 */
	public boolean canRunCarfax(boolean carFaxSettingValue)
	{
		// Without a selected dealer the result is false, even when carFaxSettingValue is true.
		if (currentlySelectedDealer == null)
			return false;

		boolean hasAccessCarFax = false;

		if (currentlySelectedDealer.hasCarfaxAccount() &&
				hasPermission("access_carfax"))
		{
			hasAccessCarFax = true;
		}

		// Any one of the three grants access; the account-plus-permission pair matters only when
		// the other two are false.
		return currentlySelectedDealer.isCarfaxNewIntegrationEnabled() ||
				carFaxSettingValue ||
				hasAccessCarFax;
	}
	
	/**
	 * Checks if the selected dealer has a CarProof account.
	 * 
	 * @return
	 * 		true if the dealer has a CarProof account; otherwise false
	 */
	public boolean canRunCarProof()
	{
		// Needs only the dealer account; no user permission is checked.
		return currentlySelectedDealer != null &&
				currentlySelectedDealer.hasCarProofAccount();
	}
	
	/**
	 * Indicates whether the user has permissions for transfer inventory
	 * 
	 * @return
	 * 		true if permission is granted; false otherwise
	 */
	public boolean canTransferInventory()
	{
		return hasPermission("modify_transfer") &&
				hasPermission("modify_inventory") &&
				hasPermission("modify_inventory_remove");
	}
	
	public boolean canViewDtvSource(String source)
	{
		// Each book source maps to exactly one book permission; a source matching none is denied.
		if (Valuation.isBlackbook(source))
			return hasBookPermission("modify_blackbook_mobile");
		else if (Valuation.isGalves(source))
			return hasBookPermission("modify_galves_mobile");
		else if (Valuation.isKbb(source))
			return hasBookPermission("modify_kbb_mobile");
		else if (Valuation.isNada(source))
			return hasBookPermission("modify_nada_mobile");
		else if (Valuation.isCanadianBlackbook(source))
			return hasBookPermission("modify_canadian_blackbook_mobile");
		else
			return false;
	}
	
	/*
	 * @param - book permission 
	 * @return - boolean for the checking books permission
	 */
	public boolean hasBookPermission(String bookPermission)
	{
		// check to see if user has permission for this dealer
		if (currentlySelectedDealer != null)
		{
			// Only entries for the selected dealer count, matched by exact, case-sensitive EID,
			// unlike getDealer. Several entries for the same dealer are all scanned.
			for (UserDealerPermission permission : getUserDealerPermissions())
			{
				String eid = permission.getDealerEid();
				if (eid != null && eid.equals(currentlySelectedDealer.getEid()))
				{
					List<String> bookPermissions = permission.getBookPermissions();
					if (bookPermissions != null && bookPermissions.size() > 0)
					{
						for (String permissionType : bookPermissions)
						{
							// Book permission names must match exactly, including case.
							if (permissionType.equals(bookPermission))
								return true;
						}
					}
				}
			}
		}
			
		return false;
	}
	
	public boolean canViewEbay()
	{
		return hasPermission("access_ebay");
	}
	
	public boolean canViewAuctionNet()
	{
		return hasBookPermission("modify_auction_net_mobile");
	}
	
	public boolean canModifyMmr()
	{
		return hasBookPermission("modify_mmr_mobile");
	}

	/**
	 * Gets the username.
	 * 
	 * @return username
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * Sets the username.
	 * 
	 * @param username
	 *            username
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}

	/**
	 * Gets the nickname displayed to the user.
	 * 
	 * @return nickname displayed to the user
	 */
	public String getNickname()
	{
		return nickname;
	}

	/**
	 * Sets the nickname displayed to the user.
	 * 
	 * @param nickname
	 *            nickname displayed to the user
	 */
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}

	/**
	 * Gets the email address.
	 * 
	 * @return email address
	 */
	public String getEmail()
	{
		return email;
	}

	/**
	 * Sets the email address.
	 * 
	 * @param email
	 *            email address
	 */
	public void setEmail(String email)
	{
		this.email = email;
	}

	/**
	 * Gets the cellphone number.
	 * 
	 * @return cellphone number
	 */
	public String getCellphoneNumber()
	{
		return cellphoneNumber;
	}

	/**
	 * Sets the cellphone number.
	 * 
	 * @param cellphoneNumber
	 *            cellphone number
	 */
	public void setCellphoneNumber(String cellphoneNumber)
	{
		this.cellphoneNumber = cellphoneNumber;
	}

	/**
	 * Gets the default dealer eid.
	 * 
	 * @return default dealer eid
	 */
	public String getDefaultDealerEid()
	{
		return defaultDealerEid;
	}

	/**
	 * Sets the default dealer eid.
	 * 
	 * @param defaultDealerEid
	 *            default dealer eid
	 */
	public void setDefaultDealerEid(String defaultDealerEid)
	{
		this.defaultDealerEid = defaultDealerEid;
	}

	/**
	 * Indicates whether the user's email address has been verified to belong to
	 * the user.
	 * 
	 * @return
	 * 		true if the email address ownership has been verified
	 */
	public boolean isEmailVerified()
	{
		// Only the stored status 2 counts as verified; every other value, including the default 0,
		// reads as unverified.
		return emailVerified == 2;
	}
	
	/**
	 * Sets the email verification status.
	 * 
	 * @param emailVerified status
	 */
	public void setEmailVerified(int emailVerified)
	{
		this.emailVerified = emailVerified;
	}

	/**
	 * Gets the date terms acknowledged or null if they have not been.
	 * 
	 * @return terms acknowledged date or null if they have not been acknowledged 
	 */
	public Date getTermsAcknowledged()
	{
		return termsAcknowledged;
	}

	/**
	 * Indicates whether the user has acknowledged the terms.
	 * 
	 * @return
	 * 		true if the terms have been acknowledged
	 */
	public boolean isTermsAcknowledged()
	{
		// A null date means the terms have not been acknowledged.
		return termsAcknowledged != null;
	}
	
	/**
	 * Sets the date terms acknowledged or null if they have not been.
	 * 
	 * @param termsAcknowledged
	 *            terms acknowledged date or null if they have not been
	 *            acknowledged
	 */
	public void setTermsAcknowledged(Date termsAcknowledged)
	{
		this.termsAcknowledged = termsAcknowledged;
	}
	
	/**
	 * Gets the user's password.
	 * 
	 * @return the user's password
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Sets the user's password.
	 * 
	 * @param password
	 *            the user's password
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Gets a list of dealers the user has permissions to access.
	 * 
	 * @return dealer list
	 */
	public List<Dealer> getDealers()
	{
		return dealers;
	}

	/**
	 * Sets a list of dealers the user has permissions to access.
	 * 
	 * @param dealers
	 *            dealer list
	 */
	public void setDealers(List<Dealer> dealers)
	{
		this.dealers = dealers;
	}
	
	public PermissionSet getPermissionSet()
	{
		// Parses the comma-separated string only while the set is empty, so later changes to the
		// string are not re-read once the set holds entries. E.g. "a,b" yields a set holding a and
		// b.
		if (permissions != null && !permissions.isEmpty() && permissionSet.isEmpty())
		{
			for (String permission : TextUtils.split(permissions, ","))
			{
				permissionSet.addPermission(permission);
			}
		}
		return permissionSet;
	}
	
	public void setPermissionSet(PermissionSet permissionSet)
	{
		this.permissionSet = permissionSet;
		// Keeps the string field in step with the set, so a later getPermissionSet and any reader
		// of the string agree.
		permissions = permissionSet.toString();
	}
	
	public void setUserRequestError(String error)
	{
		userRequestError = error;
	}
	
	public String getUserRequestError()
	{
		return userRequestError;
	}
	
	/**
	 * Gets a list of pricing report types the user has permissions to access.
	 * 
	 * @return pricing report type list
	 */
	public List<PricingDataSource> getPricingReportTypes()
	{
		return pricingReportTypes;
	}

	/**
	 * Sets a list of pricing report types the user has permissions to access.
	 * 
	 * @param pricingReportTypes
	 *            pricing report type list
	 */
	public void setPricingReportTypes(List<PricingDataSource> pricingReportTypes)
	{
		this.pricingReportTypes = pricingReportTypes;
	}
	
	/**
	 * Sets the currently selected dealer
	 * @param currentlySelectedDealer
	 */
	public void setCurrentlySelectedDealer(Dealer currentlySelectedDealer)
	{
		this.currentlySelectedDealer = currentlySelectedDealer;
	}

	/**
	 * Gets the currently selected dealer
	 * @return
	 */
	public Dealer getCurrentlySelectedDealer()
	{
		return currentlySelectedDealer;
	}
	
	/**
	 * Checks to see if this user's EID is the same
	 * as the EID that was passed. If it is it returns the
	 * user's username, else it returns an empty space
	 * @param eid
	 *		the EID that we are checking
	 * @return
	 *		this user's username or a blank character
	 */
	public String getUsernameFromEid(String eid)
	{
		// Comparison ignores case; a mismatch returns a single space, not an empty string.
		if (getEid().equalsIgnoreCase(eid))
			return username;
		
		return " ";
	}
	
	/**
	 * Returns a list of the user's permissions
	 * using their EIDS and their Permissions
	 * example:
	 * EID: ABCDEFG
	 * PERMISSION: BLACKBOOK
	 * 
	 * EID: ABCDEFG
	 * PERMISSION: GALVES
	 * 
	 * @return list of {@link UserDealerPermission}
	 */
	public List<UserDealerPermission> getUserDealerPermissions() {
		return userDealerPermissions;
	}

	/**
	 * Set the user permissions based on their eids
	 * @param userDealerPermissions
	 */
	public void setUserDealerPermissions(List<UserDealerPermission> userDealerPermissions) {
		this.userDealerPermissions = userDealerPermissions;
	}
	
	/**
	 * Checks if, of all the dealers the user has access to,
	 * at least one dealer has the physical auction feature enabled
	 * @return
	 * 		true if a dealer has the physical auction feature; otherwise false
	 */
	public boolean  atLeaseOneDealerHasPhysicalAuction()
	{
		// Looks at all the user's dealers, not just the selected one.
		for (Dealer dealer : getDealers())
		{
			if (dealer.isPhysicalAuctionFeatureEnabled())
				return true;	
		}
		
		return false; 
	}
	
	/**
	 * Returns false if nick name is either null or whitespace
	 * @return
	 * 		true if nickname is valid
	 */
	public boolean isValidNickName()
	{
		if (this.nickname == null)
		{
			return false;
		}
		else if (this.nickname.trim().isEmpty())
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
