/*
 * Defines the app's Material 3 theme as a light and a dark color scheme that share the same
 * primary blue. EosAppTheme picks between them from the system dark-mode setting unless a caller
 * passes darkTheme explicitly.
 */
package com.allavan.ordering

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.allavan.ordering.ui.home.PrimaryBlue

private val LightColorScheme = lightColorScheme(
    primary = PrimaryBlue,
    onPrimary = Color.White,
    background = Color(0xFFF7F8FA),
    surface = Color.White
)

private val DarkColorScheme = darkColorScheme(
    primary = PrimaryBlue,
    onPrimary = Color.White,
    background = Color(0xFF121212),
    surface = Color(0xFF1E1E1E)
)

@Composable
fun EosAppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Each scheme sets only four roles; every other role keeps the Material 3 default for light or
    // dark.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        content = content
    )
}
