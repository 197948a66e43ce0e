/*
 * Exports a view to a PDF file through PdfDocument by first drawing it into a bitmap. For a
 * RecyclerView, each position is bound in turn onto one tall bitmap, which is cut into horizontal
 * strips of page height, each strip scaled onto its own page. A chart view becomes a single page
 * of its own size. Both exports show the optional progress bar while working and report write
 * failures with a toast. They return 1, except that the list export returns -1 when its bitmap
 * could not be made.
 */
package net.solmelio.feverlog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Pdfclass {
    /**
     * Used for toasts and, below API 23, cast to Activity to read display metrics, so on older
     * devices it must be an Activity.
     */
    private Context context;
    public Pdfclass (Context context)
    {
        this.context=context;
    }

    /**
     * The list must already be laid out, since its width and height set the page size.
     */
    public int PdfRecyclerView(RecyclerView list, ProgressBar pBbar,
                               File file) {
        int lWidth=list.getWidth();
        if (pBbar!=null)
            pBbar.setVisibility(View.VISIBLE);

        int lHeight=list.getHeight();
    // From API 23 the page height is the list's own height. Below that, it is the display height
    // minus the list's top in the window, e.g. 1920 with the list at y 240 gives 1680.
    if (Build.VERSION.SDK_INT >= 23)
        {
            lHeight= list.getHeight();
        }
        else
        {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            lHeight = metrics.heightPixels;
            int[] location = new int[2];
            list.getLocationInWindow(location);
            lHeight = lHeight - location[1];
        }


    int pageNumbers = 0;

    int dlength=list.getAdapter().getItemCount();
    // Average row height. The caller exports only a list with rows.
    int oneHeight=calculateHeight(list)/dlength;
    // The cast assumes a LinearLayoutManager. Below API 23, rows per page are lHeight / oneHeight,
    // e.g. 1680 / 120 = 14, so 30 items give 3 pages.
    LinearLayoutManager lm=(LinearLayoutManager)list.getLayoutManager();
        // Pages are items divided by items per page, rounded up, e.g. 25 items at 10 per page
        // gives 3 pages. On API 23 and up, the items per page are the completely visible rows (1
        // when none is).
        pageNumbers =(int)Math.ceil((double) dlength/((Build.VERSION.SDK_INT < 23? lHeight/oneHeight:lm.findLastCompletelyVisibleItemPosition()-lm.findFirstCompletelyVisibleItemPosition()+1)));

    Bitmap viewBitmap=getRecyclerViewScreenshot(list);

    // A null bitmap means createBitmap failed; the progress bar is hidden and -1 returned before
    // any document is made.
    if (viewBitmap==null)
    {
        if (pBbar!=null )
            pBbar.setVisibility(View.GONE);
        return -1;
    }

        Canvas canvas = null;
        PdfDocument document = new PdfDocument();
        int start=0;
    for (int i = 0; i < pageNumbers ; i++) {
        // Each page takes the next lHeight pixels of the bitmap, so page i covers pixel rows
        // i*lHeight up to (i+1)*lHeight.
        int end=start+lHeight;
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                lWidth, lHeight, i + 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        Paint paint = new Paint();
        canvas.drawPaint(paint);

        canvas.drawColor(Color.WHITE);

        // Insets of 54 left and right and 72 top and bottom; the strip is scaled into this area,
        // not cropped.
        RectF dest = new RectF(54, 72, lWidth-54, lHeight-72);

        Rect Src = new Rect(0,start,lWidth,end);

        canvas.drawBitmap(viewBitmap, Src, dest, paint);
        document.finishPage(page);

        start=end;
    }

        // Save the document to file
        FileOutputStream fos=null;
        // A write failure only shows a toast; the document is still closed and 1 returned.
        try {
            fos = new FileOutputStream(file);
            document.writeTo(fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Something wrong: " + e.toString(),
                    Toast.LENGTH_LONG).show();
        }
        document.close();

        if (pBbar!=null )
            pBbar.setVisibility(View.GONE);

        return 1;
    }

    @SuppressLint("WrongThread")
    private Bitmap getRecyclerViewScreenshot(RecyclerView rv) {
        // One view holder of view type 0 is created and rebound for every position, so all rows
        // render with type 0's layout.
        int itemCount = rv.getAdapter().getItemCount();
        final RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().onBindViewHolder(holder, 0);
        // Measured once, at the list's width with free height. Later binds are not re-measured, so
        // every row is stacked at the first row's height.
        holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
        int totalHeight = holder.itemView.getMeasuredHeight() * itemCount;
        Bitmap bmp =null;
        try {

             bmp = Bitmap.createBitmap(rv.getMeasuredWidth(), totalHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            canvas.drawColor(Color.WHITE);
            int iHeight = 0;
            Paint paint = new Paint();
            holder.itemView.setDrawingCacheEnabled(true);
            holder.itemView.buildDrawingCache();
            // The drawing cache is rebuilt for each row so the drawn image matches the latest
            // bind.
            canvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, iHeight, paint);
            holder.itemView.setDrawingCacheEnabled(false);
            holder.itemView.destroyDrawingCache();
            iHeight += holder.itemView.getMeasuredHeight();

            for (int i = 1; i < itemCount; i++) {
                rv.getAdapter().onBindViewHolder(holder, i);
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                canvas.drawBitmap(holder.itemView.getDrawingCache(), 0f, iHeight, paint);
                iHeight += holder.itemView.getMeasuredHeight();
                holder.itemView.setDrawingCacheEnabled(false);
                holder.itemView.destroyDrawingCache();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context, "getRecyclerViewbitmap error: " + e.toString(),
                    Toast.LENGTH_LONG).show();
        }

        return bmp;
    }



    /**
     * Produces one page the size of the view, which must be laid out so that size is non-zero.
     */
    public int PdfChartView(View chartview, ProgressBar pBbar,
                            File file) {
        int lWidth=chartview.getWidth();
        int lHeight=chartview.getHeight();
        if (pBbar!=null )
            pBbar.setVisibility(View.VISIBLE);

        Bitmap b = Bitmap.createBitmap(lWidth,lHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Lays the view out again at its current bounds before drawing it into the bitmap.
        chartview.layout(chartview.getLeft(),chartview.getTop(),chartview.getRight(),chartview.getBottom());
        chartview.draw(c);

        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(
                lWidth, lHeight,  1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        canvas.drawPaint(paint);

        canvas.drawColor(Color.WHITE);

        RectF dest = new RectF(54, 72, lWidth-54, lHeight-72);

        Rect Src = new Rect(0,0,lWidth,lHeight);

        canvas.drawBitmap(b, Src, dest, paint);
        document.finishPage(page);

        // Save the document to file
        FileOutputStream fos=null;
        try {
            fos = new FileOutputStream(file);
            document.writeTo(fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Something wrong: " + e.toString(),
                    Toast.LENGTH_LONG).show();
        }
        document.close();

        if (pBbar!=null )
            pBbar.setVisibility(View.GONE);

        return 1;
    }



    /**
     * Sums each row's unconstrained measured height, plus one divider per row.
     */
    private int calculateHeight(ListView listView) {
        int totalHeight = 0;
        for (int i = 0; i < listView.getCount(); i++) {
            View listItem = listView.getAdapter().getView(i, null, listView);
            listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += listItem.getMeasuredHeight();
        }
        return totalHeight + (listView.getDividerHeight() * listView.getCount());
    }
    /**
     * First row's height times the item count. When position 0 has no laid-out holder, e.g. when
     * it is scrolled out of view, a holder is made and bound for it, as for the screenshot.
     */
    private int calculateHeight(RecyclerView rv) {
        int totalHeight = 0;
        int itemCount = rv.getAdapter().getItemCount();
        // An empty adapter gives 0.
        if (itemCount>0) {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(0);
            if (holder == null) {
                holder = rv.getAdapter().createViewHolder(rv, 0);
                rv.getAdapter().onBindViewHolder(holder, 0);
            }
            if (holder != null) {
                View headerView = holder.itemView;
                if (headerView != null) {
                    // Same measure specs as the screenshot, so both agree on row height.
                    headerView.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    totalHeight = headerView.getMeasuredHeight();
                }
            }
            totalHeight = totalHeight * rv.getAdapter().getItemCount();
        }
        return totalHeight ;
    }

}
