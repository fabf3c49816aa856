package com.garrobex.lib.ical;

public final class R {
    private R() {
    }
}
