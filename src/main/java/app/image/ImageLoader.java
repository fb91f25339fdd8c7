/*
 * Entry points for favicons. Both methods look up the site URL in the ServiceMaster table to find
 * a registered favicon URL, return the icon_no_name drawable at once, and start an asynchronous
 * load whose result reaches the listener later. fetchIcon runs a FaviconFetchTask directly and
 * only when useNetwork is set. displayIcon tags the ImageView with the URL and runs an
 * ImageLoadTask, which fills the view. FaviconFetchTask also reads useNetwork to decide whether to
 * download.
 */
package app.image;

import account.storage.AccountCursor;
import account.storage.AccountDatabase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lanretix.android.welsavio.R;

public class ImageLoader {
    /**
     * When false, fetchIcon starts no task and FaviconFetchTask consults only the disk cache.
     */
    public static boolean useNetwork = true;

    public static interface ImageCallback {
        void onImageLoaded(Bitmap image, String url);
    }

    public Bitmap fetchIcon(Context context, String url, ImageCallback listener) {
        String faviconUrl;
        // An empty URL returns the placeholder without starting a task, so the listener is not
        // called.
        if(TextUtils.isEmpty(url)){
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_name);
        }
        String query = "SELECT * FROM ServiceMaster WHERE fix_login_url = ?";
        // The URL is bound as a query argument rather than joined into the SQL text.
        AccountCursor cursor = AccountDatabase.getInstance(context).rawQueryCursor(query, new String[]{url});
        // Only the first matching row is used; no row or a null cursor leaves faviconUrl null, so
        // the task falls back to the standard icon paths.
        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            faviconUrl = cursor.getFaviconUrl();
        }else{
            faviconUrl = null;
        }
        if(cursor!=null){
            cursor.close();
        }

        Bitmap def = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_name);
        if(useNetwork){
            // execute uses the default serial executor, so these fetches run one after another.
            new FaviconFetchTask(context,listener).execute(new String[]{faviconUrl,url});
        }
        return def;
    }

    public Bitmap displayIcon(Context context, ImageView imageView, String url, ImageCallback listener) {
        // The tag is set before the empty check; ImageLoadTask reads this tag as the view's
        // identity when it is constructed.
        imageView.setTag(url);
        String faviconUrl;
        if(TextUtils.isEmpty(url)){
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_name);
        }
        String query = "SELECT * FROM ServiceMaster WHERE fix_login_url = ?";
        AccountCursor cursor = AccountDatabase.getInstance(context).rawQueryCursor(query, new String[]{url});
        if(cursor!=null && cursor.getCount()>0){
            cursor.moveToFirst();
            faviconUrl = cursor.getFaviconUrl();
        }else{
            faviconUrl = null;
        }
        if(cursor!=null){
            cursor.close();
        }

        Bitmap def = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_name);
        // Unlike fetchIcon, this starts a task even when useNetwork is false; FaviconFetchTask
        // then checks only the cache.
        new ImageLoadTask(context, imageView, listener).execute(new String[]{faviconUrl, url});
        return def;
    }
}
