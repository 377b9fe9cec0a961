/*
 * Callback contract with one method for each vertical scroll direction.
 */
package com.ralnovik.selfies.fab;

public interface ScrollDirectionListener {
    void onScrollDown();
    void onScrollUp();
}
