// Stand-in for Fotoapparat's views (camera library, not served): where a device shows the preview
// and the focus point; the stand-in lens has no preview, so they stay empty.
package io.fotoapparat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)

class FocusView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
