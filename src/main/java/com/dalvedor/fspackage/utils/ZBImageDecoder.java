/*
 * Extends the Universal Image Loader decoder to record, for each image URI, the source image size
 * found while decoding. The sizes go into a public map that other code can read once an image has
 * loaded.
 */
package com.dalvedor.fspackage.utils;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录每个图片地址解码时得到的原始尺寸
 */
public class ZBImageDecoder extends BaseImageDecoder {
    /**
     * Concurrent map because decoding runs on the loader's worker threads; a URI decoded again
     * keeps its latest size.
     */
    public Map<String, ImageSize> urlToSizeMap = new ConcurrentHashMap<>();
    public ZBImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    @Override
    protected ImageFileInfo defineImageSizeAndRotation(InputStream imageStream, ImageDecodingInfo decodingInfo) throws IOException {
        ImageFileInfo imageFileInfo = super.defineImageSizeAndRotation(imageStream, decodingInfo);
        // The superclass result holds the size read from the source stream, before any scaling to
        // the target view.
        urlToSizeMap.put(decodingInfo.getImageUri(), imageFileInfo.imageSize);
        return imageFileInfo;
    }
}
