package app.segment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

final class ScrollPositionListener extends RecyclerView.OnScrollListener {

    private SegmentRecyclerView owner;

    ScrollPositionListener(SegmentRecyclerView c){

        this.owner = c;

    }

    @Override
    public final void onScrollStateChanged(RecyclerView r, int i){

        super.onScrollStateChanged(r, i);

    }

    @Override
    public final void onScrolled(RecyclerView r, int i, int i2) {

        super.onScrolled(r, i, i2);

        // The cast assumes a LinearLayoutManager. When no item is visible, the position is -1
        // (NO_POSITION), so firstRow goes negative.
        int firstRow = ((LinearLayoutManager) this.owner.getLayoutManager()).findFirstVisibleItemPosition() - this.owner.sectionOffset;

        this.owner.updateSticky(firstRow);

    }

}
