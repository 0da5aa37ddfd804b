/*
 * Describes the two camera setups for Fotoapparat as a sealed class, each pairing a lens selector
 * with a capture configuration. The scan activity starts with Back and hands its lensPosition and
 * configuration to the Fotoapparat constructor. Settings given through firstAvailable are tried in
 * order, and the first the device supports is used.
 */
package com.veltevia.vacexmanager

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.selector.autoFocus
import io.fotoapparat.selector.back
import io.fotoapparat.selector.off
import io.fotoapparat.selector.fixed
import io.fotoapparat.selector.continuousFocusPicture
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.front
import io.fotoapparat.selector.highestFps
import io.fotoapparat.selector.highestResolution
import io.fotoapparat.selector.standardRatio
import io.fotoapparat.selector.wideRatio


/**
 * lensPosition picks one lens from the positions the device reports, or null if none matches.
 */
sealed class Camera(
        val lensPosition: ((Iterable<LensPosition>) -> LensPosition?),
        val configuration: CameraConfiguration
) {

    /**
     * Prefers continuous picture focus, else autofocus; preview uses the highest wide-ratio
     * resolution, else the highest standard-ratio one. The empty frame processor ignores preview
     * frames.
     */
    object Back : Camera(back(), CameraConfiguration(
            flashMode = off(),
            focusMode = firstAvailable(
                    continuousFocusPicture(),
                    autoFocus()
            ),
            frameProcessor = { },
            previewFpsRange = highestFps(),
            previewResolution = firstAvailable(
                    wideRatio(highestResolution()),
                    standardRatio(
                            highestResolution()
                    )
            )
    ))

    /**
     * Prefers fixed focus, then autofocus, and sets no frame processor.
     */
    object Front : Camera(front(), CameraConfiguration(
            flashMode = off(),
            focusMode = firstAvailable(
                    fixed(),
                    autoFocus()
            ),
            previewFpsRange = highestFps(),
            previewResolution = firstAvailable(
                    wideRatio(highestResolution()),
                    standardRatio(highestResolution())
            )
    ))
}
