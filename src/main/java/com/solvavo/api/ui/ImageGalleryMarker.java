/*
 * Declares an empty marker interface with no methods.
 */
package com.solvavo.api.ui;

public interface ImageGalleryMarker {
}
