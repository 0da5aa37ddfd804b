/*
 * Holds the constants the app shares: intent extra keys and result codes, preference and file
 * provider names, stored-value keys, a notification channel id and server addresses. Each group
 * sits in a nested class's companion object, so callers write paths such as
 * AppSettings.PARAMS.BARCODE. The scan activity stores its result under PARAMS.BARCODE and returns
 * RESULTS.BARCODE.
 */
package com.veltevia.vacexmanager

class AppSettings {

    class PARAMS {
        companion object {
            /**
             * Intent extra key under which the scanned barcode's raw value is returned.
             */
            val BARCODE = "BARCODE"
        }
    }

    class RESULTS {
        companion object {
            /**
             * The scan activity passes this to setResult, so 1000 takes the place of RESULT_OK as
             * its success code.
             */
            val BARCODE = 1000
        }
    }

    companion object {
        val OBJECT_ID = "objectID"

        var PREFS = "com.veltevia.vacexmanager.prefs"
        var FILEPROVIDER = "com.veltevia.vacexmanager.fileprovider"
        var HAS_BIO = "HAS_BIO"
        val FIRE_TOKEN = "FIREBASE_TOKEN"
        val FIRE_TOKEN_OLD = "FIREBASE_TOKEN_OLD"
    }

    class NOTIFICATION_CHANNELS {
        companion object {
            var NORMAL = "com.veltevia.vacexmanager.notifications.normz12"
        }
    }



    class URLS {
        companion object {
            val BASE_URL = "https://portal.company.example/"
            val LOGIN_URL = "https://portal.company.example/_login/login.aspx"
            var DOWNLOAD = "https://portal.company.example/_actions/dl/"
            var DOWNLOAD_SYSTEM = "https://systems.partner.example/_actions/managerapp/handler.ashx"
            var DOWNLOAD_CRM_CERT = "https://records.company.example/_actions/pdf/trainingcertificate/pdf.ashx"
            var BIO_CHECK = "https://portal.company.example/_login/start.ashx"
            var BIO_ASK = "https://portal.company.example/_login/androidbiometrics.aspx"
            var API = "https://records.company.example/_api/"

            var NOTIFICATIONS = "https://portal.company.example/notifications/"
        }
    }
}
