/*
 * Playback operations that MediaSoundPlayer implements for callers.
 */
package javax.microedition.sound;

public interface SoundPlayer {
    void deallocate();

    int getState();

    void play();

    void setLoopCount(int i);

    void stop();
}
