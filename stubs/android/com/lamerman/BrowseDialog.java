/*
 * Stand-in for a folder picker library: lists the folders of START_PATH (with ".." to go up) and
 * returns the folder shown as RESULT_PATH with RESULT_OK when Select is pressed.
 */
package com.lamerman;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdador.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class BrowseDialog extends ListActivity {

	private File _dir;
	private ArrayList<String> _names = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog_main);
		String start = getIntent().getStringExtra("START_PATH");
		_dir = new File(start == null ? "/" : start);
		findViewById(R.id.fdButtonSelect).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("RESULT_PATH", _dir.getPath()));
				finish();
			}
		});
		show(_dir);
	}

	private void show(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			Toast.makeText(this, R.string.cant_read_folder, Toast.LENGTH_SHORT).show();
			return;
		}
		_dir = dir;
		_names.clear();
		for (File f : files)
			if (f.isDirectory())
				_names.add(f.getName());
		Collections.sort(_names);
		if (dir.getParentFile() != null)
			_names.add(0, "..");
		((TextView) findViewById(R.id.path)).setText(dir.getPath());
		setListAdapter(new ArrayAdapter<String>(this, R.layout.file_dialog_row, R.id.fdrowtext, _names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String name = _names.get(position);
		show(name.equals("..") ? _dir.getParentFile() : new File(_dir, name));
	}
}
