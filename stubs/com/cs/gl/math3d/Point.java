package com.cs.gl.math3d;

/**
 * Stand-in for the GL framework's 3D point.
 */
public class Point {
    public float x;
    public float y;
    public float z;

    public Point() {
    }

    public Point(float x, float y, float z) {
        set(x, y, z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void translate(float dx, float dy, float dz) {
        x += dx;
        y += dy;
        z += dz;
    }
}
