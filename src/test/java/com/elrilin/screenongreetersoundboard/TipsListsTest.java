/*
 * Checks how the free, old and premium lists render what the local tips server answers. It also
 * checks how each page's pull to refresh handles a lost network, a stopped server, an error answer
 * or a notice. Each test starts its own server through start, using either the shared data file or
 * a temp file written for that test, and stopServer shuts it down. start returns once setup ends
 * while the lists fill in asynchronously, so tests wait for adapters before reading rows.
 */
package com.elrilin.screenongreetersoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.elrilin.freetennisbettingtips.R;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tipsserver.TipsServer;

@RunWith(RobolectricTestRunner.class)
public class TipsListsTest {

    private TipsServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity start(Path data) throws Exception {
        server = Harness.startServer(data);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Inflates a fresh row and reads its status view's colour. The cast requires that background
     * to be a plain ColorDrawable.
     */
    private static int statusColour(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((ColorDrawable) row.findViewById(R.id.durumView).getBackground()).getColor();
    }

    @Test
    public void eachListShowsTheServersRowsWithTheirStatusColours() throws Exception {
        MainActivity activity = start(Harness.DATA);
        ListView free = activity.findViewById(R.id.listView);
        ListView old = activity.findViewById(R.id.oldListView);
        ListView premium = activity.findViewById(R.id.preListView);
        // All three lists load at start-up, premium included, so every adapter is awaited before
        // any row is read.
        Harness.waitFor(() -> free.getAdapter() != null && old.getAdapter() != null && premium.getAdapter() != null);

        // Free row 1 is the second free line of the data file, because the server keeps file
        // order. Its five shown texts are joined in Harness.row's order.
        assertEquals(2, free.getAdapter().getCount());
        assertEquals(String.join("|", "2026-12-12", "Challenger North", "Player C - Player D", "Over 21.5 games", "1.90"),
                String.join("|", Harness.row(free, 1)));
        assertEquals("Player E - Player F", Harness.row(old, 0)[2]);
        assertEquals("Indoor Open", Harness.row(premium, 0)[1]);
        // The old rows take the yesil and kirmizi colours and free row 0 takes mavi, so each row's
        // status field selects its colour.
        assertEquals(ContextCompat.getColor(activity, R.color.yesil), statusColour(old, 0));
        assertEquals(ContextCompat.getColor(activity, R.color.kirmizi), statusColour(old, 1));
        assertEquals(ContextCompat.getColor(activity, R.color.mavi), statusColour(free, 0));
        assertEquals("-7641202422754678171", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNoticeAnswerShowsTheWarningAndNoTips() throws Exception {
        // The only line is an old-list notice, so the server answers that notice with an empty
        // tips array. The page shows a warning dialog and never sets an adapter on the old list.
        Path data = Files.createTempFile("tips", ".tsv");
        Files.writeString(data, "old\tnotice\tclosed today\n");
        MainActivity activity = start(data);
        Harness.waitFor(() -> Harness.latestDialog() != null && Harness.latestDialog().getAlertType() == SweetAlertDialog.WARNING_TYPE);
        assertNull(((ListView) activity.findViewById(R.id.oldListView)).getAdapter());
    }

    @Test
    public void refreshWithoutNetworkShowsTheError() throws Exception {
        MainActivity activity = start(Harness.DATA);
        // The network is dropped only after start, so the initial loads are unaffected and only
        // the refresh meets it.
        Harness.disconnect();
        Harness.pull(activity.findViewById(R.id.oldswiperefresh));
        SweetAlertDialog dialog = Harness.latestDialog();
        assertEquals(SweetAlertDialog.ERROR_TYPE, dialog.getAlertType());
        assertEquals("-7641206425664198043", dialog.getTitleText());
    }

    @Test
    public void refreshAgainstAStoppedServerShowsTheError() throws Exception {
        MainActivity activity = start(Harness.DATA);
        ListView free = activity.findViewById(R.id.listView);
        Harness.waitFor(() -> free.getAdapter() != null);
        // The server stops after the free list has loaded. The refresh shows its progress dialog
        // and then an error dialog, while the two rows already loaded stay in the list.
        server.stop();
        Harness.pull(activity.findViewById(R.id.swiperefresh));
        SweetAlertDialog loading = Harness.latestDialog();
        assertEquals(SweetAlertDialog.PROGRESS_TYPE, loading.getAlertType());
        Harness.waitFor(() -> Harness.latestDialog() != loading);
        assertEquals("-7641201971783112091", Harness.latestDialog().getTitleText());
        assertEquals(2, free.getAdapter().getCount());
    }

    @Test
    public void aRefreshAnsweredWithAnErrorPageOrANoticeClosesTheLoadingDialog() throws Exception {
        Path data = Files.createTempFile("tips", ".tsv");
        // A temp copy can be deleted and rewritten without touching the shared data file.
        Files.copy(Harness.DATA, data, StandardCopyOption.REPLACE_EXISTING);
        MainActivity activity = start(data);
        int[] lists = {R.id.listView, R.id.oldListView, R.id.preListView};
        for (int list : lists) {
            Harness.waitFor(() -> ((ListView) activity.findViewById(list)).getAdapter() != null);
        }
        int[] pages = {R.id.swiperefresh, R.id.oldswiperefresh, R.id.preswiperefresh};
        // With the file gone, the server's read throws and it answers 500 with the exception text.
        // Each page's loading dialog must still close after that failure.
        Files.delete(data);
        for (int page : pages) {
            Harness.pull(activity.findViewById(page));
            SweetAlertDialog loading = Harness.latestDialog();
            Harness.waitFor(() -> !loading.isShowing());
        }
        // Every list now gets only a notice, so each refresh must close its loading dialog and end
        // on a warning dialog.
        Files.writeString(data, "free\tnotice\tx\nold\tnotice\tx\npremium\tnotice\tx\n");
        for (int page : pages) {
            Harness.pull(activity.findViewById(page));
            SweetAlertDialog loading = Harness.latestDialog();
            Harness.waitFor(() -> !loading.isShowing() && Harness.latestDialog().getAlertType() == SweetAlertDialog.WARNING_TYPE);
        }
    }
}
