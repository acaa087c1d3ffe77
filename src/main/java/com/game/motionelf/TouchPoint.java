package com.game.motionelf;

/**
 * One key of a game's config: where it stands on screen, which remote key it is, its kind and
 * which of the key's four icons it shows.
 */
public class TouchPoint {
	public int x;
	public int y;
	public int keyCode;
	public int type;
	public int variant;
}
