// Stand-in for a device: starts the app the way its users run it, with Robolectric as the host.
// The stand-in backend runs on a free local port, MainActivity starts with eos.api.url pointed at
// it, and the first screen is saved to target/first-screen.png and printed. Run it with the
// README's start command; it is no test of the app.
package stub

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.allavan.ordering.MainActivity
import java.io.File
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())

    @Test
    fun start() {
        val port = StubServer().start()
        System.setProperty("eos.api.url", "http://127.0.0.1:$port")
        println("Stand-in backend on http://127.0.0.1:$port")
        val texts = SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitUntil(10_000) { rule.onAllNodes(texts).fetchSemanticsNodes().size > 1 }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("First screen (target/first-screen.png):")
            rule.onAllNodes(texts, useUnmergedTree = true).fetchSemanticsNodes().forEach { node ->
                println("  " + node.config[SemanticsProperties.Text].joinToString(" "))
            }
        }
    }
}
