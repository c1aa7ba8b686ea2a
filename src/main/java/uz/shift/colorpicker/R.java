package uz.shift.colorpicker;

public final class R {
	public static final class styleable {
		/**
		 * Attributes that can be used with a LineColorPicker.
		 * <p>
		 * Includes the following attributes:
		 * </p>
		 * <table  >
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th></tr>
		 * <tr><td><code>{@link #LineColorPicker_colors}</code></td></tr>
		 * <tr><td><code>{@link #LineColorPicker_orientation}</code></td></tr>
		 * <tr><td><code>{@link #LineColorPicker_selectedColorIndex}</code></td></tr>
		 * </table>
		 * @see #LineColorPicker_colors
		 * @see #LineColorPicker_orientation
		 * @see #LineColorPicker_selectedColorIndex
		 */
		public static final int[] LineColorPicker = { 0x7f040067,
				0x7f04012d, 0x7f04015a };
		/**
		 * <p>This symbol is the offset where the {@link R.attr#colors}
		 * attribute's value can be found in the {@link #LineColorPicker} array.
		 */
		public static final int LineColorPicker_colors = 0;
		/**
		 * <p>This symbol is the offset where the {@link R.attr#orientation}
		 * attribute's value can be found in the {@link #LineColorPicker} array.
		 */
		public static final int LineColorPicker_orientation = 1;
		/**
		 * <p>This symbol is the offset where the {@link R.attr#selectedColorIndex}
		 * attribute's value can be found in the {@link #LineColorPicker} array.
		 */
		public static final int LineColorPicker_selectedColorIndex = 2;
	};

	public static final class attr {
		public static final int colors = 0x7f040067;

		public static final int orientation = 0x7f04012d;

		public static final int selectedColorIndex = 0x7f04015a;
	}

	public static final class id {
		public static final int horizontal = 0x7f09009c;

		public static final int vertical = 0x7f09019a;
	}
}
