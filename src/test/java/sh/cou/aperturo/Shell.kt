package sh.cou.aperturo

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import sh.cou.aperturo.app.AppViewModel
import uniffi.apertura_ffi.TreeNode

/** Drives the app from its start for the UI tests: sign in, a space, pages of a type. */
class Shell(val compose: AndroidComposeTestRule<*, out ComponentActivity>) {
    val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]

    fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    fun until(cond: () -> Boolean) = compose.waitUntil(10_000, cond)
    fun click(text: String) = compose.onNodeWithText(text).performClick()
    fun clickDesc(desc: String) = compose.onNodeWithContentDescription(desc).performClick()
    fun node(label: String): TreeNode = vm.tree.value.first { it.label == label }
    fun children(label: String): List<TreeNode> = node(label).id.let { id -> vm.tree.value.filter { it.parentId == id }.sortedBy { it.order } }

    /** Welcome → server [host] → sign in as [user] → a new space "Team". */
    fun start(host: String, user: String = "ann") {
        compose.onNodeWithText("Get started").performScrollTo().performClick()
        compose.onNodeWithText("Server address").performTextInput("https://$host")
        click("Add server")
        until { shows(host) }
        click(host)
        compose.onNodeWithText("Username").performTextInput(user)
        compose.onNodeWithText("Password").performTextInput("pw")
        click("Sign in")
        until { shows("Open a space from the menu") }
        clickDesc("Open drawer")
        clickDesc("New space")
        compose.onNodeWithText("Name").performTextInput("Team")
        click("Create")
        until { shows("Open a page from the menu") }
    }

    /** From the drawer: a new top-level page [name] of [type] (its label, e.g. "Table"), then opened. */
    fun openNewPage(name: String, type: String) {
        clickDesc("Open drawer")
        clickDesc("New page")
        compose.onNodeWithText("Name").performTextInput(name)
        compose.onNodeWithText(type).performScrollTo().performClick()
        click("Create")
        until { vm.tree.value.any { it.label == name } }
        // The drawer's row (the page's own view may hold lists and its label too).
        compose.onNode(hasText(name) and hasAnyChild(hasContentDescription("Actions for $name"))).performScrollTo().performClick()
        until { vm.openDocId.value == node(name).id }
        compose.waitForIdle()
    }
}
