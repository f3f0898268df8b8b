/*
 * Prepared listener for each per-play MediaPlayer: it starts playback once MediaPlayer reports the
 * player as prepared.
 */
package javax.microedition.sound;

import android.media.MediaPlayer;
import android.util.Log;

class StartOnPrepared implements MediaPlayer.OnPreparedListener {
    final MediaSoundPlayer owner;

    StartOnPrepared(MediaSoundPlayer owner) {
        this.owner = owner;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public void onPrepared(MediaPlayer mp) {
        Log.d("MEDIADEBUG", "onPrepared");
        mp.start();
    }
}
