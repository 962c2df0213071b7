/*
 * A TextView whose text is treated as a lookup key into LocaleResource. It keeps the key in
 * mBaseText so onLocaleChanged can look it up again when the language switches. Text set in layout
 * XML is routed through the same lookup after inflation.
 */
package com.cj.baseframeworks.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cj.baseframeworks.constants.LocaleResource;

public class AutoLocaleTextView extends TextView {
	String mBaseText;
	public AutoLocaleTextView(Context context) {
		super(context);
	}

	public AutoLocaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoLocaleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public AutoLocaleTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Inflation sets the raw XML text, so it is read back here and passed through
		// setText(String) to store it as the key and show its translation.
		String defaultString = this.getText().toString();
		setText(defaultString);
	}


	/**
	 * This overloads setText and does not override it, so calls through setText(CharSequence) skip
	 * the lookup and leave mBaseText unchanged.
	 */
	public void setText(String text) {
		String localeString = LocaleResource.instance().getString(text);
		mBaseText = text;
		super.setText(localeString);
	}


	public void onLocaleChanged() {
		// A view whose key was never set by setText(String) is left as it is.
		if (mBaseText != null) {
			super.setText(LocaleResource.instance().getString(mBaseText));
		}
	}

}
