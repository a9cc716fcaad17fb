/*
 * Turns RecyclerView scroll callbacks into SCROLL_START, SCROLLING and SCROLL_END events on
 * owner.touchCallback. headerAnimating serves as the scroll-in-progress flag. Any movement sets
 * it, and the next idle state clears it and emits SCROLL_END. SCROLL_START needs touchStarted and
 * no movement in progress, and it clears touchStarted, so it fires at most once per touch.
 */
package app.segment;

import android.support.v7.widget.RecyclerView;

final class ScrollStateListener extends RecyclerView.OnScrollListener {

    private SegmentRecyclerView owner;

    ScrollStateListener(SegmentRecyclerView owner){

        this.owner = owner;

    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState){

        super.onScrollStateChanged(recyclerView, newState);

        // Without a callback, the idle state emits nothing and headerAnimating is left as it is.
        if (this.owner.touchCallback != null){

            switch (newState){

                case RecyclerView.SCROLL_STATE_IDLE:{

                    // An idle state after no movement sends no SCROLL_END.
                    if (this.owner.headerAnimating){

                        this.owner.headerAnimating = false;
                        this.owner.touchCallback.onEvent(SegmentEvents.SCROLL_END);

                    }

                    break;

                }

            }

        }

    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy){

        super.onScrolled(recyclerView, dx, dy);

        // For the grid manager only the scroll axis counts; for example, a vertical grid ignores a
        // pure dx change.
        if (this.owner.getLayoutManager() instanceof SegmentGridLayoutManager){

            // orientation 1: horizontal, so movement is along x
            if (((SegmentGridLayoutManager)this.owner.getLayoutManager()).getOrientation() == 1){

                // The start check runs before SCROLLING sets headerAnimating. A touch followed by
                // dx 12 then dx 8 gives SCROLL_START and SCROLLING, then SCROLLING alone, and
                // SCROLL_END once the list goes idle.
                if (dx != 0 && this.owner.touchStarted && !this.owner.headerAnimating) {

                    this.owner.setTouchStarted(false);
                    this.owner.touchCallback.onEvent(SegmentEvents.SCROLL_START);

                }

                if (dx != 0){

                    this.owner.headerAnimating = true;
                    this.owner.touchCallback.onEvent(SegmentEvents.SCROLLING);

                }

            }else{

                // Vertical (orientation 2): movement is along y.
                if (dy != 0 && this.owner.touchStarted && !this.owner.headerAnimating) {

                    this.owner.setTouchStarted(false);
                    this.owner.touchCallback.onEvent(SegmentEvents.SCROLL_START);

                }

                if (dy != 0){

                    this.owner.headerAnimating = true;
                    this.owner.touchCallback.onEvent(SegmentEvents.SCROLLING);

                }

            }

        }else{

            // Layout managers other than SegmentGridLayoutManager react to movement on either
            // axis.
            if ((dy != 0 || dx != 0) && this.owner.touchStarted && !this.owner.headerAnimating) {

                this.owner.setTouchStarted(false);
                this.owner.touchCallback.onEvent(SegmentEvents.SCROLL_START);

            }

            if (dy != 0 || dx != 0){

                this.owner.headerAnimating = true;
                this.owner.touchCallback.onEvent(SegmentEvents.SCROLLING);

            }

        }

    }

}
