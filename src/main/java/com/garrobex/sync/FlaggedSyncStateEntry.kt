/*
 * Holds a mutable pair of date strings, old and new, with data-class equality.
 */
package com.garrobex.sync

data class FlaggedSyncStateEntry(
        var oldDate: String,
        var newDate: String
)
