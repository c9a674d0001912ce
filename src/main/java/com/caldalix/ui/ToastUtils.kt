/*
 * Reuses one shared Toast built on the application context, replacing its text so quick calls
 * update one message instead of queuing several.
 */
package com.caldalix.ui

import android.content.Context
import android.widget.Toast

var toast: Toast? = null

fun showToast(context: Context, msg: String){
    if(toast == null){
        toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
    }else{
        toast!!.setText(msg)
    }

    if(toast != null){
        toast!!.show()
    }
}
