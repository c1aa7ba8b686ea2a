// Stand-in for the colour wheel library (com.flask.colorpicker), which no registry here serves.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
