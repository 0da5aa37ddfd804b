// Stand-in for Fotoapparat's results (camera library, not served): a photo taken in the background,
// handed to its callback on the main thread.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

class BitmapPhoto(val bitmap: Bitmap)

class PendingResult<T>(private val produce: () -> T?) {
    fun whenAvailable(callback: (T?) -> Unit) {
        Thread {
            val value = produce()
            Handler(Looper.getMainLooper()).post { callback(value) }
        }.start()
    }
}

class PhotoResult(private val picture: () -> Bitmap?) {
    fun toBitmap(): PendingResult<BitmapPhoto> = PendingResult { picture()?.let { BitmapPhoto(it) } }
}
