package app.segment;

import android.support.v7.widget.RecyclerView;

/**
 * Turns raw scroll callbacks into SCROLL_START, SCROLLING and SCROLL_END events on the owner's
 * touchCallback.
 */
final class ScrollStateListener extends RecyclerView.OnScrollListener {

    private SegmentRecyclerView owner;

    ScrollStateListener(SegmentRecyclerView c){

        this.owner = c;

    }

    @Override
    public final void onScrollStateChanged(RecyclerView r, int i){

        super.onScrollStateChanged(r, i);

        if (this.owner.touchCallback != null){

            switch (i){

                case RecyclerView.SCROLL_STATE_IDLE:{

                    // headerAnimating acts as the "scroll in progress" flag. onScrolled sets it on
                    // any nonzero delta and idle clears it, so SCROLL_END fires once per scroll.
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
    public final void onScrolled(RecyclerView r, int i, int i2){

        super.onScrolled(r, i, i2);

        if (this.owner.getLayoutManager() instanceof SegmentGridLayoutManager){

            // orientation 1: vertical
            if (((SegmentGridLayoutManager)this.owner.getLayoutManager()).getOrientation() == 1){

                // SCROLL_START is sent only on the first movement after a touch began. Clearing
                // touchStarted, and setting headerAnimating just below, keeps it from repeating.
                if (i != 0 && this.owner.touchStarted && !this.owner.headerAnimating) {

                    this.owner.setTouchStarted(false);
                    this.owner.touchCallback.onEvent(SegmentEvents.SCROLL_START);

                }

                if (i != 0){

                    this.owner.headerAnimating = true;
                    this.owner.touchCallback.onEvent(SegmentEvents.SCROLLING);

                }

            }else{

                // This branch tests only i2, while the vertical branch above tests only i.
                if (i2 != 0 && this.owner.touchStarted && !this.owner.headerAnimating) {

                    this.owner.setTouchStarted(false);
                    this.owner.touchCallback.onEvent(SegmentEvents.SCROLL_START);

                }

                if (i2 != 0){

                    this.owner.headerAnimating = true;
                    this.owner.touchCallback.onEvent(SegmentEvents.SCROLLING);

                }

            }

        }else{

            // Layout managers other than SegmentGridLayoutManager react to movement on either
            // axis.
            if ((i2 != 0 || i != 0) && this.owner.touchStarted && !this.owner.headerAnimating) {

                this.owner.setTouchStarted(false);
                this.owner.touchCallback.onEvent(SegmentEvents.SCROLL_START);

            }

            if (i2 != 0 || i != 0){

                this.owner.headerAnimating = true;
                this.owner.touchCallback.onEvent(SegmentEvents.SCROLLING);

            }

        }

    }

}
