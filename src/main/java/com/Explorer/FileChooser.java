/*
 * Lets the user browse folders and pick a file name, then hands both back to the caller in a
 * result Intent. onCreate reads the start folder, the name and the extension filter from the
 * launching Intent, then lists that folder. showDir records curDir and refills the shared entries
 * list that the adapter displays. Taps on entries either walk up or down through showDir or copy a
 * file name into the text field, and OK returns curDir with that field's text.
 */
package com.Explorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotia.frame2d.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks a folder and a file name for MainActivity's Open, Save, Import and Export. It lists the
 * folder's sub-folders (ending in "/", with ".." to go up) and its files with one of the GetExt
 * extensions. OK returns GetPath (the folder shown) and GetFileName (the name as typed); Back
 * cancels.
 */
public class FileChooser extends Activity {

    /**
     * The tap handler matches this exact text, and it cannot clash with a folder entry, which
     * always ends in "/".
     */
    private static final String UP = "..";

    /**
     * Folder currently listed; only showDir sets it, and both listeners read it.
     */
    private File curDir;
    private String[] exts;
    private ArrayList<String> entries = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    private EditText nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_chooser);

        pathView = (TextView) findViewById(R.id.chooser_path);
        nameView = (EditText) findViewById(R.id.chooser_name);
        ListView list = (ListView) findViewById(R.id.chooser_list);
        Button ok = (Button) findViewById(R.id.chooser_ok);

        Intent intent = getIntent();
        String path = intent.getStringExtra("GetPath");
        String name = intent.getStringExtra("GetFileName");
        exts = intent.getStringArrayExtra("GetExt");

        // An empty path means the chooser has not been used yet: start at external storage.
        if (path.length() == 0)
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        nameView.setText(name);

        // The adapter wraps the entries list itself, so showDir refills that same list and calls
        // notifyDataSetChanged instead of making a new adapter.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, entries);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new EntryClickListener());
        ok.setOnClickListener(new OkClickListener());

        showDir(new File(path));
    }

    private void showDir(File dir) {
        curDir = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        // A root folder has no parent, so it gets no ".." entry.
        if (dir.getParentFile() != null)
            entries.add(UP);

        ArrayList<String> dirs = new ArrayList<String>();
        ArrayList<String> files = new ArrayList<String>();
        File[] list = dir.listFiles();
        // listFiles returns null for a folder that cannot be read, which leaves only the ".."
        // entry.
        if (list != null) {
            for (File f : list) {
                if (f.isDirectory())
                    dirs.add(f.getName() + "/");
                else if (hasExt(f.getName()))
                    files.add(f.getName());
            }
        }
        // Folders come first, then files, and each group is sorted in String order, which is
        // case-sensitive: "Zeta/" sorts before "alpha/".
        String[] sorted = dirs.toArray(new String[0]);
        Arrays.sort(sorted);
        entries.addAll(Arrays.asList(sorted));
        sorted = files.toArray(new String[0]);
        Arrays.sort(sorted);
        entries.addAll(Arrays.asList(sorted));
        adapter.notifyDataSetChanged();
    }

    private boolean hasExt(String name) {
        for (String ext : exts) {
            // Case-insensitive suffix match, so "Beam.CSV" passes for an extension "csv"; an empty
            // exts array lists no files at all.
            if (name.toLowerCase().endsWith(ext.toLowerCase()))
                return true;
        }
        return false;
    }

    class EntryClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String entry = entries.get(position);
            if (entry.equals(UP))
                showDir(curDir.getParentFile());
            else if (entry.endsWith("/"))
                showDir(new File(curDir, entry.substring(0, entry.length() - 1)));
            else
                nameView.setText(entry);
        }
    }

    class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent data = new Intent();
            // Returns the folder shown, whatever folder the typed name may imply; the name goes
            // back exactly as typed, even when empty.
            data.putExtra("GetPath", curDir.getAbsolutePath());
            data.putExtra("GetFileName", nameView.getText().toString());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
