/*
 * Builds and runs JavaScript for a WebView. Builder gathers snippets, from string resources or
 * given text, in call order. It wraps them in a document-ready handler that afterwards calls
 * axNexo.iMobile.init when that exists. Actions runs single snippets from string resources in an
 * existing WebView and hands the page title back through a callback.
 */
package com.dalsalia.tangomobilecommon.utils.instructions

import android.content.Context
import android.webkit.WebView

import com.dalsalia.tangomobilecommon.R

object Instructions {

    class Builder(private val context: Context){

        private val list: MutableList<String> by lazy {
            mutableListOf()
        }

        fun add(string: String): Builder {
            list.add(string)
            return this;
        }

        fun hideNexoHeader(): Builder {
            list.add(context.getString(R.string.js_header))
            return this;
        }

        fun preventBackToNexo(): Builder {
            list.add(context.getString(R.string.js_prevent_back_to_nexo))
            return this
        }

        fun prevenCloseSearchFromWeb(): Builder {
            list.add(context.getString(R.string.js_prevent_close_search_from_web))
            return this;
        }

        fun addMarginBottom(): Builder {
            list.add(context.getString(R.string.js_add_margin_bottom))
            return this;
        }

        fun hideUserOptions(): Builder {
            list.add(context.getString(R.string.js_hide_user_options))
            return this;
        }

        /**
         * Snippets are joined by single spaces on one line, so each must close its own statements
         * to run in sequence.
         */
        fun build(): String {
            return """
            $(document).ready(() => {
                ${list.joinToString(" ")}
                if(axNexo.iMobile != null) axNexo.iMobile.init();
            });
        """.trimIndent()
        }

    }

    class Actions(private val view: WebView) {

        fun getNexoApplicationTitle(callback: (result: String?) -> Unit) {
            // The result arrives asynchronously as JSON text, so a string comes back quoted; all
            // double quotes are stripped before the check.
            view.evaluateJavascript(view.context.getString(R.string.js_action_nexo_app_title)) {
                val title = it.replace("\"", "")

                // An undefined or null result arrives as the text null; it and a blank result yield
                // null.
                if(title.isBlank() || title == "null") {
                    callback(null)
                }else{
                    callback(title)
                }

            }
        }

        fun scrollToTop() {
            // No result is needed, so no callback is passed.
            view.evaluateJavascript(view.context.getString(R.string.js_action_scroll_to_top), null)
        }

        fun toggleSearchBar() {
            view.evaluateJavascript(view.context.getString(R.string.js_action_toggle_search), null)
        }

        fun toggleMenu() {
            view.evaluateJavascript(view.context.getString(R.string.js_action_toggle_menu), null)
        }
    }

}
