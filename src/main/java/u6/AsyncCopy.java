/*
 * Copies bundled assets into the app's private files directory on a background thread while the
 * loading views are shown, then hides them and runs a callback on the UI thread. Subclasses supply
 * the asset folder prefix, the file names and the ids of the views to toggle.
 */
package u6;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

public abstract class AsyncCopy {
    public abstract String assetsPath();

    public abstract List<String> getFilesToCopy();

    public abstract int[] getLoadingResIds();

    public void execute(final Activity activity, final Runnable then) {
        showLoading(activity, View.VISIBLE);
        new Thread(() -> {
            List<String> files = getFilesToCopy();
            // A null list counts as empty, so the callback still runs.
            for (String file : files == null ? List.<String>of() : files) {
                // The prefix is joined to the name with no separator, so assetsPath must end with
                // its own.
                try (InputStream in = activity.getAssets().open(assetsPath() + file)) {
                    // An existing copy is overwritten; a file that fails is logged and skipped,
                    // and the loop goes on to the next one.
                    Files.copy(in, new File(activity.getFilesDir(), file).toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    Log.e("assets", "cannot copy " + file, e);
                }
            }
            activity.runOnUiThread(() -> {
                showLoading(activity, View.GONE);
                then.run();
            });
        }).start();
    }

    private void showLoading(Activity activity, int visibility) {
        for (int id : getLoadingResIds()) {
            activity.findViewById(id).setVisibility(visibility);
        }
    }
}
