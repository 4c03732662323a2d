/*
 * Gives every subclass activity a shared IgnoreStore database whose lifetime is counted across the
 * activities that are open. onCreate increments the count, and the first activity opens the
 * database, falling back to a readable one if a writable one fails. onDestroy decrements the
 * count, and the last activity closes the database and helper and clears the store's static
 * instance. Subclasses must call super in both methods to keep the count balanced.
 */
package com.app.appscaner.ui;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ignore.db.IgnoreDbHelper;
import app.ignore.db.IgnoreStore;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 打开数据库
        IgnoreStore store = IgnoreStore.getInstance();
        if (IgnoreStore.helper == null) {
            IgnoreStore.helper = new IgnoreDbHelper(getApplicationContext());
        }
        synchronized (store) {
            // Only the step from 0 to 1 opens the database. The lock on the store keeps a
            // concurrent onDestroy from closing it in between.
            if (store.refCount.incrementAndGet() == 1) {
                try {
                    store.database = IgnoreStore.helper.getWritableDatabase();
                } catch (Exception e) {
                    store.database = IgnoreStore.helper.getReadableDatabase();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭数据库
        IgnoreStore store = IgnoreStore.getInstance();
        synchronized (store) {
            if (store.refCount.decrementAndGet() == 0) {
                store.database.close();
                SQLiteOpenHelper helper = IgnoreStore.helper;
                if (helper != null) {
                    helper.close();
                    IgnoreStore.helper = null;
                }
                IgnoreStore.instance = null;
            }
        }
    }
}
