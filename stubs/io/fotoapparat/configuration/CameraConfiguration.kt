// Stand-in for Fotoapparat's camera configuration (camera library, not served): a selector for
// each setting, each picking from what the camera offers.
package io.fotoapparat.configuration

import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution

class CameraConfiguration(
    val flashMode: Iterable<Flash>.() -> Flash?,
    val focusMode: Iterable<FocusMode>.() -> FocusMode?,
    val frameProcessor: ((ByteArray) -> Unit)? = null,
    val previewFpsRange: Iterable<FpsRange>.() -> FpsRange?,
    val previewResolution: Iterable<Resolution>.() -> Resolution?
)
