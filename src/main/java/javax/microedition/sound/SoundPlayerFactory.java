/*
 * Builds a MediaSoundPlayer for a stream that reports available bytes and returns null when
 * available() reports none. The sound file is named after the stream's hashCode, so players made
 * from one stream object share a file and its share count.
 */
package javax.microedition.sound;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class SoundPlayerFactory {
    static int sequence = 0;

    public static SoundPlayer createPlayer(InputStream is, String soundName) throws IOException {
        SoundPlayer player = null;
        if (is.available() > 0) {
            int id = is.hashCode();
            // For example, a hash of 1234 gives "SndDmp1234.tmp".
            String tempFileName = "SndDmp" + id + ".tmp";
            player = new MediaSoundPlayer(tempFileName, is);
            Log.d("Player createPlayer", "created temp file '" + tempFileName + "' for sound " + soundName);
        } else {
            Log.d("Player createPlayer", "Error : Trying to create a player with inputstream size = 0 !");
        }
        return player;
    }
}
