// Stand-in for Firebase ML Vision's detector options (not served): the formats asked for.
package com.google.firebase.ml.vision.barcode

class FirebaseVisionBarcodeDetectorOptions private constructor(val barcodeFormats: IntArray) {
    class Builder {
        private var formats = IntArray(0)

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int): Builder {
            formats = intArrayOf(format, *moreFormats)
            return this
        }

        fun build(): FirebaseVisionBarcodeDetectorOptions = FirebaseVisionBarcodeDetectorOptions(formats)
    }
}
