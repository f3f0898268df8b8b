/*
 * Plays a sound supplied as an InputStream by copying it once into a private app file and handing
 * that file's descriptor to Android's MediaPlayer. Construction reuses the file when it can
 * already be opened, or else writes it from the stream; a static count per file name tracks how
 * many instances share it, and finalize deletes the file once that count reaches zero. Each play()
 * builds a fresh MediaPlayer in player, which StartOnPrepared starts; the completion and error
 * listeners release it and clear playing, as do stop and deallocate. Looping set through
 * setLoopCount applies to the next player built.
 */
package javax.microedition.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.quabetra.forwardlock.ResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

public class MediaSoundPlayer implements SoundPlayer {
    /**
     * One static copy buffer used by every instance.
     */
    private static final byte[] buffer = new byte[4096];
    /**
     * How many live instances share each temp file name.
     */
    private static final ConcurrentHashMap<String, Integer> users = new ConcurrentHashMap<>();
    /**
     * Name of the private app file holding the sound's bytes.
     */
    private String fileName;
    protected boolean looping = false;
    /**
     * The MediaPlayer built by the current play; null before the first play and after a failed
     * one.
     */
    MediaPlayer player = null;
    /**
     * Set to 300 by RewindOnCompletion when mediaPlayer finishes.
     */
    public int position = 0;
    /**
     * True from the start of playFile until completion, error, stop or deallocate; the listeners
     * clear it from MediaPlayer callbacks, and while it is set, play() does nothing.
     */
    public boolean playing;
    /**
     * Kept so loadTempFile can build a new instance from the same stream.
     */
    private InputStream source;
    /**
     * The MediaPlayer made at construction; it gets a data source and a rewind listener, and
     * finalize releases it.
     */
    public MediaPlayer mediaPlayer = null;

    protected MediaSoundPlayer(String name, InputStream resource) {
        this.fileName = name;
        this.source = resource;
        // Counted before any file work, so the decrement in finalize balances it even when the
        // constructor returns early.
        users.merge(name, 1, Integer::sum);
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnCompletionListener(new RewindOnCompletion(this));
        try {
            // If a file with this name already exists, its descriptor is used and the stream is
            // not read at all.
            FileInputStream tempFileInputStream = ResourceLoader.getContext().openFileInput(name);
            this.mediaPlayer.setDataSource(tempFileInputStream.getFD());
            tempFileInputStream.close();
        } catch (Exception exception) {
            FileOutputStream stream = null;
            try {
                stream = ResourceLoader.getContext().openFileOutput(name, Context.MODE_PRIVATE);
            } catch (Exception e) {
                Log.d("Sound Wrapper ERROR", "FileOutputStream FAILED!");
                // Without an output file, mediaPlayer is left with no data source.
                return;
            }
            try {
                while (true) {
                    int read = resource.read(buffer);
                    // A negative count means end of stream; the file is closed before it is opened
                    // again for reading.
                    if (read < 0) {
                        stream.close();
                        break;
                    }
                    stream.write(buffer, 0, read);
                }
            } catch (IOException e2) {
                Log.d("Player ERROR", "temp file creation FAILED");
            }
            loadTempFile(name);
        }
    }

    /**
     * Points mediaPlayer at the file just written.
     */
    private void loadTempFile(String name) {
        try {
            FileInputStream tempFileInputStream = ResourceLoader.getContext().openFileInput(name);
            if (tempFileInputStream != null) {
                this.mediaPlayer.setDataSource(tempFileInputStream.getFD());
                tempFileInputStream.close();
                return;
            }
            new MediaSoundPlayer(this.fileName, this.source);
        } catch (Exception e) {
            Log.d("Player ERROR", "setDataSource FAILED");
        }
    }

    /**
     * Returns whether the file existed before the call; a null name, or a null path from the
     * context, gives false.
     */
    final boolean deleteFile(String name) {
        File file;
        boolean exists = false;
        if (!(name == null || (file = ResourceLoader.getContext().getFileStreamPath(name)) == null)) {
            exists = file.exists();
            if (exists) {
                file.delete();
            }
        }
        return exists;
    }

    @Override
    public void deallocate() {
        try {
            // Release only while playing, because the completion and error listeners already
            // release the player and clear playing.
            if (this.playing) {
                this.player.release();
            }
            this.playing = false;
            this.looping = false;
        } catch (Exception e) {
            Log.e("Sound Wrapper", "player.deallocate() FAILED");
        }
    }

    @Override
    public void setLoopCount(int loopCount) {
        // A count above 1 turns looping on and a count of 1 or less turns it off: setLoopCount(3)
        // sets looping, and a later setLoopCount(-1) clears it. Another count above 1 while
        // looping changes nothing.
        if (!this.looping || loopCount <= 1) {
            Log.w("Sound Wrapper", "Trying to do SetLoopCount. See if it works ;) " + loopCount);
            if (loopCount > 1) {
                this.looping = true;
                Log.w("Sound Wrapper", "------------looping-------------");
                return;
            }
            this.looping = false;
        }
    }

    public void playFile(String name) {
        if (this.playing) {
            Log.d("MEDIADEBUG", "isPlayingSound true");
            return;
        }
        Log.d("MEDIADEBUG", "isPlayingSound false");
        // Set before building the player, so a second play() during preparation is ignored.
        this.playing = true;
        try {
            this.player = new MediaPlayer();
            FileInputStream tempFileInputStream = ResourceLoader.getContext().openFileInput(name);
            if (tempFileInputStream != null) {
                this.player.setDataSource(tempFileInputStream.getFD());
                tempFileInputStream.close();
            }
            this.player.setOnPreparedListener(new StartOnPrepared(this));
            this.player.setOnCompletionListener(new ReleaseOnCompletion(this));
            this.player.setOnErrorListener(new ReleaseOnError(this, name));
            if (isLooping()) {
                // Passed on to the new player, so this play repeats the sound.
                this.player.setLooping(true);
            }
            this.player.prepare();
        } catch (Exception exception) {
            Log.d("MEDIADEBUG", exception.toString());
            // Any failure releases the partly built player and clears playing, so the next play()
            // tries again from scratch.
            if (this.player != null) {
                this.player.release();
            }
            this.playing = false;
            this.player = null;
        }
    }

    @Override
    public int getState() {
        // Reports 400 while a play is active and 500 otherwise.
        return !this.playing ? 500 : 400;
    }

    @Override
    public void play() {
        playFile(this.fileName);
    }

    @Override
    public void stop() {
        // Releases the player. Because playing becomes false, the next play() creates a new
        // player.
        try {
            // Cleared so the next play() does not loop unless setLoopCount is called again.
            this.looping = false;
            if (this.playing) {
                this.player.release();
            }
            this.playing = false;
        } catch (Exception e) {
            Log.e("Sound Wrapper", "player.stop() FAILED");
        }
    }

    public boolean isLooping() {
        return this.looping;
    }

    /**
     * Releases the player made at construction. Once no live instance shares the temp file, it is
     * deleted, so the next instance with the same name rewrites it from its own stream.
     */
    @Override
    protected void finalize() {
        if (this.player != null && this.playing) {
            this.player.stop();
        }
        this.mediaPlayer.release();
        this.player = null;
        this.source = null;
        // merge returns the new count, so the last instance using a name deletes its file.
        if (users.merge(this.fileName, -1, Integer::sum) == 0) {
            deleteFile(this.fileName);
        }
    }
}
