// Stand-in for the line colour picker library (uz.shift.colorpicker), which no registry here serves.
package uz.shift.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
