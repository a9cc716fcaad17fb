/*
 * On every scroll, finds the first visible row relative to the section offset and passes it to the
 * owner's updateSticky.
 */
package app.segment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

final class ScrollPositionListener extends RecyclerView.OnScrollListener {

    private SegmentRecyclerView owner;

    ScrollPositionListener(SegmentRecyclerView owner){

        this.owner = owner;

    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState){

        super.onScrollStateChanged(recyclerView, newState);

    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);

        // The cast requires a LinearLayoutManager. For example, first visible position 5 with
        // sectionOffset 1 gives row 4.
        int firstRow = ((LinearLayoutManager) this.owner.getLayoutManager()).findFirstVisibleItemPosition() - this.owner.sectionOffset;

        this.owner.updateSticky(firstRow);

    }

}
