/*
 * Ordinal order matters: LevelCell indexes values() by its level, so LEVEL0..LEVEL4 must stay the
 * first five constants.
 */
package com.obbevel.common.ui;

/**
 * The cell images a host provides; LEVELn is at index n.
 */
public enum ImageType {
	LEVEL0, LEVEL1, LEVEL2, LEVEL3, LEVEL4, FILLED
}
