/*
 * Registers a JCA Provider named AndroidKeyStore whose KeyStore and AES KeyGenerator share one
 * in-memory map in the companion object. Generating a key needs a KeyGenParameterSpec; its alias
 * names the map entry, and the store later finds the key by that alias. install must run before
 * anything looks the provider up; it empties the map on each call and adds the provider once per
 * JVM.
 */
package com.veltevia.vacexmanager

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/**
 * Tests only: the device's hardware key store, in software, registered under the name that
 * goldfinger asks for. AES keys are generated for a KeyGenParameterSpec's alias and kept in memory.
 */
class SoftwareKeyStore : Provider("AndroidKeyStore", "1.0", "software stand-in for the hardware key store") {
    init {
        // JCA creates the SPI classes named here by reflection, so they are public nested classes
        // with no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    /**
     * Holds only key entries: no certificates, and store and load do nothing since contents live
     * in keys.
     */
    class Store : KeyStoreSpi() {
        /**
         * The password is ignored; an unknown alias gives null.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }
        /**
         * Enumerates a copy of the aliases, so later changes to the map don't affect it.
         */
        override fun engineAliases() = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) {}
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null

        /**
         * Init without a spec throws, since there would be no alias to store the key under.
         */
        override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            // Any other spec type fails with ClassCastException.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("needs a KeyGenParameterSpec")
        /**
         * SunJCE is named so the lookup cannot come back to this provider's own AES generator; the
         * 256-bit key is stored under the alias, and alias!! fails when init never ran.
         */
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES", "SunJCE").apply { init(256) }.generateKey().also { keys[alias!!] = it }
    }

    companion object {
        /**
         * Shared by every Store and generator instance and by all tests in the JVM.
         */
        val keys = mutableMapOf<String, Key>()

        fun install() {
            keys.clear()
            // addProvider appends at lowest priority; the null check keeps a single registration.
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(SoftwareKeyStore())
        }
    }
}
