package com.ellarix.ilearnmore_piclearn570.progress;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

public final class SpeechHelper {
    Context context;
    Handler handler;
    MediaPlayer player;
    private int resourceId = 0;
    int savedVolume = -1;
    TextToSpeech tts;

    /* Stops and releases the player, restoring the saved music stream volume. */
    final Runnable stopPlayback = new Runnable() {
        public final void run() {
            SpeechHelper helper = SpeechHelper.this;
            if (helper.player != null) {
                if (helper.player.isPlaying()) {
                    helper.player.stop();
                }
                helper.player.release();
                // Only a positive saved volume is put back on the music stream; the initial -1
                // means none was saved, so the stream is left alone.
                if (helper.savedVolume > 0) {
                    ((AudioManager) helper.context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, helper.savedVolume, 0);
                }
                helper.player = null;
            }
            if (helper.handler != null) {
                // Removes any pending run of this same runnable and clears the handler, so a
                // second call finds nothing left to do.
                helper.handler.removeCallbacks(helper.stopPlayback);
                helper.handler = null;
            }
        }
    };

    public SpeechHelper(Context context) {
        this.context = context;
        this.tts = new TextToSpeech(this.context, new TextToSpeech.OnInitListener() {
            public final void onInit(int status) {
                // The language is set only when the engine did not fail to start.
                if (status != TextToSpeech.ERROR) {
                    SpeechHelper.this.tts.setLanguage(Locale.US);
                }
            }
        });
    }

    public final void speak(String str) {
        // The overload with a Bundle and utterance id exists from API 21; older devices use the
        // HashMap form. QUEUE_FLUSH drops anything still queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.tts.speak(str, TextToSpeech.QUEUE_FLUSH, null, null);
        } else {
            this.tts.speak(str, TextToSpeech.QUEUE_FLUSH, null);
        }
    }
}
