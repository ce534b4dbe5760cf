package com.cs.gl.graphics.ext.texturecache;

/**
 * Stand-in for the GL framework's texture cache policies.
 */
public enum CacheType {
    LruType
}
