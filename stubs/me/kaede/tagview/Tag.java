// Stand-in for TagView's Tag (library not served): the text and look of one tag shown by TagView.
package me.kaede.tagview;

import android.graphics.Color;

public class Tag {
    public String text;
    public boolean isDeletable;
    /** Border width in dp. */
    public float layoutBorderSize;
    public int layoutBorderColor = Color.TRANSPARENT;
    public int layoutColor = Color.parseColor("#AED374");
    public int layoutColorPress = Color.parseColor("#88363636");
    public int tagTextColor = Color.WHITE;
    /** Corner radius in dp. */
    public float radius = 100f;
    /** Text size in sp. */
    public float tagTextSize = 14f;
    /** Text of the delete mark; "×" when empty. */
    public String deleteIcon = "×";

    public Tag(String text) {
        this.text = text;
    }
}
