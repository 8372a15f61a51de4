/*
 * Checks DatabaseHelper's recordings table on the Robolectric application's database. Each test
 * works on a helper opened beforehand, adds rows through insert and reads them back as song titles
 * in list order. The cases cover newest-first ordering, deleting by string id, clearing the whole
 * table, both outcomes of jumlahData, and a transaction that outlives closeDB.
 */
package com.calravan.angelina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calravan.angelina.model.Rekaman;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private DatabaseHelper db;

    @Before
    public void openStore() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Every test starts with the helper already opened here.
        db.open();
    }

    private String insert(String lagu) {
        Rekaman rekaman = new Rekaman();
        rekaman.setBand("Band");
        rekaman.setLagu(lagu);
        rekaman.setPathRekaman("/rekaman/" + lagu + ".3gp");
        rekaman.setPathMusik("musik/" + lagu + ".wav");
        rekaman.setKecepatanVokal("-3");
        rekaman.setVolMusik("80");
        rekaman.setVolSuara("70");
        rekaman.setTanggal("2026-12-12 10:00:00");
        // A positive row id means the row was stored. It is returned as a string because the
        // delete calls take string ids.
        long id = db.insertRekaman(rekaman);
        assertTrue(id > 0);
        return String.valueOf(id);
    }

    private String titles() {
        StringBuilder titles = new StringBuilder();
        for (Rekaman rekaman : db.getRekamanList()) {
            titles.append(rekaman.getLagu()).append(' ');
        }
        // Titles are joined by spaces in the order getRekamanList returns them, so "dua satu"
        // means the newer row comes first.
        return titles.toString().trim();
    }

    @Test
    public void savedRecordingsComeBackNewestFirst() {
        assertTrue(db.getRekamanList().isEmpty());
        insert("satu");
        insert("dua");
        assertEquals("dua satu", titles());
    }

    @Test
    public void deleteRekamanRemovesOnlyAMatchingId() {
        String satu = insert("satu");
        insert("dua");
        // An id that matches no row deletes nothing.
        db.deleteRekaman("999");
        assertEquals("dua satu", titles());
        db.deleteRekaman(satu);
        assertEquals("dua", titles());
        db.hapussemua();
        assertTrue(db.getRekamanList().isEmpty());
    }

    @Test
    public void jumlahDataDeletesTheIdOrClearsTheLastRow() {
        String satu = insert("satu");
        insert("dua");
        // With two rows present, jumlahData deletes only the given id.
        db.jumlahData(RuntimeEnvironment.getApplication(), satu);
        assertEquals("dua", titles());
        // One row left: the whole table is cleared, whatever the id.
        db.jumlahData(RuntimeEnvironment.getApplication(), "999");
        assertTrue(db.getRekamanList().isEmpty());
    }

    @Test
    public void transactionIsCommittedAndSurvivesClose() {
        db.beginTrans();
        insert("satu");
        // endTrans commits, so the row is still there after closing this helper and opening a new
        // one.
        db.endTrans();
        db.closeDB();
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        assertEquals("satu", titles());
    }
}
