/*
 * Holds the items behind a RecyclerView adapter so subclasses only create and bind rows. The item
 * count, appends, replacement and position lookups all work on the single mList.
 */
package anew.zhongrongsw.com.adapter.list;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<E, T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

	private List<E> mList = new ArrayList<E>();

	@Override
	public int getItemCount() {
		return mList.size();
	}

	public void addList(List<E> list) {
		if (list != null) {
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * Takes the caller's list itself as the backing list rather than copying it, so later addList
	 * calls append into that same list. A null argument leaves the current items untouched.
	 */
	public void setList(List<E> list) {
		if (list != null) {
			this.mList = list;
			notifyDataSetChanged();
		}
	}

	public List<E> getList() {
		return mList;
	}

	public E getLastData() {
		// Returns null for an empty list instead of throwing.
		return mList.size() == 0 ? null : mList.get(mList.size()-1);
	}

	public E getPositionData(int position) {
		return mList.get(position);
	}

}
