/*
 * One-shot pre-draw hook that calls owner.initSections just before the next draw, then unregisters
 * itself.
 */
package app.segment;

import android.view.ViewTreeObserver;

final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    private SegmentRecyclerView owner;

    PreDrawListener(SegmentRecyclerView owner){

        this.owner = owner;

    }

    @Override
    public final boolean onPreDraw(){

        this.owner.initSections();
        this.owner.getViewTreeObserver().removeOnPreDrawListener(this);

        // Returning true lets that draw go ahead.
        return true;

    }

}
