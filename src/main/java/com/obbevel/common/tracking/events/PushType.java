/*
 * Lists the push kinds that Tracker tells apart when a push opens the game.
 */
package com.obbevel.common.tracking.events;

/**
 * The kind of push notification that opened the game.
 */
public enum PushType {
	RECORD, INFO
}
