/*
 * The eleven display styles that a Label's main or secondary text can take.
 */
package com.evrerel.flagship.features.sections.model;

public enum LabelStyle {
    OUTLINED, OUTLINED_BACKGROUND, RECT, LINK, LIGHT, SMALL, SMALL_LIGHT, HIGHLIGHT, KICKER, LABEL_BAR,
    LABEL_BAR_LINE
}
