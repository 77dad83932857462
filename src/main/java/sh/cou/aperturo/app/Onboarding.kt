/*
 * Draws a full-screen welcome screen: an animated logo, a heading, a tagline, three feature rows
 * and a start button, all on a surface colored from LocalAppTheme. WelcomeOverlay stacks these in
 * one centered, scrollable column and builds each feature row through the private WelcomeBullet,
 * which pairs an icon name with a title and a body text. Colors come from LocalAppTheme, while
 * text styles come from MaterialTheme typography. The overlay keeps no state; dismissing it is
 * left to the caller through onDone, which the button calls on every tap.
 */
package sh.cou.aperturo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import sh.cou.aperturo.design.AbracadabraHexLogo
import sh.cou.aperturo.design.LocalAppTheme
import sh.cou.aperturo.design.LucideGlyph

/**
 * Full-screen welcome overlay; [onDone] is invoked by its button.
 */
@Composable
fun WelcomeOverlay(onDone: () -> Unit) {
    // The theme is read once here and supplies every color in the overlay, so a theme change
    // recolors the whole screen together.
    val theme = LocalAppTheme.current
    Surface(modifier = Modifier.fillMaxSize(), color = theme.background) {
        // The scroll keeps all content reachable when it is taller than the screen, such as on
        // small devices or with large font scales. The padding comes after verticalScroll, so it
        // sits inside the scrolled content and moves with it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 28.dp, vertical = 40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            AbracadabraHexLogo(
                color = theme.accent,
                background = theme.background,
                animated = true,
                modifier = Modifier.size(104.dp),
            )
            Spacer(Modifier.height(26.dp))
            Text(
                "Welcome to Aperturo",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
                color = theme.textPrimary,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(6.dp))
            Text(
                "A fast, offline-first home for your documents.",
                style = MaterialTheme.typography.bodyMedium,
                color = theme.textSecondary,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(30.dp))
            // The 420dp cap keeps the feature rows from stretching across wide screens. The outer
            // column centers this block as a whole, while Alignment.Start keeps the icons and text
            // inside it lined up on the left.
            Column(
                Modifier.widthIn(max = 420.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                WelcomeBullet(
                    icon = "layout-dashboard",
                    title = "Everything is a document",
                    body = "Notes, boards, tables, graphs and maps all live in one tree.",
                )
                WelcomeBullet(
                    icon = "users",
                    title = "Collaborate live",
                    body = "Edits, cursors and presence sync in real time.",
                )
                WelcomeBullet(
                    icon = "cloud-off",
                    title = "Works offline",
                    body = "Keep working without a connection — changes replay on reconnect.",
                )
            }
            Spacer(Modifier.height(34.dp))
            // widthIn comes before fillMaxWidth, so the button fills the available width only up
            // to 420dp. On a 360dp-wide screen with 28dp padding on each side it is 304dp wide,
            // and on wider screens it stops at 420dp, matching the feature rows.
            Button(
                onClick = onDone,
                modifier = Modifier
                    .widthIn(max = 420.dp)
                    .fillMaxWidth(),
            ) { Text("Get started") }
        }
    }
}

@Composable
private fun WelcomeBullet(icon: String, title: String, body: String) {
    val theme = LocalAppTheme.current
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The 22dp icon plus the 14dp spacer start every title and body 36dp in from the row edge,
        // so the text of all three rows lines up.
        LucideGlyph(icon, theme.accent, 22.dp)
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column only the width left after the icon and spacer, so a
        // long body line wraps instead of running past the row.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = theme.textPrimary,
            )
            Text(
                body,
                style = MaterialTheme.typography.bodySmall,
                color = theme.textSecondary,
            )
        }
    }
}
