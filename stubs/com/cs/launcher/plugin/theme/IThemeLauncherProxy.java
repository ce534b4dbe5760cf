package com.cs.launcher.plugin.theme;

/**
 * Stand-in for the launcher's plug-in API: the host launcher's answers to a theme's queries.
 */
public interface IThemeLauncherProxy {
    /**
     * Asks the launcher something; the answer comes in result, which is returned.
     *
     * @param action what is asked (5: is the launcher on its home screen stage, answered as
     *               mNumResult1 1 for yes)
     */
    Result action2(int action, int arg, Result result);
}
