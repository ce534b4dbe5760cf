package com.cs.launcher.plugin.theme;

/**
 * Stand-in for the launcher's plug-in API: a reusable answer holder for IThemeLauncherProxy.
 */
public class Result {
    public double mNumResult1;
}
