/*
 * Shows a fixed privacy screen inflated from a layout, with no state or logic of its own.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lorneto.kwendeals.R;

public class PrivacyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view.
        return inflater.inflate(R.layout.activity_privacy, container,false);
    }
}
