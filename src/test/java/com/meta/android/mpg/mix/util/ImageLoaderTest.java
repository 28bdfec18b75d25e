/*
 * Drives ImageLoader against a real Glide instance inside Robolectric, using a small red PNG
 * written to a temporary folder as the source. display must fire the start callback before
 * success, hand over a bitmap whose pixels are red, and set a drawable on the view. preload must
 * leave something in Glide's memory cache. Both tests wait by pumping the main looper, where
 * results are delivered, and Glide is torn down after each test so its engine and cache state do
 * not carry over.
 */
package com.meta.android.mpg.mix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.MemoryCache;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Glide is a process-wide singleton. Without tearing it down, a memory cache filled by one
        // test would already be non-empty when the preload check runs in the next.
        Glide.tearDown();
    }

    /**
     * Writes an 8x8 opaque red bitmap as lossless PNG and returns its path, so any decoded pixel
     * must read exactly Color.RED.
     */
    private String redPng() throws Exception {
        File file = tmp.newFile("red.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks. It gives up
     * after roughly five seconds without failing, and the caller's assertions then report the
     * timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void displayPutsALocalImageIntoTheViewAndCallsBack() throws Exception {
        ImageView view = new ImageView(app);
        // Gives the view a known size matching the 8x8 image.
        view.setLayoutParams(new ViewGroup.LayoutParams(8, 8));
        final List<String> calls = new ArrayList<>();
        final Bitmap[] loaded = new Bitmap[1];
        ImageLoader.display(view, redPng(), 0, "mpg_default_head", "mpg_default_head", new ImageLoader.ImageCallback() {
            @Override
            public void onLoadSuccess(Bitmap resource) {
                calls.add("success");
                loaded[0] = resource;
            }

            @Override
            public void onLoadFailed() {
                calls.add("failed");
            }

            @Override
            public void onLoadStart() {
                calls.add("start");
            }
        });
        // Waiting for more than one call lets the start callback and the terminal callback both
        // arrive. Asserting the exact list then also rules out a failure or a repeated start.
        await(() -> calls.size() > 1);
        assertEquals("[start, success]", calls.toString());
        assertEquals(Color.RED, loaded[0].getPixel(4, 4));
        assertNotNull(view.getDrawable());
    }

    @Test
    public void preloadLoadsTheImageIntoTheMemoryCache() throws Exception {
        // Read by reflection from the Glide instance's memoryCache field. getCurrentSize stays 0
        // until a loaded resource is stored there.
        MemoryCache cache = ReflectionHelpers.getField(Glide.get(app), "memoryCache");
        ImageLoader.preload(redPng(), 8, 8);
        await(() -> cache.getCurrentSize() > 0);
        assertTrue(cache.getCurrentSize() > 0);
    }
}
