package com.elrilin.screenongreetersoundboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.elrilin.freetennisbettingtips.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tipsserver.TipsServer;

/**
 * The app's start (README: mvn -q test -Dtest=AppStart): runs MainActivity in Robolectric as the system
 * would, against the tips server stand-in, writes the screen to target/screen.png and prints the rows
 * that the free tips list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Needs the project root as the working directory, because the data path and target/screen.png
     * are both relative.
     */
    @Test
    public void start() throws Exception {
        TipsServer server = Harness.startServer(Harness.DATA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        // The lists fill only after the server answers on another thread. Both checks are needed:
        // an adapter can be set before any row is laid out.
        Harness.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

        View screen = activity.getWindow().getDecorView();
        // Takes its size from the decor view, so setup() must already have laid the window out. A
        // zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("row " + i + ": | " + String.join(" | ", Harness.row(list, i)));
        }
        server.stop();
    }
}
