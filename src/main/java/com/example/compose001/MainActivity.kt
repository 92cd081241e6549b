/*
 * Starts the app by making the article insertion form the activity's whole Compose content.
 */
package com.example.compose001

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            //crear un layout de una columna
            InsertarArticulo()
        }
    }
}
