/*
 * Thin helpers over one static Random shared by every instance: floats in [0, max), floats between
 * two bounds given in either order, and ints in [0, max).
 */
package com.torlanor.photoeditor.giftbox;

import java.util.Random;

class RandomUtil {
    private static final Random random = new Random();

    public float randomBetween(float min, float max) {
        float lower = Math.min(min, max);
        float range = Math.max(min, max) - lower;
        return lower + randomFloat(range);
    }

    public float randomFloat(float max) {
        return random.nextFloat() * max;
    }

    public int randomInt(int max) {
        return random.nextInt(max);
    }

}
