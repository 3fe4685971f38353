/**
 * Holds at most one playing AudioPlayer.
 */
public class ScreenHolder {
	public static AudioPlayer current=null;
	/**
	 * Synchronized so the old player is stopped before the new one plays. Passing null just stops
	 * the current one.
	 */
	public static synchronized void setScreen(AudioPlayer listener) {
		if (null!=current) current.stop();
		current=listener;
		if (null!=current) current.play(); }

}
