/*
 * A list row made of a checkbox, an icon, a title, an optional progress image and a text button,
 * all inside a RelativeLayout. Once the layout is inflated, onFinishInflate runs initViews, which
 * wraps the generated binding's children in an ItemViews holder and hands it to bindViews. A tap
 * on the root view flips the checkbox through updateChecked, which tells the registered
 * SelectionListener only when the state really changes. Until bindViews has run, every setter is a
 * silent no-op and the getters return defaults.
 */
package com.lanretix.android.welsavio.views;

import app.ui.binding.SimpleCheckBoxSelectItemBinding;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.lanretix.android.welsavio.R;
import com.lanretix.android.welsavio.commons.GlideImageLoader;

public class SimpleCheckBoxSelectItemView extends RelativeLayout{

    /**
     * Holds the child views so that a subclass can pass its own layout's views to bindViews;
     * progress may be null, and bindViews and setProgressVisible check for that.
     */
    protected static class ItemViews {

        final View root;
        final CheckBox checkBox;
        final ImageView icon;
        final TextView title;
        final ImageView progress;
        final View textButton;
        final TextView textButtonTitle;


        public ItemViews(View root, CheckBox checkBox, ImageView icon, TextView title, ImageView progress, View textButton, TextView textButtonTitle) {
            this.root = root;
            this.checkBox = checkBox;
            this.icon = icon;
            this.title = title;
            this.progress = progress;
            this.textButton = textButton;
            this.textButtonTitle = textButtonTitle;
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean checked);
    }

    /**
     * Stays null until bindViews runs, which onFinishInflate triggers after inflation.
     */
    ItemViews views = null;
    private SelectionListener listener;

    public SimpleCheckBoxSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleCheckBoxSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Keeps the holder and makes a tap on the root toggle the checkbox. The progress image starts
     * GONE, and its animated drawable is loaded now so it is ready when setProgressVisible shows
     * it.
     */
    protected void bindViews(ItemViews views) {
        this.views = views;
        this.views.root.setOnClickListener( this::onItemClick );

        if (views.progress != null) {
            views.progress.setVisibility(View.GONE);
            GlideImageLoader.loadImage(this, views.progress, R.drawable.loadingfadeicon);
        }
    }

    /**
     * Changes only the look, never the checked state. Unselected uses INVISIBLE rather than GONE,
     * so the checkbox keeps its space and the row does not shift, and the icon is drawn at half
     * opacity.
     */
    public void setSelectedStyle(boolean selected){

        if(views == null)
            return;

        Resources resources = getResources();

        if(selected){
            views.title.setTextColor(resources.getColor(R.color.kogmt));
            views.root.setBackground(ResourcesCompat.getDrawable(resources, R.drawable.base_layout_bg, null));

            views.checkBox.setVisibility(View.VISIBLE);
            views.icon.setAlpha(1.0f);

        }else{
            views.title.setTextColor(resources.getColor(R.color.unselectedText));
            views.root.setBackgroundColor(resources.getColor(R.color.unselectedBg));

            views.checkBox.setVisibility(View.INVISIBLE);
            views.icon.setAlpha(0.5f);
        }
    }

    /**
     * Protected so that a subclass can bind a different layout and still pass through bindViews.
     */
    protected void initViews() {

        SimpleCheckBoxSelectItemBinding binding = SimpleCheckBoxSelectItemBinding.bind(this);

        bindViews(new ItemViews(
                binding.checkboxItemLayout,
                binding.selectItemCheckbox,
                binding.selectItemImage,
                binding.selectItemName,
                binding.progress,
                binding.textButton,
                binding.textButtonTitle
                )
        );
    }

    public boolean isChecked(){
        // Returns false before binding, so a tap that arrives then would ask updateChecked for
        // true, which it ignores while views is null.
        return views != null && views.checkBox.isChecked();
    }

    /**
     * Reports the checkbox's current state rather than a separate flag, so it must be called after
     * setChecked.
     */
    public void notifyListener(CheckBox checkBox){

        if(listener != null)
            listener.onSelectionChanged(checkBox.isChecked());
    }

    public void onItemClick(View view){
        // Flips the current state: if the box is checked, this calls updateChecked(false, true)
        // and the listener receives false.
        updateChecked(!isChecked(),true);
    }

    public void updateChecked(boolean checked, boolean notifyListener){

        if(views != null) {
            // 選択変更されたか
            if ( checked != views.checkBox.isChecked() ) {
                views.checkBox.setChecked(checked);
                if (notifyListener)
                    notifyListener(views.checkBox);
            }
        }
    }

    public int getTextButtonVisibility() {
        // Returns GONE before binding, the same as a hidden button.
        return views == null ? View.GONE : views.textButton.getVisibility();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // super must run first so that the children exist before the binding looks them up.
        initViews();
    }

    public void setCheckBox(boolean check) {
        // Always asks for notification, unlike updateChecked(check, false), which changes the box
        // silently.
        updateChecked( check,true );
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Also disables the root's click handling and the text button, so a disabled row ignores
        // taps. The text-button call sits outside the null check because it does its own check.
        super.setEnabled(enabled);
        if(views != null) {
            views.root.setEnabled(enabled);
            views.root.setClickable(enabled);
        }

        setTextButtonEnable(enabled);
    }

    public void setIconImageResource(int ResId) {
        if(views != null)
            views.icon.setImageResource(ResId);
    }
    public void setImageVisibility(int visibility) {
        if(views != null)
            views.icon.setVisibility(visibility);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setName(int ResId) {
        if(views != null)
            views.title.setText(ResId);
    }
    /**
    * progressアイコンの表示・非表示設定.
    * @param show TRUE:表示、FALSE:非表示
     *
     */
    public void setProgressVisible(boolean show) {
        if(views != null) {
            if (views.progress != null) {
                // Hides with INVISIBLE, which keeps its space, while bindViews starts it as GONE.
                views.progress.setVisibility(show ? VISIBLE : INVISIBLE);
            }
        }
    }

    public void setTextButtonClickListener(OnClickListener listener) {
        if(views != null)
            views.textButton.setOnClickListener(listener);
    }


    public void setTextButtonEnable(boolean enabled) {
        if(views != null) {
            views.textButton.setEnabled(enabled);
            views.textButton.setClickable(enabled);
        }
    }

    public void setTextButtonText(int ResId) {
        if(views != null)
            views.textButtonTitle.setText(ResId);
    }

    public void setTextButtonVisibility(int validity) {
        if(views != null)
            views.textButton.setVisibility(validity);
    }

    public void setName(CharSequence charSequence){
        if(views != null)
            views.title.setText(charSequence);
    }
}
