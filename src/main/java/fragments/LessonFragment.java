/*
 * Renders one lesson's HTML, read from the fragment arguments, into a TextView.
 * HtmlCompat.fromHtml turns the supported tags into styled text, and compact mode separates block
 * elements with single line breaks.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.vivo.engencustomerchampion.R;

/** Shows one lesson, given as HTML under "html_content". */
public class LessonFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lesson, container, false);
        TextView content = view.findViewById(R.id.tvLessonContent);
        // requireArguments throws when no arguments were set; a missing html_content key falls
        // back to "", which gives empty text.
        content.setText(HtmlCompat.fromHtml(requireArguments().getString("html_content", ""),
                HtmlCompat.FROM_HTML_MODE_COMPACT));
        return view;
    }
}
