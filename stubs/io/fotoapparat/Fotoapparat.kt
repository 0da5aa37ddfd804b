// Stand-in for Fotoapparat (camera library, not served; the camera is a device). The stand-in back
// lens sees the image file named by the system property camera.picture: no file, no photo. start()
// picks the lens and the settings from what the stand-in camera offers, through the given selectors.
package io.fotoapparat

import android.content.Context
import android.graphics.BitmapFactory
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.log.Logger
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView
import java.io.File

class CameraException(message: String) : Exception(message)

class Fotoapparat(
    context: Context,
    view: CameraView,
    focusView: FocusView?,
    private val lensPosition: (Iterable<LensPosition>) -> LensPosition?,
    private val cameraConfiguration: CameraConfiguration,
    private val logger: Logger,
    private val cameraErrorCallback: (CameraException) -> Unit
) {
    @Volatile
    private var started = false

    fun start() {
        val lens = lensPosition(listOf(LensPosition.Back))
        if (lens == null) {
            cameraErrorCallback(CameraException("No camera has the requested lens position"))
            return
        }
        with(cameraConfiguration) {
            logger.log("Camera started: $lens, flash ${listOf<Flash>(Flash.Off, Flash.Torch).flashMode()}, " +
                "focus ${listOf(FocusMode.Fixed, FocusMode.Auto, FocusMode.ContinuousFocusPicture).focusMode()}, " +
                "fps ${listOf(FpsRange(15000, 30000), FpsRange(30000, 30000)).previewFpsRange()}, " +
                "preview ${listOf(Resolution(1920, 1080), Resolution(1600, 1200)).previewResolution()}")
        }
        started = true
    }

    fun stop() {
        started = false
        logger.log("Camera stopped")
    }

    fun autoFocus(): Fotoapparat {
        logger.log("Focused")
        return this
    }

    fun takePicture(): PhotoResult = PhotoResult {
        val file = System.getProperty("camera.picture")?.let(::File)
        if (started && file != null && file.isFile) BitmapFactory.decodeFile(file.path) else null
    }
}
