/*
 * Names the ad placements. CONTENT is the value MainActivity passes for its content slot.
 */
package com.evnelia.dragon.ball.dbz.free.ads;

/**
 * Where on a screen an ad goes.
 */
public enum AdSlot {
    CONTENT
}
