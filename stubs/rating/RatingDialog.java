// Stand-in for the rating library's dialog: a small working rating dialog with five star buttons
// and a "Later" button, built in code (no layout resources).
package rating;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tapping star n closes the dialog, remembers that the user rated and reports
 * onRatingSelected(n). A rating at or above the threshold then opens the app's store page; a lower
 * one opens an e-mail to the feedback address. "Later" reports onRateLater, and cancelling (when
 * cancelable) reports onRatingDismissed(0).
 */
public class RatingDialog {
    private static final String PREFS = "rating_dialog";
    private static final String KEY_COUNT = "show_count";
    private static final String KEY_RATED = "rated";

    private final Context context;
    private final String email;
    private String title;
    private String message;
    private boolean cancelable = true;
    private int threshold = 3;
    private int accentColor = Color.rgb(255, 193, 7);
    private RatingListener ratingListener;
    private ReviewListener reviewListener;
    private AlertDialog dialog;

    public RatingDialog(Context context, String email) {
        this.context = context;
        this.email = email;
    }

    public RatingDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public RatingDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public RatingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public RatingDialog setThreshold(int threshold) {
        this.threshold = threshold;
        return this;
    }

    public RatingDialog setRatingListener(RatingListener ratingListener) {
        this.ratingListener = ratingListener;
        return this;
    }

    public RatingDialog setReviewListener(ReviewListener reviewListener) {
        this.reviewListener = reviewListener;
        return this;
    }

    public RatingDialog setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }

    /**
     * Counts one call in the dialog's own preferences and shows the dialog when the count has
     * reached times and the user has not rated yet. "Later" starts the count again from zero, so
     * the dialog is due again after times more calls; after a rating it never shows again.
     * Returns whether the dialog was shown.
     */
    public boolean showIfNeeded(int times) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_RATED, false)) {
            return false;
        }
        int count = prefs.getInt(KEY_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_COUNT, count).apply();
        if (count < times) {
            return false;
        }
        show();
        return true;
    }

    private void show() {
        LinearLayout stars = new LinearLayout(context);
        stars.setOrientation(LinearLayout.HORIZONTAL);
        stars.setGravity(Gravity.CENTER);
        for (int i = 1; i <= 5; i++) {
            final int rating = i;
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(36);
            star.setTextColor(accentColor);
            star.setPadding(8, 8, 8, 8);
            star.setContentDescription(rating + (rating == 1 ? " star" : " stars"));
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStarChosen(rating);
                }
            });
            stars.addView(star);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setView(stars)
                .setCancelable(cancelable)
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                .putInt(KEY_COUNT, 0).apply();
                        if (reviewListener != null) {
                            reviewListener.onRateLater();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        if (ratingListener != null) {
                            ratingListener.onRatingDismissed(0);
                        }
                    }
                });
        dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(accentColor);
    }

    private void onStarChosen(int rating) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_RATED, true).apply();
        dialog.dismiss();
        if (rating >= threshold) {
            openStore();
        } else {
            sendFeedback();
        }
        if (ratingListener != null) {
            ratingListener.onRatingSelected(rating);
        }
    }

    private void openStore() {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startQuietly(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    private void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
        startQuietly(intent);
    }

    private void startQuietly(Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can handle it; the rating has been reported already.
        }
    }
}
