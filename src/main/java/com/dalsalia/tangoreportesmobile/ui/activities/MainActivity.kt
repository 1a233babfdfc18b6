/*
 * Hosts one ReportesFragment, whose web view shows the reports, under a bottom navigation bar. The
 * Home item reloads the home URL. The Favorites item opens a Favorites dialog, and a URL picked
 * there loads into the same web view. On create, the action bar, navigation view and window are
 * handed to ThemeApplicator. The Back key first closes the search bar, then the side menu, and
 * only then asks the fragment to go back. Other code can use hideToolbar and hideFavorites to trim
 * the screen's chrome.
 */
package com.dalsalia.tangoreportesmobile.ui.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.dalsalia.tangomobilecommon.core.model.AxApplication
import com.dalsalia.tangomobilecommon.ui.components.favorites.Favorites
import com.dalsalia.tangomobilecommon.ui.components.favorites.FavoritesListener
import com.dalsalia.tangomobilecommon.utils.ThemeApplicator
import com.dalsalia.tangomobilecommon.utils.instructions.Instructions
import com.dalsalia.tangoreportesmobile.R
import com.dalsalia.tangoreportesmobile.ui.fragments.ReportesFragment
import com.dalsalia.tangoreportesmobile.utils.MyFavoritesDataSource
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView

class MainActivity : AppCompatActivity(), NavigationBarView.OnItemSelectedListener, FavoritesListener {

    lateinit var bottomNavigationView: BottomNavigationView
    /**
     * This one instance is what navigation, favorites and key handling all reach through
     * container.webview, so those handlers assume its view is already in place.
     */
    private val reportesFragment = ReportesFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        bottomNavigationView = findViewById(R.id.bottomNavigationView)
        // The toolbar is only installed when the layout contains R.id.actionBar; otherwise
        // supportActionBar stays whatever the theme gives, possibly null, which is why hideToolbar
        // uses safe calls.
        if(findViewById<Toolbar>(R.id.actionBar) != null)
            setSupportActionBar(findViewById<Toolbar>(R.id.actionBar))
        bottomNavigationView.setOnItemSelectedListener(this)
        // These are stored in shared ThemeApplicator properties so that code elsewhere can restyle
        // the bars and the window; the references point at this activity's views.
        ThemeApplicator.actionBar = supportActionBar
        ThemeApplicator.bottomNavigationView = bottomNavigationView
        ThemeApplicator.window = window
        setUpFragments()
    }

    private fun setUpFragments() {
        // This runs on every onCreate, so after the activity is recreated, the new
        // reportesFragment instance replaces any restored fragment under the same class-name tag.
        supportFragmentManager.beginTransaction().replace(R.id.loginFragmentContainer, reportesFragment, reportesFragment::class.java.toString()).commit()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        when(item.itemId) {
            R.id.home_item -> {
                // A tap on Home only reloads when the page has fully loaded (progress 100); a tap
                // while progress is, say, 40 is ignored.
                if(reportesFragment.container.webview.progress == 100)
                    reportesFragment.container.webview.loadUrl(ReportesFragment.HOME_URL)
            }
            R.id.favorite_item -> {
                // Each tap builds a new data source and dialog over the current web view; this
                // activity becomes the listener, so a chosen URL arrives in onFavoriteItemClicked.
                val myFavoritesDataSource = MyFavoritesDataSource(reportesFragment.container.webview)
                val fav = Favorites(myFavoritesDataSource)
                fav.listener = this
                fav.show(supportFragmentManager, null)
            }
        }

        // Returning true marks every tapped item as selected, Favorites included, which is why
        // onFavoriteModalClosed re-checks the first item.
        return true
    }

    override fun onFavoriteItemClicked(app: AxApplication, url: String) {
        reportesFragment.container.webview.loadUrl(url)
    }

    override fun onFavoriteModalClosed() {
        println("Se cerraron los Favoritos")
        // Moves the checked state back to the menu item at index 0 after the dialog closes.
        bottomNavigationView.menu.getItem(0).isChecked = true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if ((event.action == KeyEvent.ACTION_DOWN)) {
            //interceptar el botón de Volver
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    // If both the search bar and the menu are open, only the search bar closes on
                    // this press. Each toggle also flips its flag so the flag keeps matching the
                    // page.
                    if (reportesFragment.searchItemPressed == false && reportesFragment.lateralMenuIsOpen == false) {
                        reportesFragment.goBack()
                    } else {
                        if (reportesFragment.searchItemPressed) {
                            //hay que esconder la searchBar
                            val visualActions = Instructions.Actions(reportesFragment.container.webview)
                            visualActions.toggleSearchBar()
                            reportesFragment.searchItemPressed = !reportesFragment.searchItemPressed
                        } else {
                            if (reportesFragment.lateralMenuIsOpen) {
                                //hay que esconder el menu
                                val visualActions = Instructions.Actions(reportesFragment.container.webview)
                                visualActions.toggleMenu()
                                reportesFragment.lateralMenuIsOpen = !reportesFragment.lateralMenuIsOpen
                            }
                        }
                    }

                    // The Back press is consumed in every branch, so the default handling, which
                    // would finish the activity, never runs for it.
                    return true
                }
            }

        }
        // Other keys, and Back events that are not ACTION_DOWN, get the default handling.
        return super.onKeyDown(keyCode, event)
    }

    fun hideToolbar(value: Boolean) {
        if(value)
            supportActionBar?.hide()
        else
            supportActionBar?.show()
    }

    fun hideFavorites(value: Boolean) {
        if(value)
            // Removal is one-way: passing false does not restore a Favorites item that was already
            // removed.
            bottomNavigationView.menu.removeItem(R.id.favorite_item)
    }

}
