package com.brabelor.thumbnail;

/**
 * Where a loaded image came from.
 */
class ImageSource {
    /**
     * This only tags where the image came from.
     */
    enum Source {
        DISK,
        NETWORK
    }
}
