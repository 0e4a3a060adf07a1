/*
 * Hosts the entire Compose UI in a single activity. setContent places the navigation graph inside
 * the app theme and a full-screen surface, so every screen inherits the theme's colors and
 * background.
 */
package com.allavan.ordering

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.allavan.ordering.ui.navigation.AppNavigation

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // EosAppTheme lives in Theme.kt in the same package, so it needs no import.
            EosAppTheme {
                // The surface fills the window, so the theme background shows behind any screen
                // that does not paint its own.
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colorScheme.background
                ) {
                    AppNavigation()
                }
            }
        }
    }
}
