/*
 * The three horizontal alignments that ModelHelper.alignmentToGravity turns into gravities.
 */
package com.evrerel.flagship.features.sections.model;

public enum Alignment {
    LEFT, CENTER, RIGHT
}
