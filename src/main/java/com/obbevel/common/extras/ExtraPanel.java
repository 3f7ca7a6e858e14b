package com.obbevel.common.extras;

/**
 * An optional panel a game may show with its board.
 */
public interface ExtraPanel {
}
