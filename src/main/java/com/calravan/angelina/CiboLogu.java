package com.calravan.angelina;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Song list: one row for each song of assets/data.csv. Picking a song opens Karaoke with the
 * song's index in the extra "id", the index Karaoke reads back from the same file.
 */
public class CiboLogu extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cibo_logu);
        List<String> songs = new ArrayList<>();
        try {
            // The file is opened from the app's assets, so it ships with the build; the header
            // line is read and skipped below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("data.csv")));
            // The first line is the header.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                // The limit of 5 keeps any extra commas inside the last field. Each data line
                // needs at least three fields, because only IOException is caught here.
                String[] songData = line.split(",", 5);
                // The row's position must stay the line's index after the header. The click sends
                // that position as the song id, so do not sort or filter here.
                songs.add(songData[1] + " - " + songData[2]);
            }
            reader.close();
        } catch (IOException e) {
            // The list keeps whatever songs were read before the error, possibly none.
            Toast.makeText(getApplicationContext(), "Error reading file!", Toast.LENGTH_LONG).show();
        }
        ListView list = findViewById(R.id.daftarlagu);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, songs));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(CiboLogu.this, Karaoke.class);
                i.putExtra("id", position);
                startActivity(i);
                // Karaoke opens a new list when it is left.
                finish();
            }
        });
    }
}
