// View properties of layout activity_main, as kotlin-android-extensions would generate them.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import com.veltevia.vacexmanager.R

val Activity.imageView: ImageView get() = findViewById(R.id.imageView)
val Activity.webView: WebView get() = findViewById(R.id.webView)
