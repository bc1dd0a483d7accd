/*
 * Shows a vehicle's CARFAX status in one of two layouts inside the inflated carfax_header view.
 * The newer layout starts from setNewCarfax or setNewCarfaxHeader. With no stored auth it shows a
 * login prompt. Otherwise it refreshes an expired token if needed, fetches a report through
 * background tasks, and then fills up to four pillar icons or shows an error or purchase prompt.
 * The legacy layout starts from setLegacyCarfax, which writes an owner-summary label and wires a
 * header tap. The tap either opens the summary screen or runs a report whose result feeds back
 * into setLegacyCarfax.
 */
package com.privebex.android.widget;

import DTVinScanner.DTVinScannerUtils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.privebex.android.helper.Alerts;
import com.privebex.android.helper.DateUtils;
import com.privebex.android.helper.DealerHelper;
import com.privebex.android.helper.FileUtils;
import com.privebex.android.helper.StringPatternUtils;
import com.privebex.android.helper.Utils;
import com.privebex.android.helper.ViewUtils;
import com.privebex.android.truetarget.CarfaxSnapshotActivity;
import com.privebex.android.truetarget.CarfaxSummaryActivity;
import com.privebex.android.truetarget.OnlineActivity;
import com.privebex.android.truetarget.R;
import com.privebex.android.truetarget.SettingsActivity;
import com.privebex.android.truetarget.TrueTargetApplication;
import com.privebex.android.truetarget.domain.AuctionVehicle;
import com.privebex.android.truetarget.domain.Vehicle;
import com.privebex.android.truetarget.domain.carfax.CarfaxAuth;
import com.privebex.android.truetarget.domain.carfax.CarfaxReport;
import com.privebex.android.truetarget.domain.carfax.FourPillar;
import com.privebex.android.truetarget.domain.history.CarfaxHistoryReport;
import com.privebex.android.truetarget.manager.AuthorizationManagerCarfax;
import com.privebex.android.truetarget.task.RunCarfaxTask;
import com.privebex.android.truetarget.task.RunCarfaxWithVinTask;
import com.privebex.android.truetarget.task.carfax.GetCarfaxTask;
import com.privebex.android.truetarget.task.carfax.RefreshCarfaxTokenTask;
import com.privebex.android.truetarget.viewholder.ViewHolder;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;

import java.util.List;

public class CarfaxHeaderView extends LinearLayout {
    /**
     * Sent as the isFromExchange extra when the legacy header opens the summary screen. It is read
     * at tap time, so a later setIsFromExchange still takes effect.
     */
    private boolean isFromExchange = false;
    private AuthorizationManagerCarfax authManagerCarfax;
    private TextView carFaxNumOwnersTextview;
    private ImageView carFaxAlertView;
    private Context context;
    private DealerHelper dealerHelper;
    /**
     * When true, setLegacyCarfax hides the owner label and alert icon and attaches no tap handler,
     * and setNumberOwners leaves the label text untouched.
     */
    private boolean isSummaryHeader = false;
    /**
     * Read only when auction mode is on. It is sent to the summary screen or run through
     * RunCarfaxWithVinTask, and it is read when the header is tapped, not when the listener is
     * made.
     */
    private AuctionVehicle auctionVehicle;
    /**
     * Preferences file named CarfaxAuth. It is cleared when a token refresh returns nothing, just
     * before the login view is shown.
     */
    private SharedPreferences carfaxPrefs;
    private ViewHolder ui;
    private RelativeLayout legacyCarfaxView;
    private ConstraintLayout newCarfaxView;
    /**
     * Set by setNewCarfax. Every new-layout state then hides the sign-out button; the login state
     * hides it whatever this flag is.
     */
    private boolean isHybridCarfax = false;

    public CarfaxHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CarfaxHeaderView(Context context) {
        super(context);
        init(context, null);
    }

