package com.fz.gamesdk.extend.util;

import android.content.Context;

/**
 * Resource ids found by name in the app's own package; 0 when there is none.
 */
public class ResourceUtil {

	public static int getId(Context ctx, String name) {
		return getIdentifier(ctx, name, "id");
	}

	public static int getLayoutId(Context ctx, String name) {
		return getIdentifier(ctx, name, "layout");
	}

	public static int getStringId(Context ctx, String name) {
		return getIdentifier(ctx, name, "string");
	}

	public static int getDrawableId(Context ctx, String name) {
		return getIdentifier(ctx, name, "drawable");
	}

	public static int getStyleId(Context ctx, String name) {
		return getIdentifier(ctx, name, "style");
	}

	public static int getColorId(Context ctx, String name) {
		return getIdentifier(ctx, name, "color");
	}

	public static int getDimenId(Context ctx, String name) {
		return getIdentifier(ctx, name, "dimen");
	}

	public static int getRawId(Context ctx, String name) {
		return getIdentifier(ctx, name, "raw");
	}

	private static int getIdentifier(Context ctx, String name, String type) {
		if (ctx == null || name == null) {
			return 0;
		}
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}
}
