/*
 * Drives the song list and the Karaoke screen under Robolectric, using the three songs of
 * assets/data.csv. Each song gets a fixed 10 s length from the media info provider set before
 * every test. Time passes only through idle on the main looper and touches go through tap, so
 * delayed work such as the progress tick and the song's end runs only when a test advances the
 * clock. Recording tests first grant both permissions. They then check the recorder shadow's state
 * alongside Karaoke's own isRecording flag, and create the output file themselves before anything
 * deletes it.
 */
package com.calravan.angelina;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calravan.angelina.model.Lagu;
import com.calravan.angelina.model.Rekaman;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class KaraokeTest {
    /**
     * Set before each test, so every player Karaoke creates, including those opened by next or
     * previous, gets the 10000 ms length; with it, 1000 ms played is 10% of the bar.
     */
    @Before
    public void songsLastTenSeconds() {
        // Stands in for the device's decoder: every song and recording lasts 10 s.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /**
     * Passes the song index in the extra "id", as the list sends it; setup() runs create, start
     * and resume, so the song is already playing when this returns.
     */
    static Karaoke open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Karaoke.class).putExtra("id", id);
        return Robolectric.buildActivity(Karaoke.class, intent).setup().get();
    }

    /**
     * Moves the main looper's clock forward by millis and runs each task due by then; idle(0) runs
     * only what is already due, such as work a click posted.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a bar at a fraction of its width, as a finger does: down, then up at the same point. */
    static void tap(View bar, float fraction) {
        // x is in the bar's own pixels, so 0.5 is its middle; a y of 1 keeps the touch inside its
        // height.
        float x = bar.getWidth() * fraction;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        // Runs any work the touch posted before the caller checks the result.
        idle(0);
    }

    @Test
    public void startButtonOpensSongListAndPickedSongOpensKaraoke() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher is AwalLogu, so this test follows the path a user takes from the
        // start screen.
        assertEquals(AwalLogu.class.getName(), launch.getComponent().getClassName());
        AwalLogu awal = Robolectric.buildActivity(AwalLogu.class, launch).setup().get();
        awal.findViewById(R.id.mulai).performClick();
        Intent toList = shadowOf(awal).getNextStartedActivity();
        assertEquals(CiboLogu.class.getName(), toList.getComponent().getClassName());

        CiboLogu list = Robolectric.buildActivity(CiboLogu.class, toList).setup().get();
        ListView songs = list.findViewById(R.id.daftarlagu);
        // One row for each song line after the header of data.csv.
        assertEquals(3, songs.getAdapter().getCount());
        shadowOf(songs).performItemClick(2);
        Intent toKaraoke = shadowOf(list).getNextStartedActivity();
        // The row position is the extra itself, so row 2 opens the third song.
        assertEquals(2, toKaraoke.getIntExtra("id", -1));

        Karaoke karaoke = Robolectric.buildActivity(Karaoke.class, toKaraoke).setup().get();
        // The list row and Karaoke's title are both built as band - title, so the two match.
        assertEquals(songs.getAdapter().getItem(2), text(karaoke, R.id.lagu));
    }

    @Test
    public void openingSongPlaysItWithLyricsBannerAnimationAndProgress() {
        Karaoke karaoke = open(1);
        assertEquals("Senja Ria - Hujan Sore", text(karaoke, R.id.lagu));
        assertTrue(text(karaoke, R.id.lirik).startsWith("Hujan turun di sore hari\n"));
        assertTrue(karaoke.karaokePlayer.isPlaying());
        assertTrue(karaoke.animationDrawable.isRunning());
        LinearLayout ads = karaoke.findViewById(R.id.layoutadView);
        // Karaoke puts the banner into this layout as its first child.
        assertTrue(ads.getChildAt(0) instanceof AdView);

        // Moved once a second, to the position as a percentage of the duration.
        idle(1000);
        // After 1000 ms of the 10000 ms song, the bar reads 10.
        assertEquals(10, karaoke.seekBar.getProgress());
        // At 1900 ms the position would be 19%, but the next tick is not due until 2000 ms, so the
        // bar still shows 10.
        idle(900);
        assertEquals(10, karaoke.seekBar.getProgress());
    }

    @Test
    public void playButtonPausesAndResumes() {
        Karaoke karaoke = open(0);
        // Pausing swaps the button to the play icon and resuming swaps it back to pause, so the
        // icon shows what the next tap does.
        karaoke.playButton.performClick();
        assertFalse(karaoke.karaokePlayer.isPlaying());
        assertEquals(android.R.drawable.ic_media_play, shadowOf(karaoke.playButton.getBackground()).getCreatedFromResId());
        karaoke.playButton.performClick();
        assertTrue(karaoke.karaokePlayer.isPlaying());
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(karaoke.playButton.getBackground()).getCreatedFromResId());
    }

    @Test
    public void touchingSeekBarSeeksSong() {
        Karaoke karaoke = open(0);
        // Halfway along gives progress 50, and 10000 / 100 * 50 puts the song at 5000 ms.
        tap(karaoke.seekBar, 0.5f);
        assertEquals(50, karaoke.seekBar.getProgress());
        // duration / 100 * progress
        assertEquals(5000, karaoke.karaokePlayer.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousWrapAroundAtBothEnds() {
        // Index 2 is the last of the three songs, so next wraps to index 0. Previous from 0 wraps
        // back to 2, and another previous goes to 1.
        Karaoke karaoke = open(2);
        karaoke.nextButton.performClick();
        assertEquals("Band Fajar - Lagu Pagi", text(karaoke, R.id.lagu));
        // Each move loads the new song's lyrics and starts it playing.
        assertTrue(text(karaoke, R.id.lirik).startsWith("Matahari naik pelan"));
        assertTrue(karaoke.karaokePlayer.isPlaying());
        karaoke.previousButton.performClick();
        assertEquals("Kelana - Jalan Pulang", text(karaoke, R.id.lagu));
        karaoke.previousButton.performClick();
        assertEquals("Senja Ria - Hujan Sore", text(karaoke, R.id.lagu));
    }

    @Test
    public void missingLyricsFileShowsToast() {
        Karaoke karaoke = open(2);
        // Replacing list entry 0 makes next, from the last song, wrap onto a song whose lyrics
        // asset does not exist.
        karaoke.songs.set(0, new Lagu("1", "Band", "Tanpa Lirik", "musik/pagi.wav", "tidak-ada.txt"));
        karaoke.nextButton.performClick();
        // A missing lyrics file only shows a toast and leaves the lyrics empty; the music still
        // starts.
        assertEquals("Error reading file!", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(karaoke, R.id.lirik));
        assertTrue(karaoke.karaokePlayer.isPlaying());
    }

    @Test
    public void backButtonAndBackKeyStopSongAndReturnToList() {
        Karaoke karaoke = open(0);
        // Both the button and the back key stop the player, finish Karaoke and open a new list.
        karaoke.backButton.performClick();
        assertFalse(karaoke.karaokePlayer.isPlaying());
        assertTrue(karaoke.isFinishing());
        assertEquals(CiboLogu.class.getName(), shadowOf(karaoke).getNextStartedActivity().getComponent().getClassName());

        Karaoke other = open(1);
        other.onBackPressed();
        assertFalse(other.karaokePlayer.isPlaying());
        assertEquals(CiboLogu.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }

    static Karaoke openWithPermissions(int id) {
        // Granted on the shadow application, so Karaoke's permission checks pass and a record
        // click starts recording without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        return open(id);
    }

    /** Stands in for the device's recorder, which writes the file that Robolectric's does not. */
    static File recordedFile(Karaoke karaoke) throws IOException {
        File file = new File(shadowOf(karaoke.mediaRecorder).getOutputPath());
        assertTrue(file.createNewFile());
        return file;
    }

    static boolean recording(Karaoke karaoke) {
        // Both must agree: the activity's flag and the shadow recorder being in its recording
        // state.
        return karaoke.isRecording && shadowOf(karaoke.mediaRecorder).getState() == ShadowMediaRecorder.STATE_RECORDING;
    }

    @Test
    public void recordingWithoutPermissionAsksForBoth() {
        Karaoke karaoke = open(0);
        // With neither permission granted, the click only asks for them, storage first and then
        // audio, and nothing records.
        karaoke.recordButton.performClick();
        assertFalse(karaoke.isRecording);
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE, RECORD_AUDIO),
                Arrays.asList(shadowOf(karaoke).getLastRequestedPermission().requestedPermissions));
        // The result has to carry Karaoke.RequestPermissionCode; with both granted, Karaoke shows
        // the "Ok" toast.
        karaoke.onRequestPermissionsResult(Karaoke.RequestPermissionCode, new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("Ok", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordButtonRecordsOverTheRewoundSongAndLocksPlayAndSeek() {
        Karaoke karaoke = openWithPermissions(0);
        // Plays two seconds first, so the rewind to 0 checked below can be seen.
        idle(2000);
        karaoke.recordButton.performClick();
        // Runs whatever the record click posted before the state is checked.
        idle(0);
        assertTrue(recording(karaoke));
        String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/KaraokeRekaman/";
        // The file name is digits, then the song title, then .3gp, inside the recordings folder
        // under external storage; the folder exists afterwards.
        assertTrue(karaoke.recordPath, karaoke.recordPath.matches(Pattern.quote(folder) + "\\d+Lagu Pagi\\.3gp"));
        assertEquals(karaoke.recordPath, shadowOf(karaoke.mediaRecorder).getOutputPath());
        assertTrue(new File(folder).isDirectory());
        assertEquals(0, karaoke.karaokePlayer.getCurrentPosition());
        // While recording, the record button shows the bentis drawable.
        assertEquals(R.drawable.bentis, shadowOf(karaoke.recordButton.getBackground()).getCreatedFromResId());

        // While recording, the play button no longer pauses, and a tap on the seek bar does not
        // move the song, which stays at 0.
        karaoke.playButton.performClick();
        assertTrue(karaoke.karaokePlayer.isPlaying());
        tap(karaoke.seekBar, 0.5f);
        assertEquals(0, karaoke.karaokePlayer.getCurrentPosition());
    }

    @Test
    public void autoRecordThenCancelDialogNoKeepsRecordingYesDeletesTheCancelledFile() throws IOException {
        // commit() writes the setting at once, so Karaoke reads autorekam as on when it opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("pengaturan", Context.MODE_PRIVATE)
                .edit().putBoolean("autorekam", true).commit();
        Karaoke karaoke = openWithPermissions(0);
        // The stored setting records from the start of the song.
        assertTrue(recording(karaoke));
        // The file that a Yes answer has to delete.
        File cancelled = recordedFile(karaoke);
        // Next during a recording does not switch songs at once; it asks first.
        karaoke.nextButton.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hapus rekaman ?", shadowOf(ask).getMessage());
        // No closes the dialog, keeps the recording running and leaves the current song in place.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(ask.isShowing());
        assertTrue(recording(karaoke));
        assertEquals("Band Fajar - Lagu Pagi", text(karaoke, R.id.lagu));

        karaoke.nextButton.performClick();
        // Yes deletes the recorded file, shows the toast and then moves on to the next song, index
        // 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(cancelled.exists());
        assertEquals("Rekaman Dihapus", ShadowToast.getTextOfLatestToast());
        assertEquals("Senja Ria - Hujan Sore", text(karaoke, R.id.lagu));
        // The new song starts its own recording, as the setting asks.
        assertTrue(recording(karaoke));
    }

    /**
     * Checks the finish dialog that opens when a recording ends: the recording and the music both
     * play back, the title is song 0, and the music volume starts at 90.
     */
    static Dialog finishDialog(Karaoke karaoke) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(karaoke.vocalPlayer.isPlaying());
        assertTrue(karaoke.musicPlayer.isPlaying());
        assertEquals("Band Fajar - Lagu Pagi", ((TextView) dialog.findViewById(R.id.lagu)).getText().toString());
        assertEquals("90", ((TextView) dialog.findViewById(R.id.valuevolumemusik)).getText().toString());
        return dialog;
    }

    @Test
    public void pressingRecordAgainPlaysBothBackAndSimpanSavesTheRow() throws IOException {
        Karaoke karaoke = openWithPermissions(0);
        karaoke.recordButton.performClick();
        String path = karaoke.recordPath;
        recordedFile(karaoke);
        idle(1000);
        // A second record click stops the recorder, resets it to its initial state and opens the
        // finish dialog.
        karaoke.recordButton.performClick();
        assertFalse(karaoke.isRecording);
        assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(karaoke.mediaRecorder).getState());
        Dialog dialog = finishDialog(karaoke);

        // Lets both players run for two seconds, so the offset below moves the voice against a
        // non-zero music position.
        idle(2000);
        // A tap a quarter of the way along the offset bar gives a negative offset. The test
        // expects 100 ms per step, so an offset of -3 puts the voice at the music position minus
        // 300 ms.
        tap(dialog.findViewById(R.id.kecepatansuara), 0.25f);
        String offset = ((TextView) dialog.findViewById(R.id.valuekecepatansuara)).getText().toString();
        assertTrue(offset, Integer.parseInt(offset) < 0);
        assertEquals(karaoke.musicPlayer.getCurrentPosition() + Integer.parseInt(offset) * 100, karaoke.vocalPlayer.getCurrentPosition());
        tap(dialog.findViewById(R.id.volumemusik), 0.5f);
        int volMusik = Integer.parseInt(((TextView) dialog.findViewById(R.id.valuevolumemusik)).getText().toString());
        // The music volume bar maps to the player volume 1 - ln(101 - v) / ln(100): v = 100 gives
        // 1, and v = 50 gives about 0.146.
        assertEquals(1 - Math.log(100 + 1 - volMusik) / Math.log(100), shadowOf(karaoke.musicPlayer).getLeftVolume(), 0.001);
        tap(dialog.findViewById(R.id.volumesuara), 0.25f);
        String volSuara = ((TextView) dialog.findViewById(R.id.valuevolumesuara)).getText().toString();

        // Simpan stores one row holding each value the dialog shows, as strings, and returns to
        // the list.
        dialog.findViewById(R.id.simpan).performClick();
        assertEquals(CiboLogu.class.getName(), shadowOf(karaoke).getNextStartedActivity().getComponent().getClassName());
        // A fresh helper reads the same database that Karaoke wrote to.
        List<Rekaman> saved = new DatabaseHelper(karaoke).getRekamanList();
        assertEquals(1, saved.size());
        Rekaman rekaman = saved.get(0);
        assertEquals("Band Fajar", rekaman.getBand());
        assertEquals("Lagu Pagi", rekaman.getLagu());
        assertEquals(path, rekaman.getPathRekaman());
        assertEquals("musik/pagi.wav", rekaman.getPathMusik());
        assertEquals(offset, rekaman.getKecepatanVokal());
        assertEquals(String.valueOf(volMusik), rekaman.getVolMusik());
        assertEquals(volSuara, rekaman.getVolSuara());
        // The date is stored as year-month-day hours:minutes:seconds.
        assertTrue(rekaman.getTanggal().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void songEndEndsTheRecordingAndDeleteRemovesTheFile() throws IOException {
        Karaoke karaoke = openWithPermissions(0);
        karaoke.recordButton.performClick();
        File file = recordedFile(karaoke);
        // 11 s runs past the 10 s song length, so the song's end stops the recording and brings up
        // the same finish dialog.
        idle(11000);
        assertFalse(karaoke.isRecording);
        Dialog dialog = finishDialog(karaoke);
        // Delete removes the recorded file, stops playback and returns to the list without saving
        // a row.
        dialog.findViewById(R.id.delete).performClick();
        assertFalse(file.exists());
        assertFalse(karaoke.vocalPlayer.isPlaying());
        assertEquals(CiboLogu.class.getName(), shadowOf(karaoke).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new DatabaseHelper(karaoke).getRekamanList().isEmpty());
    }
}
