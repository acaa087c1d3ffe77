/*
 * Static position and style of the ring overlay, filled by ConfigLoader from 0xE6 lines.
 */
package com.peldevo.keymapping;

public class RingSlot {
	public static int ringKeyIndex = 0;
	public static int ringX = 0, ringY = 0, ringStyle = 0;
}
