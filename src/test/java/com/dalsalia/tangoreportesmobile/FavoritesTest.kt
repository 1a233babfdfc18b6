/*
 * Robolectric tests of favorites. One drives the dialog from the main screen through add, list,
 * remove and open, supplying the page title to the script callback by hand. The other calls
 * FavoritesViewModel directly to check when the add entry appears and that favorites belong to the
 * signed-in user. Both read lists only after they have been posted.
 */
package com.dalsalia.tangoreportesmobile

import android.widget.ImageView
import android.widget.TextView
import com.dalsalia.tangomobilecommon.core.model.NxUser
import com.dalsalia.tangomobilecommon.ui.components.favorites.Favorites
import com.dalsalia.tangomobilecommon.ui.components.favorites.FavoritesList
import com.dalsalia.tangomobilecommon.viewmodels.FavoritesViewModel
import com.dalsalia.tangoreportesmobile.ui.activities.MainActivity
import com.dalsalia.tangoreportesmobile.ui.fragments.ReportesFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FavoritesTest : AppTest() {
    private val ventas = "https://reports.vendor.example/ventas"
    private val compras = "https://reports.vendor.example/compras"

    /**
     * Reads the titles of the cells attached to the list, in screen order.
     */
    private fun titles(list: FavoritesList) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }

    @Test
    fun favoritesAreAddedListedRemovedAndOpenedFromMainScreen() {
        signIn()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val webview = activity.supportFragmentManager.fragments.filterIsInstance<ReportesFragment>().single().container.webview
        fun open(url: String, title: String, expected: List<String>): Favorites {
            webview.loadUrl(url)
            activity.bottomNavigationView.selectedItemId = R.id.favorite_item
            // Answers the web view's last script callback with the page title as a JSON string,
            // the form evaluateJavascript results take.
            shadowOf(webview).lastEvaluatedJavascriptCallback.onReceiveValue("\"$title\"")
            val dialog = waitFor { activity.supportFragmentManager.fragments.filterIsInstance<Favorites>().singleOrNull()?.takeIf { it.view != null } }
            waitUntil { titles(dialog.requireView().findViewById(R.id.favoritesList)) == expected }
            return dialog
        }
        val first = open(ventas, "Ventas", listOf("Agregar"))
        // Clicking the lone Agregar cell adds the page, after which the add entry disappears
        // because the page is now a favorite.
        first.requireView().findViewById<FavoritesList>(R.id.favoritesList).getChildAt(0).performClick()
        waitUntil { titles(first.requireView().findViewById(R.id.favoritesList)) == listOf("Ventas") }
        first.dismiss()
        // Closing the dialog must bring the bottom navigation back to home.
        waitUntil { activity.bottomNavigationView.selectedItemId == R.id.home_item }
        val list = open(compras, "Compras", listOf("Agregar", "Ventas")).requireView().findViewById<FavoritesList>(R.id.favoritesList)
        list.getChildAt(0).performClick()
        // The new favorite is listed before the older one.
        waitUntil { titles(list) == listOf("Compras", "Ventas") }
        // The cell must show the reports application's icon.
        assertEquals(R.drawable.ic_reportes, shadowOf(list.getChildAt(0).findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
        list.getChildAt(1).findViewById<ImageView>(R.id.remove).performClick()
        waitUntil { titles(list) == listOf("Compras") }
        // Moves off the favorite's page first, so the final assert proves the click loaded the
        // favorite's URL.
        webview.loadUrl(ReportesFragment.HOME_URL)
        list.getChildAt(0).performClick()
        waitUntil { activity.supportFragmentManager.fragments.none { it is Favorites } }
        assertEquals(compras, shadowOf(webview).lastLoadedUrl)
        assertEquals(R.id.home_item, activity.bottomNavigationView.selectedItemId)
    }

    /** The list that [viewModel] posts after [action]. */
    private fun posted(viewModel: FavoritesViewModel, action: () -> Unit): List<String> {
        // Clearing the value first makes waitFor wait for a fresh posting instead of returning the
        // previous list.
        viewModel.list.value = null
        action()
        return waitFor { viewModel.list.value }.map { it.title }
    }

    @Test
    fun addIsOfferedOnlyForKnownApplicationPagesNotYetFavoriteAndPerUser() {
        signIn()
        val viewModel = FavoritesViewModel(RuntimeEnvironment.getApplication())
        assertEquals(listOf("Agregar"), posted(viewModel) { viewModel.getFavorites(ventas) })
        // A page of another application and an unknown page both get an empty list, with no add
        // entry.
        assertEquals(emptyList<String>(), posted(viewModel) { viewModel.getFavorites("https://alerts.vendor.example/avisos") })
        assertEquals(emptyList<String>(), posted(viewModel) { viewModel.getFavorites("https://elsewhere.example/") })
        // With no title the new favorite is listed as Reportes, and the add entry is gone.
        assertEquals(listOf("Reportes"), posted(viewModel) { viewModel.addFavorite(ventas, null) })
        assertEquals(listOf("Reportes"), posted(viewModel) { viewModel.getFavorites(ventas) })
        // A different user does not see the first user's favorite.
        signIn(NxUser("Bruno", "Díaz", "bruno@example.com", null, "token-bruno"))
        assertEquals(listOf("Agregar"), posted(viewModel) { viewModel.getFavorites(ventas) })
    }
}
