/*
 * Shows a placeholder in an ImageView and then swaps in the fetched favicon, comparing the view's
 * current tag with the tag captured at construction. doInBackground starts a FaviconFetchTask with
 * this object as its callback and returns the icon_no_name drawable, which onPostExecute applies.
 * When the fetch task later calls onImageLoaded, the real bitmap replaces the placeholder if the
 * tag still matches, and the outer listener is called in either case.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lanretix.android.welsavio.R;

public class ImageLoadTask extends AsyncTask implements ImageLoader.ImageCallback {

    /***********************************
     * インスタンス変数
     ***********************************/
    private Context context;
    private ImageView imageView;
    private ImageLoader.ImageCallback listener;

    private String tag;
    private String url;
    private String faviconUrl;

    /***********************************
     * コンストラクタ
     ***********************************/
    ImageLoadTask(Context context, ImageView imageView, ImageLoader.ImageCallback listener) {
        this.context = context;
        this.listener = listener;
        this.imageView = imageView;
        // The view must already carry a tag, or this throws NullPointerException; displayIcon sets
        // the URL as the tag before constructing the task.
        this.tag = imageView.getTag().toString();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBitmap((String[])params);
    }

    @Override
    protected void onPostExecute(Object o) {
        applyBitmap((Bitmap) o);
    }

    protected void applyBitmap(Bitmap result) {
        // If the view has since been given another tag, the result is not applied.
        if (tag.equals(imageView.getTag())) {
            imageView.setImageBitmap(result);
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, String url) {
        if (tag.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
        // Called even when the view no longer matches; a null listener would throw here.
        listener.onImageLoaded(bitmap,url);
    }

    protected Bitmap loadBitmap(String...param) {
        faviconUrl = param[0];
        url = param[1];
        // executeOnExecutor lets the fetch run in parallel; with plain execute on the default
        // serial executor it would wait until this task finished.
        new FaviconFetchTask(context,this).executeOnExecutor(THREAD_POOL_EXECUTOR,new String[]{faviconUrl,url});
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_name);
    }
}
