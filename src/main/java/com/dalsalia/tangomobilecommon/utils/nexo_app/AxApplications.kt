/*
 * Keeps a fixed catalogue of AxApplication entries, each pairing a display name and host with a
 * color and two drawable resources. The `applications` list gathers them, and getApplicationByUrl
 * maps a URL to its entry by host alone.
 */
package com.dalsalia.tangomobilecommon.utils.nexo_app

import android.net.Uri
import com.dalsalia.tangomobilecommon.R
import com.dalsalia.tangomobilecommon.core.model.AxApplication

object AxApplications {

    /**
     * Only name and host are named arguments. The last three bind by position, so their order must
     * follow AxApplication's parameters after host: color, icon, then the "_remove" icon.
     */
    val NEXO =  AxApplication(
        name = "Nexo",
        host = "hub.vendor.example",
        R.color.nexo,
        R.drawable.ic_nexo,
        R.drawable.ic_nexo_remove,
    )

    val TABLERO =  AxApplication(
        name = "Tablero",
        host = "board.vendor.example",
        R.color.tablero,
        R.drawable.ic_tablero,
        R.drawable.ic_tablero_remove,
    )

    val REPORTES =  AxApplication(
        name = "Reportes",
        host = "reports.vendor.example",
        R.color.reportes,
        R.drawable.ic_reportes,
        R.drawable.ic_reportes_remove,
    )

    val FICHADAS =  AxApplication(
        name = "Fichadas",
        host = "timeclock.vendor.example",
        R.color.fichadas,
        R.drawable.ic_fichadas,
        R.drawable.ic_fichadas_remove,
    )

    val UPDATE =  AxApplication(
        name = "Update",
        host = "upgrades.vendor.example",
        R.color.update,
        R.drawable.ic_update,
        R.drawable.ic_update_remove,
    )

    val CLIENTES =  AxApplication(
        name = "Clientes",
        host = "customers.vendor.example",
        R.color.clientes,
        R.drawable.ic_clientes,
        R.drawable.ic_clientes_remove,
    )

    val NOTIFICACIONES =  AxApplication(
        name = "Notificaciones",
        host = "alerts.vendor.example",
        R.color.notificaciones,
        R.drawable.ic_notificaciones,
        R.drawable.ic_notificaciones_remove,
    )

    val BACKUP =  AxApplication(
        name = "Backup",
        host = "archive.vendor.example",
        R.color.backup,
        R.drawable.ic_backup,
        R.drawable.ic_backup_remove,
    )

    val COBRANZAS =  AxApplication(
        name = "Cobranzas",
        host = "collections.vendor.example",
        R.color.cobranzas,
        R.drawable.ic_cobranzas,
        R.drawable.ic_cobranzas_remove,
    )

    val TIENDAS =  AxApplication(
        name = "Tiendas",
        host = "stores.vendor.example",
        R.color.tiendas,
        R.drawable.ic_tiendas,
        R.drawable.ic_tiendas_remove,
    )

    val AUDITORIA =  AxApplication(
        name = "Auditoria",
        host = "review.vendor.example",
        R.color.auditoria,
        R.drawable.ic_auditoria,
        R.drawable.ic_auditoria_remove,
    )

    val TANGONET =  AxApplication(
        name = "Tangonet",
        host = "web.vendor.example",
        R.color.tangonet,
        R.drawable.ic_tangonet,
        R.drawable.ic_tangonet_remove,
    )

    /**
     * An entry missing from this list is never found by getApplicationByUrl. Anything that
     * iterates the list sees this order, not the declaration order.
     */
    val applications = listOf(NEXO, TABLERO, REPORTES, FICHADAS, TANGONET, AUDITORIA, TIENDAS, COBRANZAS, BACKUP, NOTIFICACIONES, CLIENTES, UPDATE)

    fun getApplicationByUrl(url : String) : AxApplication? {
        applications.forEach { app ->
            if (app.host == Uri.parse(url).host) return app
        }
        // Reached when no entry's host matches, including a URL with no host, such as a bare path.
        return null
    }
}
