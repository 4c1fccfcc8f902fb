/*
 * Shared string constants naming the MI_SP_X and MI_SP_Y keys.
 */
package com.fz.gamesdk.mi;

public class MICom {
    public final static String MI_SP_Y = "MI_SP_Y";
    public final static String MI_SP_X = "MI_SP_X";
}
