/*
 * Runnable that calls requestLayout on the owning SegmentRecyclerView when run.
 */
package app.segment;

final class LayoutRequester implements Runnable {

    private SegmentRecyclerView owner;

    LayoutRequester(SegmentRecyclerView owner){

        this.owner = owner;

    }

    @Override
    public final void run(){

        owner.requestLayout();

    }

}
