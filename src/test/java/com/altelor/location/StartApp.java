/*
 * Draws the home screen after start-up into an image. Once markers appear, the window's decor view
 * is measured exactly at its current size, laid out and drawn into an ARGB_8888 bitmap, which is
 * written as a PNG. GraphicsMode NATIVE makes Robolectric render real pixels into that bitmap. The
 * visible text is printed by walking the view tree depth first.
 */
package com.altelor.location;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altelor.location.ui.HomeActivity;
import com.altelor.location.ui.WelcomActivity;
import com.xmch.xmcharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): the stub server, WelcomActivity -> HomeActivity, a location fix near
 * the seeded stations, the markers; prints what the screen shows and saves it as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

    @Test
    public void start() throws Exception {
        // The port was set by AppHarness's @Before before this test body runs.
        System.out.println("stub server on http://127.0.0.1:" + port);
        grantLocation();
        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        HomeActivity home = next(welcome);
        System.out.println("started " + home.getClass().getSimpleName());
        fix(LAT, LNG);
        View map = home.findViewById(R.id.mapview);
        // Any marker is enough here; the screen is captured as soon as the first ones are drawn.
        waitFor(() -> !markers(map).isEmpty());
        System.out.println("markers on the map: " + markers(map).size());
        print(home.getWindow().getDecorView(), "");
        View root = home.getWindow().getDecorView();
        // The exact measure specs pin the layout to the window's existing size, so the bitmap
        // below has matching dimensions.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/home.png");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out so only visible words are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
