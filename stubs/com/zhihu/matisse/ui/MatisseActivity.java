// Stand-in for the picker screen of the Matisse media picker (not served on Maven Central; the
// manifest must declare com.zhihu.matisse.ui.MatisseActivity). It shows the device's pictures of
// the asked types (MediaStore, newest first) in a grid. With one picture allowed a tap picks it;
// otherwise taps mark up to the maximum and "Done" returns them. The picked content Uris go back
// as RESULT_OK under EXTRA_RESULT_SELECTION (read with Matisse.obtainResult(data)); back cancels.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.engine.impl.UniversalImageLoaderEngine;

import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {
	public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
	public static final String EXTRA_MIME_TYPES = "extra_mime_types";
	public static final String EXTRA_COUNTABLE = "extra_countable";
	public static final String EXTRA_MAX_SELECTABLE = "extra_max_selectable";
	public static final String EXTRA_ORIENTATION = "extra_orientation";
	public static final String EXTRA_GRID_SIZE = "extra_grid_size";
	public static final String EXTRA_THEME = "extra_theme";
	public static final String EXTRA_THUMBNAIL_SCALE = "extra_thumbnail_scale";

	private static ImageEngine imageEngine;

	private final List<Uri> pictures = new ArrayList<Uri>();
	private final ArrayList<Uri> picked = new ArrayList<Uri>();
	private boolean countable;
	private int maxSelectable;
	private int cellSize;
	private float thumbnailScale;
	private Button doneButton;
	private PictureAdapter adapter;

	/** The engine of the next picker opened (not parcelable, so it is not put in the intent). */
	public static void setImageEngine(ImageEngine engine) {
		imageEngine = engine;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		int theme = intent.getIntExtra(EXTRA_THEME, 0);
		if (theme != 0)
			setTheme(theme);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(intent.getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
		countable = intent.getBooleanExtra(EXTRA_COUNTABLE, false);
		maxSelectable = Math.max(1, intent.getIntExtra(EXTRA_MAX_SELECTABLE, 1));
		thumbnailScale = intent.getFloatExtra(EXTRA_THUMBNAIL_SCALE, 0.5f);
		int gridSize = intent.getIntExtra(EXTRA_GRID_SIZE, 0);
		cellSize = gridSize > 0 ? gridSize : getResources().getDisplayMetrics().widthPixels / 3;
		if (imageEngine == null)
			imageEngine = new UniversalImageLoaderEngine();

		loadPictures(intent.getStringArrayListExtra(EXTRA_MIME_TYPES));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		if (pictures.isEmpty()) {
			TextView empty = new TextView(this);
			empty.setText("No pictures");
			empty.setGravity(Gravity.CENTER);
			root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		} else {
			GridView grid = new GridView(this);
			grid.setColumnWidth(cellSize);
			grid.setNumColumns(GridView.AUTO_FIT);
			grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			adapter = new PictureAdapter();
			grid.setAdapter(adapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onPictureClicked(pictures.get(position));
				}
			});
			root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		}
		if (maxSelectable > 1) {
			doneButton = new Button(this);
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finishWith(picked);
				}
			});
			root.addView(doneButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			updateDoneButton();
		}
		setContentView(root);
	}

	private void loadPictures(ArrayList<String> mimeTypes) {
		StringBuilder selection = new StringBuilder();
		String[] args = null;
		if (mimeTypes != null && !mimeTypes.isEmpty()) {
			selection.append(MediaStore.Images.Media.MIME_TYPE).append(" IN (");
			for (int i = 0; i < mimeTypes.size(); i++)
				selection.append(i == 0 ? "?" : ",?");
			selection.append(")");
			args = mimeTypes.toArray(new String[0]);
		}
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID}, selection.length() == 0 ? null : selection.toString(),
				args, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null)
			return;
		try {
			while (cursor.moveToNext())
				pictures.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
		} finally {
			cursor.close();
		}
	}

	private void onPictureClicked(Uri uri) {
		if (maxSelectable == 1) {
			ArrayList<Uri> one = new ArrayList<Uri>();
			one.add(uri);
			finishWith(one);
			return;
		}
		if (picked.contains(uri))
			picked.remove(uri);
		else if (picked.size() < maxSelectable)
			picked.add(uri);
		adapter.notifyDataSetChanged();
		updateDoneButton();
	}

	private void updateDoneButton() {
		doneButton.setText("Done (" + picked.size() + "/" + maxSelectable + ")");
		doneButton.setEnabled(!picked.isEmpty());
	}

	private void finishWith(ArrayList<Uri> uris) {
		Intent result = new Intent();
		result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, new ArrayList<Uri>(uris));
		setResult(RESULT_OK, result);
		finish();
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout cell = (FrameLayout) convertView;
			if (cell == null) {
				cell = new FrameLayout(MatisseActivity.this);
				cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
				ImageView image = new ImageView(MatisseActivity.this);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				TextView mark = new TextView(MatisseActivity.this);
				mark.setTextColor(Color.WHITE);
				mark.setBackgroundColor(0x99000000);
				mark.setPadding(12, 4, 12, 4);
				cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
			}
			Uri uri = pictures.get(position);
			ImageView image = (ImageView) cell.getChildAt(0);
			imageEngine.loadThumbnail(MatisseActivity.this, (int) (cellSize * thumbnailScale), image, uri);
			TextView mark = (TextView) cell.getChildAt(1);
			int index = picked.indexOf(uri);
			mark.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
			mark.setText(countable ? String.valueOf(index + 1) : "\u2713");
			return cell;
		}
	}
}
