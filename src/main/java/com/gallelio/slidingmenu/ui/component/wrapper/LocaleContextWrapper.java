package com.gallelio.slidingmenu.ui.component.wrapper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gallelio.slidingmenu.ui.component.font.FontConfig;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * 包装Activity的Context：通过它加载的布局中，每个TextView（含Button、EditText等子类）
 * 使用FontConfig配置的字体。控件在布局中用FontConfig的字体属性指定了字体文件时用该文件，
 * 否则用默认字体。
 */
public class LocaleContextWrapper extends ContextWrapper {

	/**
	 * Packages tried, in order, for a tag without a package, such as "TextView".
	 */
	private static final String[] WIDGET_PACKAGES = { "android.widget.", "android.webkit.", "android.view." };

	/**
	 * Constructors of the TextView classes met so far, by tag name. A tag that is not a TextView
	 * maps to null, and the inflater creates it as usual.
	 */
	private static final Map<String, Constructor<? extends TextView>> constructors =
			new HashMap<String, Constructor<? extends TextView>>();

	private LayoutInflater inflater;

	private LocaleContextWrapper(Context base) {
		super(base);
	}

	public static ContextWrapper wrap(Context base) {
		return new LocaleContextWrapper(base);
	}

	@Override
	public Object getSystemService(String name) {
		// The activity clones this inflater for its own, and the clone keeps the factory.
		if (LAYOUT_INFLATER_SERVICE.equals(name)) {
			if (inflater == null) {
				inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
				inflater.setFactory2(new FontFactory());
			}
			return inflater;
		}
		return super.getSystemService(name);
	}

	/**
	 * Creates the TextViews of a layout itself, so that it can set their typeface from the
	 * attributes. Returning null leaves every other view to the inflater.
	 */
	private static class FontFactory implements LayoutInflater.Factory2 {

		@Override
		public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
			FontConfig config = FontConfig.get();
			if (config == null) {
				return null;
			}
			Constructor<? extends TextView> constructor = findConstructor(name, context);
			if (constructor == null) {
				return null;
			}
			TextView view;
			try {
				view = constructor.newInstance(context, attrs);
			} catch (Exception e) {
				return null;
			}
			String path = config.getFontPath();
			if (config.getFontAttr() != 0) {
				TypedArray a = context.obtainStyledAttributes(attrs, new int[] { config.getFontAttr() });
				String viewPath = a.getString(0);
				if (viewPath != null) {
					path = viewPath;
				}
				a.recycle();
			}
			Typeface typeface = path == null ? null : FontConfig.getTypeface(context, path);
			if (typeface != null) {
				// The style from the layout (bold, italic) is kept.
				int style = view.getTypeface() == null ? Typeface.NORMAL : view.getTypeface().getStyle();
				view.setTypeface(typeface, style);
			}
			return view;
		}

		@Override
		public View onCreateView(String name, Context context, AttributeSet attrs) {
			return onCreateView(null, name, context, attrs);
		}

		private static synchronized Constructor<? extends TextView> findConstructor(String name, Context context) {
			if (constructors.containsKey(name)) {
				return constructors.get(name);
			}
			Class<?> clazz = null;
			if (name.indexOf('.') == -1) {
				for (String prefix : WIDGET_PACKAGES) {
					clazz = loadClass(prefix + name, context);
					if (clazz != null) {
						break;
					}
				}
			} else {
				clazz = loadClass(name, context);
			}
			Constructor<? extends TextView> constructor = null;
			if (clazz != null && TextView.class.isAssignableFrom(clazz)) {
				try {
					constructor = clazz.asSubclass(TextView.class).getConstructor(Context.class, AttributeSet.class);
				} catch (NoSuchMethodException e) {
					constructor = null;
				}
			}
			constructors.put(name, constructor);
			return constructor;
		}

		private static Class<?> loadClass(String className, Context context) {
			try {
				return context.getClassLoader().loadClass(className);
			} catch (ClassNotFoundException e) {
				return null;
			}
		}
	}
}
