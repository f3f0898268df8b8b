/*
 * Error listener for each per-play MediaPlayer: it releases the player, deletes the owner's sound
 * file and clears playing, so a new instance with that name rewrites the file from its stream.
 */
package javax.microedition.sound;

import android.media.MediaPlayer;
import android.util.Log;

class ReleaseOnError implements MediaPlayer.OnErrorListener {
    final MediaSoundPlayer owner;
    private final String fileName;

    ReleaseOnError(MediaSoundPlayer owner, String fileName) {
        this.owner = owner;
        this.fileName = fileName;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.release();
        this.owner.deleteFile(fileName);
        Log.d("MEDIADEBUG", "onError");
        this.owner.playing = false;
        // Returning false tells MediaPlayer that the error was not handled, so it also calls the
        // completion listener.
        return false;
    }
}
