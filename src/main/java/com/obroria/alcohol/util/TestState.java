/*
 * Eight test states; declaration order fixes each ordinal, from UNKNOW at 0 to RESULT at 7.
 */
package com.obroria.alcohol.util;

public enum TestState {
    UNKNOW,
    START,
    END,
    INTERRUPT,
    REFUSE,
	FNIISH,
    TIMEOUT,
    RESULT
}
