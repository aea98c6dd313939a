package com.lorneto.kwendeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;

/**
 * The start job, and the README's start command: from SplashActivity with the backend stand-in
 * running to the main screen with the stand-in's offers. Prints what the main screen shows and saves
 * a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHarness.resetApp();
        AppHarness.backend();
    }

    @Test
    public void splashDecryptsConfigAndMainTabShowsOffers() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppHarness.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
        // the stand-in's config (promo text, tab count) was decrypted and applied
        assertEquals("https://chat.example/join", AppConfig.promoText);
        assertTrue(AppConfig.showExitAd);

        MainTab main = Robolectric.buildActivity(MainTab.class, next).setup().get();
        RecyclerView offers = main.findViewById(R.id.recyclerView);
        AppHarness.waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() > 0);
        assertEquals("Weekend Deals", AppConfig.sectionList.get(0).title);

        List<String> shown = new ArrayList<>();
        AppHarness.waitFor(() -> {
            shown.clear();
            collectTexts(offers, shown);
            return !shown.isEmpty();
        });
        assertTrue(shown.contains("Weekend Deals"));
        System.out.println("Main screen offers: " + shown);
        List<String> drawer = new ArrayList<>();
        collectTexts((ListView) main.findViewById(R.id.navList), drawer);
        System.out.println("Main screen drawer: " + drawer);
        saveScreenshot(main.getWindow().getDecorView());
    }

    private static void collectTexts(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) into.add(text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), into);
        }
    }

    private static void saveScreenshot(View root) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
