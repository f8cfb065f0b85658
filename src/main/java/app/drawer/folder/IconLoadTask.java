/*
 * Loads one item's icon off the main thread and puts it into an ImageView, showing a placeholder
 * and dimming a companion view while the load runs. AsyncTask runs onPreExecute, then
 * doInBackground on a worker thread, then onPostExecute on the UI thread. The context and every
 * view are held weakly, so the task never keeps them alive.
 */
package app.drawer.folder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.ItemInfoWithIcon;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.graphics.LauncherIcons;

import java.lang.ref.WeakReference;

public class IconLoadTask extends AsyncTask<Void, Drawable, Drawable> {

    /**
     * Each get may return null once the screen is gone, and every use below checks for that.
     */
    public final WeakReference<Context> contextRef;
    public final WeakReference<View> placeholderRef;
    public final WeakReference<View> alphaRef;
    public final WeakReference<ImageView> imageRef;

    public final ItemInfo info;

    public IconLoadTask(Context context, ImageView view, View placeholder, View alpha, ItemInfo info) {
        contextRef = new WeakReference<>(context);
        placeholderRef = new WeakReference<>(placeholder);
        alphaRef = new WeakReference<>(alpha);
        imageRef = new WeakReference<>(view);
        this.info = info;
    }

    @Override
    public Drawable doInBackground(Void... voids) {
        Context context = contextRef.get();
        Drawable drawable;

        // A masked item whose mask icon is hidden gets a folder-mask icon built from its own
        // bitmap; this needs a context, so once the context is collected the shared icon cache is
        // used instead. The LauncherIcons instance is recycled right after use.
        if (info.isMask && !info.showMaskIcon && info instanceof ItemInfoWithIcon && context != null) {
            LauncherIcons iconProvider = LauncherIcons.obtain(context);
            Bitmap bitmap = iconProvider.createFolderMaskIcon(((ItemInfoWithIcon) info).iconBitmap,
                    info.itemType == -100, false);
            iconProvider.recycle();
            drawable = new BitmapDrawable(context.getResources(), bitmap);
        } else {
            LauncherAppState app = LauncherAppState.INSTANCE;
            drawable = app.mIconCache.getFullResIcon(info, false);
        }

        return drawable;
    }

    @Override
    public void onPostExecute(Drawable drawable) {
        ImageView imageView = imageRef.get();

        View placeholder = placeholderRef.get();
        View alpha = alphaRef.get();

        // If the image or placeholder view is gone, nothing is updated, so the alpha view keeps
        // the 0.3 dim and disabled state set in onPreExecute.
        if (imageView != null && placeholder != null) {
            imageView.setImageDrawable(drawable);

            placeholder.setVisibility(View.GONE);

            if (alpha != null) {
                alpha.setAlpha(1f);
                alpha.setEnabled(true);
            }
        }
    }

    @Override
    public void onPreExecute() {
        View placeholder = placeholderRef.get();

        View alpha = alphaRef.get();

        if (placeholder != null) placeholder.setVisibility(View.VISIBLE);

        if (alpha != null) {
            alpha.setAlpha(.3f);
            alpha.setEnabled(false);
        }
    }
}
