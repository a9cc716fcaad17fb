/*
 * Drives the UI widgets inside a Robolectric KonyMain activity. Each test builds one widget, lays
 * it out by idling the main looper, and checks what it reports or draws. These are the image grid
 * and gallery, the scrolling picker, the bottom sheet, the badge, the blur view, and an image
 * loaded from a file or from a local HTTP server. setUp writes three 100×100 PNG files into a
 * temporary folder for the image widgets. RecordingCanvas replaces real drawing with a list of
 * text entries, so the badge and blur asserts can compare strings.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UiWidgetsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private KonyMain activity;
    private final List<String> images = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(KonyMain.class).setup().get();
        for (int i = 0; i < 3; i++) {
            // Real PNG files on disk let the widgets decode them, so the asserts can read back the
            // 100 px size.
            File f = tmp.newFile("img" + i + ".png");
            ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", f);
            images.add(f.getPath());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void gridClickSelectsAndReportsIndexAndTheLastItemIsTheTrailingEdge() {
        ImageGridView grid = new ImageGridView(activity);
        images.forEach(grid::addItem);
        ActionData widget = new ActionData();
        grid.onEvent(widget);
        // The trailing item is turned on before layout, so selecting the last index, 2, reports
        // "trailing" as the first event.
        grid.setTrailingItemEnabled(true);
        activity.setContentView(grid);
        idle();
        grid.setSelection(2);
        idle();
        assertEquals(Arrays.asList("trailing"), widget.events);
        View cell = grid.getChildAt(1);
        // The click on index 1 updates selectedIndex, stores 1.0 as a double under SELECTED_INDEX,
        // and adds the clicked cell as the second event.
        grid.performItemClick(cell, 1, 1);
        assertEquals(1, grid.selectedIndex);
        assertEquals(1.0, widget.state.get(ImageGridConstants.SELECTED_INDEX));
        assertSame(cell, widget.events.get(1));
        // The cell holds the bitmap at the 100 px width of the source file.
        assertEquals(100, ((BitmapDrawable) ((ImageCellView) cell).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void galleryClickReportsIndexAndCellsTakeTheThumbnailSizeAndScaleMode() {
        ImageGalleryView gallery = new ImageGalleryView(activity);
        images.forEach(gallery::addItem);
        gallery.setScaleMode(ImageGalleryView.scaleCrop);
        ActionData widget = new ActionData();
        gallery.onEvent(widget);
        activity.setContentView(gallery);
        idle();
        ImageCellView cell = (ImageCellView) gallery.getChildAt(1);
        gallery.performItemClick(cell, 1, 1);
        assertEquals(1.0, widget.state.get(ImageGalleryConstants.SELECTED_INDEX));
        assertSame(cell, widget.events.get(0));
        // Each cell takes the gallery's thumbnail size as its layout width and height, and
        // scaleCrop becomes CENTER_CROP.
        assertEquals(gallery.thumbWidth, cell.getLayoutParams().width);
        assertEquals(gallery.thumbHeight, cell.getLayoutParams().height);
        assertEquals(ImageView.ScaleType.CENTER_CROP, cell.getScaleType());
    }

    /** Runs the scroll steps one frame apart (each step re-posts itself at once). */
    private static void scroll() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each step re-posts itself, so the looper runs one task at a time and the clock moves 16
        // ms between tasks, as frames would. The cap of 500 ends the loop if the scroll never
        // settles.
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
            SystemClock.sleep(16);
        }
    }

    @Test
    public void pickerPadsBothEndsAndScrollToAndFlingSelectTheItem() {
        ArrayList<ListEntry> entries = new ArrayList<>();
        for (String s : new String[] {"a", "b", "c", "d"}) {
            ListEntry e = new ListEntry();
            e.text = s;
            entries.add(e);
        }
        ScrollContainer list = new ScrollContainer(activity, entries, 1984, new TextStyle(Color.BLACK, 14, 0, null));
        activity.setContentView(list);
        idle();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.adapter.getCount(); i++) {
            rows.append('[').append(((TextView) list.adapter.getView(i, null, list)).getText()).append(']');
        }
        // There are two blank rows at each end, so with five visible rows the first and last items
        // can still reach the middle row.
        assertEquals("[][][a][b][c][d][][]", rows.toString());
        // five rows high: the middle row shows the selected item
        list.getLayoutParams().height = 5 * (list.getChildAt(0).getHeight() + list.getDividerHeight()) - list.getDividerHeight();
        list.requestLayout();
        idle();
        List<String> selected = new ArrayList<>();
        // Each entry joins the selected index, the text of the reported entry, and the text of the
        // row under the vertical centre. For example, "3dd" means index 3, entry d, with d in the
        // middle row.
        list.setSelectionListener((container, entry) -> selected.add(container.getSelectedIndex() + entry.text
                + ((TextView) list.getChildAt(list.pointToPosition(0, list.getHeight() / 2) - list.getFirstVisiblePosition())).getText()));
        list.scrollToItem(3);
        scroll();
        list.scrollToItem(1);
        scroll();
        // A strong fling forwards ends on the last item, 3, and a strong fling backwards ends on
        // the first, 0. The selections follow the scrollToItem calls in the list asserted below.
        list.fling(5000);
        scroll();
        list.fling(-5000);
        scroll();
        // Settling leaves no leftover vertical translation on the list.
        assertEquals(0f, list.getTranslationY(), 0);
        assertEquals(Arrays.asList("3dd", "1bb", "3dd", "0aa"), selected);
    }

    @Test
    public void bottomSheetShowsMovesBetweenStatesAndReportsDismiss() {
        BottomSheetPanel panel = new BottomSheetPanel(activity);
        List<String> seen = new ArrayList<>();
        panel.setShownListener(() -> seen.add("shown"));
        panel.setExpandedListener(() -> seen.add("expanded"));
        panel.setHalfExpandedListener(() -> seen.add("half"));
        panel.setDismissListener(() -> seen.add("dismissed"));
        TextView content = new TextView(activity);
        content.setText("sheet");
        panel.setContentView(content);
        panel.show();
        idle();
        assertTrue(content.isShown());
        panel.setState(BottomSheetBehavior.STATE_EXPANDED);
        idle();
        panel.setState(BottomSheetBehavior.STATE_COLLAPSED);
        idle();
        panel.dismiss();
        idle();
        // Moving to STATE_COLLAPSED is reported through the half-expanded listener, as the "half"
        // entry shows.
        assertEquals(Arrays.asList("shown", "expanded", "half", "dismissed"), seen);
    }

    /** Records what is drawn on it. */
    static class RecordingCanvas extends Canvas {
        /**
         * Filled only by the three overrides below; any other draw call is not recorded.
         */
        final List<String> drawn = new ArrayList<>();

        RecordingCanvas() {
            // The base Canvas gets a real 200×200 bitmap to draw on, although the recorded calls
            // never reach it.
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            drawn.add("rect " + Integer.toHexString(paint.getColor()) + " " + paint.getStyle());
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            drawn.add("text " + text + " " + Integer.toHexString(paint.getColor()));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            drawn.add("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }

    @Test
    public void badgeDrawsWithSkinColoursAndBlurViewDrawsABlurredCopy() {
        View anchor = new View(activity);
        anchor.layout(100, 50, 180, 90);
        BadgeDrawer badge = new BadgeDrawer(anchor);
        ValueList skin = new ValueList(Color.BLUE);
        skin.fontColor = Color.YELLOW;
        skin.borderColor = Color.GREEN;
        badge.applyStyle(skin);
        badge.setText("7");
        RecordingCanvas canvas = new RecordingCanvas();
        badge.draw(canvas);
        // The skin colour passed to the constructor fills the body, borderColor draws the outline
        // as a second rect, and fontColor is used for the text.
        assertEquals(Arrays.asList("rect ff0000ff FILL_AND_STROKE", "rect ff00ff00 STROKE", "text 7 ffffff00"), canvas.drawn);

        TextView target = new TextView(activity);
        BlurView blur = new BlurView(activity);
        blur.setTarget(target);
        // A target not measured yet is captured at a later draw.
        blur.draw(new RecordingCanvas());
        assertFalse(blur.captured);
        target.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        RecordingCanvas blurCanvas = new RecordingCanvas();
        blur.draw(blurCanvas);
        assertTrue(blur.captured);
        // After the target is measured at 100×60, the blur draws one bitmap at half that size,
        // 50×30.
        assertEquals(Arrays.asList("bitmap 50x30"), blurCanvas.drawn);
    }

    @Test
    public void imageLoadsFromFileAndFromUrlAndAMissingFileKeepsThePlaceholder() throws Exception {
        ImageWidget fromFile = new ImageWidget(activity);
        fromFile.setImage(images.get(0));
        assertEquals(100, ((BitmapDrawable) fromFile.getDrawable()).getBitmap().getHeight());

        ImageWidget missing = new ImageWidget(activity);
        missing.setImage(new File(tmp.getRoot(), "missing.png").getPath());
        // For a missing file, the widget keeps the same placeholder object, which assertSame
        // checks by identity.
        assertSame(missing.placeholder, missing.getDrawable());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 binds a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", x -> {
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        try {
            ImageWidget fromUrl = new ImageWidget(activity);
            fromUrl.setImage("http://127.0.0.1:" + server.getAddress().getPort() + "/a.png");
            // Up to 200 polls of 20 ms each, about 4 s. The main looper is idled on each pass so
            // that work posted to it by the load can run.
            for (int i = 0; i < 200 && fromUrl.getDrawable() == fromUrl.placeholder; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(30, ((BitmapDrawable) fromUrl.getDrawable()).getBitmap().getWidth());
        } finally {
            // Runs even if the assert fails, so the server's port is freed.
            server.stop(0);
        }
    }
}
