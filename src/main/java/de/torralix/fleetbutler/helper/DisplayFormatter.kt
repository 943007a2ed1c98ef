/*
 * Builds a "price / tariff name" label for a tariff slot.
 */
package de.torralix.fleetbutler.helper

import android.content.Context
import de.torralix.fleetbutler_sdk.models.TariffSlot
import java.util.Locale

object DisplayFormatter {

    fun formatTariff(context: Context, slot: TariffSlot): String {
        // The per-unit price takes precedence over the hourly one. If both are missing, the price
        // part is empty, giving " / name".
        val priceFormatted = slot.toPayPerUnit?.formatted ?: slot.toPayPerHour?.formatted ?: ""
        val name = PrintHelper.tariffSlot(context, slot.name) ?: slot.title ?: ""
        return String.format(Locale.getDefault(), "%s / %s", priceFormatted, name)
    }
}
