/*
 * Loads an applet audio clip once in the constructor. If the lookup throws, the clip stays null,
 * and play and stop then do nothing.
 */
import java.applet.AudioClip;

public class AudioPlayer {
    private AudioClip clip;

    public void stop() {
        if (clip != null) {
            clip.stop();
        }
    }

    public AudioPlayer(BaseApplet targetApplet, ResourceLocation sourceLocation) {
        try {
            clip = targetApplet.getAudioClip(sourceLocation.toUrl());
        } catch (Exception e) {
        }
    }

    public void play() {
        if (clip != null) {
            clip.play();
        }
    }
}
