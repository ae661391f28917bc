// Stand-in for nice-spinner's NiceSpinner (not served): the platform's Spinner over a list of texts.
package org.angmarch.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * Unlike nice-spinner, whose NiceSpinner is a text view, this extends Spinner.
 */
public class NiceSpinner extends Spinner {
    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void attachDataSource(List<T> items) {
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items));
    }

    public void setSelectedIndex(int index) {
        setSelection(index);
    }
}
