/*
 * Groups string constants in one place: key names for update flags, user, dealer, token,
 * credential and permission values, and request paths for the login calls.
 */
package com.privebex.android.helper;

public class RepoConstants {
    public static final String MOBILE_APP_UPDATE_REQUIRED_KEY = "mobile_app_update_required";
    public static final String MOBILE_APP_UPDATE_SUGGESTED_KEY = "mobile_app_update_suggested";
    /**
     * Only the two REQUEST_ constants are paths, and the second sits beneath the first; every
     * other constant is a key name.
     */
    public static final String REQUEST_LOGIN = "login";
    public static final String REQUEST_LOGIN_GET_USER_MAIL = "login/getUserMail";
    public static final String USER_KEY = "user";
    public static final String DEALERS_KEY = "dealers";
    public static final String ID_TOKEN_KEY = "idtoken";
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";
    public static final String PERMISSIONS_KEY = "permissions";
    public static final String USER_BOOK_PERMISSIONS_KEY = "user_book_permissions";

    public static final String CUSTOMER_NAME_KEY = "customername";
    public static final String CLEAR_SESSION_DEALER_EID_KEY = "clear_session_dealer_eid";
    public static final String USER_EMAIL_ID_KEY = "user_email_id";
}
