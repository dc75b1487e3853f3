/*
 * Declares an empty interface with no methods, so implementing it adds a type but no behavior.
 */
package com.eltemex.artsapps.hdvideoplayer.playback;

public interface PlaybackMarker {
}
