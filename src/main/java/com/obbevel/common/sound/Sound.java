/*
 * Names the game's sounds; their ordinal order gives the index that SoundPlayer.play takes.
 */
package com.obbevel.common.sound;

/**
 * The game's sounds; SoundPlayer plays them by ordinal.
 */
public enum Sound {
	TAP, PLACE
}
