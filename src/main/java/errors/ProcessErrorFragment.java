package errors;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanretix.android.welsavio.R;

/**
 * Body of the process error screen: shows the error code ProcessErrorActivity hands over in its
 * "key_code" argument.
 */
public class ProcessErrorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView text = new TextView(inflater.getContext());
        final Bundle args = getArguments();
        final String code = args == null ? null : args.getString("key_code");
        final String title = getString(R.string.error_dialog_title);
        text.setText(code == null ? title : title + " (" + code + ")");
        return text;
    }
}
