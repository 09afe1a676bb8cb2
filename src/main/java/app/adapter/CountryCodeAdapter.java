/*
 * Feeds a list-style widget with rows showing a country name and its dialling code. getView uses
 * the view-holder pattern: a new row inflates its layout and stores a holder in its tag, and a
 * recycled row reads the holder back from that tag. The list is held by reference, so changes to
 * it appear after the widget redraws.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualetor.callblocker.R;
import com.qualetor.callblocker.bean.CountryCode;
import com.qualetor.callblocker.utils.AppFonts;

import java.util.List;

public class CountryCodeAdapter extends BaseAdapter {
    private Context context;
    private List<CountryCode> countries;
    private Typeface typeface;
    /**
     * Shared across getView calls and valid only for the row being bound at that moment.
     */
    private CountryHolder holder;

    public CountryCodeAdapter(Context context, List<CountryCode> countries) {
        this.context = context;
        this.countries = countries;
        this.typeface = AppFonts.robotoRegular();
    }

    @Override
    public int getCount() {
        return this.countries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Only new rows inflate the layout and set fonts; recycled rows reuse their cached holder.
        if (convertView == null) {
            view = View.inflate(this.context, R.layout.item_country_code, null);
            this.holder = new CountryHolder();
            this.holder.nameView = view.findViewById(R.id.text_view_1h);
            this.holder.codeView = view.findViewById(R.id.text_view_13);
            this.holder.nameView.setTypeface(this.typeface);
            this.holder.codeView.setTypeface(this.typeface);
            this.holder.rowContainer = view.findViewById(R.id.row_container);
            view.setTag(this.holder);
        } else {
            this.holder = (CountryHolder) convertView.getTag();
            view = convertView;
        }
        // The row's position is written to the container tag on every bind, because a recycled row
        // would otherwise carry an earlier row's position.
        this.holder.rowContainer.setTag(position);
        CountryCode countryCode = countries.get(position);
        this.holder.nameView.setText(countryCode.getCountry_name());
        // The code is wrapped with a plus sign, so 44 shows as "(+44)".
        this.holder.codeView.setText("(+" + countryCode.getCountry_code() + ")");
        return view;
    }

    private class CountryHolder {
        public FrameLayout rowContainer;
        public TextView nameView;
        public TextView codeView;
    }
}
