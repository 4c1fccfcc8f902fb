package com.fz.gamesdk.extend.util;

/**
 * Marker for the SDK's constant holders.
 */
public interface Const {
}
