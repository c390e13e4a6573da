/*
 * Holds an RGBA color twice: as four 16.16 fixed-point channels and as one ARGB int with a byte
 * per channel. Every constructor goes through set, which refreshes both forms together. The
 * getters read the fixed-point channels, getNativeColor and getSwappedColor reorder the packed
 * int, and interpolate blends two colors through set.
 */
package com.fenrelio.glu;

import java.nio.ByteOrder;

public final class Color {
	private int packedArgb;
	private int red, green, blue, alpha;

	public Color() {}
	
	public Color(float red, float green, float blue, float alpha) {
		this.set(red, green, blue, alpha);
	}

	public Color(float red, float green, float blue) {
		this(red, green, blue, 1f);
	}

	public Color(int rgb) {
		// The top byte of rgb is ignored and alpha is set to 1, so 0x336699 gives red 0.2, green
		// 0.4 and blue 0.6.
		this.set(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f,
				(rgb & 0xFF) / 255f, 1f);
	}

	public final void set(float red, float green, float blue, float alpha) {
		this.red = GLUtil.toFixed(red);
		this.green = GLUtil.toFixed(green);
		this.blue = GLUtil.toFixed(blue);
		this.alpha = GLUtil.toFixed(alpha);
		// Alpha lands in bits 24-31 and blue in bits 0-7, so opaque full red packs as 0xFFFF0000.
		packedArgb = toByteComponent(alpha) << 24 | toByteComponent(red) << 16
				| toByteComponent(green) << 8 | toByteComponent(blue);
	}

	/**
	 * Returns the color packed so that its bytes, read in native byte order, are R, G, B, A.
	 */
	public final int getNativeColor() {
		/**
		 * On Little-Endian, the int is built as ABGR
		 */
		if (ByteOrder.LITTLE_ENDIAN == ByteOrder.nativeOrder()) {
			int alpha = (packedArgb >> 24) & 0xFF;
			int red = (packedArgb >> 16) & 0xFF;
			int green = (packedArgb >> 8) & 0xFF;
			int blue = (packedArgb >> 0) & 0xFF;
			// Reverses the byte order from ARGB to ABGR, so 0x80FF4020 becomes 0x802040FF, whose
			// bytes in memory are R, G, B, A.
			return (alpha << 24) | (blue << 16) | (green << 8) | red;
		} else {
			return this.getSwappedColor();
		}

	}

	/**
	 * Returns the packed ARGB color rotated to RGBA.
	 */
	public final int getSwappedColor() {
		// The mask is needed because >> sign-extends when alpha is 0x80 or more, so 0x80FF4020
		// becomes 0xFF402080.
		return (packedArgb << 8) & 0xFFFFFF00 | (packedArgb >> 24) & 0x000000FF;
	}

	public final float getRed() {
		return GLUtil.toFloat(red);
	}

	public final float getGreen() {
		return GLUtil.toFloat(green);
	}

	public final float getBlue() {
		return GLUtil.toFloat(blue);
	}

	public final float getAlpha() {
		return GLUtil.toFloat(alpha);
	}

	public static Color interpolate(Color a, Color b, float t, Color out) {
		if (out == null) {
			out = new Color();
		}

		// All four arguments are computed before set runs, so out may be a or b itself.
		out.set(GLUtil.clampedLerp(GLUtil.toFloat(a.red), GLUtil.toFloat(b.red), t),
				GLUtil.clampedLerp(GLUtil.toFloat(a.green), GLUtil.toFloat(b.green), t),
				GLUtil.clampedLerp(GLUtil.toFloat(a.blue), GLUtil.toFloat(b.blue), t),
				GLUtil.clampedLerp(GLUtil.toFloat(a.alpha), GLUtil.toFloat(b.alpha), t));

		return out;
	}

	/**
	 * Values are truncated and capped at 255, so 1.0 gives 255 and 0.5 gives 127.
	 */
	private static int toByteComponent(float v) {
		int byteVal = ((int) (v * 255.0f));
		return byteVal > 255 ? 255 : byteVal;
	}
}
