package com.elrilin.screenongreetersoundboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

    @Test
    public void start() throws Exception {
        TipsServer server = Harness.startServer(Harness.DATA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        Harness.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
        int[] fields = {R.id.tarihTextView, R.id.turnuvaTextView, R.id.macTextView, R.id.tahminTextView, R.id.oranTextView};
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder line = new StringBuilder("row " + i + ":");
            for (int field : fields) {
                line.append(" | ").append(((TextView) row.findViewById(field)).getText());
            }
            System.out.println(line);
        }
        server.stop();
    }
}
