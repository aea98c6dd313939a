/*
 * Runs the app's launch path under Robolectric with native graphics: SplashActivity loads and
 * decrypts its config from the backend that AppHarness starts, then starts MainTab, whose offer
 * list is filled from the same backend. AppConfig holds this config in static fields, so setUp
 * resets it before each run. The test prints the visible offer and drawer texts and writes a PNG
 * of the main window.
 */
package com.lorneto.kwendeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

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
        // The lambda yields null until the splash has started its next screen; the intent it
        // returns is then used to build MainTab.
        Intent next = AppHarness.waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
        // the stand-in's config (promo text, tab count) was decrypted and applied
        assertEquals("https://chat.example/join", AppConfig.promoText);
        assertTrue(AppConfig.showExitAd);

        MainTab main = Robolectric.buildActivity(MainTab.class, next).setup().get();
        RecyclerView offers = main.findViewById(R.id.recyclerView);
        // The adapter is attached and filled only after the backend replies, so the test waits for
        // at least one item before reading sectionList.
        AppHarness.waitFor(() -> offers.getAdapter() != null && offers.getAdapter().getItemCount() > 0);
        assertEquals("Weekend Deals", AppConfig.sectionList.get(0).title);

        // An item count above zero does not mean the rows are bound yet; waiting for the title
        // text means texts() reads rendered rows.
        AppHarness.waitFor(() -> AppHarness.texts(offers).contains("Weekend Deals"));
        System.out.println("Main screen offers: " + AppHarness.texts(offers));
        System.out.println("Main screen drawer: " + AppHarness.texts(main.findViewById(R.id.navList)));
        saveScreenshot(main.getWindow().getDecorView());
    }

    private static void saveScreenshot(View root) throws Exception {
        // A view that has not been laid out has zero width or height, and createBitmap rejects
        // zero sizes, so each side is raised to at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // the target folder does not exist.
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}
