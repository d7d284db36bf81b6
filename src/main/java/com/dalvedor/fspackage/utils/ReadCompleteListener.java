/*
 * Callback interface that receives a Bitmap once a read finishes.
 */
package com.dalvedor.fspackage.utils;

import android.graphics.Bitmap;

public interface ReadCompleteListener {
	void readCompleteListener(Bitmap bitmap);
}
