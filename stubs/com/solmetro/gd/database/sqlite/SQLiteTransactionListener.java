// Stand-in for the container SDK: secure SQLite hands on to android.database.sqlite.
package com.solmetro.gd.database.sqlite;

public interface SQLiteTransactionListener extends android.database.sqlite.SQLiteTransactionListener {
}
