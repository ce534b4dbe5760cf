package com.cs.gl.graphics.ext.texturecache;

/**
 * Stand-in for the GL framework's texture cache. It holds no textures; it keeps whether textures
 * load in the background and whether it was released, so that state can be read back.
 */
public class ImageManager {
    private boolean mIsLoadingTextureBackground;
    private boolean mIsReleased;

    public void loadTextureBackground() {
        mIsLoadingTextureBackground = true;
    }

    public void cancelLoadTextureBackground() {
        mIsLoadingTextureBackground = false;
    }

    public boolean isLoadingTextureBackground() {
        return mIsLoadingTextureBackground;
    }

    public void release() {
        mIsReleased = true;
        mIsLoadingTextureBackground = false;
    }

    public boolean isReleased() {
        return mIsReleased;
    }
}
