// View properties of layout activity_barcode_scanning, as kotlin-android-extensions would generate them.
package kotlinx.android.synthetic.main.activity_barcode_scanning

import android.app.Activity
import android.widget.Button
import com.veltevia.vacexmanager.R
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

val Activity.cameraView: CameraView get() = findViewById(R.id.cameraView)
val Activity.focusView: FocusView get() = findViewById(R.id.focusView)
val Activity.capture: Button get() = findViewById(R.id.capture)
