// Stand-in for TagView's OnTagDeleteListener (library not served): told after a tag was removed by its delete mark.
package me.kaede.tagview;

public interface OnTagDeleteListener {
    void onTagDeleted(Tag tag, int position);
}
