/*
 * Carries one saved recording between DatabaseHelper and the screens. Each field is filled through
 * its own setter, since there are no constructor arguments. Every value is a string, including
 * numbers and the date, for example a voice offset of "-3" or a music volume of "80".
 */
package com.calravan.angelina.model;

/**
 * A saved recording, one row of the rekaman table; every value is kept as a string.
 */
public class Rekaman {
    private String id;
    private String band;
    private String lagu;
    private String pathRekaman;
    private String pathMusik;
    /**
     * The signed voice offset, counted in steps of the offset bar, exactly as the finish dialog
     * shows it.
     */
    private String kecepatanVokal;
    private String volMusik;
    private String volSuara;
    /**
     * Saved in the form yyyy-MM-dd HH:mm:ss, which is the pattern the Karaoke test checks.
     */
    private String tanggal;

    public void setId(String id) {
        this.id = id;
    }

    public String getBand() {
        return band;
    }

    public void setBand(String band) {
        this.band = band;
    }

    public String getLagu() {
        return lagu;
    }

    public void setLagu(String lagu) {
        this.lagu = lagu;
    }

    public String getPathRekaman() {
        return pathRekaman;
    }

    public void setPathRekaman(String pathRekaman) {
        this.pathRekaman = pathRekaman;
    }

    public String getPathMusik() {
        return pathMusik;
    }

    public void setPathMusik(String pathMusik) {
        this.pathMusik = pathMusik;
    }

    public String getKecepatanVokal() {
        return kecepatanVokal;
    }

    public void setKecepatanVokal(String kecepatanVokal) {
        this.kecepatanVokal = kecepatanVokal;
    }

    public String getVolMusik() {
        return volMusik;
    }

    public void setVolMusik(String volMusik) {
        this.volMusik = volMusik;
    }

    public String getVolSuara() {
        return volSuara;
    }

    public void setVolSuara(String volSuara) {
        this.volSuara = volSuara;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }
}
