/*
 * Base activity whose postCommand hook does nothing unless a subclass overrides it.
 */
package com.veltevia.vacexmanager.Activity

import androidx.appcompat.app.AppCompatActivity
import org.json.JSONException

open class MasterActivity : AppCompatActivity() {
    @Throws(JSONException::class)
    open fun postCommand(commandMsg:String){

    }
}