    public CarfaxHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inflates carfax_header as children of this view, then caches the child views and helpers
     * used by all later calls. Each of the three constructors routes through here, so every field
     * is ready before any setter runs.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.carfax_header, this, true);
        ui = new ViewHolder(this);
        dealerHelper = new DealerHelper(this.context);
        carfaxPrefs = context.getSharedPreferences("CarfaxAuth", Context.MODE_PRIVATE);

        carFaxNumOwnersTextview = this.findViewById(R.id.carfax_num_owners);
        carFaxAlertView = this.findViewById(R.id.carfax_alert_icon);
        legacyCarfaxView = this.findViewById(R.id.carfax_header_right);
        newCarfaxView = this.findViewById(R.id.carfax_v2);

        // TypedArray is only AutoCloseable from API 31 on, so it is recycled explicitly
        applyCustomAttributes(attrs);

        authManagerCarfax = new AuthorizationManagerCarfax(context);
    }

    /**
     * Reads the first attribute of the CarfaxHeaderView styleable as isSummaryHeader. A null
     * attrs, as passed by the one-argument constructor, skips the read entirely.
     */
    private void applyCustomAttributes(AttributeSet attrs) {
        if (null != attrs) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CarfaxHeaderView);
            try {
                // Without the attribute, isSummaryHeader stays false unless
                // setIsSummaryHeader is called.
                isSummaryHeader = attributes.getBoolean(0, false);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                attributes.recycle();
            }
        }
    }

    /**
     * Records the hybrid flag before building the header, because the show methods read it to
     * choose sign-out visibility. forceSync is always false on this path.
     */
    public void setNewCarfax(CarfaxAuth carfaxAuth, String dealerId, String userId, String vin, boolean isHybridCarfax) {
        this.isHybridCarfax = isHybridCarfax;
        setNewCarfaxHeader(carfaxAuth, dealerId, userId, vin, false);
    }

    /**
     * Switches to the new layout and picks its state from carfaxAuth. Null leads to the login
     * prompt. A partial VIN shows an error with no network call. An expired token is refreshed
     * first, and otherwise pillar data is fetched directly. forceSync is passed through unchanged
     * to the fetch task.
     */
    public void setNewCarfaxHeader(CarfaxAuth carfaxAuth, String dealerId, String userId, String vin, boolean forceSync) {
        //hide old Carfax Button and show new Carfax button
        newCarfaxView.setVisibility(View.VISIBLE);
        legacyCarfaxView.setVisibility(View.GONE);

        if (carfaxAuth == null) {
            showLoginView();
            ui.getView(R.id.carfax_login_button).setOnClickListener(v -> onCarFaxLoginClick());
        } else {
            // Shows the pillar area without a snapshot tap target while background work runs.
            // setPillarData calls showPillarView again with the snapshot key once a successful
            // report arrives.
            showPillarView(null);
            if (StringPatternUtils.isVinPartial(vin)) {
                showErrorView(context.getString(R.string.carfax_vin_error));
            } else if (DateUtils.isExpired(carfaxAuth.getExpiresAt())) {
                refreshToken(carfaxAuth.getRefreshToken(), dealerId, userId, vin, forceSync);
            } else {
                getPillarData(carfaxAuth.getAccessToken(), dealerId, userId, vin, false, forceSync);
            }
        }
    }

    /**
     * Fills the legacy label from carfaxReport when one exists. Otherwise it shows a run-now
     * prompt if the VIN is valid, or a valid-VIN notice if not. getCarfaxResponse calls this again
     * after a report run, which replaces the tap handler so the next tap opens the summary instead
     * of running another report.
     */
    public void setLegacyCarfax(boolean hasValidVin, CarfaxHistoryReport carfaxReport) {
        newCarfaxView.setVisibility(View.GONE);
        legacyCarfaxView.setVisibility(View.VISIBLE);
        carFaxAlertView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.carfax_alert_icon, null));

        if (carfaxReport != null) {
            // The summary text, its color and the alert icon visibility all come from the report
            // itself.
            this.setNumberOwners(carfaxReport.getSummaryType(null));
            carFaxNumOwnersTextview.setTextColor(carfaxReport.getCarfaxTextColor(context));
            carFaxAlertView.setVisibility(carfaxReport.getCarfaxAlertVisibility());
        } else if (hasValidVin) {
            this.setNumberOwners(getContext().getString(R.string.carfax_run_now));
            carFaxNumOwnersTextview.setTextColor(context.getColor(R.color.ds_link_color));
            carFaxNumOwnersTextview.setContentDescription(getContext().getString(R.string.carfax_no_data_available));
        } else {
            this.setNumberOwners(getContext().getString(R.string.history_report_valid_vin_required));
            carFaxNumOwnersTextview.setContentDescription(getContext().getString(R.string.history_report_valid_vin_required));
        }

        // A non-summary header with a valid VIN gets a listener. A summary header hides the label
        // and icon. A non-summary header without a valid VIN keeps whatever listener it already
        // had.
        if (!isSummaryHeader && hasValidVin) {
            View carfaxHeaderContainer = ui.getView(R.id.carfax_header_container);
            carfaxHeaderContainer.setOnClickListener(getCarfaxHeaderClickListener(carfaxReport != null));
        } else if (isSummaryHeader) {
            carFaxNumOwnersTextview.setVisibility(View.GONE);
            carFaxAlertView.setVisibility(View.GONE);
        }
    }

    /**
     * One of four mutually exclusive states of the new layout: pillar, login, purchase and error.
     * Each of the four sets visibility on the same five views, so switching between them never
     * leaves a stale view showing.
     */
    private void showPillarView(String snapshotKey) {
        ui.getView(R.id.pillar_data_view).setVisibility(View.VISIBLE);
        if (isHybridCarfax) {
            ui.getView(R.id.carfax_sign_out).setVisibility(View.GONE);
        } else {
            ui.getView(R.id.carfax_sign_out).setVisibility(View.VISIBLE);
        }
        ui.getView(R.id.purchase).setVisibility(View.GONE);
        ui.getView(R.id.carfax_login_button).setVisibility(View.GONE);
        ui.getView(R.id.carfax_login_text).setVisibility(View.GONE);

        // Only a non-null key attaches the snapshot tap. With null, a listener set by an earlier
        // call stays on the view.
        if (snapshotKey != null)
            ui.getView(R.id.pillar_data_view).setOnClickListener(v -> {
                Intent intent = new Intent(context, CarfaxSnapshotActivity.class);
                intent.putExtra("snapshotkey", snapshotKey);
                context.startActivity(intent);
            });

        // Sign-out is handed to the hosting OnlineActivity; in any other context the tap does
        // nothing.
        ui.getView(R.id.carfax_sign_out).setOnClickListener(v -> {
            if (context instanceof OnlineActivity) {
                ((OnlineActivity) context).showCarfaxSignOutAlert();
            }
        });
    }

    /**
     * Login state: only the login button and its fixed prompt text are visible.
     */
    private void showLoginView() {
        ui.getView(R.id.pillar_data_view).setVisibility(View.GONE);
        ui.getView(R.id.carfax_sign_out).setVisibility(View.GONE);
        ui.getView(R.id.purchase).setVisibility(View.GONE);
        ui.getView(R.id.carfax_login_button).setVisibility(View.VISIBLE);
        ui.getView(R.id.carfax_login_text).setVisibility(View.VISIBLE);
        ui.getMyTextView(R.id.carfax_login_text).setText(R.string.carfax_login_text);
    }

    /**
     * Purchase state: same as the error state except that the purchase button is shown. The
     * message is the report's displayable error text.
     */
    private void showPurchaseView(String errorMessage) {
        ui.getView(R.id.pillar_data_view).setVisibility(View.GONE);
        if (isHybridCarfax) {
            ui.getView(R.id.carfax_sign_out).setVisibility(View.GONE);
        } else {
            ui.getView(R.id.carfax_sign_out).setVisibility(View.VISIBLE);
        }
        ui.getView(R.id.purchase).setVisibility(View.VISIBLE);
        ui.getView(R.id.carfax_login_button).setVisibility(View.GONE);
        ui.getView(R.id.carfax_login_text).setVisibility(View.VISIBLE);
        ui.getMyTextView(R.id.carfax_login_text).setText(errorMessage);
    }

    /**
     * Error state: the message replaces the pillars, and no login or purchase button is offered.
     */
    private void showErrorView(String errorMessage) {
        ui.getView(R.id.pillar_data_view).setVisibility(View.GONE);
        if (isHybridCarfax) {
            ui.getView(R.id.carfax_sign_out).setVisibility(View.GONE);
        } else {
            ui.getView(R.id.carfax_sign_out).setVisibility(View.VISIBLE);
        }
        ui.getView(R.id.purchase).setVisibility(View.GONE);
        ui.getView(R.id.carfax_login_button).setVisibility(View.GONE);
        ui.getView(R.id.carfax_login_text).setVisibility(View.VISIBLE);
        ui.getMyTextView(R.id.carfax_login_text).setText(errorMessage);
    }

    /**
     * Exchanges the refresh token for new auth in the background. On success the new auth is
     * handed to OnlineActivity to store (only when the context is one), and its access token is
     * used at once for the pillar fetch. A null result counts as an expired login: the CarfaxAuth
     * preferences are cleared and the login prompt replaces the pillar area.
     */
    private void refreshToken(String refreshToken, String dealerId, String userId, String vin, boolean forceSync) {
        new RefreshCarfaxTokenTask() {
            // Looked up once when the task object is built, so onPreExecute and the later
            // callbacks toggle the same indicator.
            final ProgressBar progressBar = (ProgressBar) ui.getView(R.id.carfax_v2_progress_indicator);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator(progressBar);
            }

            @Override
            protected void onPostExecute(CarfaxAuth carfaxAuth) {
                super.onPostExecute(carfaxAuth);
                stopProgressIndicator(progressBar);
                if (carfaxAuth != null) {
                    if (context instanceof OnlineActivity)
                        ((OnlineActivity) context).saveCarfaxAuthData(carfaxAuth);
                    getPillarData(carfaxAuth.getAccessToken(), dealerId, userId, vin, false, forceSync);
                } else {
                    Toast.makeText(context, R.string.carfax_login_expired, Toast.LENGTH_SHORT).show();
                    carfaxPrefs.edit().clear().apply();
                    showLoginView();
                }
            }

            // Cancelling only hides the indicator; the view keeps whatever state it had before.
            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator(progressBar);
            }

        }.call(refreshToken);
    }

    /**
     * Fetches the report and maps the outcome. Null becomes a no-data error. The error code
     * NO_REPORT_IN_INVENTORY becomes the purchase prompt, and any other non-empty code shows its
     * message. No code leads to the pillar display; an empty code string counts as no code.
     */
    private void getPillarData(String accessToken, String dealerId, String userId, String vin, boolean showPurchase, boolean forceSync) {
        new GetCarfaxTask() {
            final ProgressBar progressBar = (ProgressBar) ui.getView(R.id.carfax_v2_progress_indicator);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startProgressIndicator(progressBar);
            }

            @Override
            protected void onPostExecute(CarfaxReport report) {
                super.onPostExecute(report);
                stopProgressIndicator(progressBar);

                if(report == null)
                    showErrorView(context.getString(R.string.carfax_no_data_available));
                else if(report.getErrorCode() != null && !report.getErrorCode().isEmpty()) {
                    if("NO_REPORT_IN_INVENTORY".equals(report.getErrorCode())) {
                        showPurchaseView(report.getDisplayableErrorMessage());
                        // Tapping purchase repeats the fetch with showPurchase and forceSync both
                        // true, so the same callbacks handle the purchased report.
                        ui.getView(R.id.purchase).setOnClickListener(v -> getPillarData(accessToken, dealerId, userId, vin, true, true));
                    } else
                        showErrorView(report.getDisplayableErrorMessage());
                } else
                    setPillarData(report);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator(progressBar);
            }

        }.call(accessToken, dealerId, userId, vin, showPurchase, forceSync);
    }

    /**
     * Null or unsuccessful reports are ignored and the current state stays. Each pillar (accident,
     * owner, use type, service record) is shown with its icon and text when present and hidden
     * when absent. For example, a report with only owner data shows just pillar2.
     */
    private void setPillarData(CarfaxReport carfaxReport) {
        if(carfaxReport == null || !carfaxReport.isSuccess())
            return ;

        showPillarView(carfaxReport.getSnapshotKey());

        FourPillar pillar = carfaxReport.getFourPillars();

        LinearLayout pillar1 = (LinearLayout) ui.getView(R.id.pillar1);
        LinearLayout pillar2 = (LinearLayout) ui.getView(R.id.pillar2);
        LinearLayout pillar3 = (LinearLayout) ui.getView(R.id.pillar3);
        LinearLayout pillar4 = (LinearLayout) ui.getView(R.id.pillar4);

        if(pillar.getAccident() != null)
            setPillarValues(pillar1, pillar.getAccident().getIconUrl(), pillar.getAccident().getIconText());
        else
            pillar1.setVisibility(View.GONE);

        if(pillar.getOwner() != null)
            setPillarValues(pillar2, pillar.getOwner().getIconUrl(), pillar.getOwner().getIconText());
        else
            pillar2.setVisibility(View.GONE);

        if(pillar.getUseType() != null)
            setPillarValues(pillar3, pillar.getUseType().getIconUrl(), pillar.getUseType().getIconText());
        else
            pillar3.setVisibility(View.GONE);

        if(pillar.getServiceRecord() != null)
            setPillarValues(pillar4, pillar.getServiceRecord().getIconUrl(), pillar.getServiceRecord().getIconText());
        else
            pillar4.setVisibility(View.GONE);
    }


    /**
     * Makes the pillar visible first, so one hidden by an earlier report reappears. The icon URL
     * is loaded through GlideToVectorYou, with ic_loading shown while loading and carfax_caution
     * if loading fails.
     */
    private void setPillarValues(LinearLayout pillar, String iconUrl, String iconText) {
        pillar.setVisibility(View.VISIBLE);

        // When FileUtils judges the context unfit for Glide, neither icon nor text is updated,
        // although the pillar has already been made visible.
        if (FileUtils.isValidContextForGlide(context)) {
            GlideToVectorYou.init().with(context)
                    .setPlaceHolder(R.drawable.ic_loading, R.drawable.carfax_caution)
                    .load(Uri.parse(iconUrl), (ImageView) pillar.findViewById(R.id.pillar_image));

            MyTextView pillarText = pillar.findViewById(R.id.pillar_text);
            pillarText.setText(iconText);
        }
    }

    /**
     * Disables the SettingsActivity component through Utils, then starts the CARFAX login flow
     * with the authorization manager created in init.
     */
    private void onCarFaxLoginClick() {
        Utils.setComponentEnabled(context, new ComponentName(context, SettingsActivity.class), false);
        if (authManagerCarfax != null) {
            authManagerCarfax.startCarfaxLogin();
        }
    }

    /**
     * Overrides the XML attribute. It only affects setLegacyCarfax and setNumberOwners calls made
     * after it.
     */
    public void setIsSummaryHeader(boolean isSummaryHeader) {
        this.isSummaryHeader = isSummaryHeader;
    }

    /**
     * Chosen when the listener is attached. With a report, the tap opens CarfaxSummaryActivity for
     * a result with request code 22, passing isFromExchange and, in auction mode, the auction
     * vehicle. Without a report, the tap runs one. Both handlers read the fields at tap time.
     */
    private OnClickListener getCarfaxHeaderClickListener(boolean hasReport) {
        //check reports and show listener relevant to the report.
        final Context context = getContext();
        if (hasReport) {
            return v -> {
                Intent carfaxIntent = new Intent(context, CarfaxSummaryActivity.class);
                carfaxIntent.putExtra("isFromExchange", isFromExchange);
                if (dealerHelper.isAuctionModeOn()) {
                    carfaxIntent.putExtra("auction_object", auctionVehicle);
                }
                ((Activity) context).startActivityForResult(carfaxIntent, 22);
            };
        } else {
            return v -> {
                // With no network only the alert is shown, and no report task starts.
                if (!((TrueTargetApplication) context.getApplicationContext()).isNetworkConnected()) {
                    Alerts.showNoNetworkConnectionAlert(context, false);
                    return;
                }
                // Auction mode runs the report for the stored auction vehicle; otherwise the
                // application's current vehicle is used.
                if (dealerHelper.isAuctionModeOn()) {
                    runCarfaxReport(auctionVehicle);
                } else {
                    runCarfaxReport();
                }
            };
        }
    }

    public void setAuctionVehicle(AuctionVehicle vehicle) {
        auctionVehicle = vehicle;
    }

    public void setIsFromExchange(boolean isExchange) {
        isFromExchange = isExchange;
    }

    /**
     * Writes the legacy label. In a summary header the text is left alone, but the color rule
     * below still applies. An empty string shows the show_carfax text, and any non-empty text gets
     * the owner-status content description. Passing the carfax_run_now string in any letter case
     * turns the label link-colored; other text leaves the color unchanged, so callers set a color
     * afterwards when they need one.
     */
    public void setNumberOwners(String lastText) {
        if (!isSummaryHeader) {
            carFaxNumOwnersTextview.setText(lastText.isEmpty() ? getContext().getString(R.string.show_carfax) : lastText);
            carFaxNumOwnersTextview.setContentDescription(lastText.isEmpty() ? getContext().getString(R.string.show_carfax) : getContext().getString(R.string.carfax_owner_status));
        }
        if (lastText.equalsIgnoreCase(getContext().getString(R.string.carfax_run_now))) {
            carFaxNumOwnersTextview.setTextColor(ViewUtils.getColor(context, R.color.ds_link_color));
        }
    }

    /**
     * Runs a report for the application's current vehicle. The label shows the loading string and
     * the indicator spins until the task ends. The vehicle's VIN check and response message are
     * read only after the task finishes, then passed to getCarfaxResponse.
     */
    private void runCarfaxReport() {
        final Vehicle vehicle = ((TrueTargetApplication) getContext().getApplicationContext()).getCurrentVehicle();
        new RunCarfaxTask() {
            // The legacy layout's indicator, which is a different view from the one the new
            // layout's tasks use.
            final ProgressBar progressBar = (ProgressBar) ui.getView(R.id.carfax_progress_indicator);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setNumberOwners(CarfaxHeaderView.this.context.getString(R.string.Loading_CARFAX_Data));
                startProgressIndicator(progressBar);
            }

            @Override
            protected void onPostExecute(List<CarfaxHistoryReport> mCarfaxHistReports) {
                super.onPostExecute(mCarfaxHistReports);
                stopProgressIndicator(progressBar);
                boolean hasValidVin = DTVinScannerUtils.hasFullVin(vehicle.getVin());
                String carfaxResponseMessage = vehicle.getCarfaxResponseMessage();
                getCarfaxResponse(mCarfaxHistReports, hasValidVin, carfaxResponseMessage);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator(progressBar);
            }
        }.call(vehicle);
    }

    /**
     * Only the first report in the list is used; when it exists, setLegacyCarfax redraws the
     * header and replaces the tap handler. Otherwise a non-empty response message picks the black
     * label text. For example, an empty list with a message starting with 301 shows the
     * account-incorrect text, and any other message shows unable-to-retrieve. With no report and a
     * null or empty message nothing changes, so the label keeps the loading text set before the
     * run.
     */
    private void getCarfaxResponse(List<CarfaxHistoryReport> mCarfaxHistReports, boolean hasValidVin, String carfaxResponseMessage) {
        if (mCarfaxHistReports != null && mCarfaxHistReports.size() > 0 && mCarfaxHistReports.get(0) != null) {
            setLegacyCarfax(hasValidVin, mCarfaxHistReports.get(0));
        } else {
            if (carfaxResponseMessage != null && !carfaxResponseMessage.equals("")) {
                if (carfaxResponseMessage.startsWith("301")) {
                    setNumberOwners(context.getString(R.string.CARFAX_account_incorrect));
                    carFaxNumOwnersTextview.setContentDescription(context.getString(R.string.CARFAX_account_incorrect));
                } else {
                    setNumberOwners(context.getString(R.string.unable_to_retrieve_CARFAX_data));
                    carFaxNumOwnersTextview.setContentDescription(context.getString(R.string.unable_to_retrieve_CARFAX_data));
                }
                carFaxNumOwnersTextview.setTextColor(ViewUtils.getColor(context, R.color.black));
            }
        }
    }

    /**
     * Same flow as the current-vehicle version, but runs RunCarfaxWithVinTask on the given auction
     * vehicle and reads its VIN and response message afterwards.
     */
    private void runCarfaxReport(final AuctionVehicle auctionVehicle) {
        new RunCarfaxWithVinTask() {
            final ProgressBar progressBar = (ProgressBar) ui.getView(R.id.carfax_progress_indicator);

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setNumberOwners(CarfaxHeaderView.this.context.getString(R.string.Loading_CARFAX_Data));
                startProgressIndicator(progressBar);
            }

            @Override
            protected void onPostExecute(List<CarfaxHistoryReport> mCarfaxHistReports) {
                super.onPostExecute(mCarfaxHistReports);
                stopProgressIndicator(progressBar);
                boolean hasValidVin = DTVinScannerUtils.hasFullVin(auctionVehicle.getVin());
                String carfaxResponseMessage = auctionVehicle.getCarfaxResponseMessage();
                getCarfaxResponse(mCarfaxHistReports, hasValidVin, carfaxResponseMessage);
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                stopProgressIndicator(progressBar);
            }
        }.call(auctionVehicle);
    }

    /**
     * Every task pairs this with stopProgressIndicator in both onPostExecute and onCancelled, so
     * the bar hides whether the task finishes or is cancelled.
     */
    private void startProgressIndicator(ProgressBar progressBar) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
    }

    private void stopProgressIndicator(ProgressBar progressBar) {
        progressBar.setVisibility(View.GONE);
    }
}
