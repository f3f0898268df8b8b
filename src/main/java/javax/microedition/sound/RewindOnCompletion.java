/*
 * Completion listener for the MediaPlayer made at construction: it sets the owner's position to
 * 300 and seeks back to the start.
 */
package javax.microedition.sound;

import android.media.MediaPlayer;

class RewindOnCompletion implements MediaPlayer.OnCompletionListener {
    final MediaSoundPlayer owner;

    RewindOnCompletion(MediaSoundPlayer owner) {
        this.owner = owner;
    }

    @Override // android.media.MediaPlayer.OnCompletionListener
    public void onCompletion(MediaPlayer mp) {
        this.owner.position = 300;
        mp.seekTo(0);
    }
}
