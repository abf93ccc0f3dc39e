/*
 * Decodes the picture file named by the "imgPath" extra into a static bitmap and shows it.
 * Pressing Save writes that bitmap as a JPEG into a folder named after the app under external
 * storage, shows a toast, and starts EndAndShareActivity with the file's path in "savePath". The
 * end screen reads the same bitmap through getShowedImage, so this screen's onCreate must run
 * first. Each new converter screen replaces the bitmap for every later reader.
 */
package com.torvario.outstanding;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Converter screen: shows the picture named by the "imgPath" extra and saves it as a JPEG, then
 * opens the end screen on the saved file.
 */
public class SelectConverterActivity extends Activity {

	/**
	 * The picture this screen shows; the end screen shows and shares the same bitmap.
	 */
	private static Bitmap showedImage = null;

	/**
	 * Null until a converter screen has run onCreate, and also null when BitmapFactory could not
	 * decode the file.
	 */
	public static Bitmap getShowedImage() {
		return showedImage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.converterlayout);

		showedImage = BitmapFactory.decodeFile(getIntent().getStringExtra("imgPath"));
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setImageBitmap(showedImage);

		Button saveBtn = (Button) findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mkdirs reports failure only through its result, which is ignored here; a missing
				// folder then shows up as the FileNotFoundException caught below.
				File folder = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
				folder.mkdirs();
				// The file is named by the clock in milliseconds, so each save gets its own file
				// and earlier saves are kept.
				File file = new File(folder, System.currentTimeMillis() + ".jpg");
				try {
					FileOutputStream out = new FileOutputStream(file);
					showedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed write ends the click here, with no toast and no end screen.
					return;
				}
				Toast.makeText(SelectConverterActivity.this, R.string.file_saved, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(SelectConverterActivity.this, EndAndShareActivity.class);
				intent.putExtra("savePath", file.getAbsolutePath());
				// The end screen answers with result code 1 on Next or Back, as its test checks.
				startActivityForResult(intent, 0);
			}
		});
	}
}
