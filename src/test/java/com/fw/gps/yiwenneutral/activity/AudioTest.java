/*
 * Robolectric tests of the voice clip screen: listing clips, asking a device to record, deleting,
 * retrying an unanswered command, downloading and playing a clip, and pulling for older clips.
 * Clips are counted from the list's adapter, and the device's reply arrives through the screen's
 * own polling. Playback is checked on the file in the app's external files directory. The last
 * test calls FileStore directly with a stream that fails partway through.
 */
package com.fw.gps.yiwenneutral.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.fw.audio.MListView;
import com.fw.gps.yiwenneutral.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import chat.FileStore;

import support.AppTest;

public class AudioTest extends AppTest {
    /**
     * Device 101 has clips on the platform; device 301 is opened only by the timeout test.
     */
    private Audio open() {
        return open(101);
    }

    private Audio open(int device) {
        signIn("fleet", "fleet2024", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Audio.class).putExtra("DeviceID", device);
        return Robolectric.buildActivity(Audio.class, intent).setup().get();
    }

    /**
     * The adapter holds one row more than there are clips, so 3 adapter rows mean 2 clips.
     */
    private static int clips(Audio screen) {
        return ((MListView) screen.findViewById(R.id.listview)).getAdapter().getCount() - 1;
    }

    @Test
    public void clipsListRecordAppearsAndDeleteAsked() throws Exception {
        Audio screen = open();
        waitFor(() -> clips(screen) == 2);
        assertEquals(2, clips(screen));
        screen.findViewById(R.id.btn_command).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Command sent");
        // Confirming the record dialog sends a REC command, the first entry in the platform's
        // commands.
        assertEquals("REC", platform.data.getJSONArray("commands").getJSONObject(0).getString("type"));
        // The device's new clip comes in with the next poll for new clips.
        waitFor(() -> clips(screen) == 3);
        assertEquals(3, clips(screen));

        MListView list = screen.findViewById(R.id.listview);
        // Position 1 is the first clip row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> clips(screen) == 2);
        // The delete must reach the platform, leaving 2 voices there as well as in the list.
        assertEquals(2, platform.data.getJSONArray("voices").length());
    }

    @Test
    public void aDeviceThatDoesNotAnswerIsAskedAgainWithoutHoldingTheScreen() throws Exception {
        // Device 301 has never reported, so it leaves the command unanswered.
        Audio screen = open(301);
        screen.findViewById(R.id.btn_command).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String timeout = screen.getString(R.string.commandsendtimeout);
        // Each round advances the main looper 5 seconds of virtual time for the delayed retries
        // and sleeps 100 ms of real time for background work, until the timeout toast shows or 8
        // real seconds pass.
        long end = System.currentTimeMillis() + 8000;
        while (!timeout.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
            Thread.sleep(100);
        }
        assertEquals(timeout, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTappedClipIsDownloadedOnceAndPlayed() throws Exception {
        Audio screen = open();
        waitFor(() -> clips(screen) == 2);
        MListView list = screen.findViewById(R.id.listview);
        // A clip is stored as Record/<device>_<id>.wav under the app's external files; this is the
        // path the first clip downloads to.
        File clip = new File(screen.getExternalFilesDir("files"), "Record/101_1.wav");
        // Gives ShadowMediaPlayer a 6000 ms duration for that path and no preparing delay, so
        // playing the file can succeed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(6000, 0));
        View item = list.getAdapter().getView(1, null, list);
        // An exact 480-pixel width and an unspecified height make the row measure its real height,
        // which the check below needs.
        item.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View row = item.findViewById(R.id.rl);
        // The tap target has a height and holds the clip's icon.
        assertTrue(row.getMeasuredHeight() > 0);
        assertTrue(((android.view.ViewGroup) row).indexOfChild(item.findViewById(R.id.iv_chatcontent)) >= 0);
        row.performClick();
        // The file exists from its first byte on, so the wait is for the whole clip to be written.
        waitFor(() -> clip.length() > 6 * 8000);
        assertTrue(clip.length() > 6 * 8000);
        long downloaded = clip.lastModified();
        // Backdating the file by 60 seconds lets a rewrite be seen: a second download would change
        // lastModified.
        clip.setLastModified(downloaded - 60000);
        row.performClick();
        // Half a second of real time plus an idle gives any second download the chance to run
        // before the date is checked.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(downloaded - 60000, clip.lastModified());
    }

    @Test
    public void pullingDownAsksForOlderClips() {
        Audio screen = open();
        waitFor(() -> clips(screen) == 2);
        MListView list = screen.findViewById(R.id.listview);
        // A press at y 10, a move to y 200 and a release pull the list down 190 pixels, which asks
        // for older clips; there are none, so the toast reads "No result".
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 200, 0));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No result", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadBrokenOffIsNotKeptAsAClip() {
        // Yields 5000 bytes of 1 and then throws, as a connection dropped mid-download would.
        InputStream broken = new InputStream() {
            int sent;
            public int read() throws IOException {
                if (sent++ < 5000)
                    return 1;
                throw new IOException("connection reset");
            }
        };
        // A failed stream makes saveStream return null and leaves no file behind under that name.
        assertNull(new FileStore().saveStream("Record/", "101_9.wav", broken));
        assertFalse(new FileStore().fileExists("Record/101_9.wav"));
    }
}
