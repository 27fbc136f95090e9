/*
 * Stand-in for the KMP autocomplete view library (not served by Maven Central): an
 * AutoCompleteTextView over a list of strings that reports the picked string. Only the members
 * this app calls.
 */
package cn.refactor.kmpautotextview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.List;

public class KMPAutoComplTextView extends AutoCompleteTextView {

    public interface OnPopupItemClickListener {
        void onPopupItemClick(CharSequence selected, int pos);
    }

    public KMPAutoComplTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDatas(List<String> datas) {
        // Here a suggestion needs a word starting with the typed text, while the library matches
        // that text anywhere in an item by KMP search.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, datas));
    }

    public void setOnPopupItemClickListener(final OnPopupItemClickListener listener) {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onPopupItemClick(parent.getItemAtPosition(position).toString(), position);
            }
        });
    }
}
