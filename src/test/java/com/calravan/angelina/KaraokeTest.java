package com.calravan.angelina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calravan.angelina.model.Lagu;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class KaraokeTest {
    @Before
    public void songsLastTenSeconds() {
        // Stands in for the device's decoder: every song and recording lasts 10 s.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    static Karaoke open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Karaoke.class).putExtra("id", id);
        return Robolectric.buildActivity(Karaoke.class, intent).setup().get();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the middle of a bar, as a finger does: down, then up at the same point. */
    static void tapMiddle(View bar) {
        float x = bar.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        idle(0);
    }

    @Test
    public void startButtonOpensSongListAndPickedSongOpensKaraoke() {
        AwalLogu awal = Robolectric.buildActivity(AwalLogu.class).setup().get();
        awal.findViewById(R.id.mulai).performClick();
        Intent toList = shadowOf(awal).getNextStartedActivity();
        assertEquals(CiboLogu.class.getName(), toList.getComponent().getClassName());

        CiboLogu list = Robolectric.buildActivity(CiboLogu.class, toList).setup().get();
        ListView songs = list.findViewById(R.id.daftarlagu);
        assertEquals(3, songs.getAdapter().getCount());
        shadowOf(songs).performItemClick(2);
        Intent toKaraoke = shadowOf(list).getNextStartedActivity();
        assertEquals(2, toKaraoke.getIntExtra("id", -1));

        Karaoke karaoke = Robolectric.buildActivity(Karaoke.class, toKaraoke).setup().get();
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
        assertTrue(ads.getChildAt(0) instanceof AdView);

        // Moved once a second, to the position as a percentage of the duration.
        idle(1000);
        assertEquals(10, karaoke.seekBar.getProgress());
        idle(900);
        assertEquals(10, karaoke.seekBar.getProgress());
    }

    @Test
    public void playButtonPausesAndResumes() {
        Karaoke karaoke = open(0);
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
        tapMiddle(karaoke.seekBar);
        assertEquals(50, karaoke.seekBar.getProgress());
        // duration / 100 * progress
        assertEquals(5000, karaoke.karaokePlayer.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousWrapAroundAtBothEnds() {
        Karaoke karaoke = open(2);
        karaoke.nextButton.performClick();
        assertEquals("Band Fajar - Lagu Pagi", text(karaoke, R.id.lagu));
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
        karaoke.songs.set(0, new Lagu("1", "Band", "Tanpa Lirik", "musik/pagi.wav", "tidak-ada.txt"));
        karaoke.nextButton.performClick();
        assertEquals("Error reading file!", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(karaoke, R.id.lirik));
        assertTrue(karaoke.karaokePlayer.isPlaying());
    }

    @Test
    public void backButtonAndBackKeyStopSongAndReturnToList() {
        Karaoke karaoke = open(0);
        karaoke.backButton.performClick();
        assertFalse(karaoke.karaokePlayer.isPlaying());
        assertTrue(karaoke.isFinishing());
        assertEquals(CiboLogu.class.getName(), shadowOf(karaoke).getNextStartedActivity().getComponent().getClassName());

        Karaoke other = open(1);
        other.onBackPressed();
        assertFalse(other.karaokePlayer.isPlaying());
        assertEquals(CiboLogu.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
