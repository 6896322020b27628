package com.elrilin.screenongreetersoundboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elrilin.freetennisbettingtips.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tipsserver.TipsServer;

/** Starts the tips server stand-in for the app, lets the app's callbacks run, and reaches its parts. */
final class Harness {

    /**
     * Resolved against the working directory, so the tests must run from the project root.
     */
    static final Path DATA = Paths.get("stubs/tipsserver/tips.tsv");

    private Harness() {
    }

    /** Serves the data on a free port of this machine and points the app's tips.server setting at it. */
    static TipsServer startServer(Path data) throws IOException {
        // Port 0 lets the system pick a free port, so runs on one machine don't clash.
        TipsServer server = new TipsServer(0, data);
        System.setProperty("tips.server", server.url());
        return server;
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock limit of 10 000 ms, whatever the looper's clock does.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Sleeping lets the server and background threads work in real time. Idling moves the
            // paused looper clock 100 ms per round, so delayed posts also come due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // Fails rather than returning null when the fragment manager holds no fragment of that
        // type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Takes the device off the network. */
    static void disconnect() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app sees no connection on its next check.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Pulls to refresh: calls the listener that the page set. */
    static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // Reaches the layout's private listener field by name. If the library renames it this
        // throws, and a page that set no listener gives a NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The texts that a list row shows, in TipsAdapter's field order. */
    static String[] row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, independent of what is on
        // screen.
        View row = list.getAdapter().getView(position, null, list);
        // This order is what TipsListsTest compares whole rows against.
        int[] ids = {R.id.tarihTextView, R.id.turnuvaTextView, R.id.macTextView, R.id.tahminTextView, R.id.oranTextView};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) row.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    static SweetAlertDialog latestDialog() {
        // Null when no dialog has been shown. A ClassCastException if the latest dialog is another
        // kind.
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // Looks only at the runtime class's own fields, not those of its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
