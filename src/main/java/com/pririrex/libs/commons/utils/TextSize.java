package com.pririrex.libs.commons.utils;

import java.util.Arrays;

/**
 * Let's you know size of a text.
 */
public class TextSize
{
	/**
	 * Width.
	 */
	public final float width;

	/**
	 * Height.
	 */
	public final float height;

	/**
	 * Value of {@link android.graphics.Paint#getFontSpacing()}.
	 */
	public final float lineHeight;

	/**
	 * Creates new object with given metrics.
	 * 
	 * @param width
	 * @param height
	 * @param lineHeight
	 *            value of {@link android.graphics.Paint#getFontSpacing()}.
	 */
	public TextSize(final float width, final float height, final float lineHeight)
	{
		this.width = width;
		this.height = height;
		this.lineHeight = lineHeight;
	}

	@Override
	public boolean equals(final Object o)
	{
		if (this == o)
			return true;

		if (!(o instanceof TextSize))
			return false;

		final TextSize rhs = (TextSize) o;
		// Floats are compared with !=, so NaN never equals NaN.
		return !(rhs.width != this.width || rhs.height != this.height || rhs.lineHeight != this.lineHeight);
	}

	@Override
	public int hashCode()
	{
		// + 0f turns -0f into 0f, which equals treats as the same value.
		return Arrays.hashCode(new float[] { width + 0f, height + 0f, lineHeight + 0f });
	}
}
