/*
 * Completion listener for each per-play MediaPlayer: it releases the finished player and clears
 * the owner's playing flag, so the next play() builds a new one.
 */
package javax.microedition.sound;

import android.media.MediaPlayer;
import android.util.Log;

class ReleaseOnCompletion implements MediaPlayer.OnCompletionListener {
    final MediaSoundPlayer owner;

    ReleaseOnCompletion(MediaSoundPlayer owner) {
        this.owner = owner;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mp) {
        mp.release();
        Log.d("MEDIADEBUG", "onCompletion");
        this.owner.playing = false;
    }
}
