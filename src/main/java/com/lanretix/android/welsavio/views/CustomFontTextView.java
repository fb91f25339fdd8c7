/*
 * Text view that reads a font index and a bold flag from its styled attributes, maps the index to
 * a FontStyle constant and uses a typeface loaded from a font file under the app's files
 * directory. Both constructors feed applyTypedArray, which calls the static loadTypeface. That
 * method is public, so other code can load the same typefaces. When no font is chosen, the file is
 * missing or loading fails, the view keeps the typeface it inherited.
 */
package com.lanretix.android.welsavio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lanretix.android.welsavio.ResourceIdGroups;
import com.lanretix.android.welsavio.commons.FileUtils;
import com.lanretix.android.welsavio.commons.FontStyle;
import com.lanretix.android.welsavio.commons.Logger;

import java.io.File;

public class CustomFontTextView extends AppCompatTextView {
    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    	applyTypedArray(context.obtainStyledAttributes(attrs, ResourceIdGroups.customFontTextViewAttrs));
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	applyTypedArray(context.obtainStyledAttributes(attrs, ResourceIdGroups.customFontTextViewAttrs, defStyle, 0));
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    }

	/**
	 * Returns the constant at that ordinal, or null for any out-of-range value. The -1 default
	 * used when the attribute is absent therefore yields null.
	 */
	private FontStyle getFontByIndex(int fval) {
		FontStyle[] fonts = FontStyle.values();
		if (fval >= 0 && fval < fonts.length) {
			return fonts[fval];
		}
		return null;
	}

	protected void applyTypedArray(TypedArray arr){
        if (arr == null) {
            return;
        }

        // Both values are read before recycle(), since a recycled TypedArray must not be used
        // again.
        int fval = arr.getInt(3, -1);
        boolean isBold = arr.getBoolean(0, false);
        arr.recycle();

		FontStyle dFont = getFontByIndex(fval);

        Typeface typeface = CustomFontTextView.loadTypeface(getContext(), dFont, isBold);
        if (typeface != null) {
            CustomFontTextView.this.setTypeface(typeface);
        }
	}
	
    /**
     * Returns null when context or font is null, when the file is absent, or when loading throws.
     * A failure also removes the file, so later calls find it missing and return null straight
     * away.
     */
    public static Typeface loadTypeface(Context context, FontStyle font, boolean isBold) {
    	if (context != null && font != null) {
        	String cachedDefalutPath = context.getFilesDir().toString();
        	File cachedFile = new File(cachedDefalutPath + File.separator + font.getFontPathInFilesDir());
        	boolean exist = cachedFile.exists();
    		Logger.debug("font file=" + cachedFile + ": exists=" + exist);
    		if (exist) {
        		try {
					Typeface tf = Typeface.createFromFile(cachedFile.toString());
					// The bold face is derived from the loaded one with Typeface.create rather
					// than read from a separate file.
					if (isBold && tf != null) {
						tf = Typeface.create(tf, Typeface.BOLD);
					}

					if (tf != null) {
						Logger.debug("could obtain font");
						return tf;
					}
        		} catch (Throwable th) {
					Logger.error(th);

        			// 読み込めなかったフォントファイルは削除する
        			FileUtils.forceDelete(cachedFile);
        		}
    		}
    	}
		Logger.debug("could not obtain font");
    	return null;
    }
}
