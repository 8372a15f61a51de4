package com.calravan.angelina.model;

/**
 * A song, one line of assets/data.csv: its number, band, title, the asset path of its music and
 * its lyrics file under assets/lirik/. The number only orders the file and is not kept.
 */
public class Lagu {
    private final String band;
    private final String lagu;
    private final String path;
    private final String lirik;

    public Lagu(String nomor, String band, String lagu, String path, String lirik) {
        this.band = band;
        this.lagu = lagu;
        this.path = path;
        this.lirik = lirik;
    }

    public String getBand() {
        return band;
    }

    public String getLagu() {
        return lagu;
    }

    /**
     * This path is relative to assets, such as musik/pagi.wav. A saved recording keeps the same
     * string as its pathMusik.
     */
    public String getPath() {
        return path;
    }

    public String getLirik() {
        return lirik;
    }
}
