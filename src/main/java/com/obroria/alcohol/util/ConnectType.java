/*
 * Three connection kinds, declared in the order UNKNOW, Bluetooth, Audio, which fixes their
 * ordinals.
 */
package com.obroria.alcohol.util;

public enum ConnectType {
	UNKNOW,
	Bluetooth,
	Audio, 
	
}
