/*
 * Runs the screen where a signed-in user asks to withdraw earnings to a bank account. On creation
 * it fills the bank form from saved preferences, then asks the server for stored bank details and
 * overwrites the form only if the user has not edited it yet. Submitting validates the fields into
 * an immutable WithdrawalRequest, shows a confirmation dialog, then posts the withdrawal and
 * reports the outcome in a dialog, toast or field error. The submitting, populatingBankDetails,
 * bankFormEdited and destroyed flags are shared by the watchers and network callbacks to block
 * duplicate submissions, ignore programmatic edits and drop callbacks after the screen closes.
 */
package com.evvoro.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Withdraw_points extends AppCompatActivity {

    /**
     * Intent extra key for the caller's available balance, read as a double; without it, or with
     * NaN, the amount has no upper bound.
     */
    static final String EXTRA_AVAILABLE_EARNINGS = "available_earnings";
    /**
     * Volley tags let onDestroy and submitWithdrawal cancel each kind of request by tag.
     */
    private static final String WITHDRAW_REQUEST_TAG = "WithdrawPoints.submit";
    private static final String BANK_DETAILS_REQUEST_TAG = "WithdrawPoints.bankDetails";

    private TextInputEditText amount;
    private TextInputEditText personName;
    private TextInputEditText accountNumber;
    private TextInputEditText ifsc;
    private TextInputEditText mobile;
    private AutoCompleteTextView bankName;
    private TextInputLayout amountLayout;
    private TextInputLayout personNameLayout;
    private TextInputLayout accountNumberLayout;
    private TextInputLayout ifscLayout;
    private TextInputLayout mobileLayout;
    private TextInputLayout bankNameLayout;
    private Button submit;
    private ProgressBar submitProgress;
    private TextView bankDetailsStatus;

    private String token;
    /**
     * NaN means the balance is unknown, which turns off the "more than available" check in
     * validateAndCollectRequest.
     */
    private double availableEarnings = Double.NaN;
    /**
     * True from the moment a withdrawal is posted until its response or error arrives; it blocks a
     * second submission and back navigation.
     */
    private boolean submitting;
    /**
     * Set around programmatic setText calls so the edit watchers do not mistake restored or
     * fetched values for user edits.
     */
    private boolean populatingBankDetails;
    /**
     * Once true, a late bank-details response still shows its status but no longer overwrites the
     * form.
     */
    private boolean bankFormEdited;
    /**
     * Guards the IFSC watcher against re-entering itself when it rewrites the text.
     */
    private boolean fixingIfsc;
    /**
     * Set first in onDestroy and read by isUiAlive, so network callbacks that arrive after
     * destruction do nothing.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.WithdrawTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_points);

        View root = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(root, new GenericCallbackForwarder(22));
        ViewCompat.requestApplyInsets(root);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new WithdrawClickListener(this, 0));

        amount = findViewById(R.id.money);
        personName = findViewById(R.id.person_name);
        accountNumber = findViewById(R.id.acc_no);
        ifsc = findViewById(R.id.ifsc);
        mobile = findViewById(R.id.mobile);
        bankName = findViewById(R.id.bank_name_txt);

        amountLayout = findViewById(R.id.money_layout);
        personNameLayout = findViewById(R.id.person_name_layout);
        accountNumberLayout = findViewById(R.id.acc_no_layout);
        ifscLayout = findViewById(R.id.ifsc_layout);
        mobileLayout = findViewById(R.id.mobile_layout);
        bankNameLayout = findViewById(R.id.bank_name_layout);

        submit = findViewById(R.id.ok);
        submitProgress = findViewById(R.id.withdraw_submit_progress);
        bankDetailsStatus = findViewById(R.id.bank_details_status);

        // Filters are installed before loadSession so restored values pass through them, and
        // loadSession runs before the edit watchers exist, so restoring never sets bankFormEdited.
        configureAvailableEarnings();
        configureIfscInput();
        configureNumericInputs();
        configureBankDropdown();
        loadSession();
        clearErrorOnChange(amount, amountLayout);
        clearErrorOnChange(personName, personNameLayout);
        clearErrorOnChange(accountNumber, accountNumberLayout);
        clearErrorOnChange(ifsc, ifscLayout);
        clearErrorOnChange(mobile, mobileLayout);
        clearErrorOnChange(bankName, bankNameLayout);
        watchForBankFormEdits(personName);
        watchForBankFormEdits(accountNumber);
        watchForBankFormEdits(ifsc);
        watchForBankFormEdits(mobile);
        watchForBankFormEdits(bankName);

        submit.setOnClickListener(new WithdrawClickListener(this, 1));
        // Fetching starts only after the edit watchers are attached, so any typing before the
        // response arrives is recorded and protects the user's input.
        fetchBankDetails();

        // Back presses go through navigateBack so they are refused while a withdrawal is in
        // flight.
        getOnBackPressedDispatcher().addCallback(this,
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        navigateBack();
                    }
                });
    }

    /**
     * Only a fully valid form opens the confirmation; on failure validateAndCollectRequest has
     * already marked the field.
     */
    void onSubmitClick(View view) {
        WithdrawalRequest request = validateAndCollectRequest();
        if (request != null) {
            showConfirmation(request);
        }
    }

    private void configureAvailableEarnings() {
        TextView availableEarningsView = findViewById(R.id.available_earnings);
        // Two fallbacks: the extra is absent, or it is present but reads as NaN, for example
        // because it was sent as NaN or as a non-double type, which makes getDoubleExtra return
        // the NaN default.
        if (!getIntent().hasExtra(EXTRA_AVAILABLE_EARNINGS)) {
            availableEarningsView.setText(R.string.karma_withdraw_available_unknown);
            return;
        }

        availableEarnings = getIntent().getDoubleExtra(EXTRA_AVAILABLE_EARNINGS, Double.NaN);
        if (Double.isNaN(availableEarnings)) {
            availableEarningsView.setText(R.string.karma_withdraw_available_unknown);
            return;
        }

        availableEarningsView.setText(getString(R.string.karma_withdraw_available_value,
                formatMoney(availableEarnings)));
    }

    private void configureIfscInput() {
        // Filters run in array order: non-alphanumerics are removed, the rest are upper-cased,
        // then input is capped at 11 characters.
        ifsc.setFilters(new InputFilter[]{
                new WithdrawInputFilter(),
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(11)});
        ifsc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // editable.replace below fires this watcher again; the flag makes that nested call
                // return at once.
                if (fixingIfsc) {
                    return;
                }

                String original = editable.toString();
                // Compares against the normalized form and rewrites only when they differ, so
                // ordinary typing costs one comparison and no rewrite.
                String normalized = WithdrawalInputRules.normalizeIfscFifthCharacter(original);
                if (original.equals(normalized)) {
                    return;
                }

                fixingIfsc = true;
                editable.replace(0, editable.length(), normalized);
                fixingIfsc = false;
            }
        });
    }

    // Drops every character that is neither a letter nor a digit.
    static CharSequence filterIfscCharacters(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int index = start; index < end; index++) {
            char character = source.charAt(index);
            if (Character.isLetterOrDigit(character)) {
                kept.append(character);
            }
        }
        // null keeps the input unchanged
        if (kept.length() == end - start) {
            return null;
        }
        return kept.toString();
    }

    private void configureNumericInputs() {
        // The key listener limits keyboard input to digits; the length filter caps account numbers
        // at 17 characters and mobile numbers at 12.
        accountNumber.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        accountNumber.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(17)});
        mobile.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        mobile.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(12)});
    }

    static void onBankDropdownFilter(Withdraw_points activity, ArrayAdapter<String> bankNameAdapter) {
        // Filtering with a null prefix makes ArrayAdapter's filter return the full list whatever
        // the field holds; the dropdown is shown only after that asynchronous filtering completes,
        // posted to the view's queue.
        bankNameAdapter.getFilter().filter(null, count -> activity.bankName.post(activity.bankName::showDropDown));
    }

    private void configureBankDropdown() {
        String[] banks = getResources().getStringArray(R.array.bank_name);
        ArrayAdapter<String> bankNameAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, banks);
        bankName.setAdapter(bankNameAdapter);
        // Threshold 0 together with the click and focus handlers below lets the list open without
        // typing.
        bankName.setThreshold(0);
        makeDropdownNonEditable(bankName);
        Runnable showDropdown = new ReceiptShareRunnable(5, this, bankNameAdapter);

        bankName.setOnClickListener(new ItemClickListener(showDropdown, 20));
        // Focus also opens the list, so moving into the field from the keyboard shows the choices
        // as a tap does.
        bankName.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                showDropdown.run();
            }
        });
        bankName.setOnItemClickListener((parent, view, position, id) -> {
            CharSequence selectedBank = (CharSequence) parent.getItemAtPosition(position);
            // Passing false sets the chosen text without filtering the list again against it.
            bankName.setText(selectedBank, false);
            bankNameLayout.setError(null);
            // Set explicitly so a picked bank counts as a user edit even though this text change
            // has no other effect on the flag.
            bankFormEdited = true;
        });
    }

    /**
     * The view argument is unused; the runnable alone opens the dropdown.
     */
    static void runClickAction(ReceiptShareRunnable showDropdown, View view) {
        showDropdown.run();
    }

    private void makeDropdownNonEditable(AutoCompleteTextView field) {
        // With no input type and no key listener nothing can be typed, but focusability stays on
        // so the focus listener can still open the list.
        field.setInputType(InputType.TYPE_NULL);
        field.setKeyListener(null);
        field.setLongClickable(false);
        field.setTextIsSelectable(false);
        field.setCursorVisible(false);
        field.setFocusable(true);
        field.setFocusableInTouchMode(true);
    }

    private void loadSession() {
        SharedPreferences dataShared = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An empty token means not signed in: fetchBankDetails sends nothing and validation
        // refuses to submit.
        token = dataShared.getString("TOKEN_1", "");
        String savedPersonName = dataShared.getString("person_name", null);
        String savedAccountNumber = dataShared.getString("acc_no", null);
        String savedIfsc = dataShared.getString("ifsc", null);
        String savedBankName = dataShared.getString("bank_name", null);
        String savedMobile = dataShared.getString("mobile", null);

        // Each field is touched only when a saved value exists; IFSC has all whitespace removed
        // and is upper-cased, e.g. " abcd 0123456 " becomes "ABCD0123456", before the IFSC filters
        // and watcher see it.
        populatingBankDetails = true;
        if (savedPersonName != null) personName.setText(savedPersonName);
        if (savedAccountNumber != null) accountNumber.setText(savedAccountNumber);
        if (savedIfsc != null) ifsc.setText(savedIfsc.replaceAll("\\s", "").toUpperCase(Locale.ROOT));
        if (savedBankName != null) bankName.setText(savedBankName, false);
        if (savedMobile != null) mobile.setText(savedMobile);
        populatingBankDetails = false;
    }

    private void watchForBankFormEdits(TextView field) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Any text change made outside a populating block is treated as a user edit.
                if (!populatingBankDetails) {
                    bankFormEdited = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void fetchBankDetails() {
        // Guard lets this be called safely at any point in the lifecycle.
        if (!isUiAlive()) {
            return;
        }

        if (TextUtils.isEmpty(token)) {
            bankDetailsStatus.setVisibility(View.GONE);
            return;
        }

        // The status line shows a loading message in the action color until the response or error
        // replaces it.
        showBankDetailsStatus(R.string.karma_withdraw_saved_details_loading, R.color.karma_sage_action);
        JSONObject payload = new JSONObject();
        try {
            payload.put("token", token);
        } catch (JSONException error) {
            showBankDetailsLoadFailure();
            return;
        }

        WithdrawResponseListener listener =
                new WithdrawResponseListener(this, WithdrawResponseListener.KIND_BANK_DETAILS);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                "https://api.backend.example/createacc/fetch_bank_details/",
                payload,
                listener,
                listener);
        // 5000 ms first timeout, up to 2 retries, each timeout growing by 1.5 times itself: 5000,
        // then 12500, then 31250 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.5F));
        request.setTag(BANK_DETAILS_REQUEST_TAG);
        // The same listener object handles both success and error for this request.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    static void onBankDetailsResponse(Withdraw_points activity, JSONObject response) {
        if (!activity.isUiAlive()) {
            return;
        }

        JSONArray data = response.optJSONArray("data");
        // A non-success status or empty data is treated as "no saved details" and simply hides the
        // status, unlike a malformed first entry, which is shown as a failure.
        if (!"success".equals(response.optString("status")) || data == null || data.length() == 0) {
            activity.bankDetailsStatus.setVisibility(View.GONE);
            return;
        }

        JSONObject bankDetails = data.optJSONObject(0);
        if (bankDetails == null) {
            activity.showBankDetailsLoadFailure();
            return;
        }

        // Only the first entry of data is used; the "loaded" status is shown even when user edits
        // prevented the overwrite.
        if (!activity.bankFormEdited) {
            activity.populateSavedBankDetails(bankDetails);
        }
        activity.showBankDetailsStatus(R.string.karma_withdraw_saved_details_loaded,
                R.color.karma_sage_action);
    }

    static void onBankDetailsError(Withdraw_points activity, VolleyError error) {
        if (!activity.isUiAlive()) {
            return;
        }

        activity.showBankDetailsLoadFailure();
    }

    private void populateSavedBankDetails(JSONObject bankDetails) {
        // Missing keys become empty strings, so every field is overwritten, including ones the
        // server left out.
        populatingBankDetails = true;
        personName.setText(bankDetails.optString("person_name", ""));
        bankName.setText(bankDetails.optString("bank_name", ""), false);
        accountNumber.setText(bankDetails.optString("acc_no", ""));
        ifsc.setText(bankDetails.optString("ifsc", "").toUpperCase(Locale.ROOT));
        mobile.setText(bankDetails.optString("mobile", ""));
        populatingBankDetails = false;
    }

    private void showBankDetailsLoadFailure() {
        showBankDetailsStatus(R.string.karma_withdraw_saved_details_failed, R.color.karma_danger);
    }

    private void showBankDetailsStatus(int messageResId, int colorResId) {
        // Message and color always change together, and the line is made visible even if it was
        // hidden earlier.
        bankDetailsStatus.setText(messageResId);
        bankDetailsStatus.setTextColor((ContextCompat.getColor(this, colorResId)));
        bankDetailsStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in screen order and stop at the first failure, whose field gets the error and
     * focus; null means "do not submit".
     */
    private WithdrawalRequest validateAndCollectRequest() {
        String amountText = safeText(amount).trim();
        String nameText = safeText(personName).trim();
        String bankText = safeText(bankName).trim();
        String accountText = safeText(accountNumber).trim();
        // IFSC gets the same fifth-character normalization as the live watcher, then whitespace is
        // removed and it is upper-cased, so a value set without passing the watcher is still
        // compared in canonical form.
        String ifscText = WithdrawalInputRules.normalizeIfscFifthCharacter(safeText(ifsc))
                .replaceAll("\\s", "")
                .toUpperCase(Locale.ROOT);
        String mobileText = safeText(mobile).trim();

        if (TextUtils.isEmpty(amountText)) {
            showFieldError(amountLayout, amount, R.string.karma_withdraw_error_amount_required);
            return null;
        }

        int amountValue;
        try {
            // Decimals and values beyond int range both land in the catch, e.g. "12.5" or
            // "99999999999"; a leading sign parses, so "-5" goes on to fail the minimum check.
            amountValue = Integer.parseInt(amountText);
        } catch (NumberFormatException e) {
            showFieldError(amountLayout, amount, R.string.karma_withdraw_error_amount_invalid);
            return null;
        }

        // Minimum withdrawal is 500: "499" is rejected, "500" passes.
        if (amountValue < 500) {
            showFieldError(amountLayout, amount, R.string.karma_withdraw_error_minimum);
            return null;
        }

        // Integer compared with a double balance: with 550.0 available, 550 passes and 600 fails.
        if (!Double.isNaN(availableEarnings) && amountValue > availableEarnings) {
            showFieldError(amountLayout, amount, R.string.karma_withdraw_error_available);
            return null;
        }

        if (TextUtils.isEmpty(nameText)) {
            showFieldError(personNameLayout, personName, R.string.karma_withdraw_error_name);
            return null;
        }

        if (TextUtils.isEmpty(bankText)) {
            showFieldError(bankNameLayout, bankName, R.string.karma_withdraw_error_bank);
            return null;
        }

        // Empty text passes isDigitsOnly, so the length check is what rejects it; 8 or more digits
        // are required.
        if (accountText.length() < 8
                || !TextUtils.isDigitsOnly(accountText)) {
            showFieldError(accountNumberLayout, accountNumber, R.string.karma_withdraw_error_account);
            return null;
        }

        if (!WithdrawalInputRules.isValidIfsc(ifscText)) {
            showFieldError(ifscLayout, ifsc, R.string.karma_withdraw_error_ifsc);
            return null;
        }

        // Mobile must be 10 to 12 digits, e.g. a 10-digit local number or a 12-digit number with a
        // country prefix.
        if (mobileText.length() < 10
                || mobileText.length() > 12
                || !TextUtils.isDigitsOnly(mobileText)) {
            showFieldError(mobileLayout, mobile, R.string.karma_withdraw_error_mobile);
            return null;
        }

        // The token is checked last, so field errors are reported even for a signed-out user.
        if (TextUtils.isEmpty(token)) {
            SafeToast.makeText(this, R.string.karma_withdraw_login_again, Toast.LENGTH_SHORT).show();
            return null;
        }

        // The keyboard is closed only when everything is valid, just before the confirmation
        // dialog appears.
        hideKeyboard();
        return new WithdrawalRequest(amountValue, nameText, bankText, accountText, ifscText, mobileText);
    }

    private void showFieldError(TextInputLayout layout, View field, int messageResId) {
        layout.setError(getString(messageResId));
        field.requestFocus();
    }

    private void clearErrorOnChange(TextView field, TextInputLayout layout) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Any change, including a programmatic one, clears that field's error.
                layout.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void showConfirmation(WithdrawalRequest request) {
        // The guard stops a dialog from opening on a closing screen or while a withdrawal is
        // already in flight.
        if (!isUiAlive() || submitting) {
            return;
        }

        AlertDialog.Builder confirm = new AlertDialog.Builder(this);
        confirm.setTitle(R.string.karma_withdraw_confirm_title);
        // The message shows the amount, bank and an account ending from WithdrawalInputRules
        // rather than the full account number.
        confirm.setMessage(getString(R.string.karma_withdraw_confirm_message,
                request.amount,
                request.bankName,
                WithdrawalInputRules.accountEnding(request.accountNumber)));
        // A null listener on cancel simply dismisses the dialog.
        confirm.setNegativeButton(R.string.karma_withdraw_cancel, null);
        confirm.setPositiveButton(R.string.karma_withdraw_confirm_action,
                (dialog, which) -> submitWithdrawal(request));
        AlertDialog confirmationDialog = confirm.create();
        tintDialogButtons(confirmationDialog);
        confirmationDialog.show();
    }

    private void submitWithdrawal(WithdrawalRequest request) {
        // Rechecked here because the dialog's confirm can fire after the screen started closing or
        // after a submission began.
        if (!isUiAlive() || submitting) {
            return;
        }

        setSubmitting(true);
        MySingleton.getInstance(getApplicationContext()).getRequestQueue()
                .cancelAll(BANK_DETAILS_REQUEST_TAG);
        Map<String, String> payload = new HashMap<>();
        payload.put("token", token);
        payload.put("person_name", request.personName);
        payload.put("bank_name", request.bankName);
        payload.put("ifsc", request.ifsc);
        payload.put("acc_no", request.accountNumber);
        // All values are sent as strings, including the integer amount.
        payload.put("amount", String.valueOf(request.amount));
        payload.put("mobile", request.mobile);

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.backend.example/createacc/withdraw/",
                new JSONObject(payload),
                new MultiTargetListener(7, this, request),
                new WithdrawResponseListener(this, 0));
        // 10000 ms timeout with no retries, so a timed-out withdrawal is never sent twice
        // automatically.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.5F));
        jsonRequest.setTag(WITHDRAW_REQUEST_TAG);

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonRequest);
    }

    static void onWithdrawResponse(
            Withdraw_points activity, WithdrawalRequest request, JSONObject response) {
        // No liveness check here; handleWithdrawalResponse performs it.
        activity.handleWithdrawalResponse(response, request);
    }

    static void onWithdrawError(Withdraw_points activity, VolleyError error) {
        if (!activity.isUiAlive()) {
            return;
        }

        activity.setSubmitting(false);
        // A timeout leaves the outcome unknown because the server may have processed the request,
        // so the user is sent to check the account instead of being told it failed.
        if (error instanceof TimeoutError) {
            activity.showUncertainResultDialog();
        } else {
            SafeToast.makeText(activity, R.string.karma_withdraw_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void handleWithdrawalResponse(JSONObject response, WithdrawalRequest request) {
        if (!isUiAlive()) {
            return;
        }

        // The submitting state is cleared before any outcome is shown, so the form is usable again
        // after every response.
        setSubmitting(false);
        // A missing status becomes "" and falls to the generic failure toast.
        String status = response.optString("status", "");
        switch (status) {
            case "ok":
                showSuccessDialog(request.amount);
                break;
            case "insufficient balance":
            // These three server statuses are all reported as the same amount-field error.
            case "more than 100":
            case "more than 500":
                showFieldError(amountLayout, amount, R.string.karma_withdraw_insufficient);
                break;
            default:
                SafeToast.makeText(this, R.string.karma_withdraw_failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void showSuccessDialog(int withdrawnAmount) {
        AlertDialog.Builder success = new AlertDialog.Builder(this);
        success.setTitle(R.string.karma_withdraw_success_title);
        success.setMessage(getString(R.string.karma_withdraw_success_message, withdrawnAmount));
        // Not cancelable, so the result dialogs can only be left through their positive button.
        success.setCancelable(false);
        success.setPositiveButton(R.string.karma_withdraw_done,
                new WithdrawDialogClickListener(this, WithdrawDialogClickListener.KIND_SUCCESS));
        AlertDialog resultDialog = success.create();
        tintDialogButtons(resultDialog);
        resultDialog.show();
    }

    private void showUncertainResultDialog() {
        AlertDialog.Builder uncertain = new AlertDialog.Builder(this);
        uncertain.setTitle(R.string.karma_withdraw_uncertain_title);
        uncertain.setMessage(R.string.karma_withdraw_uncertain_message);
        uncertain.setCancelable(false);
        uncertain.setPositiveButton(R.string.karma_withdraw_check_account,
                new WithdrawDialogClickListener(this, 1));
        AlertDialog uncertainDialog = uncertain.create();
        tintDialogButtons(uncertainDialog);
        uncertainDialog.show();
    }

    private void tintDialogButtons(AlertDialog dialog) {
        // Colors are applied in the show listener because getButton only returns buttons once the
        // dialog has been shown.
        dialog.setOnShowListener(new DialogShowListener(this, dialog, 5));
    }

    static void onDialogShow(Withdraw_points activity, AlertDialog dialog, DialogInterface ignored) {
        int positiveColor = ContextCompat.getColor(activity, R.color.karma_rose);
        int negativeColor = ContextCompat.getColor(activity, R.color.karma_plum);
        // Each button is null-checked because the success and uncertain dialogs have no negative
        // button.
        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor);
        }
        if (dialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(negativeColor);
        }
    }

    private void setSubmitting(boolean submittingState) {
        submitting = submittingState;
        // Disabling the button keeps repeated taps from reaching the confirmation while a request
        // is pending.
        submit.setEnabled(!submittingState);
        submit.setText(submittingState
                ? R.string.karma_withdraw_requesting
                : R.string.karma_withdraw_request);
        submitProgress.setVisibility(submittingState ? View.VISIBLE : View.GONE);
    }

    void navigateBack() {
        if (!isUiAlive()) {
            return;
        }

        // Leaving mid-request is refused with a toast, since onDestroy would cancel the pending
        // withdrawal request.
        if (submitting) {
            SafeToast.makeText(this, R.string.karma_withdraw_please_wait, Toast.LENGTH_SHORT).show();
            return;
        }

        BackNavigation.finishOrFallback(this, KarmaAccount.class);
    }

    private String safeText(TextView field) {
        CharSequence text = field.getText();
        // A null text becomes "", so callers can trim without checks.
        return text == null ? "" : text.toString();
    }

    private boolean isUiAlive() {
        // The atomic flag covers the moment inside onDestroy before the framework reports the
        // activity as destroyed.
        return !destroyed.get() && !isFinishing() && !isDestroyed();
    }

    @Override
    public void onDestroy() {
        // Set before cancelling so any callback already dispatched sees the screen as gone.
        destroyed.set(true);
        try {
            MySingleton.getInstance(getApplicationContext()).getRequestQueue()
                    .cancelAll(WITHDRAW_REQUEST_TAG);
            MySingleton.getInstance(getApplicationContext()).getRequestQueue()
                    .cancelAll(BANK_DETAILS_REQUEST_TAG);
        } catch (Throwable ignored) {
        }
        super.onDestroy();
    }

    static WindowInsetsCompat handleWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        // The root view is padded by the system-bar insets, and the insets are returned unconsumed
        // so child views still receive them.
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return windowInsets;
    }

    private static String formatMoney(double value) {
        // At most two decimals and no grouping, with US symbols so the separator is always a dot:
        // 1250.5 gives "1250.5", 1000.0 gives "1000", 99.999 gives "100".
        DecimalFormat format = new DecimalFormat(
                "0.##",
                DecimalFormatSymbols.getInstance(Locale.US));
        format.setGroupingUsed(false);
        return format.format(value);
    }

    private void hideKeyboard() {
        try {
            View focused = getCurrentFocus();
            if (focused != null) {
                InputMethodManager keyboard =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) {
                    keyboard.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Immutable snapshot of validated values, so the confirmation text and the posted payload use
     * exactly the same data even if the fields change while the dialog is open.
     */
    public static final class WithdrawalRequest {

        final int amount;
        final String personName;
        final String bankName;
        final String accountNumber;
        final String ifsc;
        final String mobile;

        public WithdrawalRequest(
                int amount,
                String personName,
                String bankName,
                String accountNumber,
                String ifsc,
                String mobile) {
            this.amount = amount;
            this.personName = personName;
            this.bankName = bankName;
            this.accountNumber = accountNumber;
            this.ifsc = ifsc;
            this.mobile = mobile;
        }
    }
}
