/*
 * Callback given the position of the clicked grid item.
 */
package com.bririvio.camaroswallpapers;

/**
 * Receives a click on an item of a gallery grid.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
