/**
 * Holds one current player: setPlayer stops the old one, then plays the new one.
 */
public class AudioHolder {
	public static AudioPlayer current=null;
	public static synchronized void setPlayer(AudioPlayer player) {
		if (null!=current) current.stop();
		current=player;
		if (null!=current) current.play(); }

}
