/*
 * Binds ServiceEntry items to list rows. Each row shows the service name, hides the sub text, and
 * picks an icon from the entry's name and login URL. Entries without a login URL get a built-in
 * icon, the Wi-Fi one when the name is "Wi-Fi". Other entries, except any named "Wi-Fi", load
 * their icon through ImageLoader. A loaded bitmap is shown only while the row's text view is still
 * tagged with the same URL, so a recycled row ignores callbacks meant for an earlier entry.
 */
package app.ui;

import com.lanretix.android.welsavio.R;

import app.autofill.IdpwLog;
import app.image.ImageLoader;
import model.ServiceEntry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class ServiceArrayAdapter extends ArrayAdapter<ServiceEntry> {

  public ServiceArrayAdapter(Context context, int resourceId, List<ServiceEntry> items) {
    super(context, resourceId, items);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Check if an existing view is being reused, otherwise inflate the view
    if (convertView == null) {
      // Inflates only when no recycled row is offered; otherwise the old row is rebound.
      convertView = LayoutInflater.from(getContext()).inflate( R.layout.service_list_item, parent, false);
    }

    // アイテム設定実行
    bindItem(convertView, position);

    // Return the completed view to render on screen
    return convertView;

  }

  private void bindItem(View convertView, int position) {
    ServiceEntry item = getItem(position);
    // Lookup view for data population
    TextView serviceText = convertView.findViewById( R.id.service_text);
    View subContainer = convertView.findViewById( R.id.sub_text);



    ImageView serviceIcon = convertView.findViewById( R.id.service_icon);

    FontManager fontManager = FontManager.getInstance();
    // Applied before the early return below, so even rows that skip rebinding get the current
    // font.
    fontManager.applyFont(convertView);

    // 重複実行防止
    if (serviceText.getText() != null && serviceText.getText().equals(item.getServiceName())) {
      return;
    }

    // サービス名設定
    serviceText.setText(item.getServiceName());
    serviceText.setTextColor(ContextCompat.getColor(getContext(), R.color.service_name_text));

    ((ViewGroup.MarginLayoutParams) serviceText.getLayoutParams()).topMargin = 0;
    serviceText.setLayoutParams(serviceText.getLayoutParams());

    subContainer.setVisibility(View.GONE);

    // とりあえず、未設定アイコン設定
    if ("Wi-Fi".equals(item.getServiceName()) && TextUtils.isEmpty(item.getLoginUrl())) {
      serviceIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_wifi));
      serviceIcon.setTag("");
    } else if (TextUtils.isEmpty(item.getLoginUrl())) {
      serviceIcon.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.icon_no_name));
      serviceIcon.setTag("");
      // Clearing the text tag makes any pending icon callback for the row's previous URL fail its
      // match.
      serviceText.setTag("");
      return;
    }

    final String serviceName = item.getServiceName();

    serviceText.setTag(item.getLoginUrl());

    // サービスIconの設定
    // Wi-Fiは例外として処理
    if ( !"Wi-Fi".equals(item.getServiceName()) && !item.getLoginUrl().equals(serviceIcon.getTag())) {
      // The returned bitmap is shown at once; the callback may replace it later when the load
      // finishes.
      Bitmap bmp = new ImageLoader().displayIcon(getContext(), serviceIcon, item.getLoginUrl(),
          ((imgBmp, loginUrl) -> updateServiceText(serviceText, serviceName, serviceIcon, imgBmp, loginUrl)));
      serviceIcon.setImageBitmap(bmp);
    }
  }

  private static void updateServiceText(TextView serviceText, String serviceName, final ImageView serviceIcon,
    Bitmap imgBmp, String loginUrl) {
    // Shows the bitmap only if the text view is still tagged with the URL it was loaded for,
    // posting it to the icon's message queue.
    if (TextUtils.equals(serviceText.getTag().toString(), loginUrl)) {
      IdpwLog.logDebug("serviceText : " + serviceText.getText());
      IdpwLog.logDebug("serviceName : " + serviceName);
      serviceIcon.post(() -> setImage(serviceIcon, imgBmp));
    }
  }

  private static void setImage(ImageView serviceIcon,  final Bitmap imgBmp) {
    serviceIcon.setImageBitmap(imgBmp);
  }
}
