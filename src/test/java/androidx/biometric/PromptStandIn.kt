// Tests only: stands in for the person at the biometric prompt. Once the framework prompt is shown
// (Robolectric's ShadowBiometricPrompt), the success reaches the callback that goldfinger gave
// through androidx.biometric's own view model, with the CryptoObject the prompt was opened with.
package androidx.biometric

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import org.robolectric.shadows.ShadowBiometricPrompt

private var answered: Any? = null

fun promptIsOpen(): Boolean = ShadowBiometricPrompt.getCurrentPrompt().let { it != null && it !== answered }

fun FragmentActivity.touchSensor() {
    answered = ShadowBiometricPrompt.getCurrentPrompt()
    val model = ViewModelProvider(this).get(BiometricViewModel::class.java)
    model.setAuthenticationResult(BiometricPrompt.AuthenticationResult(model.cryptoObject, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC))
}
