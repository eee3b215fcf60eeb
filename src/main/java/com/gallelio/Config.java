/*
 * Holds a single integer night-mode setting, fixed at construction and read back through its
 * getter.
 */
package com.gallelio;

public class Config {
	private int isNightMode;

	public Config(int isNightMode) {
		this.isNightMode = isNightMode;
	}

	public int getIsNightMode() {
		return isNightMode;
	}
}
