/*
 * Builds an informational screen and gives each listed text view the shared typeface from MainTab.
 * Three rows act as buttons: one opens this app's store listing, and the other two hand off to
 * MainTab's more-apps and about-us screens. onCreateView registers this fragment as the click
 * listener on those rows, and onClick dispatches by view id, ignoring any other id.
 */
package app.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorneto.kwendeals.MainTab;
import com.lorneto.kwendeals.R;

public class AdWithUsFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_adwith_rate) {
            openStoreListing();
        } else if (id == R.id.layout_adwith_ourProgs) {
            // MainTab.instance is a static reference, so these two taps depend on the main
            // activity having set it.
            MainTab.instance.openMoreApps();
        } else if (id == R.id.layout_adwith_privacy) {
            MainTab.instance.openAboutUs();
        }
    }

    private void openStoreListing() {
        // getActivity() is used without a check, so this runs only while the fragment is attached.
        // The package name becomes the id in both the market and web URIs.
        String packageName = getActivity().getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            // A market URI opens only if some installed app handles it; otherwise startActivity
            // throws ActivityNotFoundException and the catch takes over.
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No store app installed: open the store page in a browser instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_ad_with_us, container, false);
        ((TextView) v.findViewById(R.id.txt_toad_title)).setTypeface(MainTab.arabicTypeface);
        ((TextView) v.findViewById(R.id.txt_toad_0)).setTypeface(MainTab.arabicTypeface);

        ((TextView) v.findViewById(R.id.txt_adwith_1)).setTypeface(MainTab.arabicTypeface);
        ((TextView) v.findViewById(R.id.txt_adwith_2)).setTypeface(MainTab.arabicTypeface);
        ((TextView) v.findViewById(R.id.txt_adwith_3)).setTypeface(MainTab.arabicTypeface);

        ((TextView) v.findViewById(R.id.txt_adwith_5)).setTypeface(MainTab.arabicTypeface);
        ((TextView) v.findViewById(R.id.txt_adwith_7)).setTypeface(MainTab.arabicTypeface);
        ((TextView) v.findViewById(R.id.txt_adwith_8)).setTypeface(MainTab.arabicTypeface);

        ((TextView) v.findViewById(R.id.txt_adwith_ourprogs)).setTypeface(MainTab.arabicTypeface);
        ((TextView) v.findViewById(R.id.txt_adwith_rate)).setTypeface(MainTab.arabicTypeface);
        ((TextView) v.findViewById(R.id.txt_adwith_privacy)).setTypeface(MainTab.arabicTypeface);

        // Listeners go on the surrounding layouts, so a tap anywhere in the row counts. These ids
        // must match the ones onClick compares against.
        v.findViewById(R.id.layout_adwith_rate).setOnClickListener(this);
        v.findViewById(R.id.layout_adwith_ourProgs).setOnClickListener(this);
        v.findViewById(R.id.layout_adwith_privacy).setOnClickListener(this);

        return v;
    }
}
