/*
 * Screen for requesting account deletion. handleAcceptClick posts the stored token as JSON through
 * the shared request queue, and a success status shows the server's scheduling message and
 * disables the accept button. The back gesture and navigateBack both leave through
 * BackNavigation.finishOrHome. Responses and errors are ignored once the activity is finishing or
 * destroyed, and onDestroy cancels this screen's queued requests by tag.
 */
package com.evvoro.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AppCompatActivity;

public class DeleteAccount extends AppCompatActivity {

  Button accept;
  Button cancel;
  TextView deadlineText;

  /**
   * Tag set on each request from this screen so onDestroy can cancel them together.
   */
  private static final String VOLLEY_TAG = "DeleteAccount";
  /**
   * Set in onDestroy and checked by isUiAlive, so responses delivered afterwards touch no views.
   */
  private final AtomicBoolean destroyed = new AtomicBoolean(false);

  /**
   * Adds system bar insets to padding captured once at creation. Starting from the saved base
   * values keeps repeated inset passes from stacking padding, and the insets are returned
   * unchanged.
   */
  static WindowInsetsCompat applyWindowInsets(
      int paddingLeft, int paddingTop, int paddingRight, int paddingBottom, View v, WindowInsetsCompat insets) {
    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
    v.setPadding(
        paddingLeft + systemBars.left,
        paddingTop + systemBars.top,
        paddingRight + systemBars.right,
        paddingBottom + systemBars.bottom);
    return insets;
  }

  private void deleteAccount() {
    if (!isUiAlive()) {
      return;
    }

    var preferences =
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // A missing token is sent as an empty string; the server response decides the outcome.
    String token = preferences.getString("TOKEN_1", "");

    var map = new HashMap<String, String>();
    map.put("token", token);

    JSONObject jsonObject = new JSONObject(map);
    // One DeleteAccountCallbacks instance is passed as the success listener and another as the
    // error listener.
    var jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(
        Request.Method.POST,
        "https://api.app.example/createacc/deleteacc/",
        jsonObject,
        new DeleteAccountCallbacks(this),
        new DeleteAccountCallbacks(this)
    );
    jsonObjectRequest.setTag(VOLLEY_TAG);
    MySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);
  }

  private boolean isUiAlive() {
    // Combines this screen's own flag with the platform's finishing and destroyed states.
    return !destroyed.get() && !isFinishing() && !isDestroyed();
  }

  void onDeleteResponse(JSONObject response) {
    if (!isUiAlive()) {
      return;
    }

    try {
      // getString throws when status is missing, which leads to the failure toast; any status
      // other than success shows nothing.
      String status = response.getString("status");
      if ("success".equals(status)) {
        // Without scheduled_for_display a generic summary string is shown; otherwise the returned
        // text is formatted into the scheduled message. Accept is then disabled so the request
        // cannot be sent again.
        String scheduled = response.optString("scheduled_for_display", "");
        String apiMessage =
            scheduled.isEmpty()
                ? getString(R.string.karma_privacy_summary_delete)
                : getString(R.string.karma_delete_account_scheduled, scheduled);
        deadlineText.setText(apiMessage);
        accept.setEnabled(false);
        SafeToast.makeText(getApplicationContext(), apiMessage, Toast.LENGTH_LONG).show();
      }
    } catch (JSONException e) {
      SafeToast.makeText(
              getApplicationContext(), R.string.karma_delete_account_request_failed, Toast.LENGTH_SHORT)
          .show();
    }
  }

  void onDeleteError(VolleyError error) {
    if (!isUiAlive()) {
      return;
    }
    SafeToast.makeText(
            getApplicationContext(), R.string.karma_delete_account_request_failed, Toast.LENGTH_SHORT)
        .show();
  }

  void handleAcceptClick(View v) {
    deleteAccount();
  }

  void navigateBack(View v) {
    BackNavigation.finishOrHome(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    EdgeToEdge.enable(this);
    setContentView(R.layout.activity_delete_account);
    View main = findViewById(R.id.main);
    int paddingLeft = main.getPaddingLeft();
    int paddingTop = main.getPaddingTop();
    int paddingRight = main.getPaddingRight();
    int paddingBottom = main.getPaddingBottom();
    // Keep the layout's own padding and add the system bar insets on top of it.
    ViewCompat.setOnApplyWindowInsetsListener(
        main, new WindowInsetsListener(paddingLeft, paddingTop, paddingRight, paddingBottom, 1));
    // Requests an inset pass now so the padding applies on the first layout.
    ViewCompat.requestApplyInsets(main);
    accept = findViewById(R.id.daaccept);
    cancel = findViewById(R.id.dadeny);
    deadlineText = findViewById(R.id.dacc3);

    accept.setOnClickListener(new DeleteAccountClickListener(this, 0));
    cancel.setOnClickListener(new DeleteAccountClickListener(this, 1));
    getOnBackPressedDispatcher()
        .addCallback(
            this,
            new OnBackPressedCallback(true) {
              @Override
              public void handleOnBackPressed() {
                BackNavigation.finishOrHome(DeleteAccount.this);
              }
            });
  }

  @Override
  public void onDestroy() {
    // The flag is set before cancelling, so callbacks that arrive during teardown are ignored.
    // Failures from cancelling are swallowed so super.onDestroy still runs.
    destroyed.set(true);
    try {
      MySingleton.getInstance(getApplicationContext()).getRequestQueue().cancelAll(VOLLEY_TAG);
    } catch (Throwable ignored) {
    }
    super.onDestroy();
  }
}
