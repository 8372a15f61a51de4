/*
 * Runs a karaoke screen: it loads a song list from the data.csv asset, plays the chosen backing
 * track with its lyrics, and can record the microphone over it. One Handler drives two one-second
 * polling loops. The loop in updateProgress moves the seek bar and, once the track stops during a
 * recording, stops the recorder and calls playRecording. The loop in checkPlayback stops the music
 * when the recorded voice ends. The shared flags isRecording, isPlaying and isFirstPlay, plus
 * songIndex and recordPath, decide what each button, seek and dialog may do, and the final dialog
 * either deletes the recording or saves a Rekaman row before returning to CiboLogu.
 */
package com.calravan.angelina;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calravan.angelina.model.Lagu;
import com.calravan.angelina.model.Rekaman;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Karaoke extends AppCompatActivity{
	// Request code dari izin akses
	public static final int RequestPermissionCode = 1;
	// Nilai volume maksimal
	public static final int MAX_VOLUME = 100;
	/**
	 * Filled once by readSongs; songCount mirrors its size, and previousSong and nextSong index
	 * into it with wrap-around.
	 */
	List<Lagu> songs;
	private DatabaseHelper databaseHelper;
	Lagu currentSong;
	SeekBar seekBar;
	TextView titleText;
	TextView lyricsText;
	Button previousButton, playButton, nextButton, recordButton, backButton;
	ImageView backgroundImage;
	Preferences preferences;
	private InterstitialAd mInterstitialAd;
	AnimationDrawable animationDrawable;
	/**
	 * Created on the activity's thread and shared by both polling loops, so
	 * removeCallbacksAndMessages(null) in backToSongList and onDestroy cancels both at once.
	 */
	private final Handler handler = new Handler();
	/**
	 * Position of currentSong in songs. It starts from the "id" extra and previousSong and
	 * nextSong keep it within 0..songCount-1.
	 */
	int songIndex;
	int songCount;
	MediaRecorder mediaRecorder; // Objek rekam suara
	MediaPlayer karaokePlayer; // Objek media player untuk memainkankan lagu
	MediaPlayer musicPlayer; // Objek media player untuk memainkan musik saat memutar rekaman
	MediaPlayer vocalPlayer; // Objek media player untuk memainkan hasil rekaman
	/**
	 * isPlaying mirrors the play button icon and starts true because onCreate begins playback.
	 * isFirstPlay lets playMusic skip reset on its first call. isRecording blocks seeking and
	 * pausing and routes song changes through a confirmation.
	 */
	boolean isPlaying = true, isFirstPlay = true, unusedFlag = false, isRecording = false;
	int rekamanCount = 0;
	// Nilai volume dari musik dan vokal, serta kecepatan vokal
	int musicVolume = 90, vocalVolume = 90, vocalSpeed = 0;
	// Untuk menyimpan path dari rekaman
	String recordPath = null;
	// Durasi lagu dalam millisecond
	private int duration;
	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.karaoke);
		// Inisialisasi Data Base dan memanggil Object bacadata dan pengaturan
		databaseHelper = new DatabaseHelper(this);
		preferences = new Preferences(this);

		// Memanggil Metode Iklan
		admobBannerAds();

		// Memanggil Object
		backgroundImage = findViewById(R.id.imgbg);
		// This interstitial is later replaced by the one loadInterstitialAd creates at the end of
		// onCreate, which takes its unit id from string resources instead of Preferences.
		mInterstitialAd = new InterstitialAd(Karaoke.this);
		mInterstitialAd.setAdUnitId(preferences.getAdmobInterstitialId());
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		songs = new ArrayList<>(); // Untuk Menampung File Asset
		// karaokePlayer plays the live track; musicPlayer and vocalPlayer are only used to replay
		// a finished recording against the music.
		karaokePlayer = new MediaPlayer();
		musicPlayer = new MediaPlayer();
		vocalPlayer = new MediaPlayer();

		// Menambahkan Progres bar !!
		seekBar = findViewById(R.id.seekBar);
		// updateProgress can compute 100 at the very end of a track, which the SeekBar clamps to
		// this maximum of 99.
		seekBar.setMax(99);

		/** Memanggil Object Button !!
			*Tombol Back
			*Tombol Previous
			*Tombol Play
			*Tombol Next
		*/
		backButton = findViewById(R.id.back);
		previousButton = findViewById(R.id.previous_song); // lagu
		// sebelumnya
		playButton = findViewById(R.id.play); // mainkan lagu
		nextButton = findViewById(R.id.next_song); // lagu
		// selanjutnya
		recordButton = findViewById(R.id.rekam); // rekam suara

		// Menampilkan judul lagu
		titleText = findViewById(R.id.lagu);
		// Konten Lirik lagu
		lyricsText = findViewById(R.id.lirik);
		// Scroll Up Lirik
		lyricsText.setMovementMethod(new ScrollingMovementMethod());

		// Mengambil nilai extra index dari lagu yg diputar
		songIndex = getSongIndexExtra();
		// Memanggil Metode baca data file
		loadSongs();
		// Memanggil Metode aksi klik listener button
		klikListener();
		// Memanggil Metode aksi sek bara kontrel
		seekBarListener();
		// Memanggil Metode iklan
		loadInterstitialAd();
		// Menerapkan animasi pada background screen
		animationDrawable = (AnimationDrawable) backgroundImage.getDrawable();
		// Memanggil Metode Start nya animasi
		animationDrawable.start();
	}

	/**
	 * Builds the banner in code, adds it to the layoutadView container and loads it; the listener
	 * is attached after loadAd and all of its callbacks are empty.
	 */
	public void admobBannerAds() {
		LinearLayout layout = findViewById(R.id.layoutadView);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		adView = new AdView(this);
		adView.setLayoutParams(layoutParams);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(preferences.getAdmobBannerId());
		layout.addView(adView);
		adView.loadAd(new AdRequest.Builder().build());
		adView.setAdListener(new BannerAdListener(this));
	}

	/**
	 * Formats the current time as year-month-day and 24-hour time; the result is stored as the
	 * recording's date in showRecordFinishDialog.
	 */
	public String getDateNow() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(Calendar.getInstance().getTime());
	}

	/**
	 * Returning false lets the SeekBar process the touch after this listener runs, so the player
	 * is sought on every touch event (down, move, up) and not only on release.
	 */
	private void seekBarListener() {
		seekBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isRecording) {
					// The integer division happens first: a duration of 183500 ms at progress 50
					// gives 1835 * 50 = 91750 ms. Seeking is skipped while recording so the voice
					// stays aligned with the track.
					karaokePlayer.seekTo((duration / 100 * seekBar.getProgress()));
				}
				return false;
			}
		});
	}

	/**
	 * Any failure, including a missing asset, a short CSV line or an out-of-range index, is only
	 * printed to the log, so the screen can be left with no current song.
	 */
	private void loadSongs() {
		try {
			readSongs(getApplicationContext(), "data.csv");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

	}

	/**
	 * Reads the asset line by line, skips the first line as a header, and turns each remaining
	 * line into a Lagu before opening the song at songIndex.
	 */
	private void readSongs(Context context, String assetName) throws Throwable {
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName)));
		String line;
		boolean isFirstLine = true;
		while ((line = reader.readLine()) != null) {
			/*
			 * case untuk first line nya
			 */
			if (!isFirstLine) {
				// The limit of 5 keeps any extra commas inside the last field: "a,b,c,d,e,f"
				// yields "a", "b", "c", "d" and "e,f". A line with fewer than five fields throws
				// ArrayIndexOutOfBoundsException.
				String[] songData = line.split(",", 5);
				songs.add(new Lagu(songData[0], songData[1], songData[2], songData[3], songData[4]));
			}
			isFirstLine = false;
		}
		reader.close();
		// songCount is set before openSong so the navigation methods can wrap around against it.
		songCount = songs.size();
		// songIndex comes from the intent extra and must lie within the loaded list. This call
		// also starts playback through openSong.
		currentSong = songs.get(songIndex);
		openSong();
	}

	private void loadInterstitialAd() {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.interstial_id));
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mInterstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int i) {

			}

			@Override
			public void onAdOpened() {

			}

			@Override
			public void onAdClosed() {

			}

			@Override
			public void onAdLeftApplication() {

			}
		});
	}

	private void showInterstitialAd() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
	}

	/**
	 * Loads an asset track into karaokePlayer, starts it, records its duration and starts the
	 * progress loop. If auto-record is enabled in Preferences, it also begins a recording.
	 */
	public void playMusic(final String lagu) {
		// The player created in onCreate is already idle; every later call must reset it first,
		// because setDataSource is only allowed in the idle state.
		if (!isFirstPlay) {
			karaokePlayer.reset();
		}
		try {
			// openFd works only for assets stored uncompressed in the APK; otherwise it throws,
			// and the exception text is shown in a toast.
			AssetFileDescriptor descriptor = getApplicationContext().getAssets().openFd(lagu);
			karaokePlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			karaokePlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
		}
		karaokePlayer.start();
		isFirstPlay = false;
		// duration is read after prepare, and both updateProgress and the seek bar divide by it.
		duration = karaokePlayer.getDuration();
		updateProgress();
		if (preferences.getAutoRekam()) {
			startRecording();
		}
	}

	/**
	 * Falls back to the first song when the intent carries no "id".
	 */
	private int getSongIndexExtra() {
		return getIntent().getIntExtra("id", 0);
	}

	/**
	 * Starts the track, sets the "band - title" heading, and loads the lyrics from the lirik asset
	 * folder.
	 */
	private void openSong() throws Throwable {
		StringBuilder lyrics = new StringBuilder();
		playMusic(currentSong.getPath());
		titleText.setText(currentSong.getBand() + " - " + currentSong.getLagu());
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("lirik/" + currentSong.getLirik())));
			String mLine;
			try {
				while ((mLine = reader.readLine()) != null) {
					// Each line is re-terminated with '\n' because readLine strips line endings.
					lyrics.append(mLine).append('\n');
				}
			} catch (IOException e) {
				// GAGAL MEMBACA LIRIK
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					// GAGAL CLOSE BUFUR READER
				}
			}
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "Error reading file!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		} finally {
			// Runs even when the lyrics fail to open, so the view always shows the new text,
			// possibly empty, scrolled back to the top.
			lyricsText.scrollTo(0, 0);
			lyricsText.setText(lyrics);
		}
	}

	/**
	 * Stops whichever players are running and clears both polling loops before starting CiboLogu.
	 * It then finishes this activity so the screen is not kept on the back stack.
	 */
	private void backToSongList() {
		if (karaokePlayer.isPlaying()) {
			karaokePlayer.stop();
		}
		if (musicPlayer.isPlaying()) {
			musicPlayer.stop();
		}
		if (vocalPlayer.isPlaying()) {
			vocalPlayer.stop();
		}
		handler.removeCallbacksAndMessages(null);
		startActivity(new Intent(getApplicationContext(), CiboLogu.class));
		finish();
	}

	/**
	 * Back, previous and next ask for confirmation while recording. Play is ignored while
	 * recording through togglePlay. Record either starts a recording or ends the current one.
	 */
	public void klikListener() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecording) {
					alertCancelRecord("back");
				} else {
					backToSongList();
				}
			}
		});

		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecording) {
					alertCancelRecord("prev");
				} else {
					try {
						previousSong();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});

		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// updateProgress is called again after each toggle to restart the progress loop,
				// which stops by itself while the track is paused.
				togglePlay();
				updateProgress();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecording) {
					alertCancelRecord("next");
				} else {
					try {
						nextSong();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		});

		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRecording) {
					// Ends the recording the way the end of the song does.
					karaokePlayer.stop();
					updateProgress();
				} else {
					startRecording();
				}
			}
		});
	}

	/**
	 * Shows a non-cancelable confirmation. On "Yes" it stops the recorder and deletes the file,
	 * acts on the button name, and shows a toast.
	 */
	public void alertCancelRecord(final String button) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(Karaoke.this);
		builder.setTitle("Info!!");
		builder.setCancelable(false);
		// Confirming stops the recorder before acting on the pressed button, which is one of
		// "back", "next" or "prev".
		builder.setMessage("Hapus rekaman ?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				isRecording = false;
				mediaRecorder.stop();
				// Deletes the file at recordPath if storage permission is held, before the next song
				// may start a new recording. Without permission it only asks for it.
				deleteRecording(recordPath);
				if (button.equals("back")) {
					backToSongList();
				} else if (button.equals("next")) {
					try {
						nextSong();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else if (button.equals("prev")) {
					try {
						previousSong();

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(getApplicationContext(), "Rekaman Dihapus", Toast.LENGTH_LONG).show();
				dialog.cancel();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Choosing "No" only closes the dialog; the recorder and the track keep running.
				dialog.cancel();
			}
		});
		builder.show();
	}
	/*
	 *
	 * Methode untuk merecord
	 */
	private void startRecording() {
		// Both storage and microphone permission are required. Without them it only requests them,
		// and nothing is recorded until recording is started again.
		if (checkPermission()) {
			createRecordFolder();
			// The file name is the current time in seconds followed by the song title, so two
			// recordings of the same song made in the same second would share a path.
			recordPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Utils.getFolder(this) + "/" + String.valueOf(System.currentTimeMillis() / 1000) + currentSong.getLagu() + ".3gp";
			MediaRecorderReady();
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
				// Rewinds the song so the recording starts together with the music. The later
				// playback in playRecording starts both players from zero and relies on this
				// alignment.
				karaokePlayer.seekTo(0);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// isRecording is what later makes updateProgress stop the recorder and start playback
			// once the track stops.
			isRecording = true;
			showStopIcon();
		} else {
			requestPermission();
		}
	}

	/**
	 * Replays the recording: the voice file is loaded into vocalPlayer and the same asset track
	 * into musicPlayer, both start from zero together, and the mixing dialog opens.
	 */
	private void playRecording() {
		try {
			vocalPlayer.setDataSource(recordPath);
			vocalPlayer.prepare();
			AssetFileDescriptor descriptor = getApplicationContext().getAssets().openFd(currentSong.getPath());
			musicPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			musicPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
		vocalPlayer.start();
		musicPlayer.start();
		// Starts the loop that stops musicPlayer once the voice recording has finished.
		checkPlayback();
		Toast.makeText(Karaoke.this, "Memutar Rekaman", Toast.LENGTH_LONG).show();
		showRecordFinishDialog();
	}

	/**
	 * Polls once per second through PlaybackRunnable. When vocalPlayer is no longer playing, it
	 * stops the music, which also ends the loop.
	 */
	private void checkPlayback() {
		if (vocalPlayer.isPlaying()) {
			handler.postDelayed(new PlaybackRunnable(this), 1000);
		} else {
			musicPlayer.stop();
		}
	}

	/**
	 * Shows the stop image on the record button while recording; setBackgroundDrawable is used
	 * below API 16 because setBackground only exists from then on.
	 */
	private void showStopIcon() {
		Drawable drawable = getResources().getDrawable(R.drawable.bentis);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			recordButton.setBackgroundDrawable(drawable);
		} else {
			recordButton.setBackground(drawable);
		}
	}

	/**
	 * mkdirs also creates any missing parent folders; its result is not checked.
	 */
	private void createRecordFolder() {
		File dir = new File(Environment.getExternalStorageDirectory() + File.separator + Utils.getFolder(this));
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * Callers pass a bar progress plus one, so volume stays within 1..100 and a bar at zero means
	 * silence.
	 */
	private void setPlayerVolume(int volume, MediaPlayer player) {
		// Maps the 1..100 slider onto a logarithmic gain so loudness changes evenly. Volume 90
		// gives 1 - ln(11)/ln(100), about 0.48, volume 1 gives 0 and volume 100 gives 1.
		float log = (float) (1 - (Math.log(MAX_VOLUME + 1 - volume) / Math.log(MAX_VOLUME)));
		player.setVolume(log, log);
	}

	/**
	 * The mixing dialog edits vocalSpeed, musicVolume and vocalVolume live on the two replay
	 * players. Delete removes the file, while Save stores the current values with the song and
	 * file paths. Both then leave the screen.
	 */
	private void showRecordFinishDialog() {
		final Rekaman rekaman = new Rekaman();
		rekaman.setId("");
		rekaman.setBand(currentSong.getBand());
		rekaman.setLagu(currentSong.getLagu());
		rekaman.setPathRekaman(recordPath);
		rekaman.setPathMusik(currentSong.getPath());
		rekaman.setTanggal(getDateNow());

		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.alert_record_finish);
		final TextView title = dialog.findViewById(R.id.lagu);
		final TextView kecepatansuara = dialog.findViewById(R.id.valuekecepatansuara);
		final TextView volmusik = dialog.findViewById(R.id.valuevolumemusik);
		final TextView volsuara = dialog.findViewById(R.id.valuevolumesuara);
		final SeekBar speedBar = dialog.findViewById(R.id.kecepatansuara);
		final SeekBar musicBar = dialog.findViewById(R.id.volumemusik);
		final SeekBar vocalBar = dialog.findViewById(R.id.volumesuara);
		// Inverse of the "+ 1" used by the listeners below: volume 90 puts the bar at 89.
		musicBar.setProgress(musicVolume - 1);
		vocalBar.setProgress(vocalVolume - 1);

		title.setText(titleText.getText());

		speedBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The bar's midpoint of 10 means no shift, so progress 7 gives -3. The voice is
				// then re-seeked to the music position plus that many steps of Utils.getSpeedSuara.
				vocalSpeed = speedBar.getProgress() - 10;
				kecepatansuara.setText(String.valueOf(vocalSpeed));
				vocalPlayer.seekTo(musicPlayer.getCurrentPosition() + (vocalSpeed * Utils.getSpeedSuara(getApplicationContext())));
				return false;
			}
		});

		// The saved volumes are applied to the players before any bar is touched, so the replay
		// starts at the levels already shown.
		setPlayerVolume(musicVolume, musicPlayer);
		volmusik.setText(String.valueOf(musicVolume));
		musicBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Read on every touch event, like the other bars; returning false still lets the
				// SeekBar move its thumb.
				musicVolume = musicBar.getProgress() + 1;
				volmusik.setText(String.valueOf(musicVolume));
				setPlayerVolume(musicVolume, musicPlayer);
				return false;
			}
		});

		setPlayerVolume(vocalVolume, vocalPlayer);
		volsuara.setText(String.valueOf(vocalVolume));
		vocalBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				vocalVolume = vocalBar.getProgress() + 1;
				volsuara.setText(String.valueOf(vocalVolume));
				setPlayerVolume(vocalVolume, vocalPlayer);
				return false;
			}
		});
		final Button simpan = dialog.findViewById(R.id.simpan);
		Button delete = dialog.findViewById(R.id.delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// recordPath still points at the file written by the last startRecording call.
				deleteRecording(recordPath);
				backToSongList();
			}
		});
		simpan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog's current values are copied only at save time, so every adjustment
				// made before pressing is kept.
				rekaman.setKecepatanVokal(String.valueOf(vocalSpeed));
				rekaman.setVolMusik(String.valueOf(musicVolume));
				rekaman.setVolSuara(String.valueOf(vocalVolume));
				// The database is opened for just this single insert and closed right after it.
				databaseHelper.open();
				databaseHelper.insertRekaman(rekaman);
				databaseHelper.closeDB();
				backToSongList();
			}
		});
		dialog.show();
	}

	/**
	 * Deletes only when both permissions are held; otherwise it asks for them and the file stays.
	 */
	private void deleteRecording(String path) {
		if (checkPermission()) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		} else {
			requestPermission();
		}
	}

	/**
	 * Progress is position over duration in percent: 45000 ms of 180000 ms gives 25. While
	 * playing, it posts ProgressRunnable to call itself again one second later.
	 */
	private void updateProgress() {
		seekBar.setProgress((int) (((float) karaokePlayer.getCurrentPosition() / duration) * 100));
		if (karaokePlayer.isPlaying()) {
			handler.postDelayed(new ProgressRunnable(this), 1000);
		} else {
			// Reached when the track is paused, ends, or is stopped by the record button; the play
			// icon is shown in every such case.
			showPlayIcon();
			if (isRecording) {
				// The song has ended or the record button was pressed again: the recording ends
				// and is played back with the music.
				isRecording = false;
				mediaRecorder.stop();
				playRecording();
			}
		}
	}

	/**
	 * Moves back one song, wrapping from the first to the last: with 5 songs, index 0 becomes 4.
	 */
	private void previousSong() throws Throwable {
		if (songIndex == 0) {
			songIndex = (songCount - 1);
			currentSong = songs.get(songIndex);
			openSong();
			// openSong has already started the track, so it is stopped and loaded again by
			// playMusic. With auto-record on, each of those calls starts a recording.
			karaokePlayer.stop();
			playMusic(currentSong.getPath());
		} else {
			songIndex = (songIndex - 1);
			currentSong = songs.get(songIndex);
			openSong();
			karaokePlayer.stop();
			playMusic(currentSong.getPath());
		}
		showPauseIcon();
	}

	/**
	 * Moves forward one song, wrapping from the last to the first: with 5 songs, index 4 becomes
	 * 0.
	 */
	private void nextSong() throws Throwable {
		if (songIndex == (songCount - 1)) {
			songIndex = 0;
			currentSong = songs.get(songIndex);
			openSong();
			karaokePlayer.stop();
			playMusic(currentSong.getPath());
		} else {
			songIndex = songIndex + 1;
			currentSong = songs.get(songIndex);
			openSong();
			karaokePlayer.stop();
			playMusic(currentSong.getPath());
		}
		showPauseIcon();
	}

	private void showPauseIcon() {
		@SuppressWarnings("deprecation")
		Drawable drawable = getResources().getDrawable(android.R.drawable.ic_media_pause);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			playButton.setBackgroundDrawable(drawable);
		} else {
			playButton.setBackground(drawable);
		}
		// isPlaying always follows the icon, so togglePlay decides from what the button shows.
		isPlaying = true;
	}

	/**
	 * Does nothing while recording, so the track cannot be paused mid-recording.
	 */
	private void togglePlay() {
		if (!isRecording) {
			if (isPlaying) {
				pauseSong();
			} else {
				resumeSong();
			}
		}
	}

	private void resumeSong() {
		showPauseIcon();
		karaokePlayer.start();
	}

	private void showPlayIcon() {
		@SuppressWarnings("deprecation")
		Drawable drawable = getResources().getDrawable(android.R.drawable.ic_media_play);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			playButton.setBackgroundDrawable(drawable);
		} else {
			playButton.setBackground(drawable);
		}
		isPlaying = false;
	}

	private void pauseSong() {
		showPlayIcon();
		karaokePlayer.pause();
	}

	/**
	 * Builds a fresh recorder writing AMR-NB audio in a 3GP file at recordPath. The setters must
	 * run in this order, source then format then encoder and file, as MediaRecorder requires.
	 */
	public void MediaRecorderReady() {
		// Releases the earlier recorder, which still records when a song change starts one twice.
		if (mediaRecorder != null) {
			mediaRecorder.release();
		}
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(recordPath);
	}

	/**
	 * Asks for both permissions at once under RequestPermissionCode; the answer arrives in
	 * onRequestPermissionsResult.
	 */
	private void requestPermission() {
		ActivityCompat.requestPermissions(Karaoke.this, new String[]{
				WRITE_EXTERNAL_STORAGE,
				RECORD_AUDIO
		}, RequestPermissionCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case RequestPermissionCode:
				if (grantResults.length > 0) {
					Toast.makeText(Karaoke.this, "Ok", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	/**
	 * True only when both storage and microphone permission are granted.
	 */
	public boolean checkPermission() {
		int firstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
		int secondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), RECORD_AUDIO);
		return firstPermissionResult == PackageManager.PERMISSION_GRANTED &&
				secondPermissionResult == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * The system back key follows the same path as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		if (isRecording) {
			alertCancelRecord("back");
		} else {
			backToSongList();
		}
	}

	/**
	 * Pauses the banner while the activity is in the background; onResume resumes it.
	 */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onDestroy() {
		// adView is null only if admobBannerAds never ran.
		if (adView != null) {
			adView.destroy();
		}
		// Stops both polling loops, then frees the players and the recorder.
		handler.removeCallbacksAndMessages(null);
		karaokePlayer.release();
		musicPlayer.release();
		vocalPlayer.release();
		if (mediaRecorder != null) {
			mediaRecorder.release();
		}
		super.onDestroy();
	}

	class BannerAdListener extends AdListener {

		final Karaoke karaoke;

		BannerAdListener(Karaoke karaoke) {
			this.karaoke = karaoke;
		}

		@Override
		public void onAdLoaded() {
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
		}

		@Override
		public void onAdLeftApplication() {

		}

		@Override
		public void onAdClosed() {

		}

		@Override
		public void onAdOpened() {

		}
	}


	/**
	 * Posted by updateProgress one second ahead; each run calls updateProgress, which posts the
	 * next one while the track plays.
	 */
	class ProgressRunnable implements Runnable {

		final Karaoke karaoke;

		ProgressRunnable(Karaoke karaoke) {
			this.karaoke = karaoke;
		}

		@Override
		public void run() {
			updateProgress();
		}
	}

	/**
	 * Posted by checkPlayback one second ahead; each run checks the voice player again.
	 */
	class PlaybackRunnable implements Runnable {

		final Karaoke karaoke;

		PlaybackRunnable(Karaoke karaoke) {
			this.karaoke = karaoke;
		}

		@Override
		public void run() {
			checkPlayback();

		}
	}
}
