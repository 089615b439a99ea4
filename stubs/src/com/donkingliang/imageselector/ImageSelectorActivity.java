// Stand-in for donkingliang's ImageSelector picker screen (no registry serves the library): opens the
// system image picker, copies each chosen image into the app's cache and answers with their paths
// under ImageSelector.SELECT_RESULT (at most the maximum count; one when single).
package com.donkingliang.imageselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImageSelectorActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        // Picking goes to the system's content picker here, and the maximum count is applied only
        // after it returns; the ImageSelector library shows its own in-app image grid instead.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !getIntent().getBooleanExtra(ImageSelector.IS_SINGLE, false));
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        int max = getIntent().getBooleanExtra(ImageSelector.IS_SINGLE, false) ? 1 : getIntent().getIntExtra(ImageSelector.MAX_SELECT_COUNT, 0);
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            if (max > 0 && paths.size() >= max) break;
            String path = copy(uri);
            if (path != null) paths.add(path);
        }
        if (paths.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths));
        }
        finish();
    }

    private String copy(Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File dir = new File(getCacheDir(), "image_selector");
        dir.mkdirs();
        // Every non-file image is copied into the cache under a .jpg name, whatever its real type,
        // so callers get copies rather than the images' own paths.
        File file = new File(dir, System.nanoTime() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
