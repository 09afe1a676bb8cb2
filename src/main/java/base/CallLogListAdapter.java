package base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: holds a copy of the rows. The boolean of the data methods
 * means "clear first"; callers refresh the view themselves.
 */
public abstract class CallLogListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final LayoutInflater inflater;
    protected ArrayList<T> list = new ArrayList<>();

    public CallLogListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public ArrayList<T> getData() {
        return list;
    }

    public void setData(List<T> data, boolean clear) {
        if (clear) list.clear();
        if (data != null) list.addAll(data);
    }

    public void addData(T item, boolean clear) {
        if (clear) list.clear();
        list.add(item);
    }

    /** Puts the row first. */
    public void addHeader(T item, boolean clear) {
        if (clear) list.clear();
        list.add(0, item);
    }

    public void removeData(int position) {
        list.remove(position);
    }

    public void clearData() {
        list.clear();
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
