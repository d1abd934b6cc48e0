/*
 * Stand-in for the Egret runtime's player interface (the real runtime is a renderer and game engine,
 * not rebuilt here): only the callback type that the app registers.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
