/*
 * Plays an audio file from the app's private "files" folder, picked by the last path segment of
 * the "video_path" extra. The screen offers play/stop, pause, forward and rewind and shows a seek
 * bar. onCreate reads the extras and calls playAudio, which prepares the player synchronously.
 * play starts playback and schedules updateSeekBarTime, which refreshes the seek bar and elapsed
 * time every 100 ms until onDestroy removes it and releases the player. startTime holds the last
 * sampled position and finalTime the duration, both in milliseconds, and the skip buttons compute
 * their targets from them.
 */
package mam.reader.ipusnas.bookdetail;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import mam.reader.ipusnas.R;
import mam.reader.ipusnas.app.AksaramayaApp;
import mam.reader.ipusnas.view.MocoTextView;

public class AudioDetail extends Activity {
	private MediaPlayer mediaPlayer;
	/**
	 * These are the skip distances for forward and rewind, in milliseconds.
	 */
	private int forwardTime = 5000;
	private int backwardTime = 5000;
	private Handler durationHandler = new Handler();
	private SeekBar seekbar;
	private double startTime = 0;
	private double finalTime = 0;

	/**
	 * The field is static, so all instances share it. playAudio resets it to 0 so that the next
	 * start sets the seek bar maximum exactly once.
	 */
	public static int oneTimeOnly = 0;
	public MocoTextView songName, duration;
	
	String uriPath;
	String extension;
	long bookId;
	String bookTitle;
	String bookCover;
	String bookAuthors;
	
	AksaramayaApp app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_detail);
		app = (AksaramayaApp) getApplication();
		
		uriPath = getIntent().getExtras().getString("video_path");
		extension = getIntent().getExtras().getString("extension");
		// The long is narrowed to int and widened back, so an id outside the int range is stored
		// changed.
		bookId = (int) getIntent().getExtras().getLong("book_id");
		bookTitle = getIntent().getExtras().getString("book_title");
		bookCover = getIntent().getExtras().getString("book_cover");
		bookAuthors = getIntent().getExtras().getString("book_authors");

		playAudio(uriPath);
	}

	public void back(View v){
		if(mediaPlayer!=null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// The base call already finishes the activity. Stopping here halts the sound at once, and
		// onDestroy later releases the player.
		super.onBackPressed();
		if(mediaPlayer!=null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
		}
		finish();
	}

	// Loads the audio file from the app's "files" folder and prepares the player
	public void playAudio(String filePath){
		songName = (MocoTextView) findViewById(R.id.audio_detail_tvSongName);
		duration = (MocoTextView) findViewById(R.id.audio_detail_tvSongDuration);
		seekbar = (SeekBar) findViewById(R.id.audio_detail_seekBar);

		songName.setText(bookTitle);
		// The folder used is the parent of the directory getDir returns, with "/files" appended.
		// For a filePath of "a/b/book.mp3", the file opened is that parent + "/files/book.mp3".
		File outputDir = getDir("", Context.MODE_PRIVATE);
		String folderPath = outputDir.toString().substring(0, outputDir.toString().lastIndexOf("/"));
		folderPath += "/files";

		File filename = new File(folderPath, filePath.substring(filePath.lastIndexOf("/")+1));
		filename.setReadable(true, false);
		String startCache = filename.getPath();
		Uri videoPath=Uri.fromFile(new File(startCache));
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(startCache);

		// This duration is only logged. The seek bar range comes from the player in play.
		String durasi = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		app.log(this, "Durasi : "+durasi);

		try {
			mediaPlayer = new MediaPlayer();
			oneTimeOnly = 0;
			seekbar.setClickable(false);

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(getApplicationContext(), videoPath);
			// prepare blocks until the file is ready. On IOException the trace is printed, and the
			// player stays created but unprepared.
			mediaPlayer.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void play(View view) {

		// Pressing play during playback stops the track and prepares it again, which returns it to
		// the start instead of pausing.
		if (mediaPlayer.isPlaying()) {
			try {
				mediaPlayer.stop();
				mediaPlayer.prepare();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			mediaPlayer.start();
			finalTime = mediaPlayer.getDuration();
			startTime = mediaPlayer.getCurrentPosition();

			// The seek bar maximum is set only on the first start after playAudio.
			if (oneTimeOnly == 0) {
				seekbar.setMax((int) finalTime);
				oneTimeOnly = 1;
			}


			seekbar.setProgress((int) startTime);
			// Any pending update is removed first, so repeated presses never leave more than one
			// update loop running.
			durationHandler.removeCallbacks(updateSeekBarTime);
			durationHandler.postDelayed(updateSeekBarTime, 100);
		}

	}

	// handler to change seekBarTime
	private Runnable updateSeekBarTime = new Runnable() {
		// For a position of 125000 ms, minutes are 2 and seconds are 125 − 120 = 5, shown as "2
		// min, 5 sec".
		public void run() {
			// get current position
			startTime = mediaPlayer.getCurrentPosition();
			// set seekbar progress
			seekbar.setProgress((int) startTime);
			// set elapsed time
			duration.setText(String.format(
					"%d min, %d sec",
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime)
							-
							TimeUnit.MINUTES.toSeconds(TimeUnit
									.MILLISECONDS
									.toMinutes((long) startTime)))
					);
			// The runnable re-posts itself, so updates continue even while paused, until onDestroy
			// removes them.
			durationHandler.postDelayed(this, 100);
		}
	};

	@Override
	protected void onDestroy() {
		// Callbacks are removed before release, so the updater never queries a released player.
		durationHandler.removeCallbacks(updateSeekBarTime);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	public void pause(View view) {
		mediaPlayer.pause();
	}

	public void forward(View view) {
		app.log(this, "Forward : "+startTime+" - "+forwardTime+" - "+finalTime);
		// check if we can go forward by forwardTime before the song ends
		if ((int) startTime + forwardTime <= finalTime) {
			// Before the first play, finalTime is 0, so no skip happens. With finalTime 60000 and
			// startTime 56000, the target 61000 is past the end and is ignored.
			startTime = startTime + forwardTime;
			// seek to the exact position of the track
			mediaPlayer.seekTo((int) startTime);
		}
	}

	public void rewind(View view) {
		// check if we can go back by backwardTime after the song starts
		if ((int) startTime - backwardTime > 0) {
			// The target must be strictly positive. At startTime 5000 the target 0 is rejected; at
			// 7000 playback seeks to 2000.
			startTime = startTime - backwardTime;
			// seek to the exact position of the track
			mediaPlayer.seekTo((int) startTime);
		}
	}

}
