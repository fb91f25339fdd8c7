/*
 * Lists each media type as a tappable row and, on a tap, puts that type's list in place of the
 * activity content, kept on the back stack so Back returns to this chooser. The inherited result
 * and token hooks stay empty because this screen starts nothing that reports back and makes no
 * request.
 */
package unnecessary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.datamove.adapter.CursorMediaAdapter;
import app.unnecessary.BaseTalriNoFragment;
import app.unnecessary.UnnecessaryMediaFragment;
import app.unnecessary.media.MediaType;

import com.lanretix.android.welsavio.activities.datamove.ResultListener;

/**
 * First screen of UnnecessaryMediaActivity when no media type was given: lists the types and
 * opens the chosen one's list.
 */
public class UnnecessaryMediaSelectFragment extends BaseTalriNoFragment<CursorMediaAdapter> {

    @Override
    public void onResult(int requestID, ResultListener.ResultCode resultCode, Bundle data) {
        // This screen starts nothing that reports back.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // One row per MediaType value, in declaration order, labelled by its title resource.
        for (final MediaType type : MediaType.values()) {
            final TextView item = new TextView(inflater.getContext());
            item.setText(type.getTitleRes());
            // Each row's listener captures its own type, so a tap opens only that type.
            item.setOnClickListener(v -> openType(type));
            list.addView(item);
        }
        return list;
    }

    private void openType(MediaType type) {
        final UnnecessaryMediaFragment next = UnnecessaryMediaFragment.newInstance(type, null, 0);
        // Because of addToBackStack, Back pops the type list and shows this chooser again instead
        // of leaving the activity.
        getParentFragmentManager().beginTransaction()
                .replace(android.R.id.content, next, next.getClass().getSimpleName())
                .addToBackStack(null).commit();
    }

    @Override
    protected void onTokenReady(String token, int arg, Bundle bundle) {
        // This screen makes no API request.
    }
}
