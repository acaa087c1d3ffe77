/*
 * Static scroll-wheel settings shared app-wide: an on flag and its x, y, width, height and step.
 */
package com.peldevo.keymapping;

public class ScrollWheel {
	public static boolean enabled = false;
	public static int x = 0, y = 0, width = 0, height = 0, step = 0;
}
