// Stand-in for Fotoapparat's lens position (camera library, not served).
package io.fotoapparat.characteristic

sealed class LensPosition {
    object Back : LensPosition()
    object Front : LensPosition()
}
