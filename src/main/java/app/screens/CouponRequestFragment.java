/*
 * Collects a coupon request (description, WhatsApp number, email), checks the fields in order and
 * posts them as form parameters to the coupon_req.php endpoint. Each check hides its error text
 * once it passes, and the first failing field stops the send. The server's status is shown through
 * showResultDialog, which swaps any open dialog for a success or failure one; success returns to
 * the home screen.
 */
package app.screens;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

import app.config.AppConfig;
import app.config.HttpPoster;
import app.config.ResponseHandler;

public class CouponRequestFragment extends Fragment implements View.OnClickListener{

    // fragment view
    View rootView;
    /**
     * result dialog shown after a request
     */
    AlertDialog dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_req_coupon, container, false);
        // Only this button is registered, so onClick ignores every other view.
        rootView.findViewById(R.id.btn_send_coupon_request).setOnClickListener(this);


        return  rootView;
    }



    /**
     * Validate email format
     */
    public boolean isValidEmail(CharSequence emailValue) {
        return !TextUtils.isEmpty(emailValue) && Patterns.EMAIL_ADDRESS.matcher(emailValue).matches();
    }


    /**
     * Alert dialog for showing the request result
     */
    public void showResultDialog(final String status) {
        // Uses rootView's context, so onCreateView must have run before a result arrives.
        final AlertDialog.Builder builder = new AlertDialog.Builder(rootView.getContext());
        // A reply to an earlier tap replaces its dialog, so only one is ever open.
        if (dialog != null) dialog.dismiss();
        // The group only supplies layout params to inflate; with attachToRoot false nothing is
        // added to it.
        ViewGroup viewGroup = (ViewGroup) rootView.findViewById(android.R.id.content);

        // Only the exact, case-sensitive "ok" counts as success; any other status shows the
        // failure dialog, and a null status throws here.
        if(status.equals("ok")) {

            View dialogView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.alert_request_sent, viewGroup, false);
            View okButton = dialogView.findViewById(R.id.btn_alert_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses whichever dialog the field refers to, which is the one most recently
                    // created.
                    dialog.dismiss();
                    MainTab.instance.openHome(false);
                }
            });


            builder.setView(dialogView);
            dialog = builder.create();
            dialog.show();

        }
        else {
            View dialogView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.alert_request_failed, viewGroup, false);
            View okButton = dialogView.findViewById(R.id.btn_alert_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The form is left filled, so the user can correct it and tap send again.
                    dialog.dismiss();
                }
            });


            builder.setView(dialogView);
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_send_coupon_request) {

            EditText editTextDesc = (EditText) rootView.findViewById(R.id.editTextDesc);
            EditText editTextWhatsApp = (EditText) rootView.findViewById(R.id.editTextWhatsApp);
            EditText editTextEmail = (EditText) rootView.findViewById(R.id.editTextEmail);

            // desc is required; only the first invalid field is reported
            if(editTextDesc.getText().toString().isEmpty()) {
                rootView.findViewById(R.id.txt_invalid_desc).setVisibility(View.VISIBLE);
                return;
            }
            // Hiding here clears an error shown by an earlier tap once the field is fixed.
            rootView.findViewById(R.id.txt_invalid_desc).setVisibility(View.GONE);

            // whatsapp is required
            if(editTextWhatsApp.getText().toString().isEmpty()) {
                // Only emptiness is checked; any non-blank text is accepted as a number.
                rootView.findViewById(R.id.txt_invalid_whatsapp).setVisibility(View.VISIBLE);
                return;
            }
            rootView.findViewById(R.id.txt_invalid_whatsapp).setVisibility(View.GONE);

            // email is required
            if(!isValidEmail(editTextEmail.getText().toString())) {
                rootView.findViewById(R.id.txt_invalid_email).setVisibility(View.VISIBLE);
                return;
            }
            rootView.findViewById(R.id.txt_invalid_email).setVisibility(View.GONE);


            // Uri.Builder percent-encodes each value, so '&' or '=' in the description cannot
            // split a parameter.
            Uri.Builder requestParameters = new Uri.Builder().appendQueryParameter("email",
                    editTextEmail.getText().toString()).
                    appendQueryParameter("whats",editTextWhatsApp.getText().toString()).
                    appendQueryParameter("desc",editTextDesc.getText().toString());



            // A new handler and poster are made for every tap that passes validation; nothing
            // blocks repeat taps while a request is pending.
            ResponseHandler responseHandler = new ResponseHandler(this, "couponReq", Looper.getMainLooper());
            HttpPoster poster = new HttpPoster(responseHandler);
            poster.postForm(AppConfig.baseUrl + getResources().getString(R.string.amz_url) + "coupon_req.php", requestParameters);
        }
    }
}
