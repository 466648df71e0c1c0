/*
 * Pairs a bitmap with x and y indexes, both zero and null until set.
 */
package com.norviria.mquery;

import android.graphics.Bitmap;

public class ImagePiece {
    public int xindex = 0;
    public int yindex = 0;
    public Bitmap bitmap = null;
    public ImagePiece() {
    }
}
